/*
 * Checks that an emoji bubble reused after its first screen was destroyed does not keep that
 * screen as its context. The first layer adds and removes a bubble, then lets its fade finish. A
 * second layer on a new activity adds the same emoji id, and its child must carry a different
 * context.
 */
package com.lorvevio.wewars.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.graphics.Rect;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChatEmojiShowLayerTest {

    /** a bubble that faded out on a screen since closed, shown again on the next one, holds no closed screen. */
    @Test
    public void aBubbleReusedAfterItsScreenClosedHoldsNoClosedScreen() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ChatEmojiShowLayer layer = new ChatEmojiShowLayer(first.get());
        first.get().setContentView(layer);
        // Removal uses the id that add returned, and starts a fade instead of taking the bubble
        // out at once.
        layer.removeChatEmojiWithPrimaryId(layer.addChatEmojiWithEmojiId(101, true, new Rect(0, 0, 10, 10)));
        // Advances the main looper one second, so the fade completes and the bubble leaves the
        // layer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, layer.getChildCount());
        first.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ChatEmojiShowLayer next = new ChatEmojiShowLayer(second);
        second.setContentView(next);
        next.addChatEmojiWithEmojiId(101, true, new Rect(0, 0, 10, 10));
        // assertNotSame compares identity: the reused bubble's context must not be the destroyed
        // first activity.
        assertNotSame(first.get(), next.getChildAt(0).getContext());
    }
}
