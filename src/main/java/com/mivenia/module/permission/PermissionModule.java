/*
 * Exposes one method to JavaScript under the name OnPermission. The method requests the
 * permissions given as a single string through EasyPermission and reports the result through the
 * supplied callback: true when access is granted, false when it is dismissed.
 */
package com.mivenia.module.permission;

import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.List;

/**
 * Description: 权限申请的桥接模块
 */
public class PermissionModule extends ReactContextBaseJavaModule {
    private Context context;

    public PermissionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    /**
     * @Description 权限申请
     */
    @ReactMethod
    private void requestPermission(String perms, String title, String message, Callback callback) {
        EasyPermission.build()
                .mPerms(perms) //申请的权限
                .setAutoOpenAppDetails(true)
                .mAlertInfo(new PermissionAlertInfo(title, message))
                .mResult(new EasyPermissionResult() {
                    @Override
                    public void onPermissionsAccess(int requestCode) {
                        super.onPermissionsAccess(requestCode);
                        // Granted path: the base handler runs first, then JavaScript receives
                        // true.
                        callback.invoke(true);
                    }

                    @Override
                    public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                        super.onPermissionsDismiss(requestCode, permissions);
                        // Refused path: the base handler runs first, then JavaScript receives
                        // false.
                        callback.invoke(false);
                    }

                    @Override
                    public boolean onDismissAsk(int requestCode, List<String> permissions) {
                        // Only defers to the library default and never touches the callback, so
                        // JavaScript hears back only from the two handlers above.
                        return super.onDismissAsk(requestCode, permissions);
                    }
                })
                .requestPermission();
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this string, not by the class name.
        return "OnPermission";
    }
}
