/*
 * Content URI for the provider's cart table, used to query or change cart rows.
 */
package com.valvato.app.rosegal.db;

import android.net.Uri;

public class CartUri {
    //content://authority/table_name
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.valvato.app.rosewholesale.mycontentprovier/cart");
}
