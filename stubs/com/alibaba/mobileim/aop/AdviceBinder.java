package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the chat SDK's advice binder: the app binds an advice class to a hook point, and
 * the SDK makes an advice of it, with its Pointcut, each time the hook point is reached.
 */
public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> advices = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

    public static void blindAdvice(PointCutEnum point, Class<?> advice) {
        advices.put(point, advice);
    }

    /** A new advice of the class bound to point, or null when none is bound. */
    public static Object create(PointCutEnum point) {
        Class<?> advice = advices.get(point);
        if (advice == null) {
            return null;
        }
        try {
            return advice.getConstructor(Pointcut.class).newInstance(new Pointcut(point));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(advice + " has no public constructor taking a Pointcut", e);
        }
    }
}
