package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's entity that a share reports to its listener.
 */
public class SocializeEntity {
}
