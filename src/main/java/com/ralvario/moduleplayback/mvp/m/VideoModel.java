/*
 * Plain data holder for one camera recording entry: a JSON mapper fills the recorded fields, and
 * videoUrl is filled in afterwards so the file can be played.
 */
package com.ralvario.moduleplayback.mvp.m;

import java.util.List;

/**
 * One recorded camera file of a lesson (video.json). videoUrl is not in the JSON: the presenter
 * sets the playable address.
 */
public class VideoModel {

    private String userId;
    private int second;
    private List<String> fileName;
    private String url;
    /**
     * Primitive int, so it is 0 when the JSON leaves it out.
     */
    private int fixedMilliseconds;
    private String videoUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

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

    public int getFixedMilliseconds() {
        return fixedMilliseconds;
    }

    public void setFixedMilliseconds(int fixedMilliseconds) {
        this.fixedMilliseconds = fixedMilliseconds;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field for logging; null strings print as "null".
        return "VideoModel{userId='" + userId + "', second=" + second + ", fileName=" + fileName
                + ", url='" + url + "', fixedMilliseconds=" + fixedMilliseconds + ", videoUrl='" + videoUrl + "'}";
    }
}
