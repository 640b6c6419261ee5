/*
 * Runs the game's login screen, where a player signs in as a guest or through WeChat, QQ, Sina
 * Weibo, Facebook or Twitter. Each button writes a numeric source code into the shared mLoginData
 * object. It then either opens the guest disclaimer, which leads to quickLogin, or starts the
 * platform's authorization and profile fetch. Every successful path ends in registerUser, which
 * adds location, device, channel and locale fields and calls NetworkMgr.login. When the server's
 * quick-login check answers with anything but ret 1, a registration popup collects nickname,
 * gender and region, and the region wheels are fed by a background parse of a localized address
 * file. A successful login starts the heartbeat, records analytics, sets RESULT_OK and finishes
 * the activity.
 */
package com.lorvevio.wewars.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.twitter.TwitterUtil;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CustomPopupWindow;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.facebook.controller.UMFacebookHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.User;

/**
 * Handles clicks for both the login buttons and the popup views, and listens to the two region
 * wheels. Views created by popups are compared by identity in the same onClick and onChanged.
 */
public class LoginActivity extends BaseActivity implements OnClickListener, OnWheelChangedListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	/**
	 * This one instance must be used everywhere: configPlatforms registers handlers on it,
	 * otherLogin and getUserData call through it, and onActivityResult looks up the SSO handler in
	 * its config.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	private static final String Login_TYPE_QQ = "QQ";
	private static final String Login_TYPE_WeiXin = "WeiXin";
	private static final String Login_TYPE_WeBo = "WeBo";
	private static final String Login_TYPE_Facebook = "Facebook";
	private static final String Login_TYPE_Twitter = "Twitter";
	/**
	 * The request body for NetworkMgr.login. It is created once in onCreate and never cleared, so
	 * each attempt overwrites the keys it sets and keeps any other keys left by earlier attempts.
	 */
	private JSONObject mLoginData;
	private View mGuestBtn, mWeixinBtn, mQQBtn, mWeboBtn, mFacebookBtn, mTwitterBtn;
	/**
	 * The registration popup, kept so a successful registerUser can dismiss it. It stays null when
	 * login succeeds without the registration form ever being shown.
	 */
	private CustomPopupWindow mInfoWin;
	private LayoutInflater mInflater;
	private TextView mAddressView;
	private EditText mNameView;
	/**
	 * These stay null until setRegisterUI runs, so before that the identity checks against them in
	 * onClick are simply false.
	 */
	private View maleView, femaleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// initView must come first, because setView attaches listeners to the views it looked up.
		initView();
		setView();
		
		// Created before any click can arrive, since every button handler writes into it.
		mLoginData = new JSONObject();
		configPlatforms();
		
		mEvent = "m_12";
	}
	@Override
	public void onResume() {
        super.onResume();
        // If the application already reports a registered user when this screen comes back to the
        // front, the login screen closes itself.
        if (((BaseApplication) getApplication()).IsRegistered) this.finish();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// The handler is chosen by requestCode and is null when no registered SSO handler owns
		// that code. The Twitter helper gets every result regardless.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		TwitterUtil.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView(){
		mGuestBtn = findViewById(R.id.guest_fl);
		mWeixinBtn = findViewById(R.id.weixin_iv);
		mQQBtn = findViewById(R.id.qq_iv);
		mWeboBtn = findViewById(R.id.sinaweibo_iv);
		mFacebookBtn = findViewById(R.id.facebook_iv);
		mTwitterBtn = findViewById(R.id.twitter_iv);
	}
	
	private void setView(){
		mGuestBtn.setOnClickListener(this);
		mWeixinBtn.setOnClickListener(this);
		mQQBtn.setOnClickListener(this);
		mWeboBtn.setOnClickListener(this);
		mFacebookBtn.setOnClickListener(this);
		mTwitterBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		try {
			// Each login button records its source code before starting: QQ 1, WeChat 2, Weibo 3,
			// guest 4, Facebook 6, Twitter 7. registerUser later sends this value.
			if (v == mGuestBtn) {
				mLoginData.put("source", 4);
				alertDisclaimerPopupView();
			} else if (v == mWeixinBtn) {
				mLoginData.put("source", 2);
				otherLogin(SHARE_MEDIA.WEIXIN);
			} else if (v == mQQBtn) {
				mLoginData.put("source", 1);
				otherLogin(SHARE_MEDIA.QQ);
			} else if (v == mWeboBtn) {
				mLoginData.put("source", 3);
				otherLogin(SHARE_MEDIA.SINA);
			} else if (v == mFacebookBtn) {
				mLoginData.put("source", 6);
				otherLogin(SHARE_MEDIA.FACEBOOK);
			} else if (v == mTwitterBtn) {
				mLoginData.put("source", 7);
				otherLogin(SHARE_MEDIA.TWITTER);
			} else if (v == mAddressView) {
                showAddressUI();
            } else if (v == maleView){
            	// Gender is stored as 1 for male and 0 for female. The chosen icon is drawn fully
            	// opaque and the other is dimmed to 0.4.
            	UserData.setGender(1);
        		maleView.setAlpha(1.0f);
        		femaleView.setAlpha(0.4f);
        	} else if (v == femaleView){
        		UserData.setGender(0);
        		maleView.setAlpha(0.4f);
        		femaleView.setAlpha(1.0f);
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void randomNickname() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The gender is sent as the query value. With gender 1, for example, the URL ends
				// in ?s=1.
				final String url = AppConfig.NICKNAME_URL_FORMAT + "?s=" + UserData.getGender();
				String result = NetworkMgr.httpRequest(url, false, null);
				try {
					// A null network result becomes an empty object, so optInt("ret") yields 0 and
					// the failure toast is shown instead of a parse error.
					final JSONObject json = (null == result) ? new JSONObject() : new JSONObject(result);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (json.optInt("ret") == 1) {
								mNameView.setText(json.optString("name"));
								// Places the cursor after the last character of the fetched name.
								mNameView.setSelection(json.optString("name").length());
							} else {
								Toast.makeText(LoginActivity.this, R.string.get_fail, Toast.LENGTH_LONG).show();
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private int mKeyBackClickCount = 0;
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Only the key-up event counts, so one physical press is one click. Returning true
		// consumes it, so the back key never closes this activity directly.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			clickTwiceToExitApp();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	private void clickTwiceToExitApp() {
		// The post-increment means the first press sees 0: it shows a hint and schedules a reset
		// after 1500 ms. A second press inside that window sees 1: it goes to the home screen and
		// ends the process.
		switch (mKeyBackClickCount++) {
		case 0:
			Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mKeyBackClickCount = 0;
				}
			}, 1500);
			break;
		case 1:
			// 回到Home界面
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			System.gc();// 回收垃圾
			System.exit(0);// 真正退出
			break;

		default:
			break;
		}
	}
	
	private void quickLogin() { 
		// A locally stored flag, set after an earlier successful guest or other non-social login,
		// skips the server check and registers at once.
		if (UserData.isQuickLogin()) {
			registerUser();
		} else {
			NetworkMgr.getInstance().quickLogin(new NetworkMgr.ICallback() {
				@Override
				public void onCompleted(JSONObject data, boolean isSuccess) {
					if (!isSuccess) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_LONG).show();
							}
						});
					} else {
						int ret = data.optInt("ret");
						// ret 1 lets the guest register directly. Any other ret opens the
						// registration form, posted to the UI thread because this callback may not
						// run on it.
						if (ret == 1) {
							registerUser();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showRegisterUI();
								}
							});
						}
					}
				}
			});
		}
	}
	
	private void showRegisterUI(){
	    View view = mInflater.inflate(R.layout.view_popup_register, null);
	    setRegisterUI(view);
		mInfoWin = new CustomPopupWindow(this, view);
		mInfoWin.setTitle(getString(R.string.personal_info));
		playSound("index_add.mp3");
		mInfoWin.show();
		// The city data starts loading after the popup shows. Until it finishes, showAddressUI
		// only shows a wait toast.
		initCityData();
	}
	
	private void setRegisterUI(View view){
		// A nickname is requested as soon as the form is built, so the name field fills without a
		// tap.
		randomNickname();
		
        maleView = view.findViewById(R.id.male_iv);
        maleView.setOnClickListener(this);
        femaleView = view.findViewById(R.id.female_iv);
        femaleView.setOnClickListener(this);
        
        mAddressView = (TextView)view.findViewById(R.id.modify_address_tv);
        mAddressView.setOnClickListener(this);
        
        view.findViewById(R.id.random_name_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                randomNickname();
                // Shows a placeholder right away. The network result replaces it when it arrives.
                mNameView.setText(R.string.getting);
            }
        });
        
        mNameView = (EditText) view.findViewById(R.id.editText);
        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable t) {
                // Caps the nickname at 10 characters. For example, pasting 12 characters leads to
                // delete(10, 12), which leaves 10, and the cursor is set to 10. The nested watcher
                // calls then see length 10 and do nothing.
                if (t.length() > 10) {
                    Toast.makeText(LoginActivity.this, R.string.app_textedit_overlength, Toast.LENGTH_SHORT).show();
                    t.delete(10, t.length());
                    mNameView.setText(t);
                    mNameView.setSelection(10);
                }
            }
        });
        view.findViewById(R.id.start_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                try {
                    // Gender and name reach mLoginData only on this tap, so the values at the
                    // moment of the tap are the ones sent.
                    mLoginData.put("gender", UserData.getGender());
                    mLoginData.put("name", mNameView.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                registerUser();
            }
        });
	}

	// -------------用户信息界面-------------
    private void showAddressUI() {
        // mProvince is assigned last by initCityData, so a non-null value means the
        // province-to-city map is complete. It stays null if the address file could not be read.
        if (mProvince == null) {
            Toast.makeText(this, R.string.home_popup_buy_diamond_please_wait, Toast.LENGTH_SHORT).show();
        } else {
            View view = mInflater.inflate(R.layout.view_popup_address, null);
            setAddressUI(view);
            CustomPopupWindow window = new CustomPopupWindow(this, view);
            window.setTitle(getString(R.string.setting_region));
            playSound("index_add.mp3");
            window.show();
        }
    }
    
    private void setAddressUI(View view) {
        mViewProvince = (WheelView) view.findViewById(R.id.id_province);
        mViewCity = (WheelView) view.findViewById(R.id.id_city);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        // The province wheel needs its adapter and current item before updateCities, which reads
        // the current province index.
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvince));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewProvince.setCurrentItem(0);
        updateCities();
        view.findViewById(R.id.ok_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	playSound("index_add.mp3");
                // mSelectedCity is set by updateCities (the province's first city) and by onChanged
                // when the city wheel moves.
                mAddressView.setText(new StringBuilder().append(mSelectedProvince).append("  ").append(mSelectedCity).toString());
                // Stored in UserData, where registerUser reads them as province and city.
                UserData.setState(mSelectedProvince);
                UserData.setCity(mSelectedCity);
            }
        });
    }
    
    /**
     * Rebuilds the city wheel for the current province and resets it to the first city. For
     * example, province index 2 shows the cities listed under mProvince[2], and mSelectedCity
     * becomes the first of them. Each province needs at least one city, because cities[0] is read.
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mSelectedProvince = mProvince[pCurrent];
        String[] cities = mCity.get(mSelectedProvince);

        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
        mSelectedCity = cities[0];
    }
	
	private WheelView mViewProvince;
    private WheelView mViewCity;
    private String mSelectedProvince, mSelectedCity;
	/**
	 * Province names in file order, and the map from each name to its city names.
	 */
	private String[] mProvince;
	private HashMap<String, String[]> mCity;
	private void initCityData() {
		// mCity is assigned at the start of the worker thread, so later calls, even while loading,
		// do not start a second parse.
		if (mCity == null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mCity = new HashMap<String, String[]>();
					byte[] buffer = AppUtils.readBytes(LoginActivity.this, LocaleManager.getInstance().getLocalizedPath("addressData.json"));
					try {
						if (buffer != null) {
							// Expects {"province":[{"name":…,"city":[{"name":…},…]},…]}. Each
							// province name is the key for its own array of city names.
							JSONObject root = new JSONObject(new String(buffer, "UTF-8"));
							JSONArray array = root.optJSONArray("province");
							ArrayList<String> province = new ArrayList<String>();
							int len = array.length();
							for (int i = 0; i < len; ++i) {
								String name = array.optJSONObject(i).optString("name");
								province.add(name);
								ArrayList<String> city = new ArrayList<String>();
								JSONArray cities = array.optJSONObject(i).optJSONArray("city");
								int citiesLen = cities.length(); 
								for (int j = 0; j < citiesLen; ++j) {
									city.add(cities.optJSONObject(j).optString("name"));
								}
								mCity.put(name, city.toArray(new String[0]));
							}
							mProvince = province.toArray(new String[0]);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, R.string.load_data_error, Toast.LENGTH_LONG).show();
								}
							});
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	private void otherLogin(SHARE_MEDIA media) {
		// Twitter goes through TwitterUtil. Every other platform goes through the social SDK's
		// OAuth flow.
		if (media == SHARE_MEDIA.TWITTER) {
			loginTwitter();
		} else {
			mController.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, R.string.authorization_beg, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, R.string.authorization_fail, Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, R.string.authorization_suc, Toast.LENGTH_SHORT).show();
					// Facebook profiles come from the Graph API. For other platforms the
					// authorization bundle's openid is passed on, or an empty string when it is
					// absent.
					if (platform == SHARE_MEDIA.FACEBOOK) {
						getUserDataForFacebook();
					} else {
						getUserData(platform, value.getString("openid", ""));
					}
				}
				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Toast.makeText(LoginActivity.this, R.string.authorization_cencel, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private void loginTwitter() {
		TwitterUtil.getInstance().login(this, new TwitterUtil.TwitterAuthListener() {
			@Override
			public void onStart() {
				Toast.makeText(LoginActivity.this, R.string.authorization_beg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onError() {
				Toast.makeText(LoginActivity.this, R.string.authorization_fail, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(User user) {
				try {
					// Gender is fixed at 0 here, since nothing in this callback provides one. The
					// open_id comes from the Twitter access token's user id.
					UserData.setGender(0);
					mLoginData.put("gender", 0);
					mLoginData.put("figure", user.getBiggerProfileImageURL());
					mLoginData.put("name", user.getScreenName());
					mLoginData.put("open_id", TwitterUtil.getInstance().getAccessToken().getUserId());
					registerUser();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onCancel() {
				Toast.makeText(LoginActivity.this, R.string.authorization_cencel, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void getUserDataForFacebook() {
	    Bundle params = new Bundle();
	    // Only id, name and gender are requested. A gender equal to "male" in any letter case maps
	    // to 1; anything else, including a missing value, maps to 0.
	    params.putString("fields","id,name,gender");
	    new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() == null) {
                    try {
                        JSONObject json = response.getJSONObject();
                        int gender = json.optString("gender").equalsIgnoreCase("male") ? 1 : 0;
                        UserData.setGender(gender);
                        mLoginData.put("gender", gender);
                        // The avatar URL is built from the Facebook id rather than taken from the
                        // response.
                        mLoginData.put("figure", String.format("http://graph.facebook.com/%s/picture?type=large", json.optString("id")));
                        mLoginData.put("name", json.optString("name"));
                        mLoginData.put("open_id", json.optString("id"));
                        registerUser();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.authorization_fail, Toast.LENGTH_SHORT).show();
                }
            }
	    }).executeAsync();
	}
	
	private void getUserData(final SHARE_MEDIA media, final String openId) {
		mController.getPlatformInfo(LoginActivity.this, media, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
				Toast.makeText(LoginActivity.this, R.string.geting_data, Toast.LENGTH_SHORT).show();
			}
			@Override
		    public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with a non-null map counts as success. Otherwise the status code
				// is shown in brackets after the failure text.
				if (status == 200 && info != null) {
					// Field names differ by platform. WeChat gives an Integer sex and its own
					// openid. QQ gives a gender string, where 男 maps to 1 and anything else to 0,
					// and uses the openid from authorization. Other platforms give an Integer
					// gender and a uid.
					if (media == SHARE_MEDIA.WEIXIN) {
						int sex = (Integer)info.get("sex");
						UserData.setGender(sex);
						try {
							mLoginData.put("gender", sex);
							mLoginData.put("figure", info.get("headimgurl").toString());
							mLoginData.put("name", info.get("nickname").toString());
							mLoginData.put("open_id", info.get("openid").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (media == SHARE_MEDIA.QQ) {
						int sex = info.get("gender").toString().equals("男") ? 1 : 0;
						UserData.setGender(sex);
						try {
							mLoginData.put("gender", sex);
							mLoginData.put("figure", info.get("profile_image_url").toString());
							mLoginData.put("name", info.get("screen_name").toString());
							mLoginData.put("open_id", openId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						try {
							mLoginData.put("gender", (Integer)info.get("gender"));
							mLoginData.put("figure", info.get("profile_image_url").toString());
							mLoginData.put("name", info.get("screen_name").toString());
							mLoginData.put("open_id", info.get("uid").toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Runs after the field copy even if one of the puts above threw and was
					// logged.
					registerUser();
				} else {
					Toast.makeText(LoginActivity.this, getString(R.string.login_fail) + "[" + status + "]", 
							Toast.LENGTH_SHORT).show();
				}
		    }
		});
	}
	
	/**
	 * @功能描述 : 添加对应平台的SSO配置
	 */
	private void configPlatforms() {
		// Must run before any doOauthVerify call so the SDK has a handler for each platform.
		// Twitter is not registered here because TwitterUtil handles it.
		addWXPlatform();
		addSinaPlatform();
		addQQPlatform();
		addFacebookPlatform();
	}
	
	/**
	 * @功能描述 : 添加新浪微博平台
	 */
	private void addSinaPlatform() {
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
	}

	/**
	 * @功能描述 : 添加微信平台
	 */
	private void addWXPlatform() {
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
	}
	
	/**
	 * @功能描述 : 添加QQ平台
	 */
	private void addQQPlatform() {
		UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqHandler.addToSocialSDK();
	}
	
	/**
	 * @功能描述 : 添加Facebook平台
	 */
	private void addFacebookPlatform() {
		new UMFacebookHandler(this).addToSocialSDK();
	}
	
	private void setPushArg(final String alias) {
		// Runs on its own thread, and any exception is only logged, so a push alias problem never
		// affects the login result. The alias type is always "WEIXIN", whatever the login source.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PushAgent.getInstance(LoginActivity.this).addAlias(alias, "WEIXIN");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void registerUser() {
	    try {
            // Falls back to "error" when the package lookup throws NameNotFoundException.
            String channel = "error";
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData.getString("UMENG_CHANNEL");
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            // 经纬度以百万分之一度上传
            mLoginData.put("lat", UserData.getLat() * 1E6);
            // For example, a latitude of 39.9 is sent as 39900000.0.
            mLoginData.put("lng", UserData.getLng() * 1E6);
            mLoginData.put("province", UserData.getState());
            mLoginData.put("city", UserData.getCity());
            mLoginData.put("device_id", DeviceTier.getDeviceId(getApplicationContext()));
            mLoginData.put("type", 1);
            mLoginData.put("channel", channel);
            mLoginData.put("channel", channel);
            String country_code = UserData.getCountryCode();
            // A null or empty country code is sent as "CN".
            if (country_code == null || country_code.isEmpty()) country_code = "CN";
            mLoginData.put("country_code", country_code);
            mLoginData.put("lang", LocaleManager.getInstance().getLanguageTag());
            // The callback may arrive off the UI thread, so dismissing, setting the result and
            // finishing are posted with runOnUiThread.
            NetworkMgr.getInstance().login(mLoginData, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject data, boolean isSuccess) {
                    if (isSuccess) {
                        NetworkMgr.getInstance().startHeartbeat();
                        UMGameAgent.bonus(0.0, 1);
                        // 10000's source, stored as the login type. Codes 1, 2, 3, 6 and 7 are social
                        // logins; any other value, guest 4 included, sets the quick-login flag so
                        // the next guest tap skips the server check.
                        int source = UserData.getLoginType(); // data is 10001's reply; 10000's source is stored
                        // The label only chooses which analytics sign-in variant is recorded. Each
                        // variant uses the uid from the login reply.
                        if (source == 1) {
                            UMGameAgent.onProfileSignIn("QQ", data.optString("uid"));
                        } else if (source == 2) {
                            UMGameAgent.onProfileSignIn("WeiXin", data.optString("uid"));
                        } else if (source == 3) {
                            UMGameAgent.onProfileSignIn("WeBo", data.optString("uid"));
                        } else if (source == 6) {
                            UMGameAgent.onProfileSignIn("Facebook", data.optString("uid"));
                        } else if (source == 7) {
                            UMGameAgent.onProfileSignIn("Twitter", data.optString("uid"));
                        } else {
                            UserData.setQuickLogin(true);
                            UMGameAgent.onProfileSignIn(data.optString("uid")); 
                        }
                        // The push alias is taken from UserData.getUid(), not from the uid field
                        // of the reply.
                        setPushArg(UserData.getUid());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mInfoWin != null) mInfoWin.dismiss();
                                setResult(Activity.RESULT_OK);
                                LoginActivity.this.finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	// OnWheelChangedListener
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            // Moving the province wheel rebuilds the city list. Moving the city wheel looks up the
            // city name under the currently selected province.
            updateCities();
        } else if (wheel == mViewCity) {
            int pCurrent = mViewCity.getCurrentItem();
            mSelectedCity = mCity.get(mSelectedProvince)[pCurrent];
        }
    }
    
    private void alertDisclaimerPopupView() {
		View view = mInflater.inflate(R.layout.popup_tourists_login_disclaimer, null);
		final CustomPopupWindow popup = new CustomPopupWindow(this, view);
		TextView lblTip = (TextView) view.findViewById(R.id.lbl_tip);
		TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
		// Masks off the alpha byte and prints six hex digits, so 0xFFFF8800 becomes "ff8800". This
		// is substituted into the HTML disclaimer text.
		String mainColor = String.format("%06x", getResources().getColor(R.color.main_color) & 0xFFFFFF); // 因为有一段字使用主色配
		lblTip.setText(Html.fromHtml(String.format(getString(R.string.disclaimer_alert), mainColor)));
		btnConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming is the only path in this popup to the guest login.
				popup.dismiss();
				quickLogin();
			}
		});
		popup.setTitleStyle4(getString(R.string.disclaimer));
		popup.show();
	}
}
