/*
 * Part of the stand-in lesson server: the node probe's echo WebSocket, wss://<node>/websocket/echo.
 * Every text frame comes back as it was sent (the probe reads its own data.ip and data.timestamp).
 */
package com.mivenia.stubserver;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class EchoSocket implements LessonServer.Part {
    @Override
    public MockResponse serve(RecordedRequest request, String host, String path) {
        if (!path.equals("/websocket/echo")) {
            return null;
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                webSocket.send(text);
            }
        });
    }
}
