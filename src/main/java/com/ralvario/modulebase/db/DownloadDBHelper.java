/*
 * Creates and upgrades the SQLite file used by the download provider. Table tb_download holds
 * recorded room downloads with their display details, and tb_downloading holds progress rows, one
 * per url. The one-argument constructor opens download.db at schema version 2.
 */
package com.ralvario.modulebase.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.logger.Logger;

public class DownloadDBHelper extends SQLiteOpenHelper {

    private static final String NAME = "download.db"; //名字
    public DownloadDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    public DownloadDBHelper(Context context) {
        super(context, NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // newFlag defaults to 0 here, the same default onUpgrade gives it, so fresh and upgraded
        // databases match.
        String sql = "create table IF NOT EXISTS tb_download"+
                "(id integer primary key autoincrement," +
                "roomId text,"+
                "userId integer,"+
                "isFinished integer,"+
                "path text,"+
                "downloadSize integer,"+
                "type text,"+
                "startTime text,"+
                "endTime text,"+
                "teacherName text,"+
                "courseName text,"+
                "className text,"+
                "sessionName text,"+
                "imageTeacher text,"+
                "watchTime text,"+
                "teacherId text,"+
                "teacherTag text,"+
                "newFlag integer DEFAULT 0"+  //新增字段用来标记是否是新增的下载内容
                ")";
        // In this table type is an integer, while tb_download stores type as text.
        String sql1 = "create table IF NOT EXISTS tb_downloading"+
                "(id integer primary key autoincrement," +
                "roomId text,"+
                "userId integer,"+
                "isFinished integer,"+
                "path text,"+
                "downloadSize integer,"+
                "fileSize integer,"+
                "type integer,"+
                "url text"+
                ")";
        db.execSQL(sql);
        db.execSQL(sql1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate does not run on upgrade, so version 1 files get newFlag only here. A later
        // version bump needs its own oldVersion check.
        if (oldVersion < 2) {
            Logger.d("升级数据库，增加newFlag字段");
            db.execSQL("ALTER TABLE tb_download ADD COLUMN newFlag INTEGER DEFAULT 0");
        }
    }
}
