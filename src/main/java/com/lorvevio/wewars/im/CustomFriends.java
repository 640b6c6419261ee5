/*
 * IM kit advice that adds nothing beyond passing its pointcut to BaseAdvice.
 */
package com.lorvevio.wewars.im;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * 扩展联系人
 */
public class CustomFriends extends BaseAdvice {

	public CustomFriends(Pointcut pointcut) {
		super(pointcut);
	}
}
