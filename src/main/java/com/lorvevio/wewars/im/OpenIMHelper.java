package com.lorvevio.wewars.im;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.c;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.YWLoginParam;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.login.LoginActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.TimeUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.utlis.UserDataStore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class OpenIMHelper {
    private static OpenIMHelper instance;
    private static final String APP_KEY = "YOUR_OPENIM_APP_KEY";
    private static final String SERVICE_CONTACT_ID = "示例客服";
    private static Object LOCK = new Object();
    private static final String TAG = OpenIMHelper.class.getSimpleName();
    private static final ConcurrentHashMap<String, IMUserInfo> userInfoMap = new ConcurrentHashMap<>();
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;

    private YWIMKit imKit;
    private Context context;
    private boolean loggedIn = false;
    private ConnectionListener connectionListener = new ConnectionListener();
    private int loginStatus = STATUS_NONE;

    public static OpenIMHelper getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OpenIMHelper();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        YWChannel.setAutoLoginCallBack(new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                // This pre-login callback sets loginStatus but not loggedIn, so login still
                // proceeds after it succeeds.
                loginStatus = STATUS_SUCCESS;
                Log.d(TAG, "自动预登录成功");
            }

            @Override
            public void onProgress(int arg0) {
                Log.d(TAG, "自动预登录中");
            }

            @Override
            public void onError(int code, String info) {
                loginStatus = STATUS_FAILED;
                Log.d(TAG, "自动预登录错误");
            }

        });

        // initIMKit reads context for the app name and the notification intent, so this assignment
        // must stay before that call.
        this.context = application;
        YWAPI.init(application, APP_KEY);
        initIMKit();
    }

    private void initIMKit() {
        imKit = (YWIMKit) YWAPI.getIMKitInstance();
        imKit.setEnableNotification(true);
        imKit.setAppName(context.getString(R.string.app_name));
        imKit.setResId(R.drawable.icon);
        // Launcher intent that brings LogoActivity forward, with "index" set to TAB_FRIEND, when a
        // notification is opened from outside any task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context.getPackageName(), LogoActivity.class.getName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("index", MainTabActivity.TAB_FRIEND);
        imKit.setNotificationIntent(intent);
        registerListeners();
    }

    private void registerListeners() {
        // Listeners are registered only when the kit was obtained.
        if (imKit != null) {
            YWIMCore imCore = imKit.getIMCore();
            imCore.removeConnectionListener(connectionListener);
            imCore.addConnectionListener(connectionListener);
        }

    }

    /**
     * 登录IM账号
     */
    public void login(final String userId, String password, final IWxCallback callback) {
        // Returns without calling callback when init has not run or a login already succeeded;
        // callback must be non-null.
        if (imKit == null || loggedIn) {
            return;
        }
        YWLoginParam loginParam = YWLoginParam.createLoginParam(userId, password);
        imKit.getLoginService().login(loginParam, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                loginStatus = STATUS_SUCCESS;
                loggedIn = true;
                callback.onSuccess(result);
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }

            @Override
            public void onError(int code, String info) {
                // loggedIn stays false on error, so login may be called again.
                loginStatus = STATUS_FAILED;
                callback.onError(code, info);
            }
        });
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /**
     * 让用户开始聊天
     */
    public void openChatting(Activity context, String userId) {
        // imKit must already be set by init; there is no null check here, nor in openServiceChat,
        // getConversationFragment, registerProfileCallbacks or the contact methods.
        context.startActivity(imKit.getChattingActivityIntent(userId));
    }

    public void openServiceChat(Activity activity) {
        EServiceContact serviceContact = new EServiceContact(SERVICE_CONTACT_ID, 0);
        activity.startActivity(imKit.getChattingActivityIntent(serviceContact));
    }

    /**
     * A prefix match, so any id starting with the service contact id counts; null is never one.
     */
    public boolean isServiceContact(String userId) {
        return userId == null ? false : userId.startsWith(SERVICE_CONTACT_ID);
    }

    /**
     * 获取会话列表fragment
     */
    public Fragment getConversationFragment() {
        Log.d(TAG, "登录 getConversationFragment()");
        return imKit.getConversationFragment();
    }

    /**
     * Stores or replaces the entry for id; this class never removes entries. avatar must be
     * non-null: an empty one picks a built-in name, "pic_1_bo" for gender 1 and "pic_1_gr" for any
     * other gender, otherwise it goes through AppUtils.buildHeadUrl.
     */
    public void cacheUserInfo(String id, String avatar, String name,
                              int gender, String birthday) {
        String avatarPath = avatar.equals("") ? (gender == 1 ? "pic_1_bo"
                : "pic_1_gr") : AppUtils.buildHeadUrl(avatar);
        IMUserInfo info = new IMUserInfo(id,
                avatarPath, name, gender, birthday);

        userInfoMap.put(id, info);
    }

    /**
     * Looks in the shared map first, then the local store, then the server, and caches what it
     * finds. Any exception yields null.
     */
    public IMUserInfo getUserInfo(String id) {

        IMUserInfo info = null;
        try {
            if (userInfoMap.containsKey(id))
                info = userInfoMap.get(id);
            else {
                // 从文件读取
                JSONObject userData = UserDataStore.getInstance().loadUserData(id);
                if (userData != null) {
                    cacheUserInfo(userData.optString("uid"),
                            userData.optString("avatar"),
                            userData.optString("name"),
                            userData.optInt("gender"),
                            userData.optString("birthday")
                    );
                    info = userInfoMap.get(id);
                }
                // 从网络请求
                else {
                    JSONObject json = new JSONObject();

                    // The current user's own profile is requested with uid 0 instead of its id.
                    if (id.equals(UserData.getUid()))
                        json.put("uid", 0);
                    else
                        json.put("uid", id);

                    // The semaphore starts with one permit and this first acquire takes it, so the
                    // second acquire below blocks the calling thread until the network callback
                    // releases it.
                    final Semaphore semaphore = new Semaphore(1, true);
                    semaphore.acquire();

                    NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10004, json, new NetworkMgr.ICallback() {
                        @Override
                        public void onCompleted(JSONObject response, boolean res) {
                            JSONObject userInfo = res ? response.optJSONObject("user_info") : null;
                            if (userInfo != null) {
                                cacheUserInfo(userInfo.optString("uid"),
                                        userInfo.optString("avatar"),
                                        userInfo.optString("name"),
                                        userInfo.optInt("gender"),
                                        userInfo.optString("birthday")
                                );
                                // 存到文件
                                UserDataStore.getInstance().saveUserData(userInfo.optString("uid"), userInfo);
                            }

                            // Released on failure and on a reply without user_info too; otherwise
                            // the waiting acquire would never return.
                            semaphore.release();
                        }
                    });

                    // 等待网络回调释放信号量
                    semaphore.acquire();
                    info = userInfoMap.get(id);
                }
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * 注册联系人资料回调，为IM提供头像、昵称等信息。
     */
    public void registerProfileCallbacks() {
        // Both callbacks may call getUserInfo, which can block on a network round trip before
        // returning the contact.
        c contactProfile = imKit.getIMCore().getContactService();
        contactProfile.a(new IYWCrossContactProfileCallback() {
            @Override
            public IYWContact onFetchContactInfo(String userId, String appKey) {
                if (userId == null)
                    return null;
                // Service contacts get a fixed profile that is built anew on every call and never
                // cached; their id is also shown as the name.
                if (isServiceContact(userId))
                    return new IMUserInfo(userId, "pic_1_lg", userId, 0, "1991-1-1");
                else
                    return getUserInfo(userId);
            }

            @Override
            public void updateContactInfo(Contact contact) {

            }

            @Override
            @Deprecated
            public Intent onShowProfileActivity(final String s, final String s2) {
                return null;
            }

        });
        contactProfile.a(new IYWContactProfileCallback() {
            @Override
            public Intent onShowProfileActivity(String s) {
                return null;
            }

            @Override
            public IYWContact onFetchContactInfo(String s) {
                // Unlike the cross-app callback, this one does not special-case service contacts.
                if (s == null)
                    return null;
                else
                    return getUserInfo(s);
            }
        });

    }

    public void bindAdvices() {
        AdviceBinder.blindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,
                CustomChattingUI.class);

        AdviceBinder.blindAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT,
                CustomChattingFunctions.class);

        AdviceBinder.blindAdvice(PointCutEnum.CONVERSATION_FRAGMENT_UI_POINTCUT,
                CustomConversationListUI.class);

        AdviceBinder.blindAdvice(PointCutEnum.NOTIFICATION_POINTCUT,
                CustomNotification.class);

        AdviceBinder.blindAdvice(PointCutEnum.FRIENDS_POINTCUT,
                CustomFriends.class);

    }

    public int getUnreadCount() {
        // Returns 0 before init instead of failing.
        if (imKit != null) {
            return imKit.getConversationService().getAllUnreadCount();
        } else
            return 0;
    }

    public YWIMKit getIMKit() {
        return imKit;
    }

    /**
     * 连接监听，断线码为-3时跳转到登录页。
     */
    private class ConnectionListener implements IYWConnectionListener {

        @Override
        public void onDisconnect(int code, String info) {
            // Only code -3 sends the user to the login screen; other disconnects are ignored here.
            if (code == -3) {
                Intent i = new Intent(context,
                        LoginActivity.class);
                // context is the Application, and starting an activity from a non-activity context
                // requires NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(i);
            }
        }

        @Override
        public void onReConnecting() {

        }

        @Override
        public void onReConnected() {

        }

    }

    /**
     * Inner non-static class, so every instance holds the helper. getAppKey returns the same
     * APP_KEY for every contact, service contacts included.
     */
    public class IMUserInfo implements IYWContact {
        private String mUserId;
        private String mAvatar;
        private String mName;
        private int mGender;
        private String mBirthday;

        public IMUserInfo(String userId, String avatar, String name,
                          int gender, String birthday) {
            mUserId = userId;
            mAvatar = avatar;
            mName = name;
            mGender = gender;
            mBirthday = birthday;
            Log.d(TAG, "IMUserInfo:" + mUserId + "," + mName + "," + mAvatar);
        }

        @Override
        public String getAppKey() {
            return APP_KEY;
        }

        @Override
        public String getAvatarPath() {
            return mAvatar;
        }

        @Override
        public String getShowName() {
            return mName;
        }

        @Override
        public String getUserId() {
            return mUserId;
        }

        public int getGender() {
            return mGender;
        }

        public String getBirthday() {
            return mBirthday;
        }

        public int getAge() {
            return TimeUtils.yearsSince(mBirthday);
        }
    }


    public void clearConversation(String userId) {
        if (imKit != null) {
            IYWConversationService conversationService = imKit.getConversationService();
            if (conversationService != null) {
                com.alibaba.mobileim.conversation.YWConversation conversation = conversationService.getConversationByUserId(userId);
                if (conversation != null) {
                    conversation.getMessageLoader().deleteAllMessage();
                }
            }
        }
    }

    public IMUserInfo getUserInfoByConversationId(String conversationId) {
        if (imKit == null)
            return null;
        IYWConversationService conversationService = imKit.getConversationService();
        if (conversationService == null)
            return null;
        com.alibaba.mobileim.conversation.YWConversation conversation = conversationService.getConversationByConversationId(conversationId);
        if (conversation == null)
            return null;
        YWConversationBody conversationContent = conversation.getConversationBody();
        // Only conversations whose content is a YWP2PConversationBody carry a contact to look up; any
        // other kind yields null.
        if (!(conversationContent instanceof YWP2PConversationBody)) {
            return null;
        }
        YWP2PConversationBody conversationContact = (YWP2PConversationBody) conversationContent;
        return getContactUserInfo(conversationContact);
    }

    public IMUserInfo getContactUserInfo(YWP2PConversationBody conversationContact) {
        if (conversationContact != null) {
            return getUserInfo(conversationContact.getContact().getUserId());
        }
        return null;
    }

    public void logout() {
        if (imKit != null) {
            imKit.getLoginService().logout(new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    Log.d(TAG, "IM logout Success");
                    // loggedIn is cleared only on success; after a failed logout login keeps
                    // returning early.
                    loggedIn = false;
                }

                @Override
                public void onProgress(int arg0) {
                }

                @Override
                public void onError(int arg0, String arg1) {
                    Log.d(TAG, "IM logout fail");
                }
            });
        }
    }

    public void clearContactCache() {
        com.alibaba.mobileim.contact.a_2.a();
    }

    public void loadBlackContacts(IWxCallback callback) {
        imKit.getContactService().syncBlackContacts(callback);
    }

    public void addBlackContact(String userId) {
        imKit.getContactService().addBlackContact(userId, APP_KEY, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    public void removeBlackContact(String userId) {
        imKit.getContactService().removeBlackContact(userId, APP_KEY, new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {

            }

            @Override
            public void onError(int i, String s) {
                Toast.makeText(context, s, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    public boolean isBlackContact(String userId) {
        return imKit.getContactService().isBlackContact(userId, APP_KEY);
    }
}
