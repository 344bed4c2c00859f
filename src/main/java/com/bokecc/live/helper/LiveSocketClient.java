/*
 * Wraps a WebSocketClient, keeping one connection at a time, and forwards its events to an
 * optional SocketListener. connect closes any existing client, builds a new one for the given URL
 * with a fixed Cookie header, then starts it; getClient exposes the current client for sending or
 * closing.
 */
package com.bokecc.live.helper;

import android.util.Log;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.bokecc.live.socket.codebutler.android_websockets.WebSocketClient;

public class LiveSocketClient {
    private WebSocketClient socketClient;
    private SocketListener listener;
    private final String TAG = "SocketClientUtil";

    public LiveSocketClient() {
    }

    public WebSocketClient getClient() {
        return socketClient;
    }

    public void setListener(SocketListener listener) {
        this.listener = listener;
    }

    public void connect(String url) {
        final List<BasicNameValuePair> extraHeaders = Arrays.asList(
                new BasicNameValuePair("Cookie", "session=abcd")
        );

        // Closing the previous client first keeps a repeated connect from leaving an old socket
        // running.
        if (socketClient != null) socketClient.close();
        socketClient = new WebSocketClient(URI.create(url), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                Log.d(TAG, "WebSocketClient Connected!");
                // Listener calls are guarded, so connecting before setListener is allowed; events
                // then only reach the log.
                if (listener != null) listener.onConnected();
            }

            @Override
            public void onMessage(String message) {
                Log.d(TAG, String.format(" WebSocketClient Got string message! %s", message));
                if (listener != null) listener.onMessage(message);
            }

            // Binary frames are dropped; only text frames reach the listener.
            @Override
            public void onMessage(byte[] data) {
            }

            @Override
            public void onDisconnect(int code, String reason) {
                // A disconnect is only logged; the listener is not told.
                Log.d(TAG, String.format("WebSocketClient Disconnected! Code: %d Reason: %s", code, reason));
            }

            @Override
            public void onError(Exception error) {
                Log.e(TAG, "WebSocketClient Error!", error);
                if (listener != null) listener.onError();
            }
        }, extraHeaders);

        socketClient.connect();
    }

    public interface SocketListener {
        void onConnected();
        void onMessage(String message);
        void onError();
    }
}
