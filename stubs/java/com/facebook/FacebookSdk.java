// Stand-in for the Facebook SDK (no Facebook service here): initialisation does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
