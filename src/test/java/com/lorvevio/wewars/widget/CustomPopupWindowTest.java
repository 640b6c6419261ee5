/*
 * Checks that popups attached to PopupManager show one at a time. The first one shown stays up,
 * and each dismissal brings up the waiting popup with the highest priority. The manager's static
 * currentTarget and queue are reset by reflection, so the order seen depends only on this test.
 */
package com.lorvevio.wewars.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.PopupManager;
import com.lorvevio.wewars.utlis.PopupQueue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupWindowTest {

    @Test
    public void managedPopupsShowOneAtATimeHighestPriorityNext() throws Exception {
        // The close sound asks the native user data, loaded as MainTabActivity loads it.
        System.loadLibrary("wewars");
        // The popup manager lives once per process; this test starts it empty, as a new process
        // would, whatever popups earlier tests left in it.
        Field current = PopupManager.class.getDeclaredField("currentTarget");
        current.setAccessible(true);
        // The field is static, so it is set with a null target object.
        current.set(null, null);
        Field queue = PopupManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // A fresh empty queue replaces whatever earlier tests left.
        queue.set(null, new PopupQueue());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback count dismissals.
        final int[] dismissed = {0};
        CustomPopupWindow guide = new CustomPopupWindow(activity, new TextView(activity));
        guide.setCallback(new CustomPopupWindow.IPopupWinCallback() {
            @Override
            public void isShowed() {
            }

            @Override
            public void dismiss(int shownMillis) {
                dismissed[0]++;
            }
        });
        // Priority 2; sign gets 3 and bulletin 4, which decides who follows guide.
        guide.setAttachManager(true, 2);
        CustomPopupWindow sign = new CustomPopupWindow(activity, new TextView(activity));
        sign.setAttachManager(true, 3);
        CustomPopupWindow bulletin = new CustomPopupWindow(activity, new TextView(activity));
        bulletin.setAttachManager(true, 4);

        guide.show();
        sign.show();
        bulletin.show();
        // Only guide shows, since it came first; the later two wait in the queue while it is up.
        assertTrue(guide.isShowing());
        assertFalse(sign.isShowing() || bulletin.isShowing());

        // The close icon inside the window's content dismisses it, and the callback must fire
        // exactly once.
        guide.getContentView().findViewById(R.id.close_iv).performClick();
        assertEquals(1, dismissed[0]);
        assertFalse(guide.isShowing());
        // Bulletin, at priority 4, beats sign, at 3, so the higher number shows first.
        assertTrue(bulletin.isShowing());
        assertFalse(sign.isShowing());

        bulletin.dismiss();
        assertTrue(sign.isShowing());
        // Dismissing the last popup leaves none showing.
        sign.dismiss();
    }
}
