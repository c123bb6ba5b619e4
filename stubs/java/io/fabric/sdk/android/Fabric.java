// Stand-in for Fabric: the kits are not started, so no crash reports are sent.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
