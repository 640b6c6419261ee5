package com.alibaba.mobileim.kit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.YWAPI;

import java.util.List;

/**
 * Stand-in for the chat SDK's conversation list: the logged-in user's conversations, each with
 * the peer's name (from the app's profile callbacks), the last message and the unread count; a
 * tap opens the chat screen. The conversation-list advice may hide its title.
 */
public class ConversationListFragment extends Fragment implements Runnable {
    private ArrayAdapter<YWConversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        Object advice = AdviceBinder.create(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT);
        if (!(advice instanceof IMConversationListUI && ((IMConversationListUI) advice).needHideTitleView(this))) {
            TextView title = new TextView(context);
            title.setText("Conversations");
            root.addView(title);
        }
        adapter = new ArrayAdapter<YWConversation>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(label(getItem(position)));
                return row;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                YWConversation conversation = adapter.getItem(position);
                startActivity(YWAPI.getIMKitInstance().getChattingActivityIntent(conversation.getConversationId())
                        .putExtra(ChattingActivity.SERVICE, conversation.isService()));
            }
        });
        root.addView(listView);
        return root;
    }

    private String label(YWConversation conversation) {
        String userId = conversation.getConversationId();
        IYWContact profile = com.alibaba.mobileim.contact.a_2.get(userId, this);
        String name = profile == null || TextUtils.isEmpty(profile.getShowName()) ? userId : profile.getShowName();
        List<YWMessage> messages = conversation.getMessages();
        String label = name + "\n" + messages.get(messages.size() - 1).summary();
        return conversation.getUnreadCount() == 0 ? label : label + " (" + conversation.getUnreadCount() + ")";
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

    /** Lists the conversations again. */
    @Override
    public void run() {
        adapter.clear();
        adapter.addAll(YWAPI.getIMKitInstance().getConversationService().list());
    }
}
