/* Stand-in for the version-check library (com.allenliu.versionchecklib), which no registry serves: only the members this app calls. */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.allenliu.versionchecklib.callback.OnCancelListener;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * executeMission requests the version URL off the main thread and hands the body to the
 * RequestVersionListener; for the UIData it returns, the custom dialog shows. Its commit view
 * downloads the APK to downloadAPKPath + apkName + ".apk"; its cancel view closes it.
 */
public class DownloadBuilder {
    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomVersionDialogListener customVersionDialogListener;
    private ForceUpdateListener forceUpdateListener;
    private OnCancelListener onCancelListener;
    private String apkName = "update";
    private String downloadAPKPath;
    private boolean showDownloadingDialog = true;
    private boolean showDownloadFailDialog = true;

    DownloadBuilder(String requestUrl, RequestVersionListener requestVersionListener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener listener) {
        this.forceUpdateListener = listener;
        return this;
    }

    public ForceUpdateListener getForceUpdateListener() {
        return forceUpdateListener;
    }

    public DownloadBuilder setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadBuilder setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    /** No notification is ever posted here. */
    public DownloadBuilder setShowNotification(boolean show) {
        // The flag is dropped, so true or false changes nothing here, unlike the library, where
        // this switch turns its download progress notification on or off.
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        this.showDownloadingDialog = show;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean show) {
        this.showDownloadFailDialog = show;
        return this;
    }

    public void executeMission(Context context) {
        new Thread(() -> {
            try {
                String body = new String(read(requestUrl), StandardCharsets.UTF_8);
                mainHandler.post(() -> {
                    UIData uiData = requestVersionListener.onRequestVersionSuccess(this, body);
                    if (uiData != null) {
                        showVersionDialog(context, uiData);
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> requestVersionListener.onRequestVersionFailure(e.toString()));
            }
        }).start();
    }

    private void showVersionDialog(Context context, UIData uiData) {
        Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        String pkg = context.getPackageName();
        View commit = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_commit", "id", pkg));
        View cancel = dialog.findViewById(context.getResources().getIdentifier("versionchecklib_version_dialog_cancel", "id", pkg));
        dialog.show();
        commit.setOnClickListener(v -> {
            dialog.dismiss();
            download(context, uiData.getDownloadUrl());
        });
        if (cancel != null) {
            cancel.setOnClickListener(v -> {
                dialog.dismiss();
                if (forceUpdateListener != null) {
                    forceUpdateListener.onShouldForceUpdate();
                }
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            });
        }
    }

    private void download(Context context, String url) {
        ProgressDialog progress = null;
        if (showDownloadingDialog) {
            progress = new ProgressDialog(context);
            progress.setMessage("正在下载");
            progress.setCancelable(false);
            progress.show();
        }
        final ProgressDialog downloading = progress;
        new Thread(() -> {
            boolean success;
            try {
                File apk = new File(downloadAPKPath, apkName + ".apk");
                apk.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(apk)) {
                    out.write(read(url));
                }
                // The APK is only written to disk here and no install is started, unlike the
                // library, which opens the system installer for the downloaded file once the
                // download finishes.
                success = true;
            } catch (Exception e) {
                success = false;
            }
            final boolean done = success;
            mainHandler.post(() -> {
                if (downloading != null) {
                    downloading.dismiss();
                }
                if (!done) {
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    if (showDownloadFailDialog) {
                        new android.app.AlertDialog.Builder(context).setMessage("下载失败").setPositiveButton("确定", null).show();
                    }
                }
            });
        }).start();
    }

    private static byte[] read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }
}
