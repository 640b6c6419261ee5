/*
 * Static entry point for logging. info, debug and log drop calls whose tag or message is null,
 * pass the rest to the current ILog, and then pass them to the optional LogCallback. The logger
 * starts as a BufferedLogger. enableAndroidLog(true) replaces it with an enabled AndroidLogger,
 * after which entries buffered earlier can no longer be reached and the retrieval methods return
 * null. enableAndroidLog(false) leaves the current logger unchanged.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.List;

public class LogHelper {

    /**
     * Receives each accepted call after the logger does, with the Android level constant; while it
     * is null, only the logger is called.
     */
    private static LogCallback callback;

    public interface LogCallback {
        void log(int level, String tag, String log);
    }

    public static void setCallback(LogCallback cb) {
        callback = cb;
    }

    private static ILog logger = new BufferedLogger();

    public static void enableAndroidLog(boolean enable) {
        if (enable) {
            AndroidLogger aLogger = new AndroidLogger();
            aLogger.setEnabled(true);
            logger = aLogger;
        }
    }

    /**
     * 输出信息类日志
     * @param tag
     * @param log
     */
    public static void info(String tag, String log){
        if(log == null || tag == null){
            return;
        }

        logger.i(tag, log);
        if (callback != null) {
            callback.log(Log.INFO, tag, log);
        }
    }

    public static void debug(String tag, String log){
        if(log ==null || tag ==null){
            return;
        }

        logger.d(tag, log);
        if (callback != null) {
            callback.log(Log.DEBUG, tag, log);
        }
    }

    public static void log(int level, String tag, String log) {
        if (log == null || tag == null) {
            return;
        }

        logger.log(level, tag, log);
        if (callback != null) {
            callback.log(level, tag, log);
        }
    }

    /**
     * 获取日志 根据session和tag获取
     * @param sessionId
     * @param tag
     * @return
     */
    public static String getLogSession(int sessionId, String tag){
        return logger.getLogSession(sessionId, tag) ;
    }

    /**
     *
     * 根据tag获取所有session的日志信息
     * @param tag
     * @return
     */
    public static String getLogSession(String tag){
        return logger.getLogSession(tag);
    }

    public static String getLogSessionByPattern(String pattern){
        return logger.getLogSessionByPattern(pattern);
    }

    public static String getAllLogSession(){
        return logger.getAllLogSession();
    }

    /**
     * The argument reaches BufferedLogger.fetchCustomLog as a regex, which is matched against each
     * entry's full formatted text rather than only its tag.
     */
    public static List<LogEntry> fetchCustomLog(String tag){
        return logger.fetchCustomLog(tag);
    }
}
