package com.lorvevio.wewars.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorvevio.wewars.utlis.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskActionShareTest {

    @Test
    public void theShareTaskPostsTheInvitationToWeixinMomentsAndEndsTheAction() {
        System.loadLibrary("wewars");
        UserData.setUid("7");
        final int[] ended = {0};
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TaskAction.runAction(activity, 1, new TaskAction.ITaskListener() {
            @Override
            public void onFinished(boolean value) {
            }

            @Override
            public void onActionEnd() {
                ended[0]++;
            }
        });
        assertEquals(1, ended[0]);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
