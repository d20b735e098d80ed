/*
 * Holds one file's download state as independent fields. downloadSize counts what has arrived and
 * fileSize the whole, so progress is their ratio: 512 of 2048 is 25%. A fileSize of 0 must be
 * checked before dividing. Nothing here keeps finished in step with the two sizes.
 */
package com.ralvario.modulebase.db;

/**
 * One row of tb_downloading: one file of a lesson download and how much of it has arrived.
 */
public class DownloadingInfo {
    private String roomId;
    private int userId;
    private boolean finished;
    private String path;
    /**
     * Both sizes are int, so multiplying downloadSize by 100 before dividing overflows once it
     * passes 21474836.
     */
    private int downloadSize;
    private int fileSize;
    private String url;
    /**
     * An int like DownloadUrlBean's type, unlike DownloadInfo's String type.
     */
    private int type;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DownloadingInfo{" +
                "roomId=" + roomId +
                ", userId=" + userId +
                ", finished=" + finished +
                ", path=" + path +
                ", downloadSize=" + downloadSize +
                ", fileSize=" + fileSize +
                ", url=" + url +
                ", type=" + type +
                "}";
    }
}
