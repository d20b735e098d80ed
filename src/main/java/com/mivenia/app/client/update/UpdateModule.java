/*
 * Bridge module that lets JS start an app version check against a properties URL. It keeps the
 * last URL in a static field so Java code can read it through getPeopertiesUrl.
 */
package com.mivenia.app.client.update;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ralvario.modulebase.ui.base.system.CheckAppVersion;

public class UpdateModule extends ReactContextBaseJavaModule {
    private static  ReactContext context;
    // Last properties URL passed in from JS for the version check
    private static String PEOPERTIES_URL = "";

    public UpdateModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }


    @NonNull
    @Override
    public String getName() {
        return "UpdateModule";
    }

    @ReactMethod
    public void checkUpdateApp( String propertiesUrl ) {
        PEOPERTIES_URL = propertiesUrl ;
        // Passes the same fixed number 107021058 that the Logan upload sends.
        CheckAppVersion.getCheckAppVersion( getCurrentActivity() ).checkAppVersion(propertiesUrl, 107021058);
    }

    @ReactMethod
    public void manualCheckUpdateApp(String propertiesUrl) {
        PEOPERTIES_URL = propertiesUrl ;
        // The only difference from checkUpdateApp is the extra true argument passed to
        // checkAppVersion.
        CheckAppVersion.getCheckAppVersion( getCurrentActivity() ).checkAppVersion(propertiesUrl, 107021058, true);
    }

    public static String getPeopertiesUrl() {
        // Returns "" until JS has called either check method.
        return PEOPERTIES_URL;
    }
}
