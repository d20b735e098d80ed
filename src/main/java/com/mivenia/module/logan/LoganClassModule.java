/*
 * Exposes the Logan logging library to React Native JS. JS writes entries with w, calls f, and
 * uploads one day's logs with loganUpload, which answers through a callback with a boolean. Each
 * method forwards straight to Logan's static API.
 */
package com.mivenia.module.logan;

import android.os.Build;
import android.util.Log;

import com.dianping.logan.Logan;
import com.dianping.logan.SendLogCallback;
import com.dianping.logan.SendLogRunnable;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Map;

public class LoganClassModule extends ReactContextBaseJavaModule {
    private ReactContext context;
    /**
     * Initialised from getName, so it is always "LoganModule"; only the upload log line uses it.
     */
    private final String TAG = getName();

    public LoganClassModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "LoganModule";
    }

    @ReactMethod
    public void loganUpload(String baseUrl, String userId, String dateStr, Callback callback) {
        // The upload endpoint is baseUrl plus "/logan/upload.json", so "x" becomes
        // "x/logan/upload.json". Arguments follow the order of the eight-argument overload below:
        // dateStr as the date, userId as unionId, Build.BOARD as deviceId, and fixed values in the
        // buildVersion and appVersion slots.
        Logan.s(baseUrl + "/logan/upload.json", dateStr, "com.mivenia.app.client", userId, Build.BOARD,
                String.valueOf(409042142), "6.0.6", (httpCode, details) -> {
                    String detail = "";
                    if (details != null) {
                        detail = new String(details);
                    }

                    Log.d(TAG, "upload result, httpCode: " + httpCode + ", details: " + detail);
                    // JS gets true only for HTTP 200 with a non-null body. Each path invokes the
                    // callback exactly once, as React Native callbacks allow.
                    if (details != null && httpCode == 200) {
                        callback.invoke(true);
                    } else {
                        callback.invoke(false);
                    }
                });
    }

    @ReactMethod
    public void w(String log, int flag) {
        // Passes the log text and its integer flag to Logan unchanged.
        Logan.w(log, flag);
    }

    @ReactMethod
    public void f() {
        Logan.f();
    }

    public void s(String[] dates, SendLogRunnable runnable) {
        Logan.s(dates, runnable);
    }

    public void s(String url, String date, String appId, String unionId, String deviceId, String buildVersion, String appVersion, SendLogCallback sendLogCallback) {
        Logan.s(url, date, appId, unionId, deviceId, buildVersion, appVersion, sendLogCallback);
    }

    public void s(String urlString, String sendDate, Map<String, String> headers, SendLogCallback sendLogCallback) {
        Logan.s(urlString, sendDate, headers, sendLogCallback);
    }
}
