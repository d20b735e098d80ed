/*
 * Bridges native device services to React Native under the name AdAndroid. JavaScript calls
 * getOAIDIMEI for device identifiers through a callback, getTrackId for a synchronous lookup
 * against an app-market content provider, and the toast methods for native toasts and a loading
 * dialog. The loading dialog is the only state shared between calls: toastCenterLoading stores it
 * and toastCenterLoadingHide later hides whatever is stored.
 */
package com.mivenia.module.ad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.mivenia.app.client.R;
import com.mivenia.module.utils.LoadingDialog;
import com.mivenia.module.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdModule extends ReactContextBaseJavaModule {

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

    /**
     * Most recent dialog from toastCenterLoading; null until the first call, and each call
     * overwrites it.
     */
    LoadingDialog mLoadingDialog;

    public AdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.AdAndroid.
        return "AdAndroid";
    }

    @ReactMethod
    private void getOAIDIMEI(Callback callback){

        String imei = DeviceIdentifier.getIMEI(context);
        String oaid = DeviceIdentifier.getOAID(context);
        DeviceIdentifier.getGUID(context);
        DeviceIdentifier.getAndroidID(context);

        // The callback receives the OAID as its first argument and the IMEI as its second.
        callback.invoke(oaid,imei);

    }

    /**
     * 获取 AppGallery广告归因 信息
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    private String getTrackId(String pkgName) {
        // Runs synchronously on the JavaScript thread, so the result is returned directly instead
        // of through a callback; a null cursor or any exception leaves trackId null.
        Uri uri = Uri.parse(PROVIDER_URI);

        ContentResolver contentResolver = context.getContentResolver();

        String trackId = null;
        Cursor cursor = null;

        try {
            String[] selectionArgs = new String[]{
                    pkgName
            };

            // The package name is passed only as a selection argument, with no selection clause,
            // so row matching is left to the provider.
            cursor = contentResolver.query(uri, null, null, selectionArgs, null);
            if (null != cursor) {
                cursor.moveToFirst();
                Log.i("AdModule", "packageName= " + pkgName);
                // The track id sits at index 4, so at least five columns are needed; a four-column
                // row leaves trackId null.
                if (cursor.getColumnCount() > INDEX_TRACKID) {
                    Log.i("AdModule", "enter AppGallery time = " + cursor.getString(INDEX_ENTER_AG_TIME));
                    Log.i("AdModule", "installed time = " + cursor.getString(INDEX_INSTALLED_FINISH_TIME));
                    Log.i("AdModule", "download time = " + cursor.getString(INDEX_START_DOWNLOAD_TIME));
                    Log.i("AdModule","track id = " + cursor.getString(INDEX_TRACKID));
                    trackId = cursor.getString(INDEX_TRACKID);
                } else {
                    Log.e("AdModule", "AppGallery not support");
                }
            }
        } catch (Exception e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // The JSON is parsed for logging only, and the raw string is returned unchanged; a missing
        // key throws JSONException, which skips the later logs but does not alter the result.
        if(!TextUtils.isEmpty(trackId)) {
            try {
                JSONObject jsonObject = new JSONObject(trackId);
                String channelId = jsonObject.getString("channel");
                Log.i("AdModule", "json channel id = " + channelId);
                Object callback = jsonObject.get("callback");
                Log.i("AdModule", "json callback = " + callback);
                Object taskId = jsonObject.get("taskid");
                Log.i("AdModule", "json taskid = " + taskId);
                Object subTaskId = jsonObject.get("subTaskId");
                Log.i("AdModule", "json subTaskId = " + subTaskId);
                Object RTAID = jsonObject.get("RTAID");
                Log.i("AdModule", "json RTAID = " + RTAID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Toast.makeText(context, "track id is: " + trackId, Toast.LENGTH_LONG).show();
        return trackId;
    }

    /* tostMessage */
    @ReactMethod
    private void toastBottom(String message) {
        // The toast variants differ only in the layout resource handed to ToastUtil along with the
        // message.
        new ToastUtil(context, R.layout.toast_bottom,message).show();
    }

    @ReactMethod
    private void toastCenterFailed(String message) {
        new ToastUtil(context, R.layout.toast_center_failed,message).show();
    }

    @ReactMethod
    private void toastCenterSuccess(String message) {
        new ToastUtil(context, R.layout.toast_center_success,message).show();
    }

    @ReactMethod
    private void toastCenterLoading(String message) {
        // A new dialog replaces the stored reference, so toastCenterLoadingHide reaches only the
        // latest one.
        mLoadingDialog = new LoadingDialog(context,message);
        mLoadingDialog.show();
    }

    @ReactMethod
    private void toastCenterLoadingHide() {
        // Does nothing if toastCenterLoading has never been called.
        if(mLoadingDialog != null)
            mLoadingDialog.Hide();
    }

}
