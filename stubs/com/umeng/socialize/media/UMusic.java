package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's music medium.
 */
public class UMusic extends BaseMediaObject {
}
