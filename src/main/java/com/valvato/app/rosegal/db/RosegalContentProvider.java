/*
 * Exposes five SQLite tables through one ContentProvider, addressed by URIs whose first path
 * segment is the table name and whose optional second segment is a row id. Each CRUD method turns
 * its URI into a table, selection and arguments with UriParams, runs the statement on the writable
 * database from the shared helper, and then notifies resolver observers of that URI. Every cursor
 * is built by RosegalCursorFactory, which takes a database reference that AutoCloseCursor releases
 * when the cursor closes. Any change of schema version drops every table and recreates it empty.
 */
package com.valvato.app.rosegal.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.valvato.app.rosegal.R;

/**
 * 创建ContentProvider继承的子类
 */
public class RosegalContentProvider extends ContentProvider {

    /**
     * Built in onCreate and used by every operation. Each call asks it for the writable database,
     * which the helper caches after the first open.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * 创建数据库辅助类
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // The file name is the app_name_lower string plus ".db". Version 23 is compared with
            // the version stored in the file to choose onCreate, onUpgrade or onDowngrade.
            super(context, context.getString(R.string.app_name_lower) + ".db", new RosegalCursorFactory(), 23/*database version*/);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs when the file has no schema yet, and again from dropTables after a version
            // change. In cart, prices and quantities are TEXT, is_pending_local_goods defaults to
            // the string "0", and status defaults to the integer 0.
            db.execSQL("CREATE TABLE cart ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "color TEXT NULL,"
                    + "size TEXT NULL,"
                    + "shop_price TEXT NULL,"
                    + "goods_name TEXT NULL,"
                    + "goods_img TEXT NULL,"
                    + "last_modified_time TEXT NULL,"
                    + "user_id TEXT NULL,"
                    + "is_pending_local_goods TEXT NULL DEFAULT \"0\","
                    + "status INTEGER DEFAULT 0,"
                    + "qty TEXT NULL,"
                    + "rec_id TEXT NULL,"
                    + "is_shop_extra_price TEXT NULL,"
                    + "if_sent_remarketing_info TEXT NULL,"
                    + "goods_id TEXT NULL"
                    + ");");
            // The *_jsonobject and *_jsonoarray columns keep whole JSON documents as TEXT, so
            // readers must parse them.
            db.execSQL("CREATE TABLE country ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "GC TEXT NULL,"
                    + "pin TEXT NULL,"
                    + "paypal TEXT NULL,"
                    + "discount TEXT NULL,"
                    + "country_list_jsonobject TEXT NULL,"
                    + "hot_search_jsonoarray TEXT NULL,"
                    + "rate_jsonobject TEXT NULL,"
                    + "currency_jsonobject TEXT NULL"
                    + ");");
            db.execSQL("CREATE TABLE search_history ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "search_key_word TEXT NULL,"
                    + "date_time TEXT NULL"
                    + ");");
            db.execSQL("CREATE TABLE goods_history ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "goods_id TEXT NULL,"
                    + "goods_number INTEGER NULL,"
                    + "shop_price DOUBLE NULL,"
                    + "cat_id TEXT NULL,"
                    + "goods_name TEXT NULL,"
                    + "goods_title TEXT NULL,"
                    + "goods_sn TEXT NULL,"
                    + "original_img TEXT NULL,"
                    + "goods_grid TEXT NULL,"
                    + "goods_img TEXT NULL,"
                    + "mobile_exclusive DOUBLE NULL,"
                    + "market_price DOUBLE NULL,"
                    + "is_promote INTEGER NULL,"
                    + "review_count INTEGER NULL,"
                    + "mobile_price DOUBLE NULL,"
                    + "is_dailydeal INTEGER NULL,"
                    + "shop_extra_price DOUBLE NULL,"
                    + "saveprice DOUBLE NULL,"
                    + "saveperce INTEGER NULL,"
                    + "is_collect INTEGER NULL,"
                    + "image_size TEXT NULL,"
                    + "user_id TEXT NULL,"
                    + "date_time TEXT NULL"
                    + ");");
            // A new row gets user_id '0', both notice flags 'YES' and both timestamps from
            // CURRENT_TIMESTAMP. The schema has no trigger, so update_date_time changes only when
            // a caller writes it.
            db.execSQL("CREATE TABLE PUSH_BEAN ("//推送提醒表
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_id TEXT DEFAULT '0',"
                    + "email TEXT NULL,"
                    + "orderMessages TEXT DEFAULT 'YES',"
                    + "promotions TEXT DEFAULT 'YES',"
                    + "create_date_time TEXT DEFAULT CURRENT_TIMESTAMP,"
                    + "update_date_time TEXT DEFAULT CURRENT_TIMESTAMP"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Moving to a higher version discards all stored rows instead of migrating them.
            dropTables(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Without this override, SQLiteOpenHelper throws on a downgrade. Here a downgrade
            // wipes and rebuilds, just as an upgrade does.
            dropTables(db);
        }

        /**
         * 升级或版本降级数据清空
         */
        void dropTables(SQLiteDatabase db) {
            // IF EXISTS lets the drop run even on a file where some of these tables were never
            // created.
            db.execSQL(" DROP TABLE IF EXISTS cart");
            db.execSQL(" DROP TABLE IF EXISTS country");
            db.execSQL(" DROP TABLE IF EXISTS search_history");
            db.execSQL(" DROP TABLE IF EXISTS goods_history");
            db.execSQL(" DROP TABLE IF EXISTS PUSH_BEAN");
            // Runs inside the transaction that SQLiteOpenHelper opened for the version change, so
            // the new version is recorded only after the tables exist again.
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // An id URI combined with a where clause throws UnsupportedOperationException here, before
        // the database is touched.
        UriParams uriParams = new UriParams(uri, where, whereArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(uriParams.table, uriParams.selection, uriParams.selectionArgs);
        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        UriParams uriParams = new UriParams(uri, null, null);
        // For example, …/cart has no selection and gives "vnd.android.cursor.dir/cart", while
        // …/cart/5 gets "_id=5" and gives "vnd.android.cursor.item/cart".
        return TextUtils.isEmpty(uriParams.selection) ? "vnd.android.cursor.dir/" + uriParams.table
                : "vnd.android.cursor.item/" + uriParams.table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Accepts only a one-segment table URI. An id URI such as …/cart/5 throws
        // IllegalArgumentException.
        UriParams uriParams = new UriParams(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(uriParams.table, null, values);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert notifies nobody and
        // returns null. On success the id is appended: row 7 on …/cart gives …/cart/7.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArray) {
        UriParams uriParams = new UriParams(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Balanced by the db.close() in the finally block.
        db.acquireReference();
        try {
            // If insertAll throws, setTransactionSuccessful is skipped, and endTransaction rolls
            // back every row of the batch.
            db.beginTransaction();
            insertAll(db, uriParams.table, valuesArray);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // The reference taken above is released after the batch; the helper keeps its own.
            db.close();
        }
        // A single notification covers the whole batch, rather than one per row.
        getContext().getContentResolver().notifyChange(uri, null);
        return valuesArray.length;
    }

    private void insertAll(SQLiteDatabase db, String table, ContentValues[] valuesArray) {
        // Stops at the first insert that returns -1. The rows inserted before it stay and are
        // committed with the transaction.
        for (ContentValues values : valuesArray) {
            if (db.insert(table, null, values) < 0) {
                break;
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. The database file is opened lazily, on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
                        String sortOrder) {
        UriParams uriParams = new UriParams(uri, where, whereArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The table name comes straight from the URI path. An id URI adds its "_id=" selection
        // through UriParams.
        builder.setTables(uriParams.table);
        // Every cursor comes from RosegalCursorFactory, so closing it also releases the database.
        Cursor c = builder.query(dbHelper.getWritableDatabase(), projection, uriParams.selection,
                uriParams.selectionArgs, null, null, sortOrder);
        // Lets a resolver observer on this URI receive the notifyChange calls made by insert,
        // bulkInsert, update and delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        UriParams uriParams = new UriParams(uri, where, whereArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(uriParams.table, values, uriParams.selection, uriParams.selectionArgs);
        // As with delete, observers are told even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * A cursor that also releases the database it read from when the cursor is closed: the
     * reference the factory took for it, so the other threads' cursors and writes keep theirs.
     */
    public class AutoCloseCursor extends SQLiteCursor {
        public AutoCloseCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver,
                               String s, SQLiteQuery sqLiteQuery) {
            super(sqLiteDatabase, sqLiteCursorDriver, s, sqLiteQuery);
        }

        @Override
        public void close() {
            // The database is read before super.close(), and its reference is released only after
            // the cursor itself is closed.
            SQLiteDatabase db = getDatabase();
            super.close();
            if (db != null) {
                db.close();
            }
        }
    }

    public class RosegalCursorFactory implements SQLiteDatabase.CursorFactory {
        /**
         * Each cursor takes one extra database reference, so the database stays open while any
         * returned cursor is still open.
         */
        @Override
        public Cursor newCursor(SQLiteDatabase sqLiteDatabase, SQLiteCursorDriver sqLiteCursorDriver,
                                String s, SQLiteQuery sqLiteQuery) {
            sqLiteDatabase.acquireReference();
            return new AutoCloseCursor(sqLiteDatabase, sqLiteCursorDriver, s, sqLiteQuery);
        }
    }

    /**
     * Turns a content URI plus an optional where clause into the table, selection and arguments
     * passed to SQLiteDatabase.
     */
    static class UriParams {
        public final String table;
        public final String selection;
        public final String[] selectionArgs;

        UriParams(Uri uri, String where, String[] whereArgs) {
            // With one segment the caller's where clause passes through unchanged. For example,
            // …/cart with "user_id=?" gives table cart and that same selection.
            if (uri.getPathSegments().size() == 1) {
                // Selecting multiple records
                table = uri.getPathSegments().get(0);
                selection = where;
                selectionArgs = whereArgs;
            } else if (uri.getPathSegments().size() == 2) {
                // Selecting a specific record
                if (!TextUtils.isEmpty(where)) {
                    // Selection not supported
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                } else {
                    table = uri.getPathSegments().get(0);
                    // parseId reads the last segment as a long, so …/cart/12 gives "_id=12". A
                    // segment that is not a number throws NumberFormatException.
                    selection = "_id=" + ContentUris.parseId(uri);
                    selectionArgs = null;
                }
            } else {
                // A URI with no path segments, or with three or more, is rejected.
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * Used by insert and bulkInsert, which accept only a one-segment table URI.
         */
        UriParams(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                selection = null;
                selectionArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }
}
