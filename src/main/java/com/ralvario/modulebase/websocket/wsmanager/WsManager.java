/*
 * Keeps one OkHttp WebSocket to a fixed URL and tracks whether it is DISCONNECTED, CONNECTING or
 * CONNECTED. startConnect clears the manual-close flag and opens the socket through buildConnect.
 * OkHttp calls the inner listener on its own thread; each event updates the status and is posted
 * to the main thread through report, which drops it if stopConnect has run meanwhile. Only
 * onFailure schedules a new attempt through tryReconnect, and each attempt waits longer than the
 * last; onOpen resets the attempt counter. stopConnect sets the flag, removes every pending post
 * and cancels the socket.
 */
package com.ralvario.modulebase.websocket.wsmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvario.modulebase.websocket.wsmanager.listener.WsStatusListener;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection that reports to a WsStatusListener on the main thread. After a failure it
 * reconnects by itself (waiting longer each time), telling the listener first through onReconnect;
 * stopConnect ends it for good.
 */
public class WsManager {
    public static final int DISCONNECTED = -1;
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    /**
     * Attempt n waits n * 5000 ms, capped at RECONNECT_MAX_TIME: attempt 1 waits 5 s, attempt 2
     * waits 10 s, and attempt 12 and later wait 60 s.
     */
    private static final long RECONNECT_INTERVAL = 5000;
    private static final long RECONNECT_MAX_TIME = 60000;

    private final String wsUrl;
    private final OkHttpClient client;
    /**
     * Carries both the listener reports and the delayed reconnects, so the single
     * removeCallbacksAndMessages(null) in stopConnect cancels both.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;
    private WsStatusListener wsStatusListener;
    private int currentStatus = DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect. It is read when a queued report or retry
     * actually runs, not when it is queued.
     */
    private boolean isManualClose;
    /**
     * Failures since the last successful open; it drives the growing delay in tryReconnect.
     */
    private int reconnectCount;

    public WsManager(Context context, String wsUrl) {
        this.wsUrl = wsUrl;
        // The 15 s ping makes OkHttp notice a dead peer and fail the socket, which ends in
        // onFailure and a reconnect.
        this.client = new OkHttpClient.Builder()
                .pingInterval(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public void setWsStatusListener(WsStatusListener wsStatusListener) {
        this.wsStatusListener = wsStatusListener;
    }

    public synchronized int getCurrentStatus() {
        return currentStatus;
    }

    private synchronized void setCurrentStatus(int status) {
        currentStatus = status;
    }

    public synchronized void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    public synchronized void stopConnect() {
        // The flag is set before anything is cancelled, so a report or retry already on the main
        // queue sees it and stops.
        isManualClose = true;
        mainHandler.removeCallbacksAndMessages(null);
        if (mWebSocket != null) {
            mWebSocket.cancel();
            mWebSocket = null;
        }
        setCurrentStatus(DISCONNECTED);
    }

    /** False when not connected. */
    public boolean sendMessage(String msg) {
        // Reads the field once, so a concurrent stopConnect that nulls it cannot slip in between
        // the check and the send.
        WebSocket webSocket = mWebSocket;
        // OkHttp's send also returns false when the socket is closing or its outgoing queue is
        // full.
        return webSocket != null && getCurrentStatus() == CONNECTED && webSocket.send(msg);
    }

    private synchronized void buildConnect() {
        setCurrentStatus(CONNECTING);
        // Each call stores the new socket in mWebSocket. Status changes below go through the
        // synchronized setter because they come from OkHttp's thread.
        mWebSocket = client.newWebSocket(new Request.Builder().url(wsUrl).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                setCurrentStatus(CONNECTED);
                reconnectCount = 0;
                report(() -> wsStatusListener.onOpen(response));
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                report(() -> wsStatusListener.onMessage(text));
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                report(() -> wsStatusListener.onMessage(bytes));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                report(() -> wsStatusListener.onClosing(code, reason));
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                setCurrentStatus(DISCONNECTED);
                report(() -> wsStatusListener.onClosed(code, reason));
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // Unlike onClosed, a failure leads to a retry; a normal close leaves the manager
                // DISCONNECTED until startConnect is called.
                setCurrentStatus(DISCONNECTED);
                report(() -> wsStatusListener.onFailure(t, response));
                tryReconnect();
            }
        });
    }

    /**
     * The checks run on the main thread at delivery time, so events queued before stopConnect, or
     * sent while no listener is set, are dropped.
     */
    private void report(Runnable callback) {
        mainHandler.post(() -> {
            if (!isManualClose && wsStatusListener != null) {
                callback.run();
            }
        });
    }

    private synchronized void tryReconnect() {
        if (isManualClose) {
            return;
        }
        // The pre-increment makes the first retry wait one interval rather than none.
        long delay = Math.min(++reconnectCount * RECONNECT_INTERVAL, RECONNECT_MAX_TIME);
        mainHandler.postDelayed(() -> {
            if (isManualClose) {
                return;
            }
            if (wsStatusListener != null) {
                wsStatusListener.onReconnect();
            }
            // The listener may have replaced this manager (stopConnect) while told.
            if (!isManualClose) {
                buildConnect();
            }
        }, delay);
    }
}
