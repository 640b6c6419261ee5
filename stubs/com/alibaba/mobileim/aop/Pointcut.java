package com.alibaba.mobileim.aop;

/**
 * Stand-in for the chat SDK's pointcut: the hook point an advice is made for.
 */
public class Pointcut {
    public final PointCutEnum point;

    Pointcut(PointCutEnum point) {
        this.point = point;
    }
}
