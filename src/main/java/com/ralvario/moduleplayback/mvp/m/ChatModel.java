/*
 * Plain data holder for one recorded chat event, filled through its setters by a JSON mapper. The
 * outer fields give the event's kind, position in time, sender and receiver, and DataBean carries
 * the payload.
 */
package com.ralvario.moduleplayback.mvp.m;

/**
 * One recorded chat event (chat.json): 385 text, 386 image. content is the text, or an object
 * with mediumUrl for an image.
 */
public class ChatModel {

    /**
     * Event kind, compared with the numbers listed above to tell text from image.
     */
    private int type;
    private int second;
    private String source;
    private String dest;
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String sourceId;
        private String operatorUserName;
        /**
         * Declared as Object so the same field can hold either a string or a nested object; code
         * reading it must check the runtime type before casting.
         */
        private Object content;
        /**
         * Kept as long because millisecond epoch values overflow an int.
         */
        private long timestamp;

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getOperatorUserName() {
            return operatorUserName;
        }

        public void setOperatorUserName(String operatorUserName) {
            this.operatorUserName = operatorUserName;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
