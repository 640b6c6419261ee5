/*
 * Three-page intro screen: swipes on a ViewFlipper move between pages, and a row of three dot
 * images marks the current one. mLocation is the page index from 0 to 2 and is kept in step with
 * the flipper. Swiping past the last page or tapping the start view opens MainTabActivity and
 * finishes this screen.
 */
package com.lorvevio.wewars.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.lorvevio.wewars.R;

public class GuideActivtiy extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private ViewFlipper mViewFlipper;

    private GestureDetector mGestureDetector;

    /**
     * Current page index, 0 to 2; it also indexes mViewGroup.
     */
    private int mLocation = 0;

    private ImageView[] mViewGroup = new ImageView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewFlipper = (ViewFlipper) findViewById(R.id.vf_guide);

        findViewById(R.id.start_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GuideActivtiy.this, MainTabActivity.class);
                startActivity(intent);
                finish();
                // Called right after startActivity and finish so this animation replaces the
                // default transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });

        mViewGroup[0] = (ImageView) findViewById(R.id.view_1);
        mViewGroup[1] = (ImageView) findViewById(R.id.view_2);
        mViewGroup[2] = (ImageView) findViewById(R.id.view_3);

        mGestureDetector = new GestureDetector(this, this);
        mViewFlipper.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the flipper goes to the gesture detector, whose result is returned as the
        // handled flag.
        return mGestureDetector.onTouchEvent(event);
    }
    /**
     * 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
     */
    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }
    /**
     * 用户长按触摸屏时触发
     */
    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
        // Only flings that move more horizontally than vertically change pages; dx 200 with dy 50
        // counts, while dx 50 with dy 200 is ignored.
        if (Math.abs(e2.getX()-e1.getX())>Math.abs(e2.getY()-e1.getY())) {
            if (e2.getX()>e1.getX()) {
                //上一张

                if (mLocation!=0) {
                    // Finger moved right: go back one page unless already on page 0.
                    mLocation--;
                    mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
                    mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
                    mViewFlipper.showPrevious();
                    // All dots are reset first so only the new page's dot is highlighted.
                    setInitColor();
                    mViewGroup[mLocation].setImageResource(R.drawable.shape_guide_point);
                }


            }else {
                //下一张

                if (mLocation==2) {
                    // Finger moved left on the last page: leave the guide instead of flipping.
                    Intent intent = new Intent(this,MainTabActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }else {
                    // Otherwise advance; from page 0, two left flings reach page 2 and a third
                    // opens MainTabActivity.
                    mLocation++;
                    mViewFlipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
                    mViewFlipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
                    mViewFlipper.showNext();
                    setInitColor();
                    mViewGroup[mLocation].setImageResource(R.drawable.shape_guide_point);
                }



            }
        }

        // Returns false, leaving the fling unconsumed even when a page changed.
        return false;
    }

    private void setInitColor() {
        for (int i = 0; i < 3; i++) {
            mViewGroup[i].setImageResource(R.drawable.shape_guide_point_disable);
        }
    }
    /**
     * 用户按下触摸屏并拖动时触发
     */
    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }
    /**
     * 用户按下触摸屏、尚未松开或移动时触发
     */
    @Override
    public void onShowPress(MotionEvent arg0) {

    }
    /**
     * 用户轻触触摸屏后松开时触发
     */
    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {

        return false;
    }

}
