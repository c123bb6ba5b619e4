/*
 * Content URI for the provider's country table, one path segment.
 */
package com.valvato.app.rosegal.db;

import android.net.Uri;

public class CountryUri {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.valvato.app.rosewholesale.mycontentprovier/country");
}
