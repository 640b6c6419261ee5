/*
 * Checks that searching for a player's id on FindFriendActivity opens that player's profile. Ann
 * and Tom both log in, and Tom, logged in last, does the search. The lookup is answered from the
 * server, so the test waits until a screen is started, then checks that it is InfoHomeActivity
 * with Ann's uid.
 */
package com.lorvevio.wewars.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.other.InfoHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindFriendActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void findingAPlayerByIdOpensTheProfile() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        // Logged in second, Tom is the session user doing the search.
        SocialSession.logIn("Tom", "device-tom");
        FindFriendActivity activity = Robolectric.setupActivity(FindFriendActivity.class);
        ((EditText) activity.findViewById(R.id.editText)).setText(ann);
        activity.findViewById(R.id.find_friends_tv).performClick();
        SocialSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoHomeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann, profile.getStringExtra("uid"));
    }
}
