package com.alibaba.mobileim.aop;

/**
 * Stand-in for the chat SDK's advice base: an advice made for a pointcut.
 */
public class BaseAdvice {
    protected final Pointcut pointcut;

    public BaseAdvice(Pointcut pointcut) {
        this.pointcut = pointcut;
    }
}
