package com.umeng.socialize.exception;

/**
 * Stand-in for Umeng social's error.
 */
public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}
