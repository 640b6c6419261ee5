package com.alibaba.mobileim.login;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;

/**
 * Stand-in for the chat SDK's login service. There is no chat server: the password (a ticket of
 * the game server) can't be checked, so any user id logs in; logging in makes that user's
 * conversations and contacts the kit's.
 */
public class YWLoginService {
    public void login(YWLoginParam param, IWxCallback callback) {
        String userId = param.userId();
        if (userId == null || userId.length() == 0) {
            callback.onError(-1, "no user id");
            return;
        }
        YWIMCore.setUserId(userId);
        callback.onSuccess();
    }

    public void logout(IWxCallback callback) {
        YWIMCore.setUserId(null);
        callback.onSuccess();
    }
}
