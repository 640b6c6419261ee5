package com.alibaba.mobileim.channel.exception;

/**
 * Stand-in for the chat SDK's unchecked exception.
 */
public class WXRuntimeException extends RuntimeException {
    public WXRuntimeException(String message) {
        super(message);
    }
}
