/*
 * Reads and writes tb_download rows through the content resolver, building the download URI from
 * DownloadProvider.AUTHORITY on each call. Rows are keyed in practice by roomId and userId: save
 * removes any row with that pair before inserting, and update, updateDownload and delete all
 * select on the same pair. newFlag marks records that have not yet been seen. save sets it to 1,
 * isHasNewDownload looks for it, and deleteNewDownload resets it for all of a user's rows.
 */
package com.ralvario.modulebase.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    private ContentResolver cr;

    /**
     * Keeps only the resolver; because each method rebuilds its URI, an AUTHORITY changed by the
     * provider's onCreate is picked up on every call.
     */
    public DownloadDao(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * 存储下载信息
     * @param downloadInfo
     */
    public void save(DownloadInfo downloadInfo) {
        // Delete-then-insert leaves exactly one row for this roomId and userId. The two steps are
        // separate resolver calls with no transaction around them.
        if(isExist(downloadInfo.getRoomId(), String.valueOf(downloadInfo.getUserId()))){
            delete(downloadInfo);
        }
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        ContentValues values = new ContentValues();
        values.put("roomId", downloadInfo.getRoomId());
        // A boolean is stored by SQLite as 1 or 0, which isExistDownload and query(String) depend
        // on when they read it back.
        values.put("isFinished",downloadInfo.isFinished());
        values.put("userId", downloadInfo.getUserId());
        values.put("path", downloadInfo.getPath());
        values.put("downloadSize", downloadInfo.getDownloadSize());
        values.put("type", downloadInfo.getType());
        values.put("startTime", downloadInfo.getStartTime());
        values.put("endTime", downloadInfo.getEndTime());
        values.put("teacherName", downloadInfo.getTeacherName());
        values.put("courseName", downloadInfo.getCourseName());
        values.put("className", downloadInfo.getClassName());
        values.put("sessionName", downloadInfo.getSessionName());
        values.put("imageTeacher", downloadInfo.getImageTeacher());
        values.put("watchTime", downloadInfo.getWatchTime());
        values.put("teacherId", downloadInfo.getTeacherId());
        values.put("teacherTag", downloadInfo.getTeacherTag());
        values.put("downloadSize", downloadInfo.getDownloadSize());
        // Every save marks the row as new, so isHasNewDownload returns true for this user until
        // deleteNewDownload clears the flag.
        values.put("newFlag", 1);
        cr.insert(uri, values);
    }
    public boolean isHasNewDownload(String userId){
        try {
            Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
            // A single row with newFlag 1 is enough to return true. A null cursor or a provider
            // error ends in the catch and gives false.
            Cursor cursor = cr.query(uri, null, " userId = ? and newFlag=1 " , new String[]{userId}, null);
            boolean result = false;
            if (cursor.moveToNext()) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
            return result;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
    public void deleteNewDownload(String userId){
        try {
            Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
            ContentValues values = new ContentValues();
            values.put("newFlag", 0);
            // Clears newFlag on every row of the user, not only one room. Failures are logged and
            // swallowed.
            cr.update(uri, values, " userId = ?", new String[]{userId});
        }catch (Exception e){
            Logger.e("更新 newFlag 字段异常");
            e.printStackTrace();
        }
    }
    public void update(DownloadInfo downloadInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        ContentValues values = new ContentValues();
        values.put("isFinished",downloadInfo.isFinished());
        // Only isFinished changes; every other column keeps the value from save.
        cr.update(uri, values, " roomId = ? and userId = ?" , new String[]{downloadInfo.getRoomId(), String.valueOf(downloadInfo.getUserId())});
    }
    public void updateDownload(DownloadInfo downloadInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        ContentValues values = new ContentValues();
        values.put("downloadSize",downloadInfo.getDownloadSize());
        // Overwrites downloadSize for the room and user pair; the other columns are left as they
        // are.
        cr.update(uri, values, " roomId = ? and userId = ?" , new String[]{downloadInfo.getRoomId(), String.valueOf(downloadInfo.getUserId())});
    }
    public void delete(DownloadInfo downloadInfo) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        cr.delete(uri, " roomId = ? and userId = ? " , new String[]{downloadInfo.getRoomId(), String.valueOf(downloadInfo.getUserId())});
    }

    public boolean isExist(String roomId, String userId) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        // True if any row matches, whether finished or not. Unlike isHasNewDownload there is no
        // catch, so provider errors reach the caller.
        Cursor cursor = cr.query(uri, null, " roomId = ? and userId = ? " , new String[]{roomId, userId}, null);
        boolean result = false;
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }
    public boolean isExistDownload(String roomId,String userId) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        // Same check as isExist, but only rows stored with isFinished 1 count.
        Cursor cursor = cr.query(uri, null, " roomId = ? and userId = ? and isFinished=1 " , new String[]{roomId, userId}, null);
        boolean result = false;
        if (cursor.moveToNext()) {
            result = true;
        }
        cursor.close();
        return result;
    }
    public int query(String roomId, int userId) {
        int downloadSize = 0;
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        Cursor cursor = cr.query(uri, new String[]{"downloadSize"}, " roomId = ? and userId = ?" , new String[]{roomId, String.valueOf(userId)}, null);
        // Sums downloadSize over the matching rows. For example, rows of 300 and 200 give 500.
        while (cursor.moveToNext()) {
            downloadSize += cursor.getInt(0);
        }
        cursor.close();
        // No rows, a total of 0, or a sum that wraps to a negative value returns Integer.MAX_VALUE
        // (2147483647) instead.
        if (downloadSize<=0){
            downloadSize =Integer.MAX_VALUE;
        }
        return downloadSize;
    }

    public List<DownloadInfo> query(String userId) {
        Uri uri = Uri.parse("content://" + DownloadProvider.AUTHORITY + "/download");
        // Builds one DownloadInfo per row of the user, in the provider's default order. newFlag is
        // not copied into the result.
        Cursor cursor = cr.query(uri, new String[]{"*"}, " userId = ? " , new String[]{String.valueOf(userId)}, null);
        List<DownloadInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setRoomId(cursor.getString(cursor.getColumnIndex("roomId")));
            // Only a stored 1 counts as finished; any other value reads as false.
            downloadInfo.setFinished(cursor.getInt(cursor.getColumnIndex("isFinished")) == 1);
            downloadInfo.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            downloadInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
            downloadInfo.setDownloadSize(cursor.getInt(cursor.getColumnIndex("downloadSize")));
            downloadInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
            downloadInfo.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
            downloadInfo.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
            downloadInfo.setTeacherName(cursor.getString(cursor.getColumnIndex("teacherName")));
            downloadInfo.setCourseName(cursor.getString(cursor.getColumnIndex("courseName")));
            downloadInfo.setClassName(cursor.getString(cursor.getColumnIndex("className")));
            downloadInfo.setSessionName(cursor.getString(cursor.getColumnIndex("sessionName")));
            downloadInfo.setImageTeacher(cursor.getString(cursor.getColumnIndex("imageTeacher")));
            downloadInfo.setWatchTime(cursor.getString(cursor.getColumnIndex("watchTime")));
            downloadInfo.setTeacherId(cursor.getString(cursor.getColumnIndex("teacherId")));
            downloadInfo.setTeacherTag(cursor.getString(cursor.getColumnIndex("teacherTag")));
            list.add(downloadInfo);
        }
        cursor.close();
        return list;
    }
}
