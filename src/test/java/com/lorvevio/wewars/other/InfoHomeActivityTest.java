/*
 * Tests the player profile page. A stranger's page must show their name, start SayHelloActivity
 * with their uid as an int and open the avatar in ImageViewerActivity. One's own page must open
 * the editor, and a report from the menu must reach the server. The open helper waits until the
 * button group that marks the kind of page becomes visible.
 */
package com.lorvevio.wewars.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.ImageViewerActivity;
import com.lorvevio.wewars.friends.SayHelloActivity;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.more.PersonalInfoActivity;
import com.lorvevio.wewars.stub.GameServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoHomeActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    /**
     * The uid is passed as a string extra. The wait on the button group means the profile has
     * loaded when the activity is returned, so its fields can be read at once.
     */
    private static InfoHomeActivity open(String uid, int buttons) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoHomeActivity.class).putExtra("uid", uid);
        InfoHomeActivity home = Robolectric.buildActivity(InfoHomeActivity.class, intent).setup().get();
        SocialSession.waitFor(() -> home.findViewById(buttons).getVisibility() == View.VISIBLE);
        return home;
    }

    @Test
    public void aStrangersProfileOffersAFriendRequestAndTheFullSizeAvatar() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        SocialSession.logIn("Tom", "device-tom");
        InfoHomeActivity home = open(ann, R.id.container_button_other);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.name_tv)).getText().toString());

        home.findViewById(R.id.btn_add_friend).performClick();
        Intent hello = shadowOf(home).getNextStartedActivity();
        assertEquals(SayHelloActivity.class.getName(), hello.getComponent().getClassName());
        // The profile got the uid as a string, but SayHelloActivity gets it as an int extra;
        // parseInt puts both in one form.
        assertEquals(Integer.parseInt(ann), hello.getIntExtra("uid", 0));

        home.findViewById(R.id.photo_iv).performClick();
        Intent avatar = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), avatar.getComponent().getClassName());
        // Setting up the viewer from the intent checks that the intent is enough to start it.
        Robolectric.buildActivity(ImageViewerActivity.class, avatar).setup();
    }

    @Test
    public void onesOwnProfileOpensTheEditor() throws Exception {
        String tom = SocialSession.logIn("Tom", "device-tom");
        // With Tom's own uid, the self button group is the one that shows.
        InfoHomeActivity home = open(tom, R.id.container_button_self);
        home.findViewById(R.id.btn_edit_info).performClick();
        assertEquals(PersonalInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** a report from the profile's menu posts the reason picked, the reported player and the reporter to the server. */
    @Test
    public void aReportFromTheProfilesMenuReachesTheServer() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        String tom = SocialSession.logIn("Tom", "device-tom");
        InfoHomeActivity home = open(ann, R.id.container_button_other);
        home.findViewById(R.id.right_tv).performClick();
        // Item 0 of the title menu opens the reasons list. The reason at index 2 is then posted as
        // reason=3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // the stand-in keeps the reports it is sent and offers no request to list them
        Field field = GameServer.class.getDeclaredField("reports");
        // The field is read by reflection, and setAccessible lets its value be read.
        field.setAccessible(true);
        List<?> reports = (List<?>) field.get(SocialSession.server());
        // The report is posted asynchronously, so the test waits for the list to fill before
        // reading it.
        SocialSession.waitFor(() -> !reports.isEmpty());
        // Parameter order: reason, reported uid and nickname, then the reporter's nickname and
        // uid.
        assertEquals("reason=3&target_uid=" + ann + "&target_nickname=Ann&nickname=Tom&uid=" + tom, reports.get(0));
    }
}
