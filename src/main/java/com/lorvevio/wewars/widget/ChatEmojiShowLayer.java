/*
 * Overlay that shows chat emoji bubbles over other views, fading each one in when added and out
 * when removed. Callers add a bubble by emoji id, up or down style and rectangle, and get back its
 * primary key, which is the only handle for removing it later. Live items sit in a SparseArray
 * keyed by that key. Removal takes an item out of the map at once, then fades it out over 300 ms
 * and recycles it when the animation ends.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class ChatEmojiShowLayer extends FrameLayout {
    
    /**
     * Items currently on stage, keyed by primaryKey(); items that are fading out are no longer
     * here.
     */
    private SparseArray<ChatEmojiItem> mDisplayItems;

    public ChatEmojiShowLayer(Context context) {
        super(context);
        constructor();
    }

    public ChatEmojiShowLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ChatEmojiShowLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    private void constructor() {
        this.mDisplayItems = new SparseArray<ChatEmojiItem>();
    }
    
    public int addChatEmojiWithEmojiId(int emojiId, boolean isUp, Rect rect) {
        // The item is obtained from ChatEmojiItem.fromPool and fully configured before
        // addItemToStage attaches and animates it.
        ChatEmojiItem item = ChatEmojiItem.fromPool(getContext());
        item.setEmojiId(emojiId);
        item.setSkinStyle(isUp ? ChatEmojiItem.ITEM_STYLE.STYLE_UP : ChatEmojiItem.ITEM_STYLE.STYLE_DOWN);
        item.setItemPosition(rect);
        addItemToStage(item);
        return item.primaryKey();
    }
    
    public void removeChatEmojiWithPrimaryId(int primaryId) {
        // An unknown or already removed id makes the lookup return null, which removeItemFromStage
        // ignores, so a second removal does nothing.
        removeItemFromStage(getItemFromStage(primaryId));
    }
    
    /**
     * Counts only items still in the map, so a bubble that is fading out is already excluded.
     */
    public int getChatEmojiCount() {
        return getItemCount();
    }

    private void addItemToStage(final ChatEmojiItem item) {
        // SparseArray.append is cheapest when keys increase; a key that is already present
        // replaces the stored item.
        mDisplayItems.append(item.primaryKey(), item);
        item.attachToStage(this);
        animationShow(item);
    }

    private void removeItemFromStage(final ChatEmojiItem item) {
        if (item != null) {
            // Deleting before the fade means lookups and the count stop seeing the item at once,
            // while the view itself stays attached until the animation completes.
            mDisplayItems.delete(item.primaryKey());
            animationHide(item, new OnAnimationCompleteListener() {

                @Override
                public void onAnimationComplete(ChatEmojiItem item) {
                    // Recycling waits for the end of the fade so the item is not reset while it is
                    // still visible.
                    item.recycle();
                }
            });
        }
    }

    private ChatEmojiItem getItemFromStage(int primaryId) {
        return mDisplayItems.get(primaryId);
    }

    private int getItemCount() {
        return mDisplayItems.size();
    }

    private void animationShow(final ChatEmojiItem item) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Both fades last 300 ms; the animation is cleared at the end so the view is left in its
        // plain, non-animated state.
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearItemAnimation(item);
            }
        });
        item.startAnimation(alphaAnimation);
    }

    private void animationHide(final ChatEmojiItem item, final OnAnimationCompleteListener animationCompleteListener) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the listener runs, so the item no longer holds
                // it when it is recycled.
                clearItemAnimation(item);
                if (animationCompleteListener != null) {
                    animationCompleteListener.onAnimationComplete(item);
                }
            }
        });
        item.startAnimation(alphaAnimation);
    }

    private void clearItemAnimation(View item) {
        item.clearAnimation();
    }

    interface OnAnimationCompleteListener {
        public void onAnimationComplete(ChatEmojiItem item);
    }
}
