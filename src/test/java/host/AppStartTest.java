/*
 * Starts the server once, then checks that launching the app brings MainActivity to the front with
 * $24.99 among the texts AppHost reads from its window.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void startReachesTheHomeTabWithTheServersGoods() throws Exception {
        Activity front = AppHost.launch(null, 60_000);
        assertEquals("MainActivity", front.getClass().getSimpleName());
        assertTrue(AppHost.texts(front.getWindow().getDecorView()).contains("$24.99"));
    }
}
