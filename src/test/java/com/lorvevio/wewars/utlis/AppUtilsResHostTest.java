/*
 * Checks buildHeadUrl. A relative name goes under RES_HOST's /wewars/head/ path, and a full URL
 * keeps its host and gets wewars=cc after & when it already has a query. RES_HOST is static, so
 * finally restores it.
 */
package com.lorvevio.wewars.utlis;

import static org.junit.Assert.assertEquals;

import com.lorvevio.wewars.frame.AppConfig;

import org.junit.Test;

public class AppUtilsResHostTest {

    @Test
    public void relativeAvatarsComeFromTheResourceHostSetting() {
        String old = AppConfig.RES_HOST;
        AppConfig.RES_HOST = "127.0.0.1:9";
        try {
            assertEquals("http://127.0.0.1:9/wewars/head/a.png?wewars=cc", AppUtils.buildHeadUrl("a.png"));
            assertEquals("http://h/a.png?x=1&wewars=cc", AppUtils.buildHeadUrl("http://h/a.png?x=1"));
        } finally {
            AppConfig.RES_HOST = old;
        }
    }
}
