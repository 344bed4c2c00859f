// Stand-in for the app's API server: the in-memory store, seeded from seed.json, and the seed and uploaded files.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {

    final JSONObject seed;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    RoomServer rooms;
    private long nextId = 10000;

    private Store(JSONObject seed) {
        this.seed = seed;
    }

    static Store load() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path beside stubserver.ApiServer");
            return new Store(JSON.parseObject(new String(ApiServer.readAll(in), StandardCharsets.UTF_8)));
        }
    }

    /** A table of the seed (users, videos, comments, ...); missing tables start empty. */
    List<JSONObject> table(String name) {
        JSONArray a = seed.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            seed.put(name, a);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) rows.add(a.getJSONObject(i));
        return rows;
    }

    JSONObject conf(String name) {
        return seed.getJSONObject(name);
    }

    JSONObject add(String table, JSONObject row) {
        table(table);
        seed.getJSONArray(table).add(row);
        return row;
    }

    void remove(String table, JSONObject row) {
        seed.getJSONArray(table).remove(row);
    }

    JSONObject find(String table, String key, String value) {
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.getString(key))) return row;
        }
        return null;
    }

    List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (value != null && value.equals(row.getString(key))) rows.add(row);
        }
        return rows;
    }

    JSONObject pair(String table, String k1, String v1, String k2, String v2) {
        for (JSONObject row : where(table, k1, v1)) {
            if (v2 != null && v2.equals(row.getString(k2))) return row;
        }
        return null;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A fresh token replaces the user's earlier one, which then answers code 2. */
    String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String old = user.getString("token");
        if (old != null) tokens.put(old, "");
        tokens.put(token, user.getString("id"));
        user.put("token", token);
        return token;
    }

    /** The user the token belongs to; null without a token, for an unknown one or one a later login replaced. */
    JSONObject viewer(String token) {
        if (token == null || token.isEmpty()) return null;
        String uid = tokens.get(token);
        return uid == null ? find("users", "token", token) : find("users", "id", uid);
    }

    /** Stores an upload under /uploads/ and returns its path. */
    String saveUpload(String name, byte[] data) {
        String clean = name == null || name.isEmpty() ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/uploads/" + newId() + "_" + clean;
        uploads.put(path, data);
        return path;
    }

    /** Target of the cloud-upload stand-ins: a file named after a policy's video_uniqid publishes that video, with the upload's title, desc and cover where it has them. */
    String cloudUpload(String key, byte[] data, ApiServer.Req r) {
        String path = saveUpload(key, data);
        JSONObject pending = find("policies", "video_uniqid", key.replaceAll("\\.mp4$", "").replaceAll("^new_", ""));
        if (pending != null && find("videos", "vid", pending.getString("video_uniqid")) == null) {
            JSONObject video = new JSONObject(true);
            video.put("id", newId());
            video.put("vid", pending.getString("video_uniqid"));
            video.put("uid", pending.getString("uid"));
            video.put("title", r.params.containsKey("title") ? r.get("title") : pending.getString("title"));
            video.put("desc", r.get("desc"));
            video.put("pic", r.files.containsKey("cover") ? saveUpload(r.fileNames.get("cover"), r.files.get("cover")) : pending.getString("cover"));
            video.put("videourl", path);
            video.put("mp3id", pending.getString("mp3id"));
            video.put("item_type", "10".equals(pending.getString("type")) ? 3 : 1);
            video.put("createtime", now());
            add("videos", video);
        }
        return path;
    }

    /** A seed file (/seed/name, read from the seed folder beside this class), an app component (/app/name, built there by scripts/android-prepare.sh) or an upload. */
    byte[] file(String path) {
        path = path.replaceFirst("!.*$", "");
        if (uploads.containsKey(path)) return uploads.get(path);
        if (!path.startsWith("/seed/") && !path.startsWith("/app/") || path.contains("..")) return null;
        try (InputStream in = ApiServer.class.getResourceAsStream(path.substring(1))) {
            return in == null ? null : ApiServer.readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    String md5(String path) {
        byte[] data = file(path);
        if (data == null) return "";
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
