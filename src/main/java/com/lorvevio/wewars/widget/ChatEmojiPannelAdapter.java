/*
 * Backs an emoji picker grid with two parallel arrays: drawable resource ids shown as images, and
 * numeric emoji ids returned as item ids. The constructor picks one of two fixed six-entry sets by
 * the PvP flag. getView reuses rows through a ViewHolder, and a disable flag toggles a mask over
 * every cell.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvevio.wewars.R;

public class ChatEmojiPannelAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Drawable ids by grid position; it has the same length as mEmojiIds, so one position indexes
     * both arrays.
     */
    private int[] mChatIds;
    private int[] mEmojiIds;
    /**
     * When true, every cell shows its disable mask; it changes only through setDisable.
     */
    private boolean mIsDisable;

    public boolean isDisable() {
        return mIsDisable;
    }

    public void setDisable(boolean isDisable) {
        // Only a real change triggers notifyDataSetChanged, so repeated calls with the same value
        // do not rebind the grid.
        if (mIsDisable != isDisable) {
            this.mIsDisable = isDisable;
            this.notifyDataSetChanged();
        }
    }

    public ChatEmojiPannelAdapter(Context context, boolean isPvP) {
        this.mInflater = LayoutInflater.from(context);
        this.mIsDisable = false;
        if (isPvP) {
            initPVPIds();
        } else {
            initPVMIds();
        }
    }

    private void initPVMIds() {
        mChatIds = new int[] { R.drawable.chat_pre_1, R.drawable.chat_pre_2, R.drawable.chat_pre_3, R.drawable.chat_pre_4, R.drawable.chat_pre_5, R.drawable.chat_pre_6 };
        mEmojiIds = new int[] { 100, 101, 102, 103, 104, 105 };
    }

    private void initPVPIds() {
        mChatIds = new int[] { R.drawable.chat_pre_7, R.drawable.chat_pre_2, R.drawable.chat_pre_8, R.drawable.chat_pre_4, R.drawable.chat_pre_9, R.drawable.chat_pre_6 };
        // Positions 1, 3 and 5 hold the same drawables and ids as the PvM set; only positions 0, 2
        // and 4 differ.
        mEmojiIds = new int[] { 106, 101, 107, 103, 108, 105 };
    }

    @Override
    public int getCount() {
        return this.mChatIds.length;
    }

    @Override
    public Integer getItem(int position) {
        return this.mChatIds[position];
    }

    @Override
    public long getItemId(int position) {
        // Returns the emoji id rather than a row index, so an item click's id argument is that
        // value; e.g. position 2 yields 102 in the PvM set and 107 in the PvP set.
        return this.mEmojiIds[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its two child views are cached in its tag once; reused rows
        // take the cached holder, so the layout must keep both view ids.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_chat_emoji_pannel, parent, false);
            holder = new ViewHolder();
            holder.emojiImage = (ImageView) convertView.findViewById(R.id.img_chat_emoji);
            holder.disableMask = convertView.findViewById(R.id.img_chat_disable_mask);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.emojiImage.setImageResource(getItem(position));
        // The mask visibility is set on every bind because a reused row may still carry the state
        // from an earlier bind.
        if (mIsDisable) {
            holder.disableMask.setVisibility(View.VISIBLE);
        } else {
            holder.disableMask.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView emojiImage;
        public View disableMask;
    }
}
