/*
 * Runs the Twitter OAuth sign-in flow on a shared object. login stores the activity and listener,
 * and RequestTokenTask fetches a request token in the background. On success it opens
 * TwitterOAuthActivity for a result. The host activity must pass its onActivityResult calls to
 * onActivityResult here, which reads the verifier and starts AccessTokenTask. That task exchanges
 * the verifier for an access token, saves the token to the "twitter" preferences file, loads the
 * User and reports it to the listener.
 */
package com.lorvevio.wewars.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * twitter 操作
 * 
 */
public final class TwitterUtil {
	
	/**
	 * Query parameter read from the callback URL; TwitterOAuthActivity looks for the same name
	 * before returning RESULT_OK.
	 */
	private static final String KEY_OAUTH_VERIFIER = "oauth_verifier";
	
	/**
	 * Passed to startActivityForResult; onActivityResult ignores results with any other request
	 * code.
	 */
	private static final int REQUEST_CODE_OAUTH = 678;
	
	/**
	 * Keys written to the PREFS_NAME preferences file only after a successful access-token
	 * exchange.
	 */
	private static final String KEY_TOKEN = "twitter_oauth_token";
    private static final String KEY_TOKEN_SECRET = "twitter_oauth_token_secret";
    private static final String KEY_LOGGED_IN = "twitter_is_logged_in";
    
	private static final String PREFS_NAME = "twitter";
    
	private Twitter twitter;
	/**
	 * Cached by getRequestToken and cleared by login, so each login asks for a new token.
	 */
	private RequestToken requestToken = null;
	private AccessToken accessToken;
	private TwitterFactory twitterFactory = null;
	
	/**
	 * Set by login and read by both tasks and by onActivityResult; they stay null until login has
	 * been called.
	 */
	private Activity activity; 
	private TwitterAuthListener authListener;

	/**
	 * Registered as the OAuth callback in getRequestToken, and matched as a prefix by
	 * TwitterOAuthActivity to detect the end of the sign-in.
	 */
	public static final String CALLBACK_URL = "oauth://com.wewars.Twitter_oAuth";
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/**
	 * Created when the class loads; reset swaps in a new object.
	 */
	static TwitterUtil instance;
	static {
		instance = new TwitterUtil();
	}

	/**
	 * The factory carries the consumer key and secret; the first twitter instance has no access
	 * token yet.
	 */
	private TwitterUtil() {
		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(CONSUMER_KEY);
		configurationBuilder.setOAuthConsumerSecret(CONSUMER_SECRET);
		Configuration configuration = configurationBuilder.build();

		twitterFactory = new TwitterFactory(configuration);
		twitter = twitterFactory.getInstance();
	}
	
	public TwitterFactory getTwitterFactory() {
		return twitterFactory;
	}

	/**
	 * 设置access token
	 * 
	 * @param access
	 *            access token
	 */
	public void setAccessToken(AccessToken access) {
		// Replaces twitter with an instance authorized by this token, so later calls through
		// getTwitter act as that user.
		accessToken = access;
		twitter = twitterFactory.getInstance(access);
	}

	/**
	 * 获取twitter
	 * 
	 * @return twitter
	 */
	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * 获取access token
	 * 
	 * @return access token
	 */
	public AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * 获取request token
	 * 
	 * @return request token
	 */
	public RequestToken getRequestToken() {
		// Fetched once and cached. On TwitterException the stack trace is printed and null is
		// returned, so a later call tries again. TwitterOAuthActivity calls this on the main
		// thread and gets the cached value, because the page is only opened after RequestTokenTask
		// got a non-null token.
		if (requestToken == null) {
			try {
				requestToken = twitterFactory.getInstance().getOAuthRequestToken(CALLBACK_URL);
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return requestToken;
	}

	/**
	 * 获取singleinstance
	 * 
	 * @return single instance
	 */
	public static TwitterUtil getInstance() {
		return instance;
	}

	/**
	 * getInstance returns the new object from then on, with no tokens, activity or listener.
	 * References already held to the old object still use the old object.
	 */
	public void reset() {
		instance = new TwitterUtil();
	}

	public void login(Activity activity, TwitterAuthListener l) {
		this.activity = activity;
		this.authListener = l;
		requestToken = null;
		
		// The empty String[] becomes params itself, so the (String[]) cast in doInBackground
		// succeeds.
		new RequestTokenTask().execute(new String[0]);
	}
	
	class RequestTokenTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchRequestToken((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {			
			// Runs on the main thread; a null token means the fetch failed, and the listener gets
			// onError instead of the page opening.
			openAuthPage((RequestToken) result);
		}
		
		protected void openAuthPage(RequestToken result) {
			if (result != null) {
				Intent intent = new Intent(activity, TwitterOAuthActivity.class);
				activity.startActivityForResult(intent,	REQUEST_CODE_OAUTH);
			} else {			
				if (authListener != null) {
					authListener.onError();
				}
			}
		}	
		
		protected RequestToken fetchRequestToken(String... params) {
			if (authListener != null) {
				// fetchRequestToken runs on a background thread, so onStart is posted to the main
				// thread before the network call.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						authListener.onStart();
					}
				});
			}
			return getRequestToken();
		}
		
		@Override
		protected void onCancelled() {
			if (authListener != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						authListener.onCancel();
					}
				});
			}
		}
	}
	
	class AccessTokenTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			return fetchAccessToken((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			notifyResult((User) result);
		}
		
		/**
		 * With no listener, the result is dropped; null covers any failure in fetchAccessToken.
		 */
		protected void notifyResult(User result) {
			if (authListener != null) {
				if (result == null) {
					authListener.onError();
				} else {
					authListener.onComplete(result);
				}
			}
		}
		
		protected User fetchAccessToken(String... params) {
			RequestToken request = getRequestToken();
			User user = null;
			
			try {
				// params[0] is the verifier from onActivityResult. The token is saved before
				// showUser. If showUser then throws, the preferences hold the token while the
				// listener gets onError.
				accessToken = twitter.getOAuthAccessToken(request, params[0]);
				
				// save to shared preference
	            SharedPreferences.Editor e = activity.getSharedPreferences(PREFS_NAME, 0).edit();
	            e.putString(KEY_TOKEN, accessToken.getToken());
	            e.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret());
	            e.putBoolean(KEY_LOGGED_IN, true);
	            e.commit();
	            
	            user = twitter.showUser(accessToken.getUserId());
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			
			return user;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_OAUTH:
			// Any other result code, including the back button or a callback without a verifier,
			// reports onCancel.
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				String verifier = uri.getQueryParameter(KEY_OAUTH_VERIFIER);
				
				// A String[] is passed so that fetchAccessToken's params[0] is the verifier.
				new AccessTokenTask().execute(new String[]{verifier});
			} else {
				if (authListener != null) {
					authListener.onCancel();
				}
			}
			break;
		}
	}
	
	/**
	 * Every callback reaches the listener on the main thread, through runOnUiThread, onPostExecute
	 * or onActivityResult.
	 */
	public interface TwitterAuthListener {
		public void onStart();
		public void onCancel();
		public void onError();
		public void onComplete(User user);
	}
}
