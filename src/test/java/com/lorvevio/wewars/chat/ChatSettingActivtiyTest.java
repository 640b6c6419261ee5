/*
 * Runs two chat journeys under a SocialSession rule. The first goes from Ann's profile into her
 * chat, through the challenge card, the refused repeat, the cancel and the notification, then into
 * the chat settings, where muting her stops the notification for her next challenge. The second
 * goes from the main tabs' feedback entry into a chat with no settings entry. Each started intent
 * is turned into a live activity with open, and asynchronous loading is waited out with
 * SocialSession.waitFor.
 */
package com.lorvevio.wewars.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorvevio.wewars.friends.SocialSession.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.friends.SocialSession;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.other.InfoHomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatSettingActivtiyTest {

    @Rule
    public SocialSession session = new SocialSession();

    /**
     * Returns the first view in the window whose text contains the given text (Android matches
     * case-insensitively); with no match, get(0) throws IndexOutOfBoundsException and the test
     * fails there.
     */
    private static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void aFriendsProfileOpensTheChatWhoseSettingsMuteThatFriend() throws Exception {
        SocialSession.befriend("Ann", "device-ann", "Tom", "device-tom");
        // Tom logs in after Ann; the profile below is opened for Ann's uid, and the chat it leads
        // to is titled with her name.
        String ann = SocialSession.logIn("Ann", "device-ann");
        String tom = SocialSession.logIn("Tom", "device-tom");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), InfoHomeActivity.class).putExtra("uid", ann);
        InfoHomeActivity home = Robolectric.buildActivity(InfoHomeActivity.class, profile).setup().get();
        // The click must wait until the friend-button container shows, which the profile reaches
        // asynchronously.
        SocialSession.waitFor(() -> home.findViewById(R.id.container_button_friend).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.btn_goto_chat).performClick();
        Activity chat = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Ann", ((TextView) chat.findViewById(R.id.titleview)).getText().toString());

        // the reply bar's challenge sends a card the sender may cancel; another within 30 s is refused
        withText(chat, "挑战").performClick();
        // This list is fetched once and read again later; it reaches three entries without a new
        // fetch, so it follows the conversation's messages as they arrive.
        List<YWMessage> sent = OpenIMHelper.getInstance().getIMKit().getConversationService().getConversationByUserId(ann).getMessages();
        // The card's JSON content carries t = 1 for the challenge, against t = 2 for the cancel
        // checked below.
        assertEquals(1, new JSONObject(sent.get(0).getMessageBody().getContent()).getInt("t"));
        SocialSession.waitFor(() -> chat.findViewById(R.id.btn_operation) != null);
        assertEquals(chat.getString(R.string.custom_msg_challenge_desc_me), ((TextView) chat.findViewById(R.id.lbl_description)).getText().toString());
        withText(chat, "挑战").performClick();
        assertEquals(chat.getString(R.string.custom_msg_repeat_challenge), ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.btn_operation).performClick();
        assertEquals(2, new JSONObject(sent.get(1).getMessageBody().getContent()).getInt("t"));
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification after the challenge and its cancel.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Tom mutes Ann in the chat's settings: Ann's challenge then reaches him without a notification
        chat.findViewById(R.id.right_tv).performClick();
        Activity settings = open(shadowOf(chat).getNextStartedActivity());
        assertEquals(ChatSettingActivtiy.class, settings.getClass());
        settings.findViewById(R.id.msg_alert_sw).performClick();
        // Clearing here means the emptiness check at the end counts only what Ann's muted
        // challenge would raise.
        notifications.cancelAll();
        // Ann logs in again so the next challenge goes from her side into her chat with Tom.
        SocialSession.logIn("Ann", "device-ann");
        withText(open(OpenIMHelper.getInstance().getIMKit().getChattingActivityIntent(tom)), "挑战").performClick();
        assertEquals(3, sent.size());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** the side menu's feedback opens the customer-service chat, under the service's name and with no chat settings. */
    @Test
    public void theSideMenusFeedbackOpensTheServiceChatWithoutSettings() throws Exception {
        Robolectric.setupActivity(LogoActivity.class);
        SocialSession.logIn("Tom", "device-tom");
        MainTabActivity tabs = Robolectric.setupActivity(MainTabActivity.class);
        tabs.findViewById(R.id.feedback_tv).performClick();
        Activity chat = open(shadowOf(tabs).getNextStartedActivity());
        assertEquals("示例客服", ((TextView) chat.findViewById(R.id.titleview)).getText().toString());
        // GONE rather than INVISIBLE, so the service chat's right_fl takes no space and cannot be
        // tapped.
        assertEquals(View.GONE, chat.findViewById(R.id.right_fl).getVisibility());
    }
}
