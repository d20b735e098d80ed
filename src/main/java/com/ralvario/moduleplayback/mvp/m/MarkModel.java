/*
 * Holds one question mark as a mutable bean. A plain getter and setter pair exposes each of its
 * seven fields, with no validation and no derived values. Unset strings stay null and unset
 * numbers stay zero. toString renders every field.
 */
package com.ralvario.moduleplayback.mvp.m;

/**
 * @Description 提问标记
 */

public class MarkModel {

    private String operatorId;
    /**
     * Stored as an int, separate from the long markTimestamp; neither setter converts or links the
     * two values.
     */
    private int second;
    private String markMessage;
    private String presentationUrl;
    private long markTimestamp;
    private String roomId;
    private String uuid;
    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getMarkMessage() {
        return markMessage;
    }

    public void setMarkMessage(String markMessage) {
        this.markMessage = markMessage;
    }

    public String getPresentationUrl() {
        return presentationUrl;
    }

    public void setPresentationUrl(String presentationUrl) {
        this.presentationUrl = presentationUrl;
    }

    public long getMarkTimestamp() {
        return markTimestamp;
    }

    public void setMarkTimestamp(long markTimestamp) {
        this.markTimestamp = markTimestamp;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Built by concatenation, so an unset string field appears as 'null' inside its quotes,
        // e.g. operatorId='null', and numeric fields show 0 until set.
        return "MarkModel{" +
                "operatorId='" + operatorId + '\'' +
                ", second=" + second +
                ", markMessage='" + markMessage + '\'' +
                ", presentationUrl='" + presentationUrl + '\'' +
                ", markTimestamp=" + markTimestamp +
                ", roomId='" + roomId + '\'' +
                ", uuid='" + uuid + '\'' +
                '}';
    }
}
