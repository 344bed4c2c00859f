// Stand-in for the app's API server: a loopback HTTP server answering <base>api.php?mod=X&ac=Y from an in-memory store.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ApiServer {

    private final HttpServer http;
    final Store store;

    private ApiServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ApiServer server = new ApiServer(http, Store.load());
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        server.store.rooms = RoomServer.start(server.store, server.baseUrl());
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's Retrofit client and legacy client take: paths "api.php?..." follow it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        store.rooms.close();
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in API server at " + server.baseUrl() + "api.php?mod=..&ac=..");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("api.php")) {
                Req r = new Req(base);
                parseQuery(ex.getRequestURI().getRawQuery(), r.params);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    parseMultipart(body, type, r);
                } else if (body.length > 0) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
                }
                String reply;
                synchronized (store) {
                    reply = Actions.dispatch(store, r);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.replaceAll("(?<!mp3_?url\":)\"/seed/", "\"" + base + "seed/")
                        .replace("\"/uploads/", "\"" + base + "uploads/").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/upload/") && body.length > 0) {
                Req r = new Req(base);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    parseMultipart(body, type, r);
                    if (!r.files.isEmpty()) body = r.files.values().iterator().next();
                }
                String url;
                synchronized (store) {
                    url = store.cloudUpload(path.substring("/upload/".length()), body, r);
                }
                send(ex, 200, "application/json; charset=utf-8",
                        ("{\"code\":0,\"url\":\"" + base + url.substring(1) + "\"}").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/websocket_v56")) {
                ex.getResponseHeaders().set("Location", store.rooms.url() + ex.getRequestURI());
                send(ex, 307, "text/plain", new byte[0]);
            } else {
                byte[] file;
                synchronized (store) {
                    file = store.file(path);
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, mime(path), file);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String mime(String path) {
        String[][] types = {{".mp4", "video/mp4"}, {".mp3", "audio/mpeg"}, {".png", "image/png"}, {".jpg", "image/jpeg"},
                {".zip", "application/zip"}, {".apk", "application/vnd.android.package-archive"}, {".json", "application/json"}};
        for (String[] t : types) {
            if (path.endsWith(t[0])) return t[1];
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, "HEAD".equals(ex.getRequestMethod()) ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!"HEAD".equals(ex.getRequestMethod())) out.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!key.isEmpty()) into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files under their part name. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                r.files.put(name, data);
                r.fileNames.put(name, head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** One API request: its parameters, uploaded files and the base URL the client used. */
    static final class Req {
        final String base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new java.util.LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        Req(String base) {
            this.base = base;
        }

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        int num(String key, int dflt) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    /** A reply that ends the action early: code 1 is an error, code 2 a token replaced by a later login. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    static JSONObject envelope(int code, String msg, Object datas) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        o.put("datas", datas);
        return o;
    }
}
