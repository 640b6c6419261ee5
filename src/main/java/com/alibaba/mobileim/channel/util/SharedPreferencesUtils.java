package com.alibaba.mobileim.channel.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesUtils {

    /**
     * Looked up once when the class loads. It is null where Editor has no apply().
     */
    private static final Method APPLY_METHOD = findApplyMethod();
    
    /**
     * If {@code SharedPreferences.Editor#apply()} exists, return the method.
     * {@link SharedPreferences.Editor#commit()} is used as fallback if
     * {@link SharedPreferences.Editor#apply()} is not available.
     */
    private static Method findApplyMethod() {
        try {
            Class clazz = SharedPreferences.Editor.class;
            return clazz.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }
    
    /**
     * Commit changes applied to the editor.
     *
     * Backward compatible with {@link SharedPreferences.Editor#commit()}.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
        // apply() returns without waiting for the write to disk. If it is missing or the
        // reflective call fails, commit() writes synchronously instead, so the changes are never
        // dropped silently.
        if (APPLY_METHOD != null) {
            try {
                APPLY_METHOD.invoke(editor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        editor.commit();
    }
}
