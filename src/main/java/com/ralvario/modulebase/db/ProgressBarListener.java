/*
 * Callbacks for download start, failure, success and pause, keyed by url, plus nested-map progress
 * reports.
 */
package com.ralvario.modulebase.db;

import java.util.Map;

public interface ProgressBarListener {
    void onDownloadProgress(Map<String, Map<String, String>> map);
    void onStart(String url);
    void onFail(String url);
    void onSuccess(String url);
    void onPause(String url);
}
