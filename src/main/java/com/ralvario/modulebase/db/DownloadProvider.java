/*
 * Content provider that maps the paths download and downloading to the tables tb_download and
 * tb_downloading in DownloadDBHelper's database. onCreate settles the authority string, registers
 * both paths with the static UriMatcher and creates the helper. query, insert, delete and update
 * then match the URI and pass selection and values to SQLite unchanged. A URI that matches neither
 * path runs no SQL: query returns null, and the write methods return their fixed values.
 */
package com.ralvario.modulebase.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DownloadProvider extends ContentProvider {

    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int DOWNLOAD_CODE = 10;
    private static final int DOWNLOADING_CODE = 11;
    private SQLiteOpenHelper mOpenHelper;

    /**
     * This is mutable: onCreate may replace it, and the DAOs read it each time they build a URI.
     */
    public static String AUTHORITY = "ounadownload";

    @Override
    public boolean onCreate() {
        try {
            // When the app's manifest meta-data has a string entry named metaData, its value
            // becomes the authority. Otherwise, or on any lookup error, the default stays.
            ApplicationInfo appInfo = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                if (appInfo.metaData.getString("metaData") != null) {
                    AUTHORITY = appInfo.metaData.getString("metaData");
                }
            }
        } catch (Exception e) {
            AUTHORITY = "ounadownload";
        }
        // Paths are registered under the authority chosen above, so URIs built with an older
        // AUTHORITY value would not match.
        matcher.addURI(AUTHORITY, "download", DOWNLOAD_CODE);
        matcher.addURI(AUTHORITY, "downloading", DOWNLOADING_CODE);
        // The helper opens the database lazily, on the first getReadableDatabase or
        // getWritableDatabase call in the methods below.
        mOpenHelper = new DownloadDBHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        switch (matcher.match(uri)) {
            case DOWNLOAD_CODE:
                cursor = db.query("tb_download", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DOWNLOADING_CODE:
                cursor = db.query("tb_downloading", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case DOWNLOAD_CODE:
                // Passing id as the null-column hack lets an empty ContentValues still insert a
                // row, because the key is then filled by autoincrement.
                db.insert("tb_download", "id", values);
                break;
            case DOWNLOADING_CODE:
                db.insert("tb_downloading", "id", values);
                break;
        }
        // The row id returned by db.insert is not passed on, so callers get null rather than the
        // new row's URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case DOWNLOAD_CODE:
                db.delete("tb_download", selection, selectionArgs);
                break;
            case DOWNLOADING_CODE:
                db.delete("tb_downloading", selection, selectionArgs);
                break;
        }
        // The count of deleted rows from SQLite is discarded, and 0 is returned in every case.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (matcher.match(uri)) {
            case DOWNLOAD_CODE:
                db.update("tb_download", values, selection, selectionArgs);
                break;
            case DOWNLOADING_CODE:
                db.update("tb_downloading", values, selection, selectionArgs);
                break;
        }
        // The count of updated rows is discarded in the same way, so callers cannot tell whether
        // any row matched.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
