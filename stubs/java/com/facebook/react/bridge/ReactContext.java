/* Stand-in for React Native's bridge (com.facebook.react), whose real classes need native libraries: only the members this app calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;

/**
 * The host of the modules. Calls made on a JavaScript module (events) go to the
 * {@link JavaScriptHandler} that plays the JavaScript side.
 */
public class ReactContext extends ContextWrapper {

    /** Receives every call the native side makes on a JavaScript module. */
    public interface JavaScriptHandler {
        void onCall(String module, String method, Object[] args);
    }

    private Activity currentActivity;
    private JavaScriptHandler javaScriptHandler;

    public ReactContext(Context base) {
        super(base);
    }

    /** As React Native's host calls it when an activity comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setJavaScriptHandler(JavaScriptHandler handler) {
        javaScriptHandler = handler;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    if (javaScriptHandler != null) {
                        javaScriptHandler.onCall(moduleInterface.getSimpleName(), method.getName(), args);
                    }
                    return null;
                }));
    }
}
