/*
 * Checks CustomConversationListUI, bound as the advice for the conversation fragment's pointcut.
 * User 1 sends a custom message to user 2. Then, logged in as user 2, the conversation fragment
 * holds only a list, whose first row shows the sender, the message summary and the unread count.
 */
package com.lorvevio.wewars.im;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWLoginParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomConversationListUITest {

    /**
     * The success and progress callbacks are ignored. An error throws, which fails the test.
     */
    private static void login(YWIMKit kit, String userId) {
        kit.getLoginService().login(YWLoginParam.createLoginParam(userId, "ticket"), new IWxCallback() {
            public void onSuccess(Object... result) {
            }

            public void onError(int code, String info) {
                throw new AssertionError(info);
            }

            public void onProgress(int progress) {
            }
        });
    }

    @Test
    public void conversationListHasNoTitleAndShowsTheMessageThatArrived() {
        YWAPI.init(RuntimeEnvironment.getApplication(), "key");
        // The advice is bound before the kit creates the conversation fragment, so the fragment
        // uses the custom UI.
        AdviceBinder.blindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT, CustomConversationListUI.class);
        YWIMKit kit = YWAPI.getIMKitInstance();
        login(kit, "1");
        YWMessageBody body = new YWMessageBody();
        body.setSummary("challenge");
        body.setContent("{\"t\":1,\"s\":\"c1\"}");
        kit.getConversationService().open("2", false).getMessageSender().sendMessage(YWMessageChannel.createCustomMessage(body), 120L, null);
        // The session switches to the receiver, so the list below is user 2's conversations, with
        // one unread message.
        login(kit, "2");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = kit.getConversationFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit now, so the fragment's view exists for the checks below.
        activity.getSupportFragmentManager().executePendingTransactions();

        ViewGroup root = (ViewGroup) fragment.getView();
        // A single child, the list, means the custom UI adds no title bar.
        assertEquals(1, root.getChildCount());
        ListView list = (ListView) root.getChildAt(0);
        // The expected row text is the sender's id, a newline, then the summary with the unread
        // count in parentheses.
        assertEquals("1\nchallenge (1)", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals(1, kit.getConversationService().getAllUnreadCount());
    }
}
