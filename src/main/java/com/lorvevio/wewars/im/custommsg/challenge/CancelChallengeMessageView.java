/*
 * Card for a "cancel challenge" message. It shows sender-specific text and marks the shared
 * challenge record as canceled, if one exists in this process.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

import android.content.Context;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.im.custommsg.HintMessageView;

public class CancelChallengeMessageView extends HintMessageView{

    public CancelChallengeMessageView(Context context, YWMessage message, String challengeId) {
        super(context, message);
        setHint(context.getString(isMine() ? R.string.custom_msg_cancel_challenge_me : R.string.custom_msg_cancel_challenge_him));
        ChatChallengeManager.getInstance().updateState(challengeId, ChatChallengeInfo.ChatChallengeState.STATE_CANCELD);
    }
}
