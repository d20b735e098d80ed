/* Stand-in for the Huawei launcher's badge provider (content://com.huawei.android.launcher.settings/badge/):
   call("change_badge", null, {package, class, badgenumber}) keeps the count per package; a query lists them
   (columns package, class, badgenumber). The tests and the example register it with Robolectric. */
package com.huawei.android.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class BadgeProvider extends ContentProvider {
    private final Map<String, Object[]> badges = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"change_badge".equals(method)) {
            throw new IllegalArgumentException("Unknown method " + method);
        }
        String pkg = extras.getString("package");
        badges.put(pkg, new Object[]{pkg, extras.getString("class"), extras.getInt("badgenumber")});
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"package", "class", "badgenumber"});
        for (Object[] row : badges.values()) {
            cursor.addRow(row);
        }
        return cursor;
    }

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

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
