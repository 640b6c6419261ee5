package com.facebook.login;

/**
 * Stand-in for Facebook's audience of a login.
 */
public enum DefaultAudience {
    FRIENDS
}
