/* Stand-in for Logan (com.dianping.logan), Meituan-Dianping's log library: only the members this app calls.
   w() appends a line to the log file of the day (yyyy-MM-dd) under the app's cache dir (java.io.tmpdir),
   f() flushes it, s() sends a day's file by HTTP POST on a worker thread. */
package com.dianping.logan;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Logan {
    private static final File DIR = new File(System.getProperty("java.io.tmpdir"), "logan_v1");
    private static String writerDate;
    private static Writer writer;

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static synchronized void w(String log, int type) {
        try {
            String date = today();
            if (!date.equals(writerDate)) {
                f();
                DIR.mkdirs();
                writer = new FileWriter(new File(DIR, date), true);
                writerDate = date;
            }
            Thread thread = Thread.currentThread();
            // This stub writes each entry as a plain JSON line, unlike Logan, which compresses and
            // encrypts what it stores in its log file.
            writer.write(new JSONObject().put("c", log).put("f", type).put("l", System.currentTimeMillis())
                    .put("n", thread.getName()).put("i", thread.getId())
                    .put("m", Looper.myLooper() == Looper.getMainLooper()) + "\n");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void f() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void s(String[] dates, SendLogRunnable runnable) {
        f();
        new Thread(() -> {
            for (String date : dates) {
                File file = new File(DIR, date);
                if (file.isFile()) {
                    runnable.sendLog(file);
                }
            }
        }, "logan-send").start();
    }

    public static void s(String url, String date, String appId, String unionId, String deviceId,
                         String buildVersion, String appVersion, SendLogCallback callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("fileDate", date);
        headers.put("appId", appId);
        headers.put("unionId", unionId);
        headers.put("deviceId", deviceId);
        headers.put("buildVersion", buildVersion);
        headers.put("appVersion", appVersion);
        headers.put("platform", "1");
        s(url, date, headers, callback);
    }

    /** POSTs the day's log file to the URL with the headers; a missing file or failed request answers -1, null. */
    public static void s(String url, String date, Map<String, String> headers, SendLogCallback callback) {
        f();
        new Thread(() -> {
            int status = -1;
            byte[] body = null;
            try {
                byte[] log = Files.readAllBytes(new File(DIR, date).toPath());
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "binary/octet-stream");
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(log);
                }
                status = connection.getResponseCode();
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    body = bytes.toByteArray();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            callback.onLogUpload(status, body);
        }, "logan-send").start();
    }
}
