package com.facebook;

/**
 * Stand-in for Facebook's graph request methods.
 */
public enum HttpMethod {
    GET
}
