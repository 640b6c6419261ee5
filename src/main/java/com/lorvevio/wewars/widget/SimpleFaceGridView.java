/*
 * Shows a fixed grid of ten emoji images and turns touches on each image into click or long-press
 * callbacks. The adapter builds each cell as a 52dp ImageView scaled to 70% and registers itself
 * as that cell's touch listener. onTouch tracks one press at a time in shared fields and reports
 * the cell position, read back from the view tag, to the listener given to setOnFaceTouchListener.
 * The grid's own onTouchEvent returns false, so the grid consumes no touches itself.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;

import java.util.Date;

public class SimpleFaceGridView
        extends GridView
{
    private static final String TAG = SimpleFaceGridView.class.getSimpleName();

    public SimpleFaceGridView(Context context)
    {
        this(context, null, 0);
    }

    public SimpleFaceGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SimpleFaceGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        setAdapter(new FaceListAdapter(context));
    }

    /**
     * Press start time in milliseconds, written on ACTION_DOWN and read on ACTION_UP to tell a
     * click from a long press.
     */
    private long mDownTime;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return false;
    }

    class FaceListAdapter
            extends MyBaseAdapter
            implements View.OnTouchListener
    {
        // 各种资源
        private int[] mItems = new int[10];

        public FaceListAdapter(Context context)
        {
            super(context);

            mItems[0] = (R.drawable.emoji_big_01);
            mItems[1] = (R.drawable.emoji_big_02);
            mItems[2] = (R.drawable.emoji_big_03);
            mItems[3] = (R.drawable.emoji_big_04);
            mItems[4] = (R.drawable.emoji_big_05);
            mItems[5] = (R.drawable.emoji_big_06);
            mItems[6] = (R.drawable.emoji_big_07);
            mItems[7] = (R.drawable.emoji_big_08);
            mItems[8] = (R.drawable.emoji_big_09);
            mItems[9] = (R.drawable.emoji_big_10);

        }

        @Override
        public int getCount()
        {
            return mItems.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the drawable resource id, boxed as an Integer.
            return mItems[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView imageView;
            if (convertView == null)
            {
                imageView = new ImageView(parent.getContext());
                imageView.setScaleX(0.7f);
                imageView.setScaleY(0.7f);
                imageView.setOnTouchListener(this);

                int w = (int) AppUtils.dpToPx(SimpleFaceGridView.this.getResources(), 52);

                imageView.setLayoutParams(new AbsListView.LayoutParams(w, w));
            }
            else
            {
                imageView = (ImageView) convertView;
            }
            // The tag is reset on every bind, so a recycled view reports its new position.
            imageView.setTag(position);
            imageView.setImageResource(mItems[position]);

            return imageView;
        }

        private float mDownX;
        private float mDownY;
        /**
         * These fields are shared by every cell, because one adapter instance listens to all the
         * images.
         */
        private boolean mTouchDown = false;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    mTouchDown = true;
                    mDownX = event.getX();
                    mDownY = event.getY();

                    mDownTime = new Date().getTime();

                    // Returning true on down lets this view receive the move and up events that
                    // follow.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // Moving more than 30 pixels on either axis from the down point ends the
                    // press: it is marked as not down, the event is relabelled as a cancel and
                    // left unconsumed, and the later up then reports nothing.
                    if (Math.abs(event.getX() - mDownX) > 30 || Math.abs(event.getY() - mDownY) > 30)
                    {
                        mTouchDown = false;

                        event.setAction(MotionEvent.ACTION_CANCEL);	// 指定事件

                        return false;
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    if (mTouchDown)
                    {
                        if (mOnFaceTouchListener != null)
                        {
                            long t = new Date().getTime() - mDownTime;

                            // The press is judged only on release; for example, 650 ms between
                            // down and up calls onLongPress(position, 650), while 300 ms calls
                            // onClicked(position).
                            if (t > 500)
                                mOnFaceTouchListener.onLongPress((Integer) v.getTag(), t);
                            else
                                mOnFaceTouchListener.onClicked((Integer) v.getTag());
                        }

                        // Reset whether or not a listener is set.
                        mTouchDown = false;

                        return true;
                    }

                    break;
            }

            return false;
        }

    }

    public static interface OnFaceTouchListener
    {
        public void onClicked(int position);
        public void onLongPress(int position, long stime);
    }

    private OnFaceTouchListener mOnFaceTouchListener;

    public void setOnFaceTouchListener(OnFaceTouchListener valule)
    {
        this.mOnFaceTouchListener = valule;
    }

}
