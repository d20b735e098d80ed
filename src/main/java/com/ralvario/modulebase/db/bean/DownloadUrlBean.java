/*
 * Describes one file to fetch: its url, a name, a numeric kind and the lesson it belongs to. The
 * no-argument constructor leaves the strings null and type 0 for setters to fill. The
 * four-argument one sets every field at once.
 */
package com.ralvario.modulebase.db.bean;

/**
 * A file to download for a lesson. type: 1 event json, 2 slide, 3 audio, 4 video.
 */
public class DownloadUrlBean {
    private String url;
    private String name;
    /**
     * Not checked against the 1 to 4 list; any int is accepted, and 0 when unset.
     */
    private int type;
    private String roomId;

    public DownloadUrlBean() {
    }

    public DownloadUrlBean(String url, String name, int type, String roomId) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.roomId = roomId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public String toString() {
        return "DownloadUrlBean{" +
                "url=" + url +
                ", name=" + name +
                ", type=" + type +
                ", roomId=" + roomId +
                "}";
    }

}
