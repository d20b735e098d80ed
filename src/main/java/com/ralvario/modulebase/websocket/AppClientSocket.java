/*
 * Fills the socket URL templates in Constant with String.format and wraps each result in a new
 * WsManager. Nothing is cached, so each call makes a separate manager.
 */
package com.ralvario.modulebase.websocket;

import android.content.Context;

import com.ralvario.modulebase.ui.base.system.Constant;
import com.ralvario.modulebase.websocket.wsmanager.WsManager;

import okhttp3.WebSocket;

/**
 * Builds the WebSocket managers of the classroom (apps) and node-probe (echo) sockets.
 */
public class AppClientSocket {
    public static WebSocket mWebSocket;

    public static WsManager getWebSocketApps(Context context, String userId, String roomId, String userName,
                                             String fastNode, String token) {
        // Arguments go into the template in the order fastNode, userId, roomId, userName, token,
        // and are not URL-encoded.
        return new WsManager(context, String.format(Constant.WEBSOCKET_APP_AUTO_NODE, fastNode, userId, roomId, userName, token));
    }

    public static WsManager getWebSocketEcho(Context context, String host) {
        return new WsManager(context, String.format(Constant.WEBSOCKET_ECHO, host));
    }
}
