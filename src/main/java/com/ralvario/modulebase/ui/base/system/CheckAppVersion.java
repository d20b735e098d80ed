/*
 * Checks for an app update by having a version-check library fetch a properties text from a URL,
 * comparing its version codes with the caller's, and returning dialog data when an update applies.
 * The singleton keeps the latest context in a static field and, for each check, a new
 * DownloadBuilder and version string that the request callback fills in and the custom dialog then
 * reads. A static flag set when the user cancels the dialog stops the automatic check from asking
 * again in this process; the explicit check ignores it. A receiver listens for the library's
 * file-permission result and, if it is denied, shows an exit-only dialog.
 */
package com.ralvario.modulebase.ui.base.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.R;
import com.ralvario.modulebase.ui.widget.UpdateVersionDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Properties;

public class CheckAppVersion {

    private static Context mContext;
    private static CheckAppVersion mCheckAppVersion;
    // 检索更新
    private DownloadBuilder builder;
    // 弹窗关闭之后，设置标志位不在请求更新
    private static boolean DIALOG_CLOSE;
    // 版本Version
    private String version;

    private CheckAppVersion(Context context) {
        mContext = context;
    }

    /**
     * 获取APP Version Lib
     *
     * @param context
     * @return
     */
    public static CheckAppVersion getCheckAppVersion(Context context) {
        if (mCheckAppVersion == null) {
            mCheckAppVersion = new CheckAppVersion(context);
        }
        // Dialogs and receivers go to the caller's context, not to the first caller's one
        mContext = context;
        return mCheckAppVersion;
    }

    /**
     * 自动检测app版本
     *
     * @param url            版本检测
     * @param versionCode    当前版本信息
     */
    public void checkAppVersion(String url, int versionCode) {
        // The permission receiver below is registered whether or not a check runs.
        if (!DIALOG_CLOSE) {
            onDialogUpdateVersionApp(url, versionCode, false);
        }
        VersionBroadCastReceiver receiver = new VersionBroadCastReceiver();
        IntentFilter filter = new IntentFilter("com.allenliu.versionchecklib.filepermisssion.action");
        mContext.registerReceiver(receiver, filter);
    }

    /**
     * 检测app版本
     *
     * @param url            版本检测
     * @param versionCode    当前版本信息
     * @param isShowMsg      已是最新版本时是否提示
     */
    public void checkAppVersion(String url, int versionCode, boolean isShowMsg) {
        // Runs regardless of the cancel flag and registers no receiver; isShowMsg only controls
        // the up-to-date toast.
        onDialogUpdateVersionApp(url, versionCode, isShowMsg);
    }

    // 版本检测
    private void onDialogUpdateVersionApp(String url, int versionCode, boolean isShowMsg) {
        // The callback sets the force-update listener and APK name on this builder field, and the
        // dialog later reads them back from it.
        builder = AllenVersionChecker.getInstance().requestVersion()
                .setRequestUrl(url)
                .request(new RequestVersionListener() {
                    @Override
                    public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                        int newVersionCode;
                        int minVersionCode;
                        String updateMsg = "";
                        String forcedUpdate;
                        String newApkUrl;
                        try {
                            // 读取版本配置
                            Properties prop = new Properties();
                            // The response body is read as key=value properties in UTF-8.
                            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(result.getBytes()), "UTF-8");
                            prop.load(reader);
                            reader.close();
                            // A missing code counts as 0, so no update branch fires. A non-numeric
                            // value throws, is caught below, and ends in null, so no dialog
                            // appears. Example: min 30, caller 25 gives a forced dialog whatever
                            // the tag says.
                            newVersionCode = Integer.parseInt(prop.getProperty("android.update.version.code") == null ? "0" : prop.getProperty("android.update.version.code"));
                            minVersionCode = Integer.parseInt(prop.getProperty("android.update.min.version.code") == null ? "0" : prop.getProperty("android.update.min.version.code"));
                            version = prop.getProperty("android.update.version");
                            // Each '|' becomes a newline and tab, so "a|b" shows as two indented
                            // lines.
                            updateMsg = prop.getProperty("android.update.message", "").replace("|", "\n\t");
                            forcedUpdate = prop.getProperty("android.update.forced.tag", "0");
                            newApkUrl = prop.getProperty("android.update.server.url");
                            // The force listener makes the dialog hide its cancel button; this
                            // branch returns before the APK name is set.
                            if (minVersionCode > versionCode) {
                                builder.setForceUpdateListener(() -> Logger.d("强制更新"));
                                String mes = "更新内容：\n\t" + updateMsg;
                                return UIData.create().setDownloadUrl(newApkUrl).setTitle("发现新版本").setContent(mes);
                            }

                            // 配置apk名称
                            builder.setApkName("ouna_app_" + version);
                            // Only tags "1" and "0" proceed (a missing tag counts as "0"); any
                            // other value returns null. Example: new 42, caller 40, tag "0" gives
                            // an optional dialog; with caller 42 there is no dialog, only the
                            // toast when isShowMsg is true.
                            if ("1".equals(forcedUpdate) || "0".equals(forcedUpdate)) {
                                if ("1".equals(forcedUpdate)) {
                                    builder.setForceUpdateListener(new ForceUpdateListener() {
                                        @Override
                                        public void onShouldForceUpdate() {
                                            Logger.d("强制更新");
                                        }
                                    });
                                }
                                if (newVersionCode > versionCode) {
                                    String mes = "更新内容：\n\t" + updateMsg;
                                    return UIData.create().setDownloadUrl(newApkUrl).setTitle("发现新版本").setContent(mes);
                                } else {
                                    if (isShowMsg) {
                                        Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning null tells the library there is nothing to show.
                        return null;
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {

                    }
                })
                .setCustomVersionDialogListener(createCustomDialog());
        // Cancelling the dialog sets the static flag that suppresses later automatic checks.
        builder.setOnCancelListener(() -> DIALOG_CLOSE = true);
        // The APK is saved in a subfolder of the app's external files directory.
        builder.setDownloadAPKPath(mContext.getExternalFilesDir(null) + File.separator + "ouna" + File.separator);
        // The library's notification and failure dialog are off, while its download progress
        // dialog is on.
        builder.setShowNotification(false);
        builder.setShowDownloadingDialog(true);
        builder.setShowDownloadFailDialog(false);
        if (mContext != null) {
            builder.executeMission(mContext);
        }
    }

    /**
     * 自定义更新装饰
     *
     * @return
     */
    private CustomVersionDialogListener createCustomDialog() {
        return new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                // A new dialog is built each time it is shown, using the version string filled in
                // by the same check's callback.
                UpdateVersionDialog baseDialog = new UpdateVersionDialog(context, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
                baseDialog.setTitle(versionBundle.getTitle() == null ? "" : versionBundle.getTitle());
                baseDialog.setConfirm("立即下载");
                baseDialog.setCancel("以后再说");
                baseDialog.setVersion("最新版本: " + version);
                baseDialog.setContent(versionBundle.getContent());
                baseDialog.setCanceledOnTouchOutside(false);
                // A force listener is set only in the two forced branches; then the cancel button
                // is hidden and touches outside do nothing, so the user can only download.
                if (builder.getForceUpdateListener() != null) {
                    baseDialog.setCancelVisible(false);
                }
                return baseDialog;
            }
        };
    }


    // 版本检测广播的通知
    public class VersionBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.allenliu.versionchecklib.filepermisssion.action")) {
                // A missing extra defaults to false and is treated as a denial; the dialog cannot
                // be cancelled and its only button ends the process.
                boolean result = intent.getBooleanExtra("result", false);
                if (!result) {
                    new AlertDialog.Builder(mContext)
                            .setMessage("请手动打开读写权限，否则无法更新欧那小语种")
                            .setPositiveButton("退出欧那小语种", (dialog, which) -> System.exit(0))
                            .setCancelable(false)
                            .show();
                }
                // The receiver unregisters itself after its first matching broadcast, so each
                // registration handles one result.
                context.unregisterReceiver(this);
            }
        }
    }
}
