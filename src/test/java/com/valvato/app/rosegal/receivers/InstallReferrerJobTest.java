/*
 * A Robolectric test that the manifest routes the install-referrer broadcast to
 * CustomCampaignTrackingReceiver. It also checks that the receiver logs each referrer it gets,
 * including a missing one, by reading its output from ShadowLog after the main looper runs.
 */
package com.valvato.app.rosegal.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.c.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerJobTest {

    @Test
    public void thePlayStoresReferrerReachesTheReceiverWhichRecordsTheCampaign() {
        Application app = RuntimeEnvironment.getApplication();
        // Turns Logger on so the receiver's lines reach ShadowLog.
        Logger.init(true, null);
        // setPackage limits both the query and the sends to this app's receivers.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        assertEquals(CustomCampaignTrackingReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(install, 0).get(0).activityInfo.name);

        // Sends a copy, so install itself still has no referrer extra for the second send.
        app.sendBroadcast(new Intent(install).putExtra("referrer", "utm_source=ads&utm_campaign=spring"));
        app.sendBroadcast(install);
        // Broadcasts are delivered on the main looper, so idle runs both receivers before the logs
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> referrers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("referrer-->")) {
                // Cuts each line at the marker and drops any prefix the logger adds.
                referrers.add(item.msg.substring(item.msg.indexOf("referrer-->")));
            }
        }
        // The order follows the sends, and the missing extra is logged as null.
        assertEquals("[referrer-->utm_source=ads&utm_campaign=spring, referrer-->null]", referrers.toString());
    }
}
