package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * Stand-in for the chat SDK's conversation-list look: whether to hide its title.
 */
public class IMConversationListUI extends BaseAdvice {
    public IMConversationListUI(Pointcut pointcut) {
        super(pointcut);
    }

    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }
}
