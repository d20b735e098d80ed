/*
 * Sets the app-icon badge count for JavaScript under the name BadgeAndroid and repeats the lookup
 * found in AdModule. setBadge drives two launcher-specific paths in turn: a content-provider call,
 * then a notification whose message count is set by reflection, with a broadcast used instead when
 * reflection fails. No state is kept between calls beyond the stored context.
 */
package com.mivenia.module.badge;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.mivenia.app.client.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角标模块
 */
public class BadgeModule extends ReactContextBaseJavaModule {

    // 渠道商信息获取方案 AppGallery providerUri
    private static final String PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";
    // AppGallery进入时间
    private final static int INDEX_ENTER_AG_TIME = 1;
    // 安装完成时间
    private final static int INDEX_INSTALLED_FINISH_TIME = 2;
    // 下载开始时间
    private final static int INDEX_START_DOWNLOAD_TIME = 3;
    // trackId
    private final static int INDEX_TRACKID = 4;

    private Context context;

    public BadgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "BadgeAndroid";
    }

    @ReactMethod
    public void setBadge(int badgeNum) {
        // setBadgeHuawei catches its own exceptions, so a failure there does not stop
        // setBadgeXiaomi from running.
        setBadgeHuawei(badgeNum);
        setBadgeXiaomi(badgeNum);
    }

    private void setBadgeHuawei(int badgeNum) {
        try {
            Bundle bundle = new Bundle();
            // Package and activity names are fixed strings here, so they must track the
            // application id and launcher activity if either changes.
            bundle.putString("package", "com.mivenia.app.client");
            bundle.putString("class", "com.mivenia.app.client.MainActivity");
            bundle.putInt("badgenumber", badgeNum);
            // Devices without this launcher provider throw, which is caught and logged, leaving
            // the badge untouched.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setBadgeXiaomi(int badgeNum) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // stays true while the MIUI extraNotification reflection works
        boolean isMiUIV6 = true;

        try {
            // The notification carries only a small icon; the count travels in the
            // extraNotification field, and when that field is absent getField throws and the catch
            // block takes over.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher);
            notification = builder.build();
            Object extraNotification = notification.getClass().getField("extraNotification").get(notification);
            extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extraNotification, badgeNum);
        } catch (Exception e) {
            e.printStackTrace();
            isMiUIV6 = false;
            // fall back to the launcher broadcast
            final String MI_BADGE_COUNT = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
            Intent intent = new Intent(MI_BADGE_COUNT);

            // The component is given as package/MainActivity, so a package com.example gives
            // com.example/MainActivity.
            intent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/MainActivity");
            // A count of 0 is sent as an empty string rather than "0", while 7 is sent as "7".
            intent.putExtra("android.intent.extra.update_application_message_text", badgeNum == 0 ? "" : String.valueOf(badgeNum));
            context.sendBroadcast(intent);
        } finally {
            // The notification is posted only when reflection succeeded; the fixed id 101010 makes
            // each call replace the previous badge notification instead of adding another.
            if (notification != null && isMiUIV6)  {
                notificationManager.notify(101010, notification);
            }
        }
    }

    /**
     * 获取 AppGallery广告归因 信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    private String getTrackId(String pkgName) {
        // Same as AdModule.getTrackId apart from the log tag: a synchronous content-provider
        // lookup returning the raw track id string, or null on a missing cursor, a short row or an
        // exception.
        Uri uri = Uri.parse(PROVIDER_URI);

        ContentResolver contentResolver = context.getContentResolver();

        String trackId = null;
        Cursor cursor = null;

        try {
            String[] selectionArgs = new String[]{
                    pkgName
            };

            cursor = contentResolver.query(uri, null, null, selectionArgs, null);
            if (null != cursor) {
                cursor.moveToFirst();
                Log.i("BadgeModule", "packageName= " + pkgName);
                // Needs more than four columns because the track id sits at index 4.
                if (cursor.getColumnCount() > INDEX_TRACKID) {
                    Log.i("BadgeModule", "enter AppGallery time = " + cursor.getString(INDEX_ENTER_AG_TIME));
                    Log.i("BadgeModule", "installed time = " + cursor.getString(INDEX_INSTALLED_FINISH_TIME));
                    Log.i("BadgeModule", "download time = " + cursor.getString(INDEX_START_DOWNLOAD_TIME));
                    Log.i("BadgeModule","track id = " + cursor.getString(INDEX_TRACKID));
                    trackId = cursor.getString(INDEX_TRACKID);
                } else {
                    Log.e("BadgeModule", "AppGallery not support");
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Parsed only to log channel, callback, taskid, subTaskId and RTAID; a missing key throws
        // and skips the remaining logs, but the return value is the unparsed string either way.
        if(!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject jsonObject = new JSONObject(trackId);
                String channelId = jsonObject.getString("channel");
                Log.i("BadgeModule", "json channel id = " + channelId);
                Object callback = jsonObject.get("callback");
                Log.i("BadgeModule", "json callback = " + callback);
                Object taskId = jsonObject.get("taskid");
                Log.i("BadgeModule", "json taskid = " + taskId);
                Object subTaskId = jsonObject.get("subTaskId");
                Log.i("BadgeModule", "json subTaskId = " + subTaskId);
                Object RTAID = jsonObject.get("RTAID");
                Log.i("BadgeModule", "json RTAID = " + RTAID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Toast.makeText(context, "track id is: " + trackId, Toast.LENGTH_LONG).show();
        return trackId;
    }

}
