/*
 * Bridges update checks from JavaScript. Both check methods store the given URL in a static field
 * that native code can read through getPeopertiesUrl. They then hand the URL to CheckAppVersion
 * with the same fixed number that getVersionCode reports. The automatic check needs the stored
 * privacy consent, while the manual one skips that test. Each new module instance replaces the
 * static context.
 */
package com.mivenia.module.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ralvario.modulebase.ui.base.system.CheckAppVersion;

public class UpdateModule extends ReactContextBaseJavaModule {

    private static ReactContext context;
    private static String PEOPERTIES_URL = "";
    
    public UpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void getFlavorsValue(final Promise promise) {
        promise.resolve(0);
    }

    @ReactMethod
    public void getVersionCode(final Promise promise) {

      promise.resolve(409042142);

    }

    @ReactMethod
    public void checkUpdateApp(String url) {
      // The URL is saved before the activity test, so it is recorded even when no check runs.
      PEOPERTIES_URL = url;
      if(getCurrentActivity() == null){
        return;
      }
      // Boolean.valueOf gives true only for the text true, ignoring case, so a missing
      // agreePrivacy key counts as false and no check runs.
      SharedPreferences shared = context.getSharedPreferences("react-native", Context.MODE_PRIVATE);
      // only check for updates once the user has agreed to the privacy policy
      if((shared != null) && Boolean.valueOf(shared.getString("agreePrivacy","false"))){
        CheckAppVersion checkAppVersion = CheckAppVersion.getCheckAppVersion(getCurrentActivity());
        checkAppVersion.checkAppVersion(url, 409042142);
      }
    }

    @ReactMethod
    public void manualCheckUpdateApp(String url){
      PEOPERTIES_URL = url;
      if(getCurrentActivity() == null){
        return;
      }
      CheckAppVersion checkAppVersion = CheckAppVersion.getCheckAppVersion(getCurrentActivity());
      // Passes true as a third argument, which the automatic path omits.
      checkAppVersion.checkAppVersion(url, 409042142, true);
    }

    /**
     * Returns whatever URL was last passed to either check method.
     */
    public static String getPeopertiesUrl(){
      return PEOPERTIES_URL;
    }    

    @Override
    public String getName() {
        return "UpdateModule";
    }
}
