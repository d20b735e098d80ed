/*
 * Application class that publishes itself through statics: attachBaseContext stores the instance
 * returned by getInstance and getApplication, and onCreate stores the application context and
 * resources returned by context() and resources(). These statics stay null until the system
 * creates this Application, and the instance is set before the context.
 * loadModuleApplicationService is an empty hook here.
 */
package com.ralvario.modulebase.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.ralvario.modulebase.application.ApplicationService;

public class BaseDebugApplication extends Application implements ApplicationService {
    /**
     * Set in attachBaseContext, which runs before onCreate, so getInstance works before sContext
     * is filled.
     */
    private static BaseDebugApplication INSTANCE = null;

    // ####################  通用  ####################
    public static boolean isAtLeastGB = false;
    public static Context sContext;
    public static Resources sResource;

    public synchronized static BaseDebugApplication context() {
        // The cast relies on getApplicationContext returning this Application object.
        return (BaseDebugApplication) sContext;
    }

    public static Resources resources() {
        return sResource;
    }

    private static long lastToastTime;
    private static String PREF_NAME = "creativelocker.pref";
    private static String LAST_REFRESH_TIME = "last_refresh_time.pref";

    static {
        // Evaluated once when the class loads, from the device SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            isAtLeastGB = true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sResource = sContext.getResources();
    }

    public static BaseDebugApplication getInstance() {
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        INSTANCE = this;
    }

    @Override
    public void loadModuleApplicationService() {

    }

    @Override
    public Application getApplication() {
        return BaseDebugApplication.getInstance();
    }

}
