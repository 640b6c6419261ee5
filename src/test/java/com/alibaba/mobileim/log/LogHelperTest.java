/*
 * Logs through LogHelper, then reads the buffered lines back by tag, by level and tag, and by a
 * "level@tag" key.
 */
package com.alibaba.mobileim.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogHelperTest {

    /**
     * Cuts each line up to the first space found from index 9 on, so only the "level@tag" and
     * message part is compared.
     */
    private static String[] messages(String session) {
        String[] lines = session.split("\n");
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].substring(lines[i].indexOf(' ', 9) + 1);
        }
        return lines;
    }

    @Test
    public void bufferedLogsComeBackByTagAndLevel() {
        LogHelper.info("test@login", "logged in");
        LogHelper.debug("test@login", "token sent");
        LogHelper.log(Log.WARN, "test@msg", "retry");
        // A null message is expected to add no line, since the session shows only the first two.
        LogHelper.info("test@login", null);

        // Each line is prefixed with the numeric level: Log.INFO is 4 and Log.DEBUG is 3.
        assertArrayEquals(new String[] {"4@test@login   logged in", "3@test@login   token sent"},
                messages(LogHelper.getLogSession("test@login")));
        assertArrayEquals(new String[] {"3@test@login   token sent"},
                messages(LogHelper.getLogSession(Log.DEBUG, "test@login")));
        // Log.WARN is 5, so the warning is fetched under "5@test@msg".
        assertEquals("retry", LogHelper.fetchCustomLog("5@test@msg").get(0).getMessage());
    }
}
