package com.facebook.login;

/**
 * Stand-in for Facebook's login behaviours.
 */
public enum LoginBehavior {
    SSO_WITH_FALLBACK
}
