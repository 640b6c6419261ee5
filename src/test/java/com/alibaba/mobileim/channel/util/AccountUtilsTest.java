/*
 * Pins, case by case, how account ids have their prefixes swapped between app ids, stripped, and
 * compared.
 */
package com.alibaba.mobileim.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountUtilsTest {

    @Test
    public void prefixesAreSwappedAndStrippedPerApp() {
        // App id 1 swaps the first prefix for the second, app id 3 swaps it back, and app id 0
        // leaves the id unchanged.
        assertEquals("cnhhupanabc", AccountUtils.convertForAppId("cntaobaoabc", 1));
        assertEquals("cntaobaoabc", AccountUtils.convertForAppId("cnhhupanabc", 3));
        assertEquals("cnhhupanabc", AccountUtils.convertForAppId("cnhhupanabc", 0));
        assertEquals("abc", AccountUtils.getShortUserId("cnhhupanabc"));
        // An 11-digit id with no prefix comes back unchanged.
        assertEquals("12345678901", AccountUtils.getShortUserId("12345678901"));
        assertEquals("cnhhupan", AccountUtils.getPrefixForAppId(2));
    }

    @Test
    public void taobaoAndHupanIdsOfOneUserAreOneAccount() {
        // Ids that differ only between these two prefixes count as one account. Another prefix, or
        // a different rest of the id, does not.
        assertTrue(AccountUtils.isSameAccount("cntaobaoabc", "cnhhupanabc"));
        assertFalse(AccountUtils.isSameAccount("cntaobaoabc", "cnalichnabc"));
        assertFalse(AccountUtils.isSameAccount("cntaobaoabc", "cnhhupanabd"));
        // Of the two 11-digit numbers, the one starting with 1 counts as a mail or phone account
        // and the one starting with 2 does not.
        assertTrue(AccountUtils.isMailOrTelAccount("13912345678"));
        assertFalse(AccountUtils.isMailOrTelAccount("23912345678"));
    }
}
