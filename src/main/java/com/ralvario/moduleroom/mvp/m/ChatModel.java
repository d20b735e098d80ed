package com.ralvario.moduleroom.mvp.m;

/** One chat message of the room (417 history entry, 385/386 payload); content is text or a picture map. */
public class ChatModel<T> {
    private int messageType;
    private String sourceId;
    private String operatorUserName;
    private T content;
    private long timestamp;

    public int getMessageType() {
        return messageType;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getOperatorUserName() {
        return operatorUserName;
    }

    public T getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
