/*
 * Shows a one-time guide overlay for a page and user. showGuideIfNeeded looks up a flag in the
 * "CACHE_FILE" preferences through JavaDBMgr, which must already be initialized. If the flag is
 * absent, it inflates the page's layout and positions highlight views for the train and rank
 * pages. It then wraps the layout in a full-screen popup that any touch dismisses and queues it
 * with PopupManager. The flag is written at queue time, not when the popup is shown.
 */
package com.lorvevio.wewars.utlis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorvevio.wewars.R;

public class GuideUtils {

    /**
     * Replaced on each showGuideIfNeeded call; GuidePopupTarget shows a queued popup only when its
     * activity still matches this one.
     */
    static Activity currentActivity;

    public enum GuidePage {
        GUIDE_PAGE_HOME,
        GUIDE_PAGE_FRIEND,
        GUIDE_PAGE_RANK,
        GUIDE_PAGE_TRAIN,
    }

    public static class FocusBounds {
        public Rect highlightRect;
        public Rect anchorRect;
    }

    /**
     * Returns true when a guide was queued. Because the flag is set here, a guide that
     * PopupManager never shows is still not offered again for that page and user.
     */
    public static boolean showGuideIfNeeded(final GuidePage page, String userIdentifier, final Activity activity, FocusBounds focusBounds) {
        currentActivity = activity;
        boolean ifNeed = shouldShowGuide(page, userIdentifier);
        if (ifNeed) {
            showGuide(page, activity, focusBounds);
            markGuideShown(page, userIdentifier);
        }
        return ifNeed;
    }

    public static boolean shouldShowGuide(final GuidePage page, String userId) {
        return isGuideNeeded(page, userId);
    }

    private static void showGuide(GuidePage page, Activity activity, FocusBounds focusBounds) {
        View view = createGuideView(page, activity, focusBounds);
        showPopup(view, activity);
    }

    private static boolean isGuideNeeded(final GuidePage page, String userIdentifier) {
        String key = buildCacheKey(page, userIdentifier);
        String value = JavaDBMgr.getInstance().getString("CACHE_FILE", key);
        // Any non-empty stored value counts as already shown; markGuideShown stores "true".
        return value == null || value.equals("");
    }

    private static void markGuideShown(final GuidePage page, String userIdentifier) {
        String key = buildCacheKey(page, userIdentifier);
        JavaDBMgr.getInstance().putString("CACHE_FILE", key, "true");
    }


    private static String buildCacheKey(final GuidePage page, String userId) {
        // For example, GUIDE_PAGE_RANK and user "42" give "guide_page_GUIDE_PAGE_RANK_uid_42"; a
        // null user id becomes "null" in the key.
        return "guide_page_" + page.name() + "_uid_" + userId;
    }

    private static View createGuideView(GuidePage page, Activity activity, FocusBounds focusBounds) {
        int contentResId = getLayoutRes(page);
        // Inflated without a parent, so the XML root's layout parameters are not applied; the
        // popup sets the size instead.
        View contentView = activity.getLayoutInflater().inflate(contentResId, null);
        applyHighlight(page, contentView, focusBounds, activity.getResources());
        return contentView;
    }

    private static void applyHighlight(GuidePage page, View contentView, FocusBounds focusBounds, Resources resources) {
        // Without bounds, the layout is used as inflated. Pages other than TRAIN and RANK have no
        // case and are never adjusted.
        if (focusBounds == null) {
            return;
        }
        switch (page) {
            case GUIDE_PAGE_TRAIN: {
                DebugLog.debug(focusBounds.anchorRect.toShortString());
                View guide_focus_1 = contentView.findViewById(R.id.guide_focus_1);
                ImageView guide_tip_1 = (ImageView) contentView.findViewById(R.id.guide_tip_1);
                Point imgGuide_4_2Point = AppUtils.getResourceSize(resources, R.drawable.guide_4_2); //训练中图尺寸
                float y = focusBounds.anchorRect.top;
                // Centres a view the size of guide_4_2 inside anchorRect. With top 400, height 100
                // and an image 60 tall, ypos = 400 + (100 - 60) * 0.5 = 420. The tip shares that
                // y.
                float ypos = y + (focusBounds.anchorRect.height() - imgGuide_4_2Point.y) * 0.5f;
                guide_focus_1.setY(ypos);

                float x = focusBounds.anchorRect.left;
                float xpos = x + (focusBounds.anchorRect.width() - imgGuide_4_2Point.x) * 0.5f;
                guide_focus_1.setX(xpos);

                guide_tip_1.setY(guide_focus_1.getY());
                break;
            }
            case GUIDE_PAGE_RANK:  {
                View mGuide_focus1 = contentView.findViewById(R.id.guide_focus_1);
                ImageView mGuide_tip1 = (ImageView) contentView.findViewById(R.id.guide_tip_1);
                // Makes the focus view the height of highlightRect and places it at its top. The
                // new height applies at the next layout pass.
                mGuide_focus1.getLayoutParams().height = focusBounds.highlightRect.height();
                mGuide_focus1.setY(focusBounds.highlightRect.top);

                final Point imgGuide_3_1Point = AppUtils.getResourceSize(resources, R.drawable.guide_3_1); //底部图尺寸
                int sh = resources.getDisplayMetrics().heightPixels;
                // Space below the highlight is screen height minus its bottom. With a 1920-pixel
                // screen and bottom 1700, that is 220. If guide_3_1 is taller than 220, the tip
                // switches to guide_3_2 and sits above the highlight, ending at its top.
                int y = sh - focusBounds.highlightRect.bottom;
                if (y < imgGuide_3_1Point.y) {
                    //高亮区域下面的空间不足以显示提示信息
                    //反转方向显示
                    final Point imgGuide_3_2Point = AppUtils.getResourceSize(resources, R.drawable.guide_3_2);

                    mGuide_tip1.setImageResource(R.drawable.guide_3_2);
                    mGuide_tip1.setY(focusBounds.highlightRect.top - imgGuide_3_2Point.y);
                } else {
                    mGuide_tip1.setY(focusBounds.highlightRect.bottom);
                }
                break;
            }
        }
    }

    private static void showPopup(final View conentView, Activity activity) {
        // Fills the screen and is focusable, so it takes key and touch input away from the
        // activity while shown.
        final PopupWindow mPopupWindow = new PopupWindow(conentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setAnimationStyle(R.style.popup_win_animation);
        mPopupWindow.setOutsideTouchable(true);

        // Colour 0 is fully transparent, so the activity shows wherever the guide layout draws
        // nothing.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Consumes every touch and dismisses, so one tap anywhere closes the guide and no touch
        // reaches the guide's own views.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.dismiss();
                return true;
            }
        });
        // Pushes the layout's content down by the status bar height, because the popup covers the
        // whole screen.
        conentView.setPadding(0, StatusBarUtils.getStatusBarHeight(activity.getBaseContext()), 0, 0);
        showWhenReady(mPopupWindow, activity);
    }

    private static void showWhenReady(final PopupWindow win, final Activity activity) {
        // Display is left to PopupManager, which calls showAsFromManager on the target when its
        // turn comes.
        PopupManager.enqueue(new GuidePopupTarget(activity,win));
    }
    private static int getLayoutRes(GuidePage page) {
        switch (page) {
            case GUIDE_PAGE_HOME:
                return R.layout.guide_page_1;
            case GUIDE_PAGE_FRIEND:
                return R.layout.guide_page_2;

            case GUIDE_PAGE_RANK:
                return R.layout.guide_page_3;

            case GUIDE_PAGE_TRAIN:
                return R.layout.guide_page_4;

            default:
                // Every GuidePage value has a case above; 0 is returned only for a value not
                // listed here.
                return 0;
        }
    }
}
