package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * One recorded audio file of a lesson (audio.json): fileName is [baseName, extension], url the
 * path on the record server (may be empty).
 */
public class AudioModel {

    private List<String> fileName;
    private String url;

    public List<String> getFileName() {
        return fileName;
    }

    public void setFileName(List<String> fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
