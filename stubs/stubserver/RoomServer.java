// Stand-in for the live-room chat server (ws://<live host>/websocket_v56?suid=<anchor's uid>): a loopback WebSocket server (Java-WebSocket) that the API stand-in sends that path on to; it relays each text frame to everyone in the sender's room with the sender's avatar and the room's online count (join 5, chat 1 unless the room denied the sender, like 3; a heartbeat 7 only keeps the line), sends the online list (6) as people join and leave, and carries the API's gift (2) and end-of-live (l_st "0") notices.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class RoomServer extends WebSocketServer {

    private final Store store;
    private final String base;
    private final CountDownLatch started = new CountDownLatch(1);

    private RoomServer(Store store, String base) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.store = store;
        this.base = base;
    }

    /** Starts the server on a free loopback port; base is the API stand-in's, for the avatars' full addresses. */
    static RoomServer start(Store store, String base) throws IOException {
        RoomServer rooms = new RoomServer(store, base);
        rooms.start();
        try {
            rooms.started.await();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        return rooms;
    }

    String url() {
        return "http://127.0.0.1:" + getPort();
    }

    void close() {
        try {
            stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        JSONObject member = new JSONObject();
        member.put("room", handshake.getResourceDescriptor().replaceAll(".*[?&]suid=([^&]*).*", "$1"));
        conn.setAttachment(member);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject m = JSON.parseObject(text);
        int type = m.getIntValue("t_p");
        synchronized (store) {
            JSONObject member = conn.getAttachment();
            String room = member.getString("room");
            if (type == 7 || type == 1 && store.pair("live_deny", "suid", room, "reuid", m.getString("uid")) != null) return;
            if (type == 3) m.put("c", "点亮了");
            if (type == 5) member.put("uid", m.getString("uid"));
            say(room, m);
            if (type == 5) online(room);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (store) {
            online(((JSONObject) conn.getAttachment()).getString("room"));
        }
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        started.countDown();
    }

    /** Sends a notice to everyone who joined the room, with the sender's avatar and the room's online count. */
    void say(String room, JSONObject m) {
        JSONObject u = store.find("users", "id", m.getString("uid"));
        if (u != null) m.put("h", u.getString("avatar").replaceFirst("^/", base));
        List<WebSocket> members = members(room);
        m.put("o_n", String.valueOf(members.size()));
        broadcast(m.toJSONString(), members);
    }

    /** The online list: the signed-in users in the room other than its anchor. */
    private void online(String room) {
        JSONArray tc = new JSONArray();
        for (WebSocket conn : members(room)) {
            JSONObject u = store.find("users", "id", ((JSONObject) conn.getAttachment()).getString("uid"));
            if (u != null && !room.equals(u.getString("id"))) {
                tc.add(Actions.obj("uid", u.getString("id"), "h", u.getString("avatar").replaceFirst("^/", base)));
            }
        }
        say(room, Actions.obj("t_p", 6, "tc", tc.isEmpty() ? "" : tc));
    }

    private List<WebSocket> members(String room) {
        List<WebSocket> members = new ArrayList<>();
        for (WebSocket conn : getConnections()) {
            JSONObject member = conn.getAttachment();
            if (member != null && member.containsKey("uid") && room.equals(member.getString("room"))) members.add(conn);
        }
        return members;
    }
}
