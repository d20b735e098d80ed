package com.ralvario.modulebase.websocket.wsmanager.listener;

import okhttp3.Response;
import okio.ByteString;

/**
 * What WsManager reports, on the main thread. Every callback does nothing unless overridden.
 */
public abstract class WsStatusListener {

    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onReconnect() {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
