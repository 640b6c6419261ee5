/*
 * Tests blocking a player in two ways. In the first, Tom blocks Ann through OpenIMHelper, and
 * BlackListActivity must list her and unblock her after a long press and a confirm. In the second,
 * Tom blocks her with the chat settings switch; a challenge Ann then sends stays in her own
 * conversation and never reaches his. Players are switched with SocialSession.logIn, and open()
 * starts each screen from its intent.
 */
package com.lorvevio.wewars.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorvevio.wewars.friends.SocialSession.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.chat.ChatSettingActivtiy;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.im.OpenIMHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {

    @Rule
    public SocialSession session = new SocialSession();

    @Test
    public void theBlacklistShowsBlockedPlayersAndRemovesThemOnALongPress() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        SocialSession.logIn("Tom", "device-tom");
        // The block is made before the screen opens, so its first load already holds Ann.
        OpenIMHelper.getInstance().addBlackContact(ann);
        BlackListActivity blackList = Robolectric.setupActivity(BlackListActivity.class);
        ListView list = (ListView) blackList.findViewById(R.id.listview);
        // A manual layout makes the ListView create its child rows; without one, getChildAt(0) has
        // nothing to return.
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getCount());
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SocialSession.waitFor(() -> true);
        assertEquals(0, list.getCount());
        // The unblock must reach the IM helper itself, not only empty the list.
        assertEquals(false, OpenIMHelper.getInstance().isBlackContact(ann));
    }

    @Test
    public void aPlayerBlacklistedInTheChatSettingsSendsNothingThatArrives() throws Exception {
        String ann = SocialSession.logIn("Ann", "device-ann");
        String tom = SocialSession.logIn("Tom", "device-tom");
        // As Tom, the chat with Ann opens. The right_tv in its title bar starts the settings
        // screen, which is opened from the next started intent.
        Activity chat = open(OpenIMHelper.getInstance().getIMKit().getChattingActivityIntent(ann));
        chat.findViewById(R.id.right_tv).performClick();
        Activity settings = open(shadowOf(chat).getNextStartedActivity());
        assertEquals(ChatSettingActivtiy.class, settings.getClass());
        // Clicking the switch blocks Ann from Tom's side.
        settings.findViewById(R.id.black_list_sw).performClick();

        SocialSession.logIn("Ann", "device-ann");
        Activity annChat = open(OpenIMHelper.getInstance().getIMKit().getChattingActivityIntent(tom));
        ArrayList<View> challenge = new ArrayList<>();
        // The challenge button is found by its visible text rather than by an id.
        annChat.getWindow().getDecorView().findViewsWithText(challenge, "挑战", View.FIND_VIEWS_WITH_TEXT);
        challenge.get(0).performClick();
        // Ann's side keeps the one message she sent.
        assertEquals(1, OpenIMHelper.getInstance().getIMKit().getConversationService().getConversationByUserId(tom).getMessages().size());
        SocialSession.logIn("Tom", "device-tom");
        // Tom's conversation with Ann stays empty, so the message never reached him.
        assertTrue(OpenIMHelper.getInstance().getIMKit().getConversationService().getConversationByUserId(ann).getMessages().isEmpty());
    }
}
