/*
 * Checks that an exception escaping a background thread is written to crash.log in the app's files
 * directory, with the thread's name and the exception's class and message. join waits until the
 * thread has died and its uncaught exception has been handled before the file is read, so the log
 * is complete when checked.
 */
package com.lorvevio.wewars.frame;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationCrashLogTest {

    @Test
    public void anUncaughtExceptionIsWrittenToCrashLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("lost the game server");
            }
        }, "worker");
        worker.start();
        worker.join();
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "crash.log").toPath()), "UTF-8");
        // Passing the log as the message prints the whole file when the check fails.
        assertTrue(log, log.contains("worker") && log.contains("IllegalStateException: lost the game server"));
    }
}
