package com.facebook.share.model;

/**
 * Stand-in for Facebook's share content, the base of the link and photo contents.
 */
public abstract class ShareContent<P extends ShareContent, E> {
}
