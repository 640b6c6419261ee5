/*
 * Walks a Twitter sign-in through twitter4j against a test server started in the test. login must
 * start the OAuth activity for a result. That activity's WebView redirect to the callback must
 * finish it with RESULT_OK, and passing the result back must yield the user and save the logged-in
 * flag. The listener writes the user and failed fields, which the polling loops read to stop
 * early.
 */
package com.lorvevio.wewars.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorvevio.wewars.R;
import com.twitter.standin.TwitterServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import twitter4j.User;

@RunWith(RobolectricTestRunner.class)
public class TwitterUtilTest {

    /**
     * Set when sign-in completes; the second loop stops once it is non-null.
     */
    private User user;
    /**
     * Set on cancel or error, so both loops stop waiting instead of running all 200 rounds.
     */
    private boolean failed;

    @Test
    public void signInRunsThroughTheOAuthPageToTheUser() throws Exception {
        TwitterServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TwitterUtil.getInstance().login(host, new TwitterUtil.TwitterAuthListener() {
            public void onStart() {}
            public void onCancel() { failed = true; }
            public void onError() { failed = true; }
            public void onComplete(User u) { user = u; }
        });
        ShadowActivity.IntentForResult page = null;
        // Polls up to 200 times at 20 ms, about four seconds, and idles the main looper each round
        // so posted callbacks run; the activity is not started during the login call itself.
        for (int i = 0; i < 200 && page == null && !failed; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(host).getNextStartedActivityForResult();
        }
        // If nothing started, page is still null and this line fails.
        assertEquals(TwitterOAuthActivity.class.getName(), page.intent.getComponent().getClassName());

        // The WebView opens the sign-in page; its redirect to the callback URL goes to the client.
        Activity oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, page.intent).setup().get();
        WebView webView = (WebView) oauth.findViewById(R.id.webViewOAuth);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // With redirects off, the connection keeps the redirect response, so its Location header
        // gives the callback URL the server sends the browser to.
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        // Hands the callback to the WebView client as a real WebView would; this must finish the
        // screen with a result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
        assertTrue(oauth.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(oauth).getResultCode());

        Intent result = shadowOf(oauth).getResultIntent();
        // Passes the request code and the result back, as the host's onActivityResult would.
        TwitterUtil.getInstance().onActivityResult(page.requestCode, Activity.RESULT_OK, result);
        // The user arrives later, so it is polled the same way as above.
        for (int i = 0; i < 200 && user == null && !failed; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("standin_user", user.getScreenName());
        // The stored access token must belong to the signed-in user.
        assertEquals(user.getId(), TwitterUtil.getInstance().getAccessToken().getUserId());
        assertTrue(host.getSharedPreferences("twitter", 0).getBoolean("twitter_is_logged_in", false));
    }
}
