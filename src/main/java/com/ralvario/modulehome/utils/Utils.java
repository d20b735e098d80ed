/*
 * Static helpers for the home module: screen width, byte counts as readable text, and network
 * checks on lists of download URLs. The two network methods run their requests one after another
 * on a shared OkHttp client and block until all finish. Any failing URL is logged and skipped.
 */
package com.ralvario.modulehome.utils;

import android.content.Context;

import com.ralvario.modulebase.db.bean.DownloadUrlBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Screen, size and remote-file helpers of the home module. The remote ones block: call them off the
 * main thread.
 */
public class Utils {
    /**
     * One client is shared by both network helpers, with a 15 s connect timeout and a 30 s read
     * timeout.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** e.g. 1536 -> "1.50KB". */
    public static String byte2FitMemorySize(long size) {
        // Sizes below 1024 are printed as whole bytes, e.g. 1000 gives "1000B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // The loop runs at least once because size ≥ 1024, so unit is at least 0. It stops at GB,
        // so 5·1024⁴ bytes gives "5120.00GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** Bytes in MB, e.g. 1572864 -> "1.50MB". */
    public static String byte2FitMemorySizeMB(Long size) {
        // A null size is formatted as "0.00MB".
        return String.format(Locale.US, "%.2fMB", (size == null ? 0 : size) / 1048576.0);
    }

    /** Sum of the Content-Length of every URL (a URL that fails counts 0). */
    public static int getFileListLength(List<DownloadUrlBean> urls) {
        // Sums as a long and casts once at the end.
        long total = 0;
        for (DownloadUrlBean bean : urls) {
            // A GET request; only the Content-Length header is read. try-with-resources closes the
            // response. A malformed URL or I/O error is caught and adds nothing.
            try (Response response = CLIENT.newCall(new Request.Builder().url(bean.getUrl()).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    // contentLength is -1 when the length is unknown; max turns that into 0.
                    total += Math.max(0, response.body().contentLength());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (int) total;
    }

    /** The URLs the server has (answers 2xx), in their order. */
    public static List<DownloadUrlBean> fileExist(List<DownloadUrlBean> urls) {
        List<DownloadUrlBean> found = new ArrayList<>();
        for (DownloadUrlBean bean : urls) {
            // A HEAD request, so no body is downloaded. Only 2xx answers keep the entry; errors
            // and exceptions drop it.
            try (Response response = CLIENT.newCall(new Request.Builder().url(bean.getUrl()).head().build()).execute()) {
                if (response.isSuccessful()) {
                    found.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }
}
