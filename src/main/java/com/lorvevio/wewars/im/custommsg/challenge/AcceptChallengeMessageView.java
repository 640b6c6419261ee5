/*
 * Card for an "accept challenge" message. The constructor picks the hint text by sender and marks
 * the shared challenge record as accepted. The first time a card for this message id is rendered
 * in the process, createView may open the fight screen. A scratch flag in MessageExtraCache makes
 * sure re-renders, which build new instances, do not open it again.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.fight.WaitingFightActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.im.custommsg.HintMessageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptChallengeMessageView extends HintMessageView {
    private String challengeId;

    public AcceptChallengeMessageView(Context context, YWMessage message, String challengeId) {
        super(context, message);
        this.challengeId = challengeId;
        setHint(context.getString(isMine() ? R.string.custom_msg_accept_challenge_me : R.string.custom_msg_accept_challenge_him));
        // Has no effect if this process never recorded the challenge id, for example when the
        // challenge card was not built here. In that case createView launches nothing.
        ChatChallengeManager.getInstance().updateState(challengeId, ChatChallengeInfo.ChatChallengeState.STATE_ACCEPTED);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // The fight is launched only the first time this message is shown
        if(!isMarkedOld()){
            // The message is marked before the checks, so it counts as handled even if the fight
            // does not launch because the record is missing or expired or no user is found.
            markOld();
            ChatChallengeInfo info = ChatChallengeManager.getInstance().getInfo(challengeId);
            if (info != null && !info.isExpired() && info.getState() == ChatChallengeInfo.ChatChallengeState.STATE_ACCEPTED) {
                // The side that sent the accept starts with mode 2, and the side that receives it,
                // the challenger, starts with mode 1.
                if (isMine()) {
                    launchFight(2);
                } else {
                    launchFight(1);
                }
                info.setState(ChatChallengeInfo.ChatChallengeState.STATE_ACCEPTED);
            }
        }
        return super.createView(inflater,container);
    }

    /**
     * Looks up the chat partner from the conversation and passes their id as "rivalId".
     * Integer.valueOf throws NumberFormatException if that id is not numeric. NO_HISTORY keeps the
     * waiting screen out of the back stack once the user leaves it.
     */
    private void launchFight(int mode) {
        String conversationId = getMessage().getConversationId();
        OpenIMHelper.IMUserInfo user = OpenIMHelper.getInstance().getUserInfoByConversationId(conversationId);
        if (user != null) {
            Intent intent = new Intent(getContext(), WaitingFightActivity.class);
            intent.putExtra("mode",mode);
            intent.putExtra("subMode", 1);
            intent.putExtra("rivalId",Integer.valueOf(user.getUserId()));
            intent.putExtra("serial",challengeId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            getContext().startActivity(intent);
        }
    }

    private boolean isMarkedOld(){
        JSONObject extra = getExtraData();
        return extra.optBoolean("isOldMessage",false);
    }

    private void markOld(){
        try {
            JSONObject extra = getExtraData();
            extra.put("isOldMessage", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
