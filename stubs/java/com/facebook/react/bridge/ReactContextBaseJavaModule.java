/* Stand-in for React Native's bridge (com.facebook.react), whose real classes need native libraries: only the members this app calls. */
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    /** Constants exported to JavaScript once, when the module is set up; none by default. */
    public Map<String, Object> getConstants() {
        return null;
    }

    /** Called when the module's React instance goes away (a reload or destroy); nothing by default. */
    public void invalidate() {
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
