package com.facebook.share;

/**
 * Stand-in for Facebook's sharer: the result of a share.
 */
public interface Sharer {

    class Result {
    }
}
