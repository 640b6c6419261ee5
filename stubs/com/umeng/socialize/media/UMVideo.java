package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's video medium.
 */
public class UMVideo extends BaseMediaObject {
}
