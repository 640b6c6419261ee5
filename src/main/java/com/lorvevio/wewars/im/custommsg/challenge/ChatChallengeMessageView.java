/*
 * Interactive card for a challenge offer. It shares its record with ChatChallengeManager, creating
 * one on first sight, and shows a once-a-second countdown while the challenge is waiting. The
 * action button offers cancel to the sender and accept to the receiver, and is disabled once the
 * challenge ends. refresh is the single path that syncs the UI with the record. It runs after
 * inflation, on attach, and whenever the state changes, here or on a tick that notices a change
 * made by another card.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.im.CustomChattingFunctions;
import com.lorvevio.wewars.im.custommsg.CustomMessageView;

import java.util.Timer;
import java.util.TimerTask;

public class ChatChallengeMessageView extends CustomMessageView {
    private TextView descView;
    private TextView countdownView;
    private TextView actionView;
    private Timer timer;

    private ChatChallengeInfo info;

    public ChatChallengeMessageView(Context context, YWMessage ywMessage, String challengeId) {
        super(context, ywMessage);
        // Reusing an existing record keeps a state already set by accept or cancel cards, or by an
        // earlier render of this card.
        info = ChatChallengeManager.getInstance().getInfo(challengeId);
        if (info == null) {
            // A challenge stays open for 30 seconds after the message was sent
            long deadline = getMessage().getTimeInMillisecond() + 30*1000;
            info = ChatChallengeManager.getInstance().createInfo(challengeId, deadline);
        }

    }

    @Override
    public void onViewAttachedToWindow(View v) {
        refresh();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Stops ticking once the card leaves the window. Attaching again restarts the timer.
        stopCountdown();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.item_chatting_custom_challenge, container, false);
        descView = (TextView) view.findViewById(R.id.lbl_description);
        countdownView = (TextView) view.findViewById(R.id.lbl_countdown);
        actionView = (TextView) view.findViewById(R.id.btn_operation);
        if(isMine()){
            descView.setText(R.string.custom_msg_challenge_desc_me);
        }else{
            descView.setText(R.string.custom_msg_challenge_desc_him);
        }
        refresh();
        return view;
    }

    private void sendAccept() {
        CustomChattingFunctions.sendP2PAcceptChallengeMessage(getMessage().getConversationId(), info.getId());
    }

    private void sendCancel(){
        CustomChattingFunctions.sendP2PCancelChallengeMessage(getMessage().getConversationId(), info.getId());
    }

    /**
     * Stopping first keeps at most one timer per card, since refresh calls this again in every
     * waiting-state refresh. Ticks start at once and repeat every 1000 ms on the Timer thread, and
     * each one is posted to the UI thread before touching views.
     */
    private void startCountdown() {
        stopCountdown();

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Another card or a click changed the shared record; refresh hides the
                        // countdown and stops this timer.
                        if (info.getState() != ChatChallengeInfo.ChatChallengeState.STATE_WAITING) {
                            refresh();
                            return;
                        }
                        long seconds = info.getRemainingSeconds();
                        // For example, viewing 12.4 seconds after sending leaves 17,600 ms, which
                        // shows as 17. Once truncation reaches 0, the state flips to over time.
                        if (seconds > 0) {
                            countdownView.setText(getContext().getString(R.string.custom_msg_challenge_countdown, seconds));
                        } else {
                            updateState(ChatChallengeInfo.ChatChallengeState.STATE_OVER_TIME);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Refreshes only on a real change, so repeated over-time ticks or double clicks do not rebuild
     * the button or restart the timer.
     */
    private void updateState(ChatChallengeInfo.ChatChallengeState state) {
        if (info.getState() != state) {
            info.setState(state);
            refresh();
        }
    }

    /**
     * Must run after createView has assigned the text views, because both steps write to them.
     */
    private void refresh() {
        updateCountdown();
        updateButton();
    }

    private void updateCountdown() {
        if (info.getState() == ChatChallengeInfo.ChatChallengeState.STATE_WAITING) {
            countdownView.setVisibility(View.VISIBLE);
            startCountdown();
        } else {
            countdownView.setVisibility(View.GONE);
            stopCountdown();
        }
    }

    private void updateButton() {
        switch (info.getState()) {
            case STATE_ACCEPTED:
                showAcceptedButton();
                break;
            case STATE_CANCELD:
                showCanceledButton();
                break;
            case STATE_OVER_TIME:
                showOvertimeButton();
                break;
            case STATE_WAITING:
                if(isMine()){
                    showCancelButton();
                }else{
                    showAcceptButton();
                }
                break;
            default:
                break;
        }
    }

    private void showCancelButton() {
        actionView.setEnabled(true);
        actionView.setText(R.string.custom_msg_challenge_operate_cancel);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateState(ChatChallengeInfo.ChatChallengeState.STATE_CANCELD);
                sendCancel();
            }
        });
    }

    private void showAcceptButton() {
        actionView.setEnabled(true);
        actionView.setText(R.string.custom_msg_challenge_operate_accept);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateState(ChatChallengeInfo.ChatChallengeState.STATE_ACCEPTED);
                sendAccept();
            }
        });
    }

    /**
     * The three ended states disable the button and drop its listener, so no further messages can
     * be sent from this card.
     */
    private void showOvertimeButton() {
        actionView.setText(R.string.custom_msg_challenge_state_overtime);
        actionView.setEnabled(false);
        actionView.setOnClickListener(null);
    }

    private void showCanceledButton() {
        actionView.setText(R.string.custom_msg_challenge_state_canceld);
        actionView.setEnabled(false);
        actionView.setOnClickListener(null);
    }

    private void showAcceptedButton() {
        actionView.setText(R.string.custom_msg_challenge_state_accepted);
        actionView.setEnabled(false);
        actionView.setOnClickListener(null);
    }
}
