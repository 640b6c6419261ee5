package com.alibaba.mobileim.utility;

/**
 * Stand-in for the chat SDK's character helper.
 */
public class CharUtil {
    /** Whether c is a Chinese (CJK) ideograph. */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }
}
