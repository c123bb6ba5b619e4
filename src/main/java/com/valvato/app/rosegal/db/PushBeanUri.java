/*
 * Content URI for push_bean, which SQLite matches case-insensitively to PUSH_BEAN.
 */
package com.valvato.app.rosegal.db;

import android.net.Uri;

public class PushBeanUri {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.valvato.app.rosewholesale.mycontentprovier/push_bean");
}
