/* Stand-in for AppGallery's attribution provider (content://com.huawei.appmarket.commondata/item/5), which the
   device's app store serves: one row per package, inserted by whoever plays the app store, answered for the
   package named in selectionArgs. The tests and the example register it with Robolectric. */
package com.huawei.appmarket;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class CommonDataProvider extends ContentProvider {
    public static final String[] COLUMNS = {"packageName", "enterAgTime", "installedTime", "startDownloadTime", "trackId"};
    private final Map<String, Object[]> rows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = selectionArgs == null ? null : rows.get(selectionArgs[0]);
        if (row != null) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Object[] row = new Object[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            row[i] = values.get(COLUMNS[i]);
        }
        rows.put(values.getAsString("packageName"), row);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
