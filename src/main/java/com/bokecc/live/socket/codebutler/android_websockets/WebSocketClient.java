package com.bokecc.live.socket.codebutler.android_websockets;

import java.net.URI;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.apache.http.message.BasicNameValuePair;

public class WebSocketClient {
    private static final OkHttpClient sHttpClient = new OkHttpClient();

    private final URI mURI;
    private final Listener mListener;
    private final List<BasicNameValuePair> mExtraHeaders;
    private WebSocket mSocket;
    private volatile boolean mConnected;

    public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
        mURI = uri;
        mListener = listener;
        mExtraHeaders = extraHeaders;
    }

    public synchronized void connect() {
        if (mSocket != null) {
            return;
        }
        Request.Builder builder = new Request.Builder().url(mURI.toString());
        if (mExtraHeaders != null) {
            for (BasicNameValuePair header : mExtraHeaders) {
                builder.header(header.getName(), header.getValue());
            }
        }
        mSocket = sHttpClient.newWebSocket(builder.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mConnected = true;
                mListener.onConnect();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                mListener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                mListener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                disconnected(webSocket);
                mListener.onDisconnect(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                disconnected(webSocket);
                mListener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    private synchronized void disconnected(WebSocket webSocket) {
        if (mSocket == webSocket) {
            mSocket = null;
            mConnected = false;
        }
    }

    public synchronized void close() {
        if (mSocket != null) {
            mSocket.close(1000, null);
            mSocket = null;
            mConnected = false;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public synchronized void send(String text) {
        if (mSocket != null) {
            mSocket.send(text);
        }
    }

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }
}
