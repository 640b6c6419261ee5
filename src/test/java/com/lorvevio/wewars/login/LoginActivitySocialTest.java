/*
 * Signs in through each of five social buttons in turn, each on a new LoginActivity. Each sign-in
 * must finish the screen with RESULT_OK, store the button's login type and set a user name. The
 * Twitter button goes through TwitterOAuthActivity: the test follows the page's redirect by hand
 * and hands the OAuth screen's result back to the login screen.
 */
package com.lorvevio.wewars.login;

import static com.lorvevio.wewars.login.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.stub.GameServer;
import com.lorvevio.wewars.twitter.TwitterOAuthActivity;
import com.lorvevio.wewars.utlis.UserData;
import com.twitter.standin.TwitterServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** In a class of its own: NetworkMgr's login state outlives a test, and each class has its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivitySocialTest {

    @Test
    public void eachSocialButtonSignsInThroughItsPlatformAndEntersTheServer() throws Exception {
        GameServer.start();
        TwitterServer.start();
        System.loadLibrary("wewars");
        // The native library and NetworkMgr are ready before any login screen is built.
        NetworkMgr.getInstance().markInitialized();
        int[] buttons = {R.id.qq_iv, R.id.weixin_iv, R.id.sinaweibo_iv, R.id.facebook_iv, R.id.twitter_iv};
        // sources[i] is the login type expected after clicking buttons[i].
        int[] sources = {1, 2, 3, 6, 7};
        for (int i = 0; i < buttons.length; i++) {
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The name is cleared before each click, so the non-empty check below shows that this
            // login set it.
            UserData.setUserName("");
            login.findViewById(buttons[i]).performClick();
            if (sources[i] == 7) {
                // Twitter signs in on its page: the WebView follows the stand-in's redirect.
                final ShadowActivity shadow = shadowOf(login);
                final ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
                // The assignment inside the condition keeps the started intent once it appears.
                waitFor(() -> (page[0] = shadow.getNextStartedActivityForResult()) != null);
                Activity oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, page[0].intent).setup().get();
                WebView web = (WebView) oauth.findViewById(R.id.webViewOAuth);
                // Reads the loaded URL's response with redirects turned off, so the Location
                // header is the redirect target.
                HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
                c.setInstanceFollowRedirects(false);
                // Gives that target to the WebView's client, as if the page had navigated there
                // itself.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
                // Delivers the OAuth screen's result code and intent to the login screen's result
                // handling.
                shadow.receiveResult(page[0].intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
            }
            waitFor(login::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
            assertEquals(sources[i], UserData.getLoginType());
            assertNotEquals("", UserData.getUserName());
        }
        // Only a guest login sets the quick-login flag.
        assertFalse(UserData.isQuickLogin());
    }
}
