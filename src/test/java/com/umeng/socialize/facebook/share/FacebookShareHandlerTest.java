/*
 * Checks FacebookShareHandler against the Facebook SDK under Robolectric. Authorizing logs in and
 * hands the token fields to the auth listener, and asking for user info without a profile logs in
 * first. Shares report through SnsPostListener. The post listener appends each callback to events,
 * so tests compare the whole order of starts and completion codes. setUp clears the SDK's current
 * token and profile so each test begins logged out.
 */
package com.umeng.socialize.facebook.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareEntity;
import com.umeng.socialize.bean.SnsPlatform;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMusic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareHandlerTest {

    /**
     * Rebuilt on a fresh activity before each test.
     */
    private FacebookShareHandler handler;
    /**
     * Shared log of callbacks: each entry is "start" or the platform plus status code, for example
     * "FACEBOOK 200".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        // The SDK holds the current token and profile statically, so both are cleared to start
        // logged out.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = new FacebookShareHandler(activity);
        // initSdk runs before any authorize, user info or share call.
        handler.initSdk();
    }

    private SocializeListeners.SnsPostListener postListener() {
        return new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                // Logs the platform, then the code, giving entries like FACEBOOK 200 or FACEBOOK
                // 40002.
                events.add(platform + " " + stCode);
            }
        };
    }

    @Test
    public void authorizingLogsInAndHandsTheTokenToTheListener() {
        final Bundle[] result = new Bundle[1];
        handler.doAuthorize(null, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                events.add("start " + platform);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                result[0] = value;
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        });

        // The bundle is read right after doAuthorize returns, with no waiting, so the login and
        // the listener calls have already run.
        assertEquals("[start FACEBOOK]", events.toString());
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The bundle carries uid, access_token and expires_in as strings, matching the SDK's
        // current token.
        assertEquals(token.getUserId(), result[0].getString("uid"));
        assertEquals(token.getToken(), result[0].getString("access_token"));
        assertTrue(Long.parseLong(result[0].getString("expires_in")) > 0);
    }

    @Test
    public void userInfoWithoutAProfileLogsInFirstAndAnswersTheProfile() {
        final List<Object> answers = new ArrayList<Object>();
        handler.getUserInfo(new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                answers.add(status);
                answers.add(info);
            }
        });

        // Status 200 is success, and the info map's id must match the profile the login set.
        assertEquals(200, answers.get(0));
        Map<?, ?> info = (Map<?, ?>) answers.get(1);
        assertEquals(Profile.getCurrentProfile().getId(), info.get("id"));
        assertNotNull(info.get("name"));
    }

    @Test
    public void sharingTextReportsSuccessAndAnEmptyShareReportsNothing() throws Exception {
        SnsPlatform platform = handler.createPlatform();
        // A share with neither text nor media must call no listener method at all, not even
        // onStart.
        platform.clickListener.onClick(null, new ShareEntity(), postListener());
        assertEquals(0, events.size());

        ShareEntity entity = new ShareEntity();
        entity.setText("脑力战争");
        platform.clickListener.onClick(null, entity, postListener());
        // The post finishes later; polls up to 100 times at 20 ms, about two seconds, until both
        // start and completion are logged.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[start, FACEBOOK 200]", events.toString());
    }

    @Test
    public void sharingTextWithMusicSharesTheTextAndAMusicOnlyShareFails() throws Exception {
        SnsPlatform platform = handler.createPlatform();
        ShareEntity entity = new ShareEntity();
        entity.setText("脑力战争");
        entity.setMedia(new UMusic());
        shareAndWait(platform, entity, 2);
        assertEquals("[start, FACEBOOK 200]", events.toString());

        // Facebook takes no music, so a share of music alone fails instead of posting the last text again.
        ShareEntity music = new ShareEntity();
        music.setMedia(new UMusic());
        // count is cumulative over events, so 4 means this share's start and completion after the
        // first two.
        shareAndWait(platform, music, 4);
        // 40002 is the completion code logged for the music-only share.
        assertEquals("[start, FACEBOOK 200, start, FACEBOOK 40002]", events.toString());
    }

    /**
     * Clicks the platform's share with a fresh post listener, then waits until events holds count
     * entries or about two seconds pass; a timeout is caught by the caller's assertion, not here.
     */
    private void shareAndWait(SnsPlatform platform, ShareEntity entity, int count) throws Exception {
        platform.clickListener.onClick(null, entity, postListener());
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
