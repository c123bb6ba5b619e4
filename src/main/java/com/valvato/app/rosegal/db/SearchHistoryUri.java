package com.valvato.app.rosegal.db;

import android.net.Uri;

/**
 * Its single path segment is the search_history table the provider opens.
 */
public class SearchHistoryUri {
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.valvato.app.rosewholesale.mycontentprovier/search_history");
}
