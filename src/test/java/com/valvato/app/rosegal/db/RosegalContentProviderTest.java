/*
 * Checks with the cart content provider that two cursors open at once are independent. It inserts
 * one row, holds a cursor on qty, opens and closes a second query, and expects the first cursor to
 * stay readable.
 */
package com.valvato.app.rosegal.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RosegalContentProviderTest {

    /** The app reads the cart on several threads at once (add to cart, the badge, the cart tab). */
    @Test
    public void closingOneCursorLeavesTheOthersReadable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("goods_id", "1001");
        row.put("qty", "1");
        resolver.insert(CartUri.CONTENT_URI, row);

        try (Cursor reading = resolver.query(CartUri.CONTENT_URI, new String[]{"qty"}, null, null, null)) {
            // This query is opened and closed while reading is still open; the first cursor must
            // still work after this close.
            resolver.query(CartUri.CONTENT_URI, null, null, null, null).close();
            // Robolectric gives each test a fresh application, so the single inserted row is the
            // whole cart.
            assertEquals(1, reading.getCount());
            reading.moveToFirst();
            assertEquals("1", reading.getString(0));
        }
    }
}
