package com.lorvevio.wewars.message;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.friends.SocialSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactSubFragmentTest {

    @Test
    public void theContactTabListsFriendsAndALongPressDeletesOne() throws Exception {
        SocialSession.befriend("Tom", "device-tom", "Ann", "device-ann");
        Intent contacts = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("index", MainTabActivity.TAB_FRIEND_CONTACT);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, contacts).setup().get();
        SocialSession.waitFor(() -> main.findViewById(R.id.navigation_letter) != null);
        View letters = main.findViewById(R.id.navigation_letter);
        ListView list = (ListView) ((View) letters.getParent()).findViewById(R.id.listview);
        SocialSession.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Tom", ((JSONObject) list.getAdapter().getItem(1)).getString("name"));
        assertEquals(View.VISIBLE, letters.getVisibility());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SocialSession.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(main.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
    }
}
