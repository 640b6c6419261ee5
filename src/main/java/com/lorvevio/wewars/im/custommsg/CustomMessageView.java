/*
 * Base class for custom chat cards. It holds the context, the message and a sender flag fixed at
 * construction, and builds its view once on demand by wrapping the subclass's createView output in
 * a FrameLayout. It also listens for attach and detach on that wrapper, and exposes per-message
 * scratch JSON kept in MessageExtraCache, which outlives any single card instance.
 */
package com.lorvevio.wewars.im.custommsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.mobileim.conversation.YWMessage;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONObject;

public abstract class CustomMessageView implements View.OnAttachStateChangeListener {
    private FrameLayout container;
    private Context context;
    private YWMessage message;
    private boolean mine;

    public CustomMessageView(Context context, YWMessage message) {
        this.context = context;
        this.message = message;
        this.computeOwnership();
    }

    /**
     * Compares the message author with the current user's id once, so isMine does not change if
     * that id changes later.
     */
    private void computeOwnership() {
        mine = this.message.getAuthorUserId().equals(UserData.getUid());
    }

    public boolean isMine(){
        return mine;
    }

    /**
     * Builds the wrapper only on the first call. The wrapper is assigned before createView runs,
     * so subclasses can call post from inside createView. Later calls return the same wrapper.
     */
    public View getView() {
        if (container == null) {
            container = new FrameLayout(context);
            container.addOnAttachStateChangeListener(this);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = createView(inflater,container);
            container.addView(view);
        }
        return container;
    }

    public Context getContext(){
        return context;
    }

    public YWMessage getMessage() {
        return message;
    }

    public long getMessageId(){
        return getMessage().getMsgId();
    }

    /**
     * Does nothing before getView has run, because no wrapper exists yet to queue the runnable on.
     */
    public void post(Runnable runnable) {
        if (container != null) {
            container.post(runnable);
        }
    }

    /**
     * Keyed by message id, so every card built for the same message shares one mutable object
     * until removeExtraData or a cache clear.
     */
    protected JSONObject getExtraData(){
        long id = getMessageId();
        return MessageExtraCache.getInstance().getOrCreateExtra(id);
    }

    protected void removeExtraData(){
        long id = getMessageId();
        MessageExtraCache.getInstance().remove(id);
    }

    /**
     * Empty attach and detach hooks; subclasses override them to react when the wrapper enters or
     * leaves a window.
     */
    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);
}
