/*
 * Hosts the Twitter sign-in page in a WebView and turns the redirect back to the callback URL into
 * an activity result for TwitterUtil. The page address comes from the request token cached in the
 * shared TwitterUtil object. When the WebView is sent to any URL under TwitterUtil.CALLBACK_URL,
 * the activity finishes. It returns RESULT_OK with that URL if the URL has an oauth_verifier, or
 * RESULT_CANCELED if not.
 */
package com.lorvevio.wewars.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvevio.wewars.R;

/**
 * twitter oauth 认证后回调处理
 */
public class TwitterOAuthActivity extends Activity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_twitter_oauth);

		initView();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webViewOAuth);

		// 打开授权页面
		mWebView.loadUrl(TwitterUtil.getInstance().getRequestToken().getAuthenticationURL());

		// 回调处理
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every other URL is loaded in this same WebView, and returning true for all URLs
				// keeps them out of an external browser.
				if (url.startsWith(TwitterUtil.CALLBACK_URL)) {
					if (url.contains("oauth_verifier=")) {
						Intent intent = new Intent();
						// The whole callback URL is the intent data, so
						// TwitterUtil.onActivityResult can read the oauth_verifier query parameter
						// from it.
						intent.setDataAndType(Uri.parse(url), "twitter");
						setResult(Activity.RESULT_OK, intent); // onActivityResult
					} else {
						setResult(Activity.RESULT_CANCELED);
					}

					finish(); // 结束oauth 授权页
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});

		// 允许javascript 解析
		mWebView.getSettings().setJavaScriptEnabled(true);
	}

}
