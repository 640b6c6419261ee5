/*
 * Customizes the IM kit's conversation list so its built-in title bar is always hidden and the
 * hosting screen can supply its own.
 */
package com.lorvevio.wewars.im;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListUI;

public class CustomConversationListUI extends IMConversationListUI {

	public CustomConversationListUI(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean needHideTitleView(Fragment fragment) {
		return true;
	}
}
