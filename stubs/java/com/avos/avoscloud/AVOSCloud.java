// Stand-in for LeanCloud (com.avos.avoscloud, push and cloud users; its servers can't be reached): everything stays in memory on the device.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    /**
     * Does nothing here, whereas LeanCloud's initialize sets up its SDK.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
    }

    public static void useAVCloudUS() {
    }
}
