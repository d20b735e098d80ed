/*
 * Holds the room token reply; resultCode is a primitive int, so a reply without it reads as 0
 * rather than the 20000 shown.
 */
package com.ralvario.modulehome.mvp.m;

/**
 * The room token reply: {"resultCode":20000,"message","channelKey","appId"}.
 */
public class TokenModel {
    private int resultCode;
    private String message;
    private String channelKey;
    private String appId;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public String getAppId() {
        return appId;
    }
}
