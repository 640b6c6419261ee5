/*
 * Edits the signed-in user's profile and links outside accounts to it. The profile covers name,
 * signature, birthday, province, city, country, gender and avatar; the linked accounts are WeChat,
 * Weibo, QQ and a phone number. onCreate wires the widgets, starts a background parse of the
 * localized address file, and then fills the form from UserData through setView. The save button
 * copies the form into UserData with changeToCache and sends it with cacheToServer. An avatar
 * change runs a gallery or camera step, then a crop, then HeadUploadTask, whose returned URL is
 * stored and sent the same way. Each OAuth or SMS binding callback updates UserData, redraws
 * through setView or a binding-view helper, and often calls cacheToServer, so UserData is the
 * state these paths share.
 */
package com.lorvevio.wewars.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.gui.RegisterPage;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.UMengShareActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.ShareManager;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener: onClick picks an action by comparing the clicked view
 * against the fields below, so any new clickable widget needs both a listener and a branch there.
 */
public class PersonalInfoActivity extends UMengShareActivity implements View.OnClickListener {

    private TextView mSaveButton;
    private ImageView mMinePhoto;
    private View mModifyPhoto;
    /**
     * Text watchers installed in initView cap the name at 24 characters and the signature at 50.
     */
    private EditText mNameView, mSign;
    /**
     * These come in pairs per service. The plain view is the clickable "bind" link and is hidden
     * once bound; the Binded view shows the bound label or empty text.
     */
    private TextView mWeiboView, mWeixinView, mQQView, mPhoneView, mWeiboBindedView, mWeixinBindedView, mQQBindedView, mPhoneBindedView;  //mQQBindedView:QQbind   mPhoneBindedView:phonebind
    private TextView mbirthdayView, mCityView;
    private ImageView mFlagView;
    private RadioGroup mRadioGroup;
    private RadioButton mManBtn, mWomanBtn;
    /**
     * Created in initView and passed to the picker that onClick opens; the text it writes into
     * mbirthdayView is the only birthday value changeToCache reads.
     */
    private DatePickerDialog.OnDateSetListener mDatePickerListener;

    /**
     * mOrgUri is the file the camera is asked to write and mCropUri the crop output; both are set
     * by initPicPath and carried through onSaveInstanceState.
     */
    private Uri mOrgUri, mCropUri;
    /**
     * The crop file as a plain path string, which is what HeadUploadTask receives after the crop
     * step returns.
     */
    private String mCropFilePath;

    /**
     * Province name to its city names, rebuilt by the worker thread in initCityData.
     */
    private HashMap<String, String[]> mCity;
    /**
     * City name to the "code" value from the address file; when two cities share a name, the one
     * parsed later overwrites the earlier entry.
     */
    private HashMap<String, String> mCountryCode;
    /**
     * Province names in file order. This is assigned only after both maps are filled, so a null
     * value means the parse has not finished or did not succeed; showSelectRegionDialog checks it.
     */
    private String[] mProvince;

    /**
     * Joined with the user id, this forms a per-user flag key in the "CACHE_FILE" store, so the
     * binding prompt is tracked separately for each account on the device.
     */
    private final static String KEY = "PersonalBindingAlert";
    /**
     * Name of the store whose "ZoneNear" and "ZoneList" plus league id entries cacheToServer
     * removes after a successful save.
     */
    private static final String mCacheFile = "RankCache";

    /**
     * Held in a field so the SMS callback can close the page after the server confirms the
     * binding.
     */
    private RegisterPage mRegisterPage;

    /**
     * initView must run before setView because setView writes into the views it looks up.
     * initCityData only starts a thread and returns, so region data may still be loading when the
     * form appears. The Uris are restored because the activity can be recreated while the camera
     * or crop screen is in front, and onActivityResult then needs the same files.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_info);

        initView();
        initCityData();
        setView();

        mEvent = "m_5";
        if (savedInstanceState != null) {
            mOrgUri = savedInstanceState.getParcelable("orgUri");
            mCropUri = savedInstanceState.getParcelable("cropUri");
            mCropFilePath = savedInstanceState.getString("cropFilePath");
        }

        // The SMS SDK is initialised here so that phoneBindView can open RegisterPage later.
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");   // sms params

        // 微信注册第一次的提示框
        showBindingAlert();
    }

    /**
     * The prompt is shown only when the login type is 4 and the QQ and WeChat binding flags are 0.
     * In the dialog, the positive slot holds the cancel label with no listener, and the negative
     * slot starts WeChat OAuth.
     */
    private void showBindingAlert() {
        /*
         * 微信注册用户，没有qq，微信绑定时，需要提示绑定。
         * 只提示一次，缓存中存在1的时候表示不提示
         */
        if (UserData.getLoginType() == 4 && UserData.getQQBinding() == 0 && UserData.getWechatBinding() == 0
                && UserData.getWechatBinding() == 0) {
            // The "1" flag is written before the dialog is built, so the prompt counts as shown
            // however it is closed, whether by either button or by back.
            if (!"1".equals(JavaDBMgr.getInstance().getString("CACHE_FILE", KEY + UserData.getUid()))) {
                JavaDBMgr.getInstance().putString("CACHE_FILE", KEY + UserData.getUid(), "1");

                new Builder(PersonalInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.binding_account_alert_titile)
                        .setMessage(R.string.binding_account_alert3)
                        .setPositiveButton(R.string.cancel, null)
                        .setNegativeButton(R.string.binding_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 微信
                                ShareManager.getInstance().oauth(SHARE_MEDIA.WEIXIN, new NetworkMgr.ICallback() {
                                    @Override
                                    public void onCompleted(final JSONObject json, final boolean success) {
                                        // The result is handled through runOnUiThread because
                                        // setView and Toast touch views.
                                        PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (success) {
                                                    // A failed OAuth does nothing. ret 1 only shows
                                                    // alert1. Any other ret replaces gender, avatar and
                                                    // name with the WeChat "info" fields sex, headimgurl
                                                    // and nickname, then redraws and sends the profile.
                                                    if (json.optInt("ret") == 1) {
                                                        Toast.makeText(PersonalInfoActivity.this, R.string.binding_account_alert1,
                                                                Toast.LENGTH_LONG).show();
                                                    } else {
                                                        JSONObject infos = json.optJSONObject("info");
                                                        UserData.setGender(infos.optInt("sex"));
                                                        UserData.setFigure(infos.optString("headimgurl"));
                                                        UserData.setUserName(infos.optString("nickname"));
                                                        setView();
                                                        cacheToServer();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Looks up each widget once, stores it in a field and installs its listeners. The back button
     * plays a sound and finishes without saving, so unsaved edits are dropped.
     */
    private void initView() {
        ((TextView) findViewById(R.id.titleview)).setText(R.string.personal_profile);  // 个人资料
        TextView mGobackView = ((TextView) findViewById(R.id.goback));
        mGobackView.setText(R.string.cancel);
        mGobackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                playSound("index_add.mp3");
                finish();
            }
        });

        // 头像
        mMinePhoto = (ImageView) findViewById(R.id.minePhoto);

        // 修改头像
        mModifyPhoto = findViewById(R.id.modifyPhoto);
        mModifyPhoto.setOnClickListener(this);

        // 姓名
        mNameView = (EditText) findViewById(R.id.name_et);
        // Example: pasting 30 characters shows a toast and deletes positions 24 to 30. setText
        // then fires this watcher again, but the length is now 24, so nothing more changes;
        // setText resets the cursor, so setSelection(24) moves it back to the end.
        mNameView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 24) {
                    Toast.makeText(PersonalInfoActivity.this, R.string.name_length_alert, Toast.LENGTH_SHORT).show();
                    s.delete(24, s.length());
                    mNameView.setText(s);
                    mNameView.setSelection(24);
                }
            }
        });

        // 签名
        mSign = (EditText) findViewById(R.id.sign_et);
        // Same trimming as the name field, with a limit of 50 characters and its own toast.
        mSign.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 50) {
                    Toast.makeText(PersonalInfoActivity.this, R.string.sign_length_alert, Toast.LENGTH_SHORT).show();
                    s.delete(50, s.length());
                    mSign.setText(s);
                    mSign.setSelection(50);
                }
            }
        });

        // 生日
        mbirthdayView = (TextView) findViewById(R.id.birthday);
        mbirthdayView.setOnClickListener(this);
        // Calendar.set takes a zero-based month, as DatePicker reports it, so the formatted text
        // has the usual month number; monthOfYear 0 with day 5 gives a string ending "-01-05".
        mDatePickerListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = sdf.format(calendar.getTime());
                mbirthdayView.setText(dateStr);
            }
        };

        // 地区
        mCityView = (TextView) findViewById(R.id.city_tv);
        mCityView.setOnClickListener(this);
        // Shows the flag for the country stored in mCityView's tag; setView and the region dialog
        // update it.
        mFlagView = (ImageView) findViewById(R.id.flag_iv);

        // 性别
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        // setView checks one of these buttons from UserData, and changeToCache reads back
        // whichever is checked.
        mManBtn = (RadioButton) mRadioGroup.findViewById(R.id.man);   // 男
        mWomanBtn = (RadioButton) mRadioGroup.findViewById(R.id.woman); // 女

        // 微博
        mWeiboView = (TextView) findViewById(R.id.weibo_tv);
        mWeixinView = (TextView) findViewById(R.id.weixin_tv);
        mQQView = (TextView) findViewById(R.id.qq_tv);
        mPhoneView = (TextView) findViewById(R.id.phone_tv);
        mPhoneBindedView = (TextView) findViewById(R.id.phone_binded_tv);
        mWeiboBindedView = (TextView) findViewById(R.id.weibo_binded_tv);
        mWeixinBindedView = (TextView) findViewById(R.id.weixin_binded_tv);
        mQQBindedView = (TextView) findViewById(R.id.qq_binded_tv);

        // Each link is hidden once its account is bound, so only unbound services can start a
        // binding from here.
        mWeiboView.setOnClickListener(this);
        mWeixinView.setOnClickListener(this);
        mQQView.setOnClickListener(this);
        mPhoneView.setOnClickListener(this);

        // 保存
        findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
        mSaveButton = (TextView) findViewById(R.id.right_tv);
        mSaveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mSaveButton.setText(R.string.save);
        mSaveButton.setOnClickListener(this);
    }

    // 设置微博绑定的状态
    private void setWeiboBindingView() {
        // A binding value of 1 hides the link and shows the bound label; any other value clears
        // the label and shows the link again.
        if (1 == UserData.getWeiboBinding()) {
            mWeiboView.setVisibility(View.GONE);
            mWeiboBindedView.setText(R.string.binding);
        } else {
            mWeiboBindedView.setText("");
            mWeiboView.setVisibility(View.VISIBLE);
        }
    }

    // 设置微信绑定的状态
    private void setWeixinBindingView() {
        // Same show and hide rule as the Weibo row, driven by the WeChat binding flag.
        if (1 == UserData.getWechatBinding()) {
            mWeixinView.setVisibility(View.GONE);
            mWeixinBindedView.setText(R.string.binding);
        } else {
            mWeixinBindedView.setText("");
            mWeixinView.setVisibility(View.VISIBLE);
        }
    }

    // 设置qq绑定的状态
    private void setQQBindingView() {
        // Same rule, driven by the QQ binding flag.
        if (1 == UserData.getQQBinding()) {
            mQQView.setVisibility(View.GONE);
            mQQBindedView.setText(R.string.binding);
        } else {
            mQQBindedView.setText("");
            mQQView.setVisibility(View.VISIBLE);
        }
    }

    // 设置电话绑定的状态
    private void setPhoneBindingView() {
        // Same rule, driven by the phone binding flag.
        if (1 == UserData.getPhoneBinding()) {
            mPhoneView.setVisibility(View.GONE);
            mPhoneBindedView.setText(R.string.binding);
        } else {
            mPhoneBindedView.setText("");
            mPhoneView.setVisibility(View.VISIBLE);
        }
    }

    // 显示界面
    private void setView() {
        // 性别
        if (1 == UserData.getGender()) {
            // Gender 1 checks the man button and any other value, such as 0 or 2, checks woman.
            // Both branches load the same avatar URL from AppUtils.buildHeadUrl and differ only in
            // the display options.
            mManBtn.setChecked(true);
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()),
                    mMinePhoto, MediaUtils.bigAvatarOptions);
        } else {
            mWomanBtn.setChecked(true);
            ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(UserData.getFigure()),
                    mMinePhoto, MediaUtils.smallAvatarOptions);
        }

        // 姓名
        mNameView.setText(UserData.getUserName());
        // Setting the name and signature fires the length watchers, so a stored value over 24 or
        // 50 characters is trimmed on screen, with a toast.
        mSign.setText(UserData.getSignature());
        // 生日
        String birthday = UserData.getBirthday();
        // An empty stored birthday is shown as "1991-01-01" so the birthday click handler always
        // has a yyyy-MM-dd string to parse; saving without a change then stores that default.
        if (birthday.equals("")) {
            birthday = "1991-01-01";
        }
        mbirthdayView.setText(birthday);

        // 地区
        String state = UserData.getState();
        String city = UserData.getCity();
        //国家
        String country = UserData.getCountryCode();
        // A missing or empty country code falls back to "CN" for both the tag and the flag.
        if (country == null || country.isEmpty()) {
            country = "CN";
        }

        mCityView.setText(state + " " + city);
        // changeToCache reads this array by index: 0 is the province, 1 the city and 2 the
        // country. The region dialog writes the same layout.
        mCityView.setTag(new String[]{state, city, country});
        // The flag drawable is found by name, so country "US" looks up "country_us" in this
        // package. Locale.US keeps the lowercasing the same on any device locale.
        String identifierName = "country_" + country.toLowerCase(Locale.US);
        int flagImageId = getResources().getIdentifier(identifierName, "drawable", getPackageName());
        mFlagView.setImageResource(flagImageId);

        // 设置绑定状态
        setWeiboBindingView();
        // The four binding rows are redrawn after the profile fields, so a setView call after an
        // OAuth binding also refreshes the links.
        setWeixinBindingView();
        setQQBindingView();
        setPhoneBindingView();

    }

    /**
     * Parses the localized addressData.json on a new thread. The shape read is an object whose
     * "province" array holds entries with a "name" and a "city" array of name and code pairs. The
     * maps are replaced at the start of each run; if the bytes cannot be read or the JSON fails,
     * mProvince keeps its old value, which is null on the first run, and the region dialog keeps
     * asking the user to wait.
     */
    private void initCityData() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                mCity = new HashMap<String, String[]>();
                mCountryCode = new HashMap<String, String>();

                byte[] data = AppUtils.readBytes(PersonalInfoActivity.this, LocaleManager.getInstance().getLocalizedPath("addressData.json"));
                if (data == null)
                    return;
                try {
                    // UTF-8 is always available in Java, so in practice only JSONException can
                    // reach the handlers below.
                    JSONObject jsonData = new JSONObject(new String(data, "UTF-8"));
                    JSONArray province = jsonData.optJSONArray("province");
                    List<String> list = new ArrayList<String>();
                    for (int i = 0, size = province.length(); i < size; i++) {
                        String provinceName = province.optJSONObject(i).optString("name");
                        list.add(provinceName);
                        List<String> cityList = new ArrayList<String>();

                        JSONArray cities = province.optJSONObject(i).optJSONArray("city");
                        for (int j = 0, count = cities.length(); j < count; j++) {
                            JSONObject city = cities.optJSONObject(j);
                            String cityName = city.optString("name");
                            cityList.add(cityName);
                            // The code is keyed by city name alone, without the province, which is
                            // why duplicate city names collide.
                            mCountryCode.put(cityName, city.optString("code"));
                        }

                        mCity.put(provinceName, cityList.toArray(new String[0]));
                    }
                    // Assigned last, so showSelectRegionDialog never sees a province list whose
                    // city map is still being built.
                    mProvince = list.toArray(new String[0]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        if (v == mbirthdayView) {
            // The text being parsed was written either by setView or by mDatePickerListener, both
            // in yyyy-MM-dd. A ParseException prints its trace and opens no dialog.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String birthday = mbirthdayView.getText().toString();
            try {
                Date birthdayDate = dateFormat.parse(birthday);
                final Calendar birthdayCal = Calendar.getInstance();
                final Calendar currentCal = Calendar.getInstance();
                currentCal.setTime(new Date());
                birthdayCal.setTime(birthdayDate);
                // The picker opens on the current birthday. The anonymous subclass keeps the
                // chosen date from going past the date captured in currentCal.
                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        mDatePickerListener, birthdayCal.get(Calendar.YEAR),
                        birthdayCal.get(Calendar.MONTH), birthdayCal.get(Calendar.DAY_OF_MONTH)) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        super.onDateChanged(view, year, month, day);
                        // currentCal is fixed when the dialog opens, so the clamp uses that
                        // moment's date for as long as the dialog is open.
                        int y = currentCal.get(Calendar.YEAR);
                        int m = currentCal.get(Calendar.MONTH);
                        int d = currentCal.get(Calendar.DAY_OF_MONTH);
                        // Checks year, then month, then day against today. A year ahead of today
                        // is reset and the remaining fields are checked again.
                        if (year > y) {
                            // Months are zero-based. Say the captured date is month 2, day 10 of
                            // year Y. Scrolling to year Y+1, month 0, day 5 resets the year to Y,
                            // and the recursive call then finds month 0 not past 2, so the date
                            // stays at Y, 0, 5. Choosing Y, 4, 5 instead gives Y, 2, 5, and
                            // choosing Y, 2, 20 gives Y, 2, 10.
                            view.init(y, month, day, this);
                            onDateChanged(view, y, month, day);
                        } else if (year == y && month > m) {
                            view.init(y, m, day, this);
                        } else if (year == y && month == m && day > d) {
                            view.init(y, m, d, this);
                        }
                    }
                };
                dialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (v == mCityView) {
            showSelectRegionDialog();
        } else if (v == mModifyPhoto) {
            showUploadAvatarDialog();   // 显示上传头像
        } else if (v == mWeiboView) {
            // 微博
            ShareManager.getInstance().oauth(SHARE_MEDIA.SINA, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(final JSONObject json, final boolean success) {
                    PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // A failed OAuth does nothing, and ret 1 only shows alert1.
                                // Otherwise a dialog offers two choices. The cancel-labelled
                                // button keeps the current profile but records the binding. The
                                // bind button replaces the profile with this account's data.
                                if (json.optInt("ret") == 1) {
                                    // 登陆时的账号
                                    Toast.makeText(PersonalInfoActivity.this, R.string.binding_account_alert1, Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    // 微博
                                    new Builder(PersonalInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                            .setTitle(R.string.binding_account_alert_titile)
                                            .setMessage(R.string.binding_account_alert2)
                                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Even the cancel choice marks Weibo as bound. The
                                                    // Weibo profile_image_url becomes the avatar only
                                                    // when the current figure is empty, and only then is
                                                    // the profile redrawn and sent; otherwise only the
                                                    // Weibo row is redrawn locally.
                                                    UserData.setWeiBoBinding(1);
                                                    if (UserData.getFigure().equals("")) {
                                                        // 如果当前头像是默认的头像，则将绑定的头像显示为当前头像
                                                        UserData.setFigure(json.optJSONObject("info")
                                                                .optString("profile_image_url"));
                                                        setView();
                                                        cacheToServer();
                                                    } else {
                                                        setWeiboBindingView();
                                                    }
                                                }
                                            }).setNegativeButton(R.string.binding_account, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Replaces gender, avatar and name with Weibo's
                                            // gender, profile_image_url and screen_name, then
                                            // redraws and sends the whole profile.
                                            JSONObject infos = json.optJSONObject("info");
                                            UserData.setGender(infos.optInt("gender"));
                                            UserData.setFigure(infos.optString("profile_image_url"));
                                            UserData.setUserName(infos.optString("screen_name"));
                                            setView();
                                            cacheToServer();
                                        }
                                    }).create().show();
                                }
                            }
                        }
                    });
                }
            });

        } else if (v == mWeixinView) {
            // 微信
            ShareManager.getInstance().oauth(SHARE_MEDIA.WEIXIN, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(final JSONObject json, final boolean success) {
                    PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                if (json.optInt("ret") == 1) {
                                    Toast.makeText(PersonalInfoActivity.this, R.string.binding_account_alert1,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // 微信
                                    new Builder(PersonalInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                            .setTitle(R.string.binding_account_alert_titile)
                                            .setMessage(R.string.binding_account_alert2)
                                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // As with Weibo, this choice records the WeChat
                                                    // binding and adopts headimgurl only when the
                                                    // current avatar is empty.
                                                    UserData.setWechatBinding(1);
                                                    if (UserData.getFigure().equals("")) {
                                                        // 如果当前头像是默认的头像，则将绑定的头像显示为当前头像
                                                        UserData.setFigure(json.optJSONObject("info")
                                                                .optString("headimgurl"));
                                                        setView();
                                                        cacheToServer();
                                                    } else {
                                                        setWeixinBindingView();
                                                    }
                                                }
                                            }).setNegativeButton(R.string.binding_account, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // WeChat's info gives gender as sex, the avatar as
                                            // headimgurl and the name as nickname.
                                            JSONObject infos = json.optJSONObject("info");
                                            UserData.setGender(infos.optInt("sex"));
                                            UserData.setFigure(infos.optString("headimgurl"));
                                            UserData.setUserName(infos.optString("nickname"));
                                            setView();
                                            cacheToServer();
                                        }
                                    }).create().show();
                                }
                            }
                        }
                    });
                }
            });
        } else if (v == mQQView) {
            // QQ
            ShareManager.getInstance().oauth(SHARE_MEDIA.QQ, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(final JSONObject json, final boolean success) {
                    PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                if (json.optInt("ret") == 1) {
                                    Toast.makeText(PersonalInfoActivity.this, R.string.binding_account_alert1,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    // The QQ flag is set as soon as ret is not 1, before either
                                    // dialog button is chosen.
                                    UserData.setQQBinding(1);
                                    // QQ
                                    new Builder(PersonalInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                                            .setTitle(R.string.binding_account_alert_titile)
                                            .setMessage(R.string.binding_account_alert2)
                                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if (UserData.getFigure().equals("")) {
                                                        // 如果当前头像是默认的头像，则将绑定的头像显示为当前头像
                                                        UserData.setFigure(json.optJSONObject("info")
                                                                .optString("profile_image_url"));
                                                        setView();
                                                        cacheToServer();
                                                    } else {
                                                        setQQBindingView();
                                                    }
                                                }
                                            }).setNegativeButton(R.string.binding_account, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            JSONObject infos = json.optJSONObject("info");
                                            // The QQ gender text is mapped to a number: "男"
                                            // becomes 1 and any other text becomes 2.
                                            UserData.setGender(infos.optString("gender").equals("男") ? 1 : 2);
                                            UserData.setFigure(infos.optString("profile_image_url"));
                                            UserData.setUserName(infos.optString("screen_name"));
                                            setView();
                                            cacheToServer();
                                        }
                                    }).create().show();
                                }
                            }
                        }
                    });
                }
            });
        } else if (v == mPhoneView) {

            // Opens the SMS verification page; the binding is sent to the server only after
            // verification succeeds.
            phoneBindView();  // 电话  短信注册

        } else if (v == mSaveButton) {

            // changeToCache has already copied the form into UserData, but the profile is sent
            // only when the name is not blank.
            if (changeToCache()) {

                cacheToServer();
            }
        }
    }

    /**
     * Two-step picker: a province list, then that province's cities. The choice updates only the
     * label, the tag and the flag; nothing is stored until save. While the parse is unfinished or
     * failed, a wait toast appears instead.
     */
    private void showSelectRegionDialog() {
        if (mProvince == null) {
            Toast.makeText(this, R.string.home_popup_buy_diamond_please_wait, Toast.LENGTH_SHORT).show();
        } else {
            Builder builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);

            // 省份
            builder.setTitle(R.string.choose_province);
            builder.setItems(mProvince, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    final Builder builder1 = new Builder(PersonalInfoActivity.this, AlertDialog.THEME_HOLO_LIGHT);

                    builder1.setTitle(R.string.choose_city);
                    final String province = mProvince[which];
                    final String[] cities = mCity.get(province);
                    builder1.setItems(cities, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which2) {
                            String city = cities[which2];
                            String country = mCountryCode.get(city);
                            // "[0-9]*" matches any all-digit code and also the empty string, so a
                            // city with a numeric or missing code is treated as "CN".
                            if (Pattern.compile("[0-9]*").matcher(country).matches()) {
                                country = "CN";
                            }

                            mCityView.setText(province + " " + city);
                            mCityView.setTag(new String[]{province, city, country});
                            String identifierName = "country_" + country.toLowerCase(Locale.US);
                            int flagImageId = getResources().getIdentifier(identifierName, "drawable", getPackageName());
                            mFlagView.setImageResource(flagImageId);
                            dialog.dismiss();
                        }
                    });
                    builder1.show();
                }
            });
            builder.show();
        }
    }

    /**
     * These three values let onActivityResult find the camera and crop files again after the
     * activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("orgUri", mOrgUri);
        outState.putParcelable("cropUri", mCropUri);
        outState.putString("cropFilePath", mCropFilePath);
    }

    /**
     * Non-OK results are ignored. 101 crops the image Uri returned in the result Intent. 102 crops
     * mOrgUri, the file handed to takePhoto. 103 previews mCropUri and uploads the crop file path.
     * The gallery and camera cases both write their crop into mCropUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    Uri imageUri = data.getData();
                    DeviceTier.cropPhoto(this, imageUri, mCropUri);
                    break;
                case 102:
                    DeviceTier.cropPhoto(this, mOrgUri, mCropUri);
                    break;
                case 103:
                    mMinePhoto.setImageURI(mCropUri);
                    new HeadUploadTask().execute(mCropFilePath);  // 上传头像
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. initPicPath runs first so either route has
     * fresh file names; if it fails, the dialog closes and nothing is launched.
     */
    private void showUploadAvatarDialog() {
        Builder builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.choose_photo);
        builder.setItems(new String[]{getString(R.string.choose_photos),  // 选择相册中的图片
                getString(R.string.take_photo)},   // 拍照上传
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!initPicPath()) {
                            // 文件初始化失败，不应该上传
                            dialog.cancel();
                            return;
                        }

                        if (which == 0) {   // 选择相册图片
                            DeviceTier.choosePhoto(PersonalInfoActivity.this);
                            dialog.cancel();
                        } else {
                            DeviceTier.takePhoto(PersonalInfoActivity.this, mOrgUri);
                            dialog.cancel();
                        }
                    }

                });
        builder.show();
    }

    // 初始化路径
    private boolean initPicPath() {
        // Works only when external storage is mounted, and creates the werwars/Pic folder there if
        // it is missing. A stamp T gives the files wewars_T.jpg and wewars_crop_T.jpg; the stamp
        // has one-second resolution, so two picks within the same second reuse the same names.
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/werwars/Pic/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        if (path.equals("")) {
            Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_LONG).show();
            return false;
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String imageFileName = "wewars_" + timeStamp + ".jpg";
            String cropFileName = "wewars_crop_" + timeStamp + ".jpg";
            mCropFilePath = path + cropFileName;
            mOrgUri = Uri.fromFile(new File(path, imageFileName));
            mCropUri = Uri.fromFile(new File(mCropFilePath));
            return true;
        }
    }

    /**
     * Copies every form field into UserData before the name check, so a blank name still changes
     * the local values even though it returns false and nothing is sent. The man button maps to
     * gender 1 and anything else to 0.
     */
    private boolean changeToCache() {
        boolean save = false;
        String name = mNameView.getText().toString();    // 姓名
        String sign = mSign.getText().toString();
        String birthday = mbirthdayView.getText().toString();

        // Relies on the three-element tag set by setView or the region dialog.
        String[] address = (String[]) mCityView.getTag();
        String city = address[1];                      //城市
        String stat = address[0];                      //省
        String country = address[2];                   //国家
        int genderId = 1;

        //男
        if (mRadioGroup.getCheckedRadioButtonId() == mManBtn.getId()) {
            genderId = 1;
        } else {
            genderId = 0;
        }

        UserData.setCountryCode(country);
        UserData.setUserName(name);
        UserData.setSignature(sign);
        UserData.setBirthday(birthday);
        UserData.setState(stat);
        UserData.setCity(city);
        UserData.setGender(genderId);

        if (name.trim().equals("")) {
            Toast.makeText(this, R.string.no_name_alert, Toast.LENGTH_LONG).show();
        } else {
            save = true;
        }

        return save;
    }

    // 缓存到服务器
    private void cacheToServer() {
        // Builds the MSG_10005 payload from UserData, not from the widgets, so callers must update
        // UserData first. On success, the two RankCache entries are removed so the cached copies
        // are not reused.
        try {
            JSONObject data = new JSONObject();
            data.put("username", UserData.getUserName());
            data.put("gender", UserData.getGender());
            data.put("province", UserData.getState());
            data.put("city", UserData.getCity());
            data.put("birthday", UserData.getBirthday());
            data.put("figure", UserData.getFigure());
            data.put("signature", UserData.getSignature());
            data.put("country_code", UserData.getCountryCode());

            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10005, data, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject json, boolean success) {
                    if (!success) {
                        Toast.makeText(PersonalInfoActivity.this, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();  // 保存成功
                        JavaDBMgr.getInstance().remove(mCacheFile, "ZoneNear");
                        JavaDBMgr.getInstance().remove(mCacheFile, "ZoneList" + UserData.getLeagueId());
                    }
                }
            });
        } catch (JSONException e) {
            // Only a put on the payload can throw here; the failure is printed and no request is
            // sent.
            e.printStackTrace();
        }
    }

    /****************************************************
     * 上传头像部分
     */
    /**
     * 上传头像
     */
    public class HeadUploadTask extends AsyncTask<String, Void, String> {
        /**
         * Built on the task's first onPreExecute. It is cancelable, but closing it does not stop
         * the upload.
         */
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Runs on AsyncTask's background thread, so uploadHead must not touch views.
            return uploadHead(params);
        }

        @Override
        protected void onPostExecute(String s) {
            handleUploadResult(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PersonalInfoActivity.this);
                progressDialog.setTitle(null);
                progressDialog.setMessage(getString(R.string.uploading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }

        /**
         * Sends the crop file path under the field "head" as a multipart upload to the resource
         * host. The response string is passed unchanged to handleUploadResult, which treats null
         * as a failure.
         */
        protected String uploadHead(String... params) {
            List<NameValuePair> fileParams = new ArrayList<NameValuePair>();
            fileParams.add(new BasicNameValuePair("head", params[0]));
            return MediaUtils.uploadMultipart("http://" + AppConfig.RES_HOST + "/wewars/head/upload.php", null, fileParams, null);
        }

        /**
         * Closes the progress dialog first. ret 0 stores "url" as the new avatar and sends the
         * profile. Any other ret shows a toast with that code in brackets, and unparsable text
         * shows the plain failure toast.
         */
        protected void handleUploadResult(String jsonString) {
            super.onPostExecute(jsonString);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (jsonString == null) {
                Toast.makeText(PersonalInfoActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    if (json.optInt("ret") == 0) {
                        UserData.setFigure(json.optString("url"));
                        cacheToServer();
                    } else {
                        Toast.makeText(
                                PersonalInfoActivity.this,
                                getString(R.string.upload_failed) + "[" + json.optInt("ret") + "]",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PersonalInfoActivity.this, R.string.upload_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * 绑定手机号码
     */
    private void phoneBindView() {
        // The SMS page calls back with an event, a result and a data object. A result of -1 is
        // taken as success, with the verified number in the data map under "phone". That number is
        // sent with MSG_10006 as open_id with source 0. Only a successful reply marks the phone
        // bound on the UI thread, redraws the row, shows a toast and closes the page; other
        // results are ignored.
        try {
            mRegisterPage = new RegisterPage();
            //注册一个事件回调监听，用于处理SMSSDK接口请求的结果
            mRegisterPage.setRegisterCallback(new EventHandler() {
                @Override
                public void afterEvent(int event, int result, Object data) {

                    if (result == -1) {
                        // 处理成功，得到注册的手机号码
                        try {
                            String phone = (String) ((HashMap<String, Object>) data).get("phone");
                            JSONObject js = new JSONObject();
                            js.put("open_id", phone);
                            js.put("source", 0);   // 0=手机
                            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10006, js,
                                    new NetworkMgr.ICallback() {
                                        @Override
                                        public void onCompleted(JSONObject json, boolean success) {
                                            if (success) {
                                                PersonalInfoActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UserData.setPhoneBinding(1);
                                                        setPhoneBindingView();
                                                        Toast.makeText(PersonalInfoActivity.this, R.string.binding_success,
                                                                Toast.LENGTH_LONG).show();
                                                        mRegisterPage.finish();
                                                    }
                                                });
                                            }
                                        }
                                    }
                            );

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            mRegisterPage.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
