package com.ralvario.modulebase.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.orhanobut.logger.Logger;
import com.ralvario.modulebase.BuildConfig;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

public class Util {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * Fills each {key} of the template with its parameter. A query pair whose value stays a
     * placeholder ("?password={password}") is dropped: the caller sends that value as a query of its
     * own.
     */
    public static String format(String template, Map<String, Object> params) {
        String result = template;
        if (params != null) {
            for (Map.Entry<String, Object> param : params.entrySet()) {
                result = result.replace("{" + param.getKey() + "}", String.valueOf(param.getValue()));
            }
        }
        result = result.replaceAll("[?&][^?&=]+=\\{[^}]*\\}", "");
        return result.contains("?") ? result : result.replaceFirst("&", "?");
    }

    /**
     * A field of BuildConfig by name, or null when it has none.
     */
    public static Object getBuildConfigValue(String fieldName) {
        try {
            return BuildConfig.class.getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A lesson's date and times, e.g. "2023-11-15 06:13-07:13".
     */
    public static String timeStamp2Date(long startTime, long endTime) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(startTime))
                + "-" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(endTime));
    }

    /** Bytes of the files in the folder, nested folders included. */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * Downloads url to localPath on the thread it returns; the handler then gets a message whose data
     * holds the boolean "value", true on success.
     */
    public static Thread downloadRemoteFile(String url, String localPath, Handler handler) {
        return new Thread(() -> {
            boolean success = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    File file = new File(localPath);
                    file.getParentFile().mkdirs();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                    success = true;
                }
                connection.disconnect();
            } catch (Exception e) {
                Logger.e("下载文件失败：" + url + " " + e);
            }
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putBoolean("value", success);
            message.setData(bundle);
            handler.sendMessage(message);
        });
    }

    /**
     * The properties file at url, or null when it can't be read. Blocks: call it off the main thread.
     */
    public static Properties readFile(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            Properties properties = new Properties();
            try (InputStream in = connection.getInputStream()) {
                properties.load(in);
            }
            return properties;
        } catch (Exception e) {
            Logger.e("读取文件失败：" + url + " " + e);
            return null;
        }
    }

    /** "scheme://host[:port]" of the url, without a trailing "/". */
    public static String getDomainPort(String url) {
        try {
            URL u = new URL(url);
            return u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort());
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Asks for the permissions from the current activity, explaining why with title and message; the
     * callback gets whether they were granted.
     */
    public static void requestPermission(String[] permissions, String title, String message, int requestCode,
                                         Consumer<Boolean> callback) {
        EasyPermission.build()
                .mPerms(permissions)
                .mAlertInfo(new PermissionAlertInfo(title, message))
                .mResult(new EasyPermissionResult() {
                    @Override
                    public void onPermissionsAccess(int code) {
                        callback.accept(true);
                    }

                    @Override
                    public void onPermissionsDismiss(int code, List<String> permissions) {
                        callback.accept(false);
                    }
                })
                .requestPermission();
    }

    /** True for a click within 500 ms of the last one. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
