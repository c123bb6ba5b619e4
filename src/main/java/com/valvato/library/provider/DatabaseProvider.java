/*
 * Declares a content provider whose onCreate builds a private SQLiteOpenHelper subclass from the
 * provider's context and its stored database name and version. The query, getType, insert, delete
 * and update methods return null or 0 without using that helper. The helper's create and upgrade
 * callbacks have empty bodies.
 */
package com.valvato.library.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.annotation.Nullable;

public final class DatabaseProvider extends ContentProvider {

    /**
     * Constructing an SQLiteOpenHelper does not open or create the database. That happens on the
     * first getReadableDatabase or getWritableDatabase call, which is also when the helper's
     * onCreate or onUpgrade runs.
     */
    private DatabaseHelper databaseHelper;
    private Context        context;
    private String         databaseName;
    private int            databaseVersion = 1;

    @Override
    public boolean onCreate() {
        // The helper is built from the provider's context and the databaseName and databaseVersion
        // fields as they stand when the provider is created. The version starts at 1, the lowest
        // that SQLiteOpenHelper accepts.
        context = getContext();
        databaseHelper = new DatabaseHelper(context, databaseName, null, databaseVersion);
        return databaseHelper == null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * A non-static inner class, so each helper keeps a reference to the provider that built it.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
