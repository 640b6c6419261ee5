/*
 * Checks that ImageNumberView accepts setNumber from a background thread. Once the main looper
 * runs, the view lays itself out again, so a two-digit number must make the wrap-content view
 * wider than before the call.
 */
package com.lorvevio.wewars.widget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ImageNumberViewTest {

    /** a number of another length set off the UI thread, as setNumber allows, is measured anew on it. */
    @Test
    public void aLongerNumberSetOffTheUiThreadIsMeasuredAnew() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageNumberView view = new ImageNumberView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Runs layout so getWidth reports the starting width rather than zero.
        ShadowLooper.idleMainLooper();
        int oneDigit = view.getWidth();

        // Carries any exception from the worker thread back to the test thread, where it can be
        // asserted.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                view.setNumber("12");
            } catch (Throwable e) {
                failure.set(e);
            }
        });
        thread.start();
        // join waits for setNumber to return, so the idle that follows runs whatever it posted.
        thread.join();
        // Main-thread work posted by setNumber runs here, including the new measure.
        ShadowLooper.idleMainLooper();
        assertNull(failure.get());
        assertTrue(view.getWidth() > oneDigit);
    }
}
