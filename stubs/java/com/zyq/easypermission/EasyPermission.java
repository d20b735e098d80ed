/* Stand-in for EasyPermission (com.zyq.easypermission): only the members this app calls.
   requestPermission() checks the permissions with Android; when some are missing it asks for them from the
   current activity (found as the library's activity monitor would, through the ActivityThread) and takes the
   answer when that activity resumes after the system's permission dialog. */
package com.zyq.easypermission;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EasyPermission {
    private static final int REQUEST_CODE = 0x3e9;
    private String[] perms = new String[0];
    private boolean autoOpenAppDetails;
    /**
     * In this stub the alert info and the auto-open flag are stored but never read, so no
     * explanation dialog is shown and the app's details screen is never opened, unlike the
     * library, which shows the PermissionAlertInfo title and message to explain the request and,
     * when the auto-open flag is set, opens the app's details settings.
     */
    private PermissionAlertInfo alertInfo;
    private EasyPermissionResult result = new EasyPermissionResult();

    public static EasyPermission build() {
        return new EasyPermission();
    }

    public EasyPermission mPerms(String... perms) {
        this.perms = perms;
        return this;
    }

    public EasyPermission setAutoOpenAppDetails(boolean autoOpenAppDetails) {
        this.autoOpenAppDetails = autoOpenAppDetails;
        return this;
    }

    public EasyPermission mAlertInfo(PermissionAlertInfo alertInfo) {
        this.alertInfo = alertInfo;
        return this;
    }

    public EasyPermission mResult(EasyPermissionResult result) {
        this.result = result;
        return this;
    }

    public void requestPermission() {
        Activity activity = currentActivity();
        if (activity == null) {
            result.onPermissionsDismiss(REQUEST_CODE, Arrays.asList(perms));
            return;
        }
        List<String> missing = denied(activity);
        if (missing.isEmpty()) {
            result.onPermissionsAccess(REQUEST_CODE);
            return;
        }
        Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed != activity) {
                    return;
                }
                application.unregisterActivityLifecycleCallbacks(this);
                List<String> denied = denied(activity);
                if (denied.isEmpty()) {
                    result.onPermissionsAccess(REQUEST_CODE);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, denied.get(0))
                        || !result.onDismissAsk(REQUEST_CODE, denied)) {
                    result.onPermissionsDismiss(REQUEST_CODE, denied);
                }
            }

            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    private List<String> denied(Activity activity) {
        List<String> denied = new ArrayList<>();
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                denied.add(perm);
            }
        }
        return denied;
    }

    /** The resumed activity among the ActivityThread's records, or null. */
    private static Activity currentActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activities = threadClass.getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                Field activity = record.getClass().getDeclaredField("activity");
                paused.setAccessible(true);
                activity.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    return (Activity) activity.get(record);
                }
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
