/*
 * Robolectric tests of Logger that read its output back from ShadowLog. Each call should make one
 * entry, filed under the tag from init, and a disabled logger should write nothing.
 */
package com.c.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggerTest {

    @Before
    public void setUp() {
        // ShadowLog keeps entries in static state and init sets static state, so both are reset
        // before each test.
        ShadowLog.clear();
        Logger.init(true, null);
    }

    @Test
    public void printsToLogcatWithTheGivenTagAndEveryArgument() {
        Logger.init(true, "shop");
        Logger.warn("ignored", "first", null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("shop");
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // The second and third arguments appear as Param[0] and Param[1], and the null argument is
        // printed as the text null.
        assertTrue(logs.get(0).msg.contains("Param[0] = first"));
        assertTrue(logs.get(0).msg.contains("Param[1] = null"));
    }

    @Test
    public void disabledLoggerPrintsNothing() {
        Logger.init(false, "shop");
        Logger.print("cart");
        assertTrue(ShadowLog.getLogsForTag("shop").isEmpty());
    }
}
