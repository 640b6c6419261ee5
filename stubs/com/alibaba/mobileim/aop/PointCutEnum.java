package com.alibaba.mobileim.aop;

/**
 * Stand-in for the chat SDK's hook points, each taking one advice class.
 */
public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT,
    CHATTING_FRAGMENT_OPERATION_POINTCUT,
    CONVERSATION_FRAGMENT_UI_POINTCUT,
    NOTIFICATION_POINTCUT,
    FRIENDS_POINTCUT
}
