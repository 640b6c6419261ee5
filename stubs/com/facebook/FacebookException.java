package com.facebook;

/**
 * Stand-in for Facebook's error.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
