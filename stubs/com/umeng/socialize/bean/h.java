package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SocializeEntity under its short name.
 */
public class h extends SocializeEntity {
}
