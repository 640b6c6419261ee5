package com.alibaba.mobileim.kit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageViewWithoutHeadAdvice;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.YWAPI;

import java.util.List;

/**
 * Stand-in for the chat SDK's chat screen: the logged-in user's conversation with USER_ID, its
 * messages and a reply bar. The chatting advices bound by the app give its title view, bubble
 * backgrounds, extra reply-bar items and custom message views.
 */
public class ChattingActivity extends FragmentActivity {
    public static final String USER_ID = "userId";
    public static final String SERVICE = "service";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChattingFragment()).commit();
        }
    }

    public static class ChattingFragment extends Fragment implements Runnable {
        private YWConversation conversation;
        private IMChattingPageUI ui;
        private Object operations;
        private ScrollView scroll;
        private LinearLayout list;
        private int shown;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            Intent intent = getActivity().getIntent();
            conversation = YWAPI.getIMKitInstance().getConversationService().open(intent.getStringExtra(USER_ID), intent.getBooleanExtra(SERVICE, false));
            Object advice = AdviceBinder.create(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT);
            ui = advice instanceof IMChattingPageUI ? (IMChattingPageUI) advice : null;
            operations = AdviceBinder.create(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            View title = ui == null ? null : ui.getCustomTitleView(this, context, inflater, conversation);
            if (title == null) {
                TextView text = new TextView(context);
                text.setText(conversation.getConversationId());
                title = text;
            }
            root.addView(title);
            scroll = new ScrollView(context);
            list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(list);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            root.addView(replyBar(context));
            return root;
        }

        private View replyBar(Context context) {
            LinearLayout bar = new LinearLayout(context);
            if (operations instanceof CustomChattingReplyBarItemAdvice) {
                final CustomChattingReplyBarItemAdvice advice = (CustomChattingReplyBarItemAdvice) operations;
                for (final ReplyBarItem item : advice.getReplybarItems(this, conversation)) {
                    Button button = new Button(context);
                    button.setText(item.getItemLabel());
                    button.setCompoundDrawablesWithIntrinsicBounds(0, item.getItemImageRes(), 0, 0);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            advice.onReplyBarItemClick(ChattingFragment.this, item, conversation);
                        }
                    });
                    bar.addView(button);
                }
            }
            final EditText input = new EditText(context);
            bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button send = new Button(context);
            send.setText("Send");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString();
                    if (text.trim().length() > 0) {
                        YWMessageBody body = new YWMessageBody();
                        body.setContent(text);
                        conversation.getMessageSender().sendMessage(new YWMessage(body, false), 120L, null);
                        input.setText("");
                    }
                }
            });
            bar.addView(send);
            return bar;
        }

        @Override
        public void onResume() {
            super.onResume();
            IYWConversationService.addListener(this);
            run();
        }

        @Override
        public void onPause() {
            IYWConversationService.removeListener(this);
            super.onPause();
        }

        /** Shows the messages not shown yet (all of them again after a clear) and marks them read. */
        @Override
        public void run() {
            List<YWMessage> messages = conversation.getMessages();
            if (messages.size() < shown) {
                list.removeAllViews();
                shown = 0;
            }
            for (; shown < messages.size(); shown++) {
                addRow(messages.get(shown));
            }
            conversation.markRead();
            scroll.post(new Runnable() {
                @Override
                public void run() {
                    scroll.fullScroll(View.FOCUS_DOWN);
                }
            });
        }

        private void addRow(YWMessage message) {
            boolean mine = !message.getAuthorUserId().equals(conversation.getConversationId());
            View view = null;
            if (message.isCustom() && operations instanceof CustomMessageViewWithoutHeadAdvice) {
                view = ((CustomMessageViewWithoutHeadAdvice) operations).getCustomMessageViewWithoutHead(this, message, conversation);
            }
            if (view == null) {
                TextView text = new TextView(getActivity());
                text.setText(message.isCustom() ? message.summary() : message.getMessageBody().getContent());
                int background = ui == null ? 0 : mine ? ui.getRightTextMsgBackgroundResId() : ui.getLeftTextMsgBackgroundResId();
                if (background != 0) {
                    text.setBackgroundResource(background);
                }
                view = text;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = mine ? Gravity.END : Gravity.START;
            list.addView(view, params);
        }
    }
}
