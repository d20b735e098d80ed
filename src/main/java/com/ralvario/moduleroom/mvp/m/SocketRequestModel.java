/*
 * Builds outgoing room frames for Jackson, which serializes the private fields directly. The outer
 * object carries the numeric frame type and routing ids. One shared DataBean holds the fields of
 * every kind of request, and a caller fills only those its frame needs. The getters getDest,
 * getData and getUserId add no properties, because field detection already exposes every field.
 */
package com.ralvario.moduleroom.mvp.m;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

/** An outgoing classroom socket frame (and the incoming heartbeat, read back the same way). */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SocketRequestModel {
    /**
     * This is an int, so it is written even when setType was never called, and then its value is
     * 0.
     */
    private int type;
    private String dest;
    private String source;
    private DataBean data;

    public void setType(int type) {
        this.type = type;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class DataBean {
        /**
         * Each of these is omitted while null. type here is a String, distinct from the outer int
         * type, and alive is also carried as a String.
         */
        private String operatorId, roomId, whiteboardId, requesterId, destId, operatorUserName, sourceId, type,
                userId, token, name, value, alive, speakerUserId, uuid, presentationUrl, markMessage, likedUserId, message;
        /**
         * Declared as Object, so Jackson writes whatever the caller passes according to its
         * runtime type, for example a plain text string or a ChatUploadImageDataBean for a picture
         * message.
         */
        private Object content;
        /**
         * These are boxed so that absent timestamps are omitted. setTimestamp boxes its long,
         * whereas setMarkTimestamp takes a Long and so accepts null.
         */
        private Long timestamp, markTimestamp;

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public void setWhiteboardId(String whiteboardId) {
            this.whiteboardId = whiteboardId;
        }

        public void setRequesterId(String requesterId) {
            this.requesterId = requesterId;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public void setDestId(String destId) {
            this.destId = destId;
        }

        public void setOperatorUserName(String operatorUserName) {
            this.operatorUserName = operatorUserName;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setAlive(String alive) {
            this.alive = alive;
        }

        public void setSpeakerUserId(String speakerUserId) {
            this.speakerUserId = speakerUserId;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setPresentationUrl(String presentationUrl) {
            this.presentationUrl = presentationUrl;
        }

        public void setMarkMessage(String markMessage) {
            this.markMessage = markMessage;
        }

        /**
         * Passing null leaves the mark timestamp out of the JSON.
         */
        public void setMarkTimestamp(Long markTimestamp) {
            this.markTimestamp = markTimestamp;
        }

        public void setLikedUserId(String likedUserId) {
            this.likedUserId = likedUserId;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
