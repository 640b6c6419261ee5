/*
 * Sends log calls to Android's Logcat with "im@" added before each tag. It stays silent until
 * setEnabled(true) is called, because the flag starts false. log(level, ...) picks the per-level
 * method from the Android level constant. Each per-level method checks the flag first and then
 * drops calls whose tag or message is null. Nothing is stored, so every retrieval method returns
 * null instead of text.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.List;

public final class AndroidLogger implements ILog{

    private boolean enabled = false;

    public boolean isEnabled(){
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void log(int level, String tag, String log){
        // A level that matches none of VERBOSE, DEBUG, INFO, WARN or ERROR, such as Log.ASSERT,
        // falls through every branch and is dropped.
        if(level == Log.VERBOSE){
            verbose(tag, log);
        }else if(level == Log.DEBUG){
            d(tag, log);
        }else if(level == Log.INFO){
            i(tag, log);
        }else if(level == Log.WARN){
            warn(tag, log);
        }else if(level == Log.ERROR){
            error(tag, log);
        }
    }

    /**
     * 输出引擎的debug日志信息（控台输出）
     * @param tag
     * @param message
     */
    @Override
    public  void d(String tag, String message){
        if (!enabled) return;

        if(tag == null || message == null){
            return;
        }

        // A tag of "login" appears in Logcat as "im@login", the same form as the constants in
        // LogTags.
        Log.d("im@"+tag, message);
    }

    /**
     * 输出错误的日志信息
     * @param tag
     * @param message
     */
    public  void error(String tag, String message){
        if (!enabled) return;

        if(tag == null || message == null){
            return;
        }
        Log.e("im@"+tag, message);
    }

    /**
     * 输出信息类日志
     * @param tag
     * @param message
     */
    @Override
    public  void i(String tag, String message){
        if (!enabled) return;

        if(tag == null || message == null){
            return;
        }

        Log.i("im@" + tag, message);
    }

    /**
     * 输出log
     * @param tag
     * @param message
     */
    public void verbose(String tag, String message){
        if (!enabled) return;

        if(tag == null || message == null){
            return;
        }

        Log.v("im@" + tag, message);
    }

    /**
     * warn log输出（仅输出到控台）
     * @param tag
     * @param message
     */
    public  void warn(String tag, String message){
        if (!enabled) return;

        if(tag == null || message == null){
            return;
        }
        Log.w("im@"+tag, message);
    }

    @Override
    public String getLogSession(int sessionId, String tag) {
        return null;
    }

    @Override
    public String getLogSession(String tag) {
        return null;
    }

    @Override
    public String getLogSessionByPattern(String pattern) {
        return null;
    }

    @Override
    public String getAllLogSession() {
        return null;
    }

    @Override
    public List<LogEntry> fetchCustomLog(String pattern) {
        return null;
    }

}
