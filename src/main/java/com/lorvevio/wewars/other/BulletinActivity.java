/*
 * Shows a bulletin board web page in a WebView with a single action button that either steps back
 * through the page history or closes the screen. After each page finishes loading, the button
 * label is set to "go back" or "close" depending on whether the WebView has history, and onClick
 * picks its action by comparing that label with the close string. A static callback, if another
 * part of the app has set one, runs once when the activity finishes and is then cleared.
 */
package com.lorvevio.wewars.other;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.AppConfig;

public class BulletinActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private TextView mActionBtn;
	/**
	 * Static, so it is shared by every instance and outlives this activity; whoever sets it must
	 * do so before finish() runs.
	 */
	public static Runnable onFinishCallBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bulletin);

		mActionBtn = (TextView) findViewById(R.id.action_tv);
		mActionBtn.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode makes the page scale to fit the screen width.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For example, after following one link canGoBack() is true and the label
						// becomes "go back"; on the first page it stays "close".
						if (mWebView.canGoBack()) {
							mActionBtn.setText(R.string.goback);
						} else {
							mActionBtn.setText(R.string.close);
						}
					}
				});
			}
		});
		mWebView.setWebChromeClient(new BulletinChromeClient());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The bridge is exposed to page scripts under the name "wewars", and only on API 17
			// and above.
			mWebView.addJavascriptInterface(new JsBridge(this), "wewars");
		}
		overridePendingTransition(R.anim.popup_win_enter_anim, R.anim.popup_win_exit_anim);
		mWebView.loadUrl(String.format("http://%s/wewars/ot/htm/gameboard/lists.html",AppConfig.RES_HOST));
	}
	
	@Override
	public void finish() {
		super.finish();
		if(onFinishCallBack!=null){
			onFinishCallBack.run();
			// Cleared after running so a later finish() does not fire the same callback again.
			onFinishCallBack = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The action depends on the displayed label, so the "close" and "go back" strings must
		// stay distinct.
		if (mActionBtn.getText().equals(getString(R.string.close))) {
			finish();
			overridePendingTransition(R.anim.popup_win_enter_anim, R.anim.popup_win_exit_anim);
		} else {
			mWebView.goBack();
		}
	}

	class JsBridge {
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

	}

	class BulletinChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
