package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's kinds of share.
 */
public enum ShareType {
    NORMAL, SHAKE
}
