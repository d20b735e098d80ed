/*
 * Callback reporting a picture download's saved path, or its failed URL.
 */
package com.ralvario.moduleplayback.mvp.v;

public interface IDownloadPicListener {
    void onFinish(String filePath, String url, Long time);

    void onFailure(String url);
}
