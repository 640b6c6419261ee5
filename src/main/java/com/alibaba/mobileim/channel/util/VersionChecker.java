/*
 * In debug builds, throws an Error when the expected version string differs from the hard-coded
 * one; otherwise it does nothing.
 */
package com.alibaba.mobileim.channel.util;

import com.alibaba.wxlib.util.SysUtil;

public final class VersionChecker {
	public static final void checkVersion(String expectVer) {
		if (SysUtil.isDebug()) {
			String realVer = "1.7.0.3";
			if (!realVer.equals(expectVer)) {
				throw new Error("错误提示: IMCore.jar 版本不匹配,当前版本为:"+realVer+", 请获取目标版本:"+expectVer);
			}
		}
	}
}
