/*
 * Part of the stand-in lesson server: the node probe's echo WebSocket, wss://<node>/websocket/echo.
 * Every text frame comes back as it was sent (the probe reads its own data.ip and data.timestamp).
 * data/echo-nodes.properties marks a node "down" (the upgrade is answered 503) or slow (each echo
 * waits that many milliseconds).
 */
package com.mivenia.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class EchoSocket implements LessonServer.Part {
    @Override
    public MockResponse serve(RecordedRequest request, String host, String path) throws Exception {
        if (!path.equals("/websocket/echo")) {
            return null;
        }
        Properties nodes = new Properties();
        try (FileInputStream in = new FileInputStream(new File(LessonServer.DIR, "data/echo-nodes.properties"))) {
            nodes.load(in);
        }
        String mark = nodes.getProperty(host, "0");
        if (mark.equals("down")) {
            return new MockResponse().setResponseCode(503);
        }
        long delay = Long.parseLong(mark);
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                webSocket.send(text);
            }
        });
    }
}
