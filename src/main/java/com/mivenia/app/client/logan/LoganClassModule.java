/*
 * React Native bridge module that lets JS write Logan log entries, flush them and upload a day's
 * logs. The JS-callable methods forward straight to Logan's static calls. The upload reports its
 * outcome to JS as one boolean through the supplied callback.
 */
package com.mivenia.app.client.logan;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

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
     * Initialised from getName(), so the log tag is "LoganModule".
     */
    private final String TAG = getName();

    public LoganClassModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @ReactMethod
    public void loganUpload(String loganUrl,String userName,String dateStr,Callback callback) {
        // Appends "/logan/upload.json" to the server base URL from JS. The package name, device
        // board and fixed build number and version string fill the other upload fields, and the
        // lambda receives the HTTP code and response body.
        Logan.s(loganUrl+"/logan/upload.json", dateStr, "com.mivenia.app.client",
                userName,android.os.Build.BOARD,
                String.valueOf(107021058), "3.3.33",(httpCode, bytes) -> {
            final String log;
            // new String(null) would throw, so a missing body becomes an empty string before it is
            // logged.
            if (bytes != null) {
                log = new String(bytes);
            } else {
                log = "";
            }
            Log.d(TAG, "upload result, httpCode: " + httpCode + ", details: " + log + "");
            // Only a non-empty HTTP 200 response counts as a successful upload
            if (bytes!=null&&httpCode==200){
                // Each branch invokes the JS callback exactly once, as a React Native callback may
                // be invoked only once.
                callback.invoke(true);
            }else callback.invoke(false);

        });
    }

    @ReactMethod
    public void w(String text,int type){
        Logan.w(text,type);
    }

    @ReactMethod
    public void f(){
        Logan.f();
    }

    public void s(String[] dates, SendLogRunnable sendLogRunnable){
        Logan.s(dates, sendLogRunnable);
    }

    public void s(String url,String date,String appId,String unionId,String deviceId,String buildVersion,String appVersion,
                  SendLogCallback sendLogCallback){
        Logan.s(url, date, appId, unionId,deviceId,buildVersion,appVersion, sendLogCallback);
    }

    public void s(String url, String date, Map<String, String> headers, SendLogCallback sendLogCallback){
        Logan.s(url, date, headers, sendLogCallback);
    }

    /**
     * JS looks the module up under this name, not under the class name.
     */
    @NonNull
    @Override
    public String getName() {
        return "LoganModule";
    }
}
