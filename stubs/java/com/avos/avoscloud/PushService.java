// Stand-in for LeanCloud's PushService: no pushes arrive here, so there is nothing to open.
package com.avos.avoscloud;

import android.content.Context;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<?> cls) {
    }
}
