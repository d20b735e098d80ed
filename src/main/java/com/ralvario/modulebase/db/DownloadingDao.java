/*
 * Tracks per-file progress in tb_downloading, where one room and user can own many rows, told
 * apart by url. save inserts or updates a row, and update rewrites its finished flag and sizes.
 * The query methods return one unfinished row, sum downloadSize across rows, list unfinished urls
 * for resuming, or report whether any unfinished row is left. delete drops every row for a room
 * and user at once.
 */
package com.ralvario.modulebase.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralvario.modulebase.db.bean.DownloadUrlBean;

import java.util.ArrayList;
import java.util.List;

public class DownloadingDao {

    private ContentResolver cr;

    public DownloadingDao(Context context) {
        cr = context.getContentResolver();
    }


    /**
     * values is used only on the insert branch. The update branch writes just isFinished,
     * downloadSize and fileSize, so path and type keep their first saved values.
     */
    public void save(DownloadingInfo downloadingInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        ContentValues values = new ContentValues();
        values.put("roomId", downloadingInfo.getRoomId());
        values.put("isFinished",downloadingInfo.isFinished());
        values.put("userId", downloadingInfo.getUserId());
        values.put("path", downloadingInfo.getPath());
        values.put("downloadSize", downloadingInfo.getDownloadSize());
        values.put("fileSize", downloadingInfo.getFileSize());
        values.put("url", downloadingInfo.getUrl());
        values.put("type", downloadingInfo.getType());
        // An existing row for this room, user and url, finished or not, is updated; otherwise a new
        // row is inserted.
        if(!isExist(downloadingInfo.getRoomId(), String.valueOf(downloadingInfo.getUserId()),downloadingInfo.getUrl())){
            cr.insert(uri, values);
        }else {
            update(downloadingInfo);
        }

    }

    public void update(DownloadingInfo downloadingInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        ContentValues values = new ContentValues();
        values.put("isFinished",downloadingInfo.isFinished());
        values.put("downloadSize",downloadingInfo.getDownloadSize());
        values.put("fileSize",downloadingInfo.getFileSize());
        // Matches on roomId, userId and url together, so rows for the room's other urls are
        // untouched.
        cr.update(uri, values, " roomId = ? and userId = ? and url = ?" , new String[]{downloadingInfo.getRoomId(), String.valueOf(downloadingInfo.getUserId()), downloadingInfo.getUrl()});
    }

    public void delete(String roomId, String userId) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        // Removes every row of this room for the user, whatever its url or state.
        cr.delete(uri, " roomId = ? and userId = ? " , new String[]{roomId, userId});
    }

    public boolean isExist(String roomId, String userId,String url) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        Cursor cursor = cr.query(uri, null, " roomId = ? and userId = ? and url = ? " , new String[]{roomId, userId, url}, null);
        boolean result = false;
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }


    /**
     * Never returns null. With no unfinished match, the result is a newly constructed
     * DownloadingInfo with no setter called, so callers must test a field such as url rather than
     * null. type is not copied.
     */
    public DownloadingInfo isExistDownloading(String roomId, String userId,String url) {
        DownloadingInfo downloadingInfo = new DownloadingInfo();
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        Cursor cursor = cr.query(uri, null, " roomId = ? and userId = ? and url = ? and isFinished = 0 " , new String[]{roomId, userId, url}, null);
        // Only the first matching row is read; any further rows for the same key are ignored.
        if (cursor != null && cursor.moveToNext()) {
            downloadingInfo.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
            // The selection requires isFinished = 0, so this always sets false.
            downloadingInfo.setFinished(cursor.getInt(cursor.getColumnIndex("isFinished")) == 1);
            downloadingInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            downloadingInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
            downloadingInfo.setDownloadSize(cursor.getInt(cursor.getColumnIndex("downloadSize")));
            downloadingInfo.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
            downloadingInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return downloadingInfo;
    }


    public int query(DownloadingInfo downloadingInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        // Returns the downloadSize sum for the exact room, user and url, or 0 when no row exists.
        // Unlike DownloadDao.query, 0 is not replaced with Integer.MAX_VALUE.
        Cursor cursor = cr.query(uri, new String[]{"downloadSize"}, " roomId = ? and userId = ? and url = ?" , new String[]{ downloadingInfo.getRoomId(),String.valueOf(downloadingInfo.getUserId()),downloadingInfo.getUrl()}, null);
        int downloadSize = 0;
        while (cursor.moveToNext()) {
            downloadSize += cursor.getInt(0);
        }
        cursor.close();
        return downloadSize;
    }

    public int queryRoomId(String roomId,String userId) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        // Totals downloadSize across every url of the room and user, finished or not. For example,
        // rows of 100 and 250 give 350.
        Cursor cursor = cr.query(uri, new String[]{"downloadSize"}, " roomId = ? and userId = ? " , new String[]{roomId,userId}, null);
        int downloadSize = 0;
        while (cursor.moveToNext()) {
            downloadSize += cursor.getInt(0);
        }
        cursor.close();
        return downloadSize;
    }

    public List<DownloadUrlBean> queryRoomIdPause(String roomId, String userId) {
        List<DownloadUrlBean> lists = new ArrayList<>();
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        // Columns are read by their position in this projection: 0 is url, 1 is isFinished and 2
        // is type. Finished rows are filtered out in Java rather than in the selection.
        Cursor cursor = cr.query(uri, new String[]{"url","isFinished","type"}, " roomId = ? and userId = ? " , new String[]{roomId,userId}, null);
        while (cursor.moveToNext()) {
            String url = cursor.getString(0);
            boolean isFinished = cursor.getInt(1) == 1;
            if (!isFinished) {
                if(url != null && !url.isEmpty()){
                    // The name is the text after the last slash, so files/a.mp4 gives a.mp4. With
                    // no slash, lastIndexOf returns -1 and the whole url is kept.
                    String name = url.substring(url.lastIndexOf("/")+1);
                    DownloadUrlBean downloadUrlBean = new DownloadUrlBean();
                    downloadUrlBean.setRoomId(roomId);
                    downloadUrlBean.setType(cursor.getInt(2));
                    downloadUrlBean.setName(name);
                    downloadUrlBean.setUrl(url);
                    lists.add(downloadUrlBean);
                }
            }
        }
        cursor.close();
        return lists;
    }

    public boolean isNotFinishedRoom(DownloadingInfo downloadingInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/downloading");
        // True when any unfinished row remains for the room and user. The projected sizes are
        // never read, and the url of the given info plays no part.
        Cursor cursor = cr.query(uri, new String[]{"downloadSize","fileSize"}, " roomId = ? and userId = ? and isFinished=0 " , new String[]{ downloadingInfo.getRoomId(),String.valueOf(downloadingInfo.getUserId())}, null);
        boolean result = false;
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }
}
