/*
 * Maps incoming room frames for Jackson: the outer object gives the numeric type and the source,
 * and data takes whatever class the frame type calls for. DataBean unites the fields of every such
 * frame, so any one frame fills only a few of them and the rest keep null, 0 or false.
 * ChatUploadImageDataBean is also serialized outward, so it turns on field detection.
 */
package com.ralvario.moduleroom.mvp.m;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.ralvario.whiteboard.model.WhiteboardModel;

import java.util.List;

/**
 * An incoming classroom socket frame; data is typed per frame type by the presenter. Jackson fills
 * the fields through their getters.
 */
public class SocketResponseModel<T> {
    /**
     * This is primitive, so a frame with no type field decodes as 0.
     */
    private int type;
    private String source;
    /**
     * Jackson can bind T only when the read is given the full generic type, for example through a
     * TypeReference. Given a raw or erased type, it falls back to a LinkedHashMap.
     */
    private T data;

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public T getData() {
        return data;
    }

    /**
     * Payload of the room's frames: histories (352, 417), courseware (288, 257, 258), likes (98,
     * 65, 99), permissions (193: permission bits of userId), camera/microphone and speaking (194,
     * 195), speak mode (224), marks (167: marks; 168: one mark; 169: uuid).
     */
    public static class DataBean {
        private List<WhiteboardModel> whiteboards;
        /**
         * The ChatModel elements are raw, so their content type is Object. Jackson therefore
         * decodes a text message's content as a String and a picture's content as a map.
         */
        private List<ChatModel> chatHistory;
        private String operatorId;
        private String userId;
        private List<PresentationsBean> presentations;
        private String presentationShare;
        private String presentationId;
        private String likedUserId;
        /**
         * Primitive fields such as this one, permission and autoKeyDown read as 0 or false when
         * the frame omits them, so a missing value looks the same as a real zero.
         */
        private int likedCount;
        private String message;
        private String operatorUserName;
        private int permission;
        private String name;
        private String value;
        private String alive;
        private String speakerUserId;
        private boolean autoKeyDown;
        /**
         * This list is recursive: each element is itself a DataBean whose uuid, markMessage and
         * markTimestamp describe one mark.
         */
        private List<DataBean> marks;
        private String uuid;
        private String presentationUrl;
        private String markMessage;
        /**
         * This is boxed, so an absent mark time stays null rather than 0.
         */
        private Long markTimestamp;

        public List<WhiteboardModel> getWhiteboards() {
            return whiteboards;
        }

        public List<ChatModel> getChatHistory() {
            return chatHistory;
        }

        public String getOperatorId() {
            return operatorId;
        }

        public String getUserId() {
            return userId;
        }

        public List<PresentationsBean> getPresentations() {
            return presentations;
        }

        public String getPresentationShare() {
            return presentationShare;
        }

        public String getPresentationId() {
            return presentationId;
        }

        public String getLikedUserId() {
            return likedUserId;
        }

        public int getLikedCount() {
            return likedCount;
        }

        public String getMessage() {
            return message;
        }

        public String getOperatorUserName() {
            return operatorUserName;
        }

        public int getPermission() {
            return permission;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public String getAlive() {
            return alive;
        }

        public String getSpeakerUserId() {
            return speakerUserId;
        }

        public boolean isAutoKeyDown() {
            return autoKeyDown;
        }

        public List<DataBean> getMarks() {
            return marks;
        }

        public String getUuid() {
            return uuid;
        }

        public String getPresentationUrl() {
            return presentationUrl;
        }

        public String getMarkMessage() {
            return markMessage;
        }

        public Long getMarkTimestamp() {
            return markTimestamp;
        }

        public static class PresentationsBean {
            private String presentationId;
            private String slide;
            private String whiteboardId;

            public String getPresentationId() {
                return presentationId;
            }

            public String getSlide() {
                return slide;
            }

            public String getWhiteboardId() {
                return whiteboardId;
            }
        }
    }

    /** The converted chat picture (421, 420), also sent as the content of a 386 frame. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ChatUploadImageDataBean {
        /**
         * Unlike the request models, this class has no NON_NULL annotation, so the class itself
         * does not exclude null URLs from the output.
         */
        private String mediumUrl;
        private String normalUrl;
        private String slideUrl;
        /**
         * This is the only field with a getter, so it is the one value readers can inspect.
         * Jackson still reads and writes it through the field, because field detection is on.
         */
        private int progress;

        public void setMediumUrl(String mediumUrl) {
            this.mediumUrl = mediumUrl;
        }

        public void setNormalUrl(String normalUrl) {
            this.normalUrl = normalUrl;
        }

        public void setSlideUrl(String slideUrl) {
            this.slideUrl = slideUrl;
        }

        public int getProgress() {
            return progress;
        }
    }
}
