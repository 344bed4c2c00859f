// Stand-in for the app's API server: the table of mod/ac actions, each computed from the request and the store.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.ApiServer.Fail;
import stubserver.ApiServer.Req;

final class Actions {

    interface Action {
        Object run(Ctx c);
    }

    private static final Map<String, Action> TABLE = new HashMap<>();

    /** Registers one action under each "mod/ac" key; "mod/*" answers any other ac of that mod. */
    private static void on(String keys, Action a) {
        for (String k : keys.trim().split("\\s+")) TABLE.put(k, a);
    }

    static String dispatch(Store store, Req r) {
        Ctx c = new Ctx(store, r);
        Object out;
        try {
            Action a = TABLE.get(r.get("mod") + "/" + r.get("ac"));
            if (a == null) a = TABLE.get(r.get("mod") + "/*");
            if (a == null) throw new Fail(1, "未知接口 mod=" + r.get("mod") + " ac=" + r.get("ac"));
            out = a.run(c);
        } catch (Fail f) {
            out = ApiServer.envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            out = ApiServer.envelope(1, "服务器错误: " + e, null);
        }
        return out instanceof String ? (String) out : JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** One request with the store: parameters, the signed-in viewer, paging and the views of stored rows. */
    static final class Ctx {
        final Store s;
        final Req r;

        Ctx(Store s, Req r) {
            this.s = s;
            this.r = r;
        }

        String p(String key) {
            return r.get(key);
        }

        /** A parameter the legacy client URL-encodes before its own query encoding. */
        String text(String key) {
            String v = p(key);
            return v.matches("(?s).*(%[0-9A-Fa-f]{2}|\\+).*") ? ApiServer.decode(v) : v;
        }

        JSONObject viewer() {
            return s.viewer(p("token"));
        }

        JSONObject me() {
            JSONObject u = viewer();
            if (u == null && "".equals(s.tokens.get(p("token")))) throw new Fail(2, "重复登录");
            if (u == null) throw fail("请先登录");
            return u;
        }

        String myId() {
            JSONObject u = viewer();
            return u == null ? "" : u.getString("id");
        }

        JSONObject ok(Object datas) {
            return ApiServer.envelope(0, "", datas);
        }

        /** Pages by endid (the id after which to go on) when given, else by page (from 1); pagesize defaults to 10. */
        JSONObject page(List<JSONObject> rows) {
            int size = r.num("pagesize", 10);
            if (size <= 0) size = 10;
            String endid = p("endid");
            int from = 0;
            if (!endid.isEmpty() && !"0".equals(endid) && !"null".equals(endid)) {
                for (int i = 0; i < rows.size(); i++) {
                    if (endid.equals(rows.get(i).getString("id"))) from = i + 1;
                }
            } else {
                from = (Math.max(r.num("page", 1), 1) - 1) * size;
            }
            List<JSONObject> part = new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
            JSONObject o = ok(part);
            o.put("pagesize", size);
            o.put("endid", part.isEmpty() ? "" : part.get(part.size() - 1).getString("id"));
            return o;
        }

        JSONObject user(String id) {
            JSONObject u = s.find("users", "id", id);
            if (u == null) throw fail("用户不存在");
            return u;
        }

        boolean follows(String uid, String reuid) {
            return s.pair("follows", "uid", uid, "reuid", reuid) != null;
        }

        JSONObject teamOf(String uid) {
            JSONObject m = s.pair("team_members", "uid", uid, "status", "1");
            return m == null ? null : s.find("teams", "teamid", m.getString("teamid"));
        }

        /** A user as Profileinfo, UserModel, Members, SearchUserMore, RecommendFollowModel and TeamMember read it. */
        JSONObject userView(JSONObject u) {
            JSONObject v = copy(u, "pwd", "token", "openid", "unionid", "gold", "mobile");
            String id = u.getString("id");
            v.put("uid", id);
            v.put("userid", id);
            v.put("suid", id);
            v.put("title", u.getString("name"));
            v.put("content", u.getString("signature"));
            v.put("avatar_big", u.getString("avatar"));
            v.put("fans_num", s.where("follows", "reuid", id).size());
            v.put("follow_num", s.where("follows", "uid", id).size());
            v.put("video_num", s.where("videos", "uid", id).size());
            v.put("flower_num", s.where("flowers", "uid", id).size());
            v.put("flower_video_num", s.where("flowers", "uid", id).size());
            boolean f = !myId().isEmpty() && follows(myId(), id);
            v.put("is_follow", f ? "1" : "0");
            v.put("isfollow", f ? "1" : "0");
            JSONObject team = teamOf(id);
            v.put("teamid", team == null ? "" : team.getString("teamid"));
            v.put("team_name", team == null ? "" : team.getString("name"));
            return v;
        }

        /** The signed-in account as the app's Account reads it, token included. */
        JSONObject account(JSONObject u) {
            JSONObject v = userView(u);
            v.put("token", u.getString("token"));
            v.put("mobile", u.getString("mobile"));
            v.put("openid", u.getString("openid"));
            return v;
        }

        /** A video as Videoinfo, VideoModel, VideoAttentionModel and the search and tiny-video models read it. */
        JSONObject videoView(JSONObject video) {
            JSONObject v = copy(video);
            String vid = video.getString("vid");
            JSONObject owner = s.find("users", "id", video.getString("uid"));
            if (owner != null) {
                v.put("name", owner.getString("name"));
                v.put("avatar", owner.getString("avatar"));
                v.put("user_name", owner.getString("name"));
            }
            v.put("good_total", s.where("flowers", "vid", vid).size());
            v.put("comment_total", s.where("comments", "vid", vid).size());
            v.put("fav_num", s.where("favs", "vid", vid).size());
            v.put("user_hits", video.getIntValue("hits_total"));
            v.put("example", video.getString("examlpe"));
            String me = myId();
            v.put("is_good", s.pair("flowers", "uid", me, "vid", vid) != null ? "1" : "0");
            v.put("is_newfav", s.pair("favs", "uid", me, "vid", vid) != null ? "1" : "0");
            v.put("isfollow", !me.isEmpty() && follows(me, video.getString("uid")) ? "1" : "0");
            return v;
        }

        JSONObject video(String vid) {
            JSONObject v = s.find("videos", "vid", vid);
            if (v == null) v = s.find("videos", "id", vid);
            if (v == null) throw fail("视频不存在");
            return v;
        }

        List<JSONObject> videos(List<JSONObject> rows) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : newest(rows)) out.add(videoView(v));
            return out;
        }

        JSONObject commentView(JSONObject cm) {
            JSONObject v = copy(cm);
            v.put("id", cm.getString("cid"));
            JSONObject u = s.find("users", "id", cm.getString("uid"));
            if (u != null) {
                v.put("name", u.getString("name"));
                v.put("avatar", u.getString("avatar"));
                v.put("level", u.getString("level"));
            }
            JSONObject re = s.find("users", "id", cm.getString("reuid"));
            v.put("rename", re == null ? "" : re.getString("name"));
            v.put("praise", s.where("praises", "cid", cm.getString("cid")).size());
            v.put("createtime", cm.getString("time"));
            return v;
        }

        JSONObject song(String id) {
            JSONObject song = s.find("songs", "id", id);
            if (song == null) throw fail("歌曲不存在");
            return song;
        }

        /** A song as TinyMp3ItemModel, Mp3Rank, SearchMp3 and DanceSong read it. */
        JSONObject songView(JSONObject song) {
            JSONObject v = copy(song);
            v.put("mp3id", song.getString("id"));
            v.put("itemId", song.getString("id"));
            v.put("content", song.getString("name"));
            v.put("keyword", song.getString("name"));
            v.put("pid", song.getString("id"));
            v.put("is_fav", s.pair("song_favs", "uid", myId(), "mp3id", song.getString("id")) != null ? 1 : 0);
            v.put("people", s.where("videos", "mp3id", song.getString("id")).size());
            return v;
        }

        List<JSONObject> songs(List<JSONObject> rows) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject song : rows) out.add(songView(song));
            return out;
        }

        JSONObject team(String teamid) {
            JSONObject t = s.find("teams", "teamid", teamid);
            if (t == null) throw fail("舞队不存在");
            return t;
        }

        boolean isAdmin(JSONObject team) {
            JSONObject m = s.pair("team_members", "teamid", team.getString("teamid"), "uid", myId());
            return m != null && "1".equals(m.getString("status")) && "1".equals(m.getString("is_admin"));
        }

        JSONObject admin(String teamid) {
            JSONObject t = team(teamid);
            me();
            if (!isAdmin(t)) throw fail("只有管理员可以操作");
            return t;
        }

        List<JSONObject> members(String teamid) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : s.where("team_members", "teamid", teamid)) {
                if (!"1".equals(m.getString("status"))) continue;
                JSONObject u = s.find("users", "id", m.getString("uid"));
                if (u == null) continue;
                JSONObject v = userView(u);
                v.put("is_admin", m.getString("is_admin"));
                out.add(v);
            }
            return out;
        }

        /** Teams of one city ordered by score, for the ranking. */
        List<JSONObject> ranked(String city) {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : s.table("teams")) {
                if (city == null || city.equals(t.getString("city"))) rows.add(t);
            }
            rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("score")).reversed());
            return rows;
        }

        /** A team as TeamInfo, NearbyTeam and TeamRanking's teams read it, with the viewer's standing in it. */
        JSONObject teamView(JSONObject t) {
            JSONObject v = copy(t);
            String teamid = t.getString("teamid");
            List<JSONObject> members = members(teamid);
            v.put("id", teamid);
            v.put("team_name", t.getString("name"));
            v.put("members", members);
            v.put("total_user", String.valueOf(members.size()));
            v.put("last_num", String.valueOf(seedInt("team_min_members")));
            JSONObject admin = s.find("users", "id", t.getString("uid"));
            v.put("username", admin == null ? "" : admin.getString("name"));
            v.put("avatar", t.getString("photo"));
            v.put("pic", t.getString("photo"));
            v.put("city_ranking", String.valueOf(ranked(t.getString("city")).indexOf(t) + 1));
            JSONObject mine = s.pair("team_members", "teamid", teamid, "uid", myId());
            v.put("is_member", mine != null && "1".equals(mine.getString("status")) ? "1" : "0");
            v.put("is_admin", isAdmin(t) ? "1" : "0");
            v.put("status", mine == null ? "" : mine.getString("status"));
            JSONObject myTeam = s.pair("team_members", "uid", myId(), "status", "0");
            if (myTeam == null) myTeam = s.pair("team_members", "uid", myId(), "status", "1");
            v.put("self_teamid", myTeam == null ? "" : myTeam.getString("teamid"));
            v.put("issign", s.pair("signins", "uid", myId(), "day", today()) != null ? "1" : "0");
            v.put("week_active", t.getIntValue("team_vitality"));
            return v;
        }

        int seedInt(String key) {
            return s.conf("config").getIntValue(key);
        }

        List<JSONObject> filterVideos(List<JSONObject> rows, String... keys) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : rows) {
                boolean keep = true;
                for (String k : keys) {
                    String want = p(k);
                    if (!want.isEmpty() && !"0".equals(want) && !"-1".equals(want) && !want.equals(v.getString(k))) keep = false;
                }
                JSONObject song = s.find("songs", "id", v.getString("mp3id"));
                if (keep && (matches(v, p("key"), "title", "name", "keyword") || song != null && matches(song, p("key"), "name"))) out.add(v);
            }
            return out;
        }

        /** A saved upload's path, for each file part in order (file, file1, file2, ...). */
        List<String> uploads() {
            List<String> paths = new ArrayList<>();
            for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
                paths.add(s.saveUpload(r.fileNames.get(f.getKey()), f.getValue()));
            }
            return paths;
        }

        JSONObject order(String what, String id, int fen, String subject) {
            JSONObject o = new JSONObject(true);
            o.put("id", s.newId());
            o.put("uid", me().getString("id"));
            o.put(what, id);
            o.put("amount", fen);
            o.put("subject", subject);
            o.put("status", "unpaid");
            o.put("time", Store.now());
            return s.add("orders", o);
        }

        /** A WeChat pay order as WXOrderModel reads it; the order stays unpaid. */
        JSONObject wxOrder(JSONObject o) {
            JSONObject v = new JSONObject(true);
            v.put("appid", s.conf("config").getString("wx_appid"));
            v.put("partnerid", s.conf("config").getString("wx_partnerid"));
            v.put("prepayid", "wx" + o.getString("id"));
            v.put("noncestr", Integer.toHexString(o.hashCode()));
            v.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            v.put("package", "Sign=WXPay");
            v.put("packageX", "Sign=WXPay");
            v.put("sign", Integer.toHexString(v.toJSONString().hashCode()).toUpperCase());
            o.put("prepayid", v.getString("prepayid"));
            return v;
        }

        String aliOrder(JSONObject o) {
            return "out_trade_no=" + o.getString("id") + "&subject=" + o.getString("subject") + "&total_amount="
                    + String.format("%.2f", o.getIntValue("amount") / 100.0) + "&sign_type=RSA2&sign=unsigned";
        }

        void log(String table) {
            JSONObject row = new JSONObject(true);
            row.putAll(r.params);
            row.remove("token");
            row.put("uid", myId());
            row.put("time", Store.now());
            s.add(table, row);
        }
    }

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    static JSONObject copy(JSONObject row, String... without) {
        JSONObject v = new JSONObject(true);
        v.putAll(row);
        for (String k : without) v.remove(k);
        return v;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static boolean matches(JSONObject row, String key, String... fields) {
        if (key == null || key.isEmpty()) return true;
        for (String f : fields) {
            String v = row.getString(f);
            if (v != null && v.toLowerCase().contains(key.toLowerCase())) return true;
        }
        return false;
    }

    /** Most watched first. */
    static final Comparator<JSONObject> MOST_HITS = Comparator.comparingInt((JSONObject v) -> v.getIntValue("hits_total")).reversed();

    /** Newest first: rows are stored oldest first. */
    static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    static String today() {
        return Store.now().substring(0, 10);
    }

    static List<JSONObject> byType(List<JSONObject> videos, int itemType) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : videos) {
            if (v.getIntValue("item_type") == itemType) out.add(v);
        }
        return out;
    }

    static {
        account();
        feed();
        comments();
        follow();
        search();
        teams();
        tinyVideoAndMusic();
        live();
        payAndCourses();
        messages();
        statsAndConfig();
    }

    private static void account() {
        on("user/login", c -> {
            JSONObject u;
            if ("3".equals(c.p("type"))) {
                u = c.s.find("users", "mobile", c.p("mobile"));
                if (u == null || !c.p("pwd").equals(u.getString("pwd"))) throw fail("手机号或密码错误");
            } else {
                if (c.p("openid").isEmpty()) throw fail("缺少openid");
                u = c.s.find("users", "openid", c.p("openid"));
                if (u == null) {
                    u = c.s.add("users", obj("id", c.s.newId(), "name", c.p("name"), "avatar", c.p("avatar"),
                            "openid", c.p("openid"), "unionid", c.p("unionid"), "type", c.p("type"), "level", "1", "gold", 0));
                }
            }
            c.s.login(u);
            return c.ok(c.account(u));
        });
        on("user/isreg", c -> c.ok(obj("mobile", c.p("mobile"), "isreg", c.s.find("users", "mobile", c.p("mobile")) != null ? "1" : "0")));
        on("user/reg_new", c -> {
            if (c.p("mobile").isEmpty() || c.p("pwd").isEmpty()) throw fail("请输入手机号和密码");
            if (c.s.find("users", "mobile", c.p("mobile")) != null) throw fail("该手机号已注册");
            checkSms(c);
            String name = c.p("name").isEmpty() ? "舞友" + c.p("mobile").substring(Math.max(0, c.p("mobile").length() - 4)) : c.p("name");
            JSONObject u = c.s.add("users", obj("id", c.s.newId(), "name", name, "mobile", c.p("mobile"), "zone", c.p("zone"),
                    "pwd", c.p("pwd"), "avatar", "/seed/pic.png", "level", "1", "type", "3", "gold", 0));
            c.s.login(u);
            return c.ok(c.account(u));
        });
        on("user/space_user", c -> {
            if (!c.p("suid").isEmpty()) return c.ok(c.userView(c.user(c.p("suid"))));
            if (c.p("mobile").isEmpty()) throw fail("缺少参数");
            c.s.add("sms", obj("mobile", c.p("mobile"), "code", c.s.conf("config").getString("sms_code"), "time", Store.now()));
            return c.ok(obj("mobile", c.p("mobile")));
        });
        on("user/updatepwd", c -> {
            JSONObject u = c.s.find("users", "mobile", c.p("mobile"));
            if (u == null) throw fail("该手机号未注册");
            checkSms(c);
            u.put("pwd", c.p("pwd"));
            c.s.login(u);
            return c.ok(c.account(u));
        });
        on("user/bindmobile", c -> {
            JSONObject other = c.s.find("users", "mobile", c.p("mobile"));
            if (other != null && other != c.me()) throw fail("该手机号已绑定其他账号");
            checkSms(c);
            c.me().put("mobile", c.p("mobile"));
            return c.ok(obj("mobile", c.p("mobile")));
        });
        on("user/updatename", c -> {
            if (c.p("name").trim().isEmpty()) throw fail("昵称不能为空");
            c.me().put("name", c.p("name").trim());
            return c.ok(c.account(c.me()));
        });
        on("user/update_signature", c -> {
            c.me().put("signature", c.p("signature"));
            return c.ok(obj("signature", c.me().getString("signature")));
        });
        on("user/mondify_userinfo user/update_userinfo", c -> {
            for (String k : Arrays.asList("gender", "birthdate", "dance_role", "dance_level", "age_range")) {
                if (!c.p(k).isEmpty()) c.me().put(k, c.p(k));
            }
            return c.ok(c.account(c.me()));
        });
        on("user/update_city", c -> {
            for (String k : Arrays.asList("province", "city", "lat", "lng", "lon")) {
                if (!c.p(k).isEmpty()) c.me().put(k, c.p(k));
            }
            c.me().put("location_time", Store.now());
            return c.ok(obj("city", c.me().getString("city")));
        });
        on("user/update_space_pic", c -> {
            List<String> files = c.uploads();
            c.me().put("space_pic", files.isEmpty() ? "" : files.get(0));
            return c.ok(obj("space_pic", c.me().getString("space_pic")));
        });
        on("user/updateavatar", c -> {
            List<String> files = c.uploads();
            if (files.isEmpty()) throw fail("没有收到图片");
            c.me().put("avatar", files.get(0));
            return c.ok(obj("pic", files.get(0)));
        });
        on("user/user_black_list", c -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject b : c.s.where("blacklist", "uid", c.me().getString("id"))) out.add(c.userView(c.user(b.getString("reuid"))));
            return c.ok(out);
        });
        on("user/add_user_black", c -> {
            c.user(c.p("reuid"));
            if (c.s.pair("blacklist", "uid", c.me().getString("id"), "reuid", c.p("reuid")) == null) {
                c.s.add("blacklist", obj("uid", c.me().getString("id"), "reuid", c.p("reuid"), "time", Store.now()));
            }
            return ApiServer.envelope(0, "已加入黑名单", null);
        });
        on("user/del_user_black", c -> {
            JSONObject b = c.s.pair("blacklist", "uid", c.me().getString("id"), "reuid", c.p("reuid"));
            if (b != null) c.s.remove("blacklist", b);
            return c.ok(null);
        });
        on("user/mynums", c -> {
            String id = c.me().getString("id");
            List<JSONObject> mine = c.s.where("videos", "uid", id);
            return c.ok(obj("video_num", "1".equals(c.p("smallvideo")) ? byType(mine, 3).size() : mine.size(),
                    "follow_num", c.s.where("follows", "uid", id).size(), "fans_num", c.s.where("follows", "reuid", id).size()));
        });
        on("user/show_question", c -> {
            JSONObject q = copy(c.s.conf("question"));
            boolean answered = c.s.pair("answers", "uid", c.myId(), "issue", q.getString("issue")) != null;
            q.put("is_show", answered ? "0" : q.getString("is_show"));
            q.put("total", c.s.where("answers", "issue", q.getString("issue")).size());
            return c.ok(q);
        });
        on("user/chick_question", c -> {
            c.s.add("answers", obj("uid", c.myId(), "issue", c.s.conf("question").getString("issue"), "time", Store.now()));
            return c.ok(null);
        });
        on("user/save_info", c -> {
            c.log("installed_apps");
            return JSON.toJSONString(c.ok(null));
        });
        on("user/share user/share_fail", c -> {
            c.log("share_callbacks");
            return c.ok(null);
        });
        on("top/rbac", c -> c.ok(c.s.conf("permission")));
    }

    /** The stand-in's SMS always carries the seed's code; a request without a code skips the check. */
    static void checkSms(Ctx c) {
        if (!c.p("code").isEmpty() && !c.p("code").equals(c.s.conf("config").getString("sms_code"))) throw fail("验证码错误");
    }

    private static void feed() {
        on("video/recommend_channel video/today video/news", c -> c.page(c.videos(c.s.table("videos"))));
        on("video/hot video/index_choice", c -> {
            List<JSONObject> rows = c.videos(byType(c.s.table("videos"), 1));
            rows.sort(MOST_HITS);
            return c.page(rows);
        });
        on("video/*", c -> c.page(c.videos(c.filterVideos(byType(c.s.table("videos"), 1), "child_category", "parent_category", "degree", "genre", "teach", "pid"))));
        on("search/teach_library search/vplay_recomm", c -> {
            List<JSONObject> rows = c.videos(c.filterVideos(byType(c.s.table("videos"), 1), "child_category", "parent_category", "degree", "genre"));
            // sort "2" orders by hits; any other sort keeps newest first
            if ("2".equals(c.p("sort"))) rows.sort(MOST_HITS);
            return c.page(rows);
        });
        on("video/follow", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : c.s.table("videos")) {
                if (c.follows(c.me().getString("id"), v.getString("uid"))) rows.add(v);
            }
            if (!rows.isEmpty()) c.me().put("seen_follow_vid", rows.get(rows.size() - 1).getString("vid"));
            return c.page(c.videos(rows));
        });
        on("video/local_city", c -> {
            String city = c.viewer() == null ? null : c.viewer().getString("city");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : c.s.table("videos")) {
                JSONObject u = c.s.find("users", "id", v.getString("uid"));
                if (city == null || u != null && city.equals(u.getString("city"))) rows.add(v);
            }
            return c.page(c.videos(rows));
        });
        on("video/byid", c -> c.ok(c.videoView(c.video(c.p("vid")))));
        on("video/mp4", c -> {
            JSONObject v = c.video(c.p("vid"));
            return c.ok(Arrays.asList(obj("url", v.getString("videourl"), "define", "1", "cdn_source", "stub"),
                    obj("url", v.getString("videourl"), "define", "2", "cdn_source", "stub")));
        });
        on("video/similar_video", c -> {
            JSONObject v = c.video(c.p("vid"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : byType(c.s.table("videos"), 1)) {
                if (o != v && (c.p("child_category").isEmpty() || c.p("child_category").equals(o.getString("child_category")))) rows.add(o);
            }
            return c.page(c.videos(rows));
        });
        on("video/techinfo_new", c -> {
            JSONObject v = c.video(c.p("vid"));
            JSONObject info = c.videoView(v);
            JSONObject owner = c.s.find("users", "id", v.getString("uid"));
            info.put("userid", v.getString("uid"));
            info.put("pid", v.getString("uid"));
            info.put("user_name", owner == null ? "" : owner.getString("name"));
            info.put("share_title", v.getString("title"));
            info.put("share_content", c.s.conf("start").getString("share_intro"));
            info.put("study_num", v.getIntValue("hits_total"));
            JSONObject song = c.s.find("songs", "id", v.getString("mp3id"));
            info.put("tags", obj("category", obj("id", v.getString("child_category"), "name", v.getString("child_category_txt")),
                    "degree", obj("id", v.getString("degree"), "name", v.getString("degree_txt")),
                    "genre", obj("id", v.getString("genre"), "name", v.getString("genre_txt")),
                    "music", song == null ? null : obj("id", song.getString("id"), "name", song.getString("name"))));
            info.put("keyword", owner == null ? "" : owner.getString("name"));
            if (song != null) {
                info.put("lite_mp3id", song.getString("id"));
                info.put("lite_mp3_name", song.getString("name"));
                info.put("lite_mp3url", song.getString("mp3url"));
                info.put("lite_genre", song.getIntValue("genre"));
                info.put("lite_mp3_people", String.valueOf(c.s.where("videos", "mp3id", song.getString("id")).size()));
                info.put("small_list", c.videos(byType(c.s.where("videos", "mp3id", song.getString("id")), 3)));
            }
            info.put("user_small_list", c.videos(byType(c.s.where("videos", "uid", v.getString("uid")), 3)));
            return c.ok(info);
        });
        on("video/delete", c -> {
            JSONObject v = c.video(c.p("vid"));
            if (!v.getString("uid").equals(c.me().getString("id"))) throw fail("只能删除自己的视频");
            c.s.remove("videos", v);
            for (JSONObject cm : c.s.where("comments", "vid", v.getString("vid"))) c.s.remove("comments", cm);
            return c.ok(null);
        });
        on("video/space_show_live", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : c.s.where("videos", "uid", c.p("suid"))) {
                if (matches(v, c.p("key"), "title")) rows.add(v);
            }
            return c.page(c.videos(rows));
        });
        on("video/space_show_flower", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : c.s.where("flowers", "uid", c.p("suid"))) {
                JSONObject v = c.s.find("videos", "vid", f.getString("vid"));
                if (v != null) rows.add(v);
            }
            return c.page(c.videos(rows));
        });
        on("video/get_merge_data", c -> c.page(c.videos(c.s.where("videos", "mergeid", c.p("oid")))));
        on("video/get_weixin_share", c -> {
            JSONObject v = c.videoView(c.video(c.p("vid")));
            return c.ok(obj("share_title", v.getString("title"), "share_pic", v.getString("pic"), "share_content",
                    c.s.conf("start").getString("share_intro"), "play_share", obj("meta_name", "", "page", ""), "good_total", v.get("good_total")));
        });
        on("video/gcw_channel", c -> {
            List<JSONObject> all = c.videos(c.s.table("videos"));
            return JSON.toJSONString(c.ok(obj("today", all, "hot", c.videos(byType(c.s.table("videos"), 1)))),
                    SerializerFeature.DisableCircularReferenceDetect);
        });
        on("flower/good", c -> {
            JSONObject v = c.video(c.p("vid"));
            if (c.s.pair("flowers", "uid", c.me().getString("id"), "vid", v.getString("vid")) == null) {
                c.s.add("flowers", obj("uid", c.me().getString("id"), "vid", v.getString("vid"), "lite", c.p("lite"), "time", Store.now()));
            }
            return c.ok(obj("good_total", c.s.where("flowers", "vid", v.getString("vid")).size(), "is_good", "1"));
        });
        on("flower/cancel_good", c -> {
            JSONObject v = c.video(c.p("vid"));
            JSONObject f = c.s.pair("flowers", "uid", c.me().getString("id"), "vid", v.getString("vid"));
            if (f != null) c.s.remove("flowers", f);
            return c.ok(obj("good_total", c.s.where("flowers", "vid", v.getString("vid")).size(), "is_good", "0"));
        });
        on("fav/lists", c -> {
            String uid = c.p("suid").isEmpty() ? c.me().getString("id") : c.p("suid");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : c.s.where("favs", "uid", uid)) {
                JSONObject v = c.s.find("videos", "vid", f.getString("vid"));
                if (v != null) rows.add(v);
            }
            return c.page(c.videos(rows));
        });
        on("fav/add", c -> {
            JSONObject v = c.video(c.p("vid"));
            if (c.s.pair("favs", "uid", c.me().getString("id"), "vid", v.getString("vid")) == null) {
                c.s.add("favs", obj("uid", c.me().getString("id"), "vid", v.getString("vid"), "time", Store.now()));
            }
            return c.ok(null);
        });
        on("fav/cancel", c -> {
            for (String vid : c.p("vid").split(",")) {
                JSONObject f = c.s.pair("favs", "uid", c.me().getString("id"), "vid", vid);
                if (f != null) c.s.remove("favs", f);
            }
            return c.ok(null);
        });
        on("message/txdbanner", c -> {
            List<JSONObject> banners = c.s.table("banners");
            if (banners.isEmpty()) return c.ok(null);
            return c.ok(banners.get(0));
        });
        on("message/active_list message/home_active_list", c -> c.page(newest(c.s.table("actives"))));
        on("active/get_info", c -> {
            JSONObject a = c.s.find("actives", "pid", c.p("pid"));
            if (a == null) throw fail("活动不存在");
            JSONObject v = copy(a);
            v.put("num", c.s.where("videos", "activeid", a.getString("pid")).size());
            return c.ok(v);
        });
        on("top/tag", c -> c.ok(c.s.table("tags")));
        on("video/home_ad video/screen_home", c -> c.ok(c.s.conf("screen")));
    }

    private static void comments() {
        on("message/video_comment", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cm : newest(c.s.where("comments", "vid", c.video(c.p("vid")).getString("vid")))) rows.add(c.commentView(cm));
            return c.page(rows);
        });
        on("message/video_comment_add", c -> {
            JSONObject v = c.video(c.p("vid"));
            String content = c.text("content").trim();
            if (content.isEmpty()) throw fail("评论内容不能为空");
            JSONObject cm = c.s.add("comments", obj("cid", c.s.newId(), "vid", v.getString("vid"), "uid", c.me().getString("id"),
                    "content", content, "reuid", c.p("reuid"), "recontent", "", "time", Store.now()));
            return c.ok(c.commentView(cm));
        });
        on("message/video_comment_reply", c -> {
            JSONObject to = c.s.find("comments", "cid", c.p("cid"));
            if (to == null) throw fail("评论不存在");
            String content = c.text("content").trim();
            if (content.isEmpty()) throw fail("回复内容不能为空");
            JSONObject cm = c.s.add("comments", obj("cid", c.s.newId(), "vid", to.getString("vid"), "uid", c.me().getString("id"),
                    "content", content, "reuid", to.getString("uid"), "recontent", to.getString("content"), "time", Store.now()));
            c.s.add("messages", obj("id", c.s.newId(), "uid", to.getString("uid"), "type", "comment", "content", content,
                    "from_uid", c.me().getString("id"), "time", Store.now(), "read", 0));
            return c.ok(c.commentView(cm));
        });
        on("message/video_comment_del", c -> {
            JSONObject cm = c.s.find("comments", "cid", c.p("cid"));
            if (cm == null) throw fail("评论不存在");
            JSONObject v = c.s.find("videos", "vid", cm.getString("vid"));
            String me = c.me().getString("id");
            if (!me.equals(cm.getString("uid")) && (v == null || !me.equals(v.getString("uid")))) throw fail("不能删除别人的评论");
            c.s.remove("comments", cm);
            return c.ok(null);
        });
        on("message/video_praise", c -> {
            if (c.s.find("comments", "cid", c.p("cid")) == null) throw fail("评论不存在");
            JSONObject p = c.s.pair("praises", "uid", c.me().getString("id"), "cid", c.p("cid"));
            if (p == null) {
                c.s.add("praises", obj("uid", c.me().getString("id"), "cid", c.p("cid")));
            } else {
                c.s.remove("praises", p);
            }
            return c.ok(obj("praise", c.s.where("praises", "cid", c.p("cid")).size(), "is_praise", p == null ? "1" : "0"));
        });
        on("/", c -> {
            c.log("reports");
            return c.ok("");
        });
    }

    private static void follow() {
        Action follow = c -> {
            String me = c.me().getString("id");
            c.user(c.p("reuid"));
            if (me.equals(c.p("reuid"))) throw fail("不能关注自己");
            JSONObject f = c.s.pair("follows", "uid", me, "reuid", c.p("reuid"));
            if (f == null) c.s.add("follows", obj("uid", me, "reuid", c.p("reuid"), "client_module", c.p("client_module"), "time", Store.now()));
            return c.ok(obj("fans_num", c.s.where("follows", "reuid", c.p("reuid")).size()));
        };
        Action unfollow = c -> {
            JSONObject f = c.s.pair("follows", "uid", c.me().getString("id"), "reuid", c.p("reuid"));
            if (f != null) c.s.remove("follows", f);
            return c.ok(obj("fans_num", c.s.where("follows", "reuid", c.p("reuid")).size()));
        };
        on("user/follow_user", follow);
        on("user/unfollow_user", unfollow);
        Action recommend = c -> {
            List<JSONObject> rows = new ArrayList<>();
            List<String> phones = Arrays.asList(c.p("phones").split("[,;\\s]+"));
            for (JSONObject u : c.s.table("users")) {
                String id = u.getString("id");
                if (id.equals(c.myId()) || id.equals(c.p("suid")) || !c.myId().isEmpty() && c.follows(c.myId(), id)) continue;
                if (!c.p("phones").isEmpty() && !phones.contains(u.getString("mobile"))) continue;
                rows.add(c.userView(u));
            }
            rows.sort(Comparator.comparingInt((JSONObject u) -> u.getIntValue("fans_num")).reversed());
            return c.page(rows);
        };
        on("follow/recommend_follow follow/rand_list follow/recommend follow/random_list follow/kof_list user/match_rand video/recommend_daren", recommend);
        on("user/local_user", c -> {
            String city = c.me().getString("city");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject u : c.s.table("users")) {
                if (u != c.me() && city != null && city.equals(u.getString("city"))) rows.add(c.userView(u));
            }
            return c.page(rows);
        });
        on("follow/has_new", c -> {
            JSONObject me = c.viewer();
            String seen = me == null ? null : me.getString("seen_follow_vid");
            boolean fresh = false;
            if (me != null) {
                boolean after = seen == null;
                for (JSONObject v : c.s.table("videos")) {
                    if (after && c.follows(me.getString("id"), v.getString("uid"))) fresh = true;
                    if (v.getString("vid").equals(seen)) after = true;
                }
            }
            return c.ok(obj("has_new_follow", fresh ? "1" : "0"));
        });
        on("message/all_follow", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : c.s.where("follows", "uid", c.me().getString("id"))) {
                JSONObject u = c.s.find("users", "id", f.getString("reuid"));
                if (u != null && matches(u, c.p("key"), "name")) rows.add(c.userView(u));
            }
            return c.page(rows);
        });
        on("message/fans message/follow", c -> {
            String uid = c.p("suid").isEmpty() ? c.me().getString("id") : c.p("suid");
            boolean fans = "fans".equals(c.p("ac"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newest(c.s.where("follows", fans ? "reuid" : "uid", uid))) {
                rows.add(c.userView(c.user(f.getString(fans ? "uid" : "reuid"))));
            }
            return c.page(rows);
        });
    }

    private static void search() {
        on("search/suggest_overall", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject v : c.s.table("videos")) {
                if (matches(v, c.p("key"), "title")) rows.add(obj("keyword", v.getString("title"), "type", "1", "result", v.getString("title")));
            }
            for (JSONObject u : c.s.table("users")) {
                if (matches(u, c.p("key"), "name")) rows.add(obj("keyword", u.getString("name"), "type", "2", "uid", u.getString("id")));
            }
            return c.ok(rows.subList(0, Math.min(10, rows.size())));
        });
        on("search/all", c -> {
            JSONObject users = searchUsers(c);
            List<JSONObject> rows = c.videos(c.filterVideos(c.s.table("videos")));
            rows.sort(MOST_HITS);
            JSONObject videos = c.page(rows);
            JSONObject o = c.ok(obj("result", obj("video", videos.get("datas"), "user", users.get("datas"))));
            o.put("pagesize", videos.get("pagesize"));
            c.log("searches");
            return o;
        });
        on("search/all_user", Actions::searchUsers);
        on("search/all_video search/*", c -> {
            List<JSONObject> rows = c.videos(c.filterVideos(c.s.table("videos")));
            if ("1".equals(c.p("type"))) rows.sort(MOST_HITS);
            return c.page(rows);
        });
        on("search/radar", c -> c.ok(c.s.table("radar")));
    }

    static JSONObject searchUsers(Ctx c) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : c.s.table("users")) {
            if (matches(u, c.p("key"), "name")) rows.add(c.userView(u));
        }
        return c.page(rows);
    }

    private static void teams() {
        on("gcw_team/myteam myteam/teamInfo", c -> {
            JSONObject t = c.teamOf(c.me().getString("id"));
            return c.ok(t == null ? obj("teamid", "0") : c.teamView(t));
        });
        on("gcw_team/info", c -> c.ok(c.teamView(c.team(c.p("teamid")))));
        on("gcw_team/check_team", c -> {
            String me = c.me().getString("id");
            if (c.teamOf(me) != null) throw fail("您已加入舞队");
            if (c.s.pair("team_members", "uid", me, "status", "0") != null) throw fail("您已申请了舞队，是否要放弃，重新登记一个舞队？");
            return c.ok(null);
        });
        on("gcw_team/revoke_team_join", c -> {
            JSONObject m;
            while ((m = c.s.pair("team_members", "uid", c.me().getString("id"), "status", "0")) != null) c.s.remove("team_members", m);
            return c.ok(null);
        });
        on("gcw_team/team_join", c -> {
            JSONObject t = c.team(c.p("teamid"));
            String me = c.me().getString("id");
            if (c.teamOf(me) != null) throw fail("您已加入舞队");
            JSONObject m;
            while ((m = c.s.pair("team_members", "uid", me, "status", "0")) != null) c.s.remove("team_members", m);
            c.s.add("team_members", obj("id", c.s.newId(), "teamid", t.getString("teamid"), "uid", me, "is_admin", "0",
                    "status", "0", "uptime", Store.now(), "verify_message", "申请加入" + t.getString("name")));
            return c.ok(null);
        });
        on("gcw_team/team_message_list", c -> {
            c.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : newest(c.s.table("team_members"))) {
                JSONObject t = c.s.find("teams", "teamid", m.getString("teamid"));
                JSONObject u = c.s.find("users", "id", m.getString("uid"));
                boolean mine = c.myId().equals(m.getString("uid"));
                if (t == null || u == null || !(c.isAdmin(t) || mine) || "1".equals(m.getString("is_admin"))) continue;
                JSONObject v = copy(m);
                v.put("is_admin", mine ? "0" : "1");
                v.put("name", u.getString("name"));
                v.put("username", u.getString("name"));
                v.put("avatar", u.getString("avatar"));
                v.put("team_name", t.getString("name"));
                rows.add(v);
            }
            return c.page(rows);
        });
        on("gcw_team/team_message", c -> {
            JSONObject t = c.admin(c.p("teamid"));
            JSONObject m = c.s.find("team_members", "id", c.p("m_id"));
            if (m == null || !t.getString("teamid").equals(m.getString("teamid"))) throw fail("申请不存在");
            if ("1".equals(c.p("status")) && c.teamOf(m.getString("uid")) != null) throw fail("该用户已加入其他舞队");
            m.put("status", c.p("status"));
            m.put("uptime", Store.now());
            return c.ok(null);
        });
        on("gcw_team/team_user", c -> {
            List<JSONObject> rows = c.members(c.team(c.p("teamid")).getString("teamid"));
            for (JSONObject m : rows) m.put("id", m.getString("uid"));
            return c.page(rows);
        });
        on("gcw_team/remove_member", c -> {
            JSONObject t = c.team(c.p("teamid"));
            String me = c.me().getString("id");
            boolean self = me.equals(c.p("reguid"));
            if (!self && !c.isAdmin(t)) throw fail("只有管理员可以移除成员");
            if (self && c.isAdmin(t)) throw fail("管理员不能退出舞队，请解散舞队");
            JSONObject m = c.s.pair("team_members", "teamid", t.getString("teamid"), "uid", c.p("reguid"));
            if (m == null) throw fail("该用户不是舞队成员");
            c.s.remove("team_members", m);
            return c.ok(null);
        });
        on("gcw_team/dissolve_team", c -> {
            JSONObject t = c.admin(c.p("teamid"));
            for (String table : Arrays.asList("team_members", "team_feed", "signins")) {
                for (JSONObject row : c.s.where(table, "teamid", t.getString("teamid"))) c.s.remove(table, row);
            }
            c.s.remove("teams", t);
            return c.ok(null);
        });
        on("gcw_team/save_address", c -> {
            JSONObject t = c.admin(c.p("teamid"));
            for (String k : Arrays.asList("address", "city", "province", "lat", "lng")) {
                if (!c.p(k).isEmpty()) t.put(k, c.p(k));
            }
            return c.ok(null);
        });
        on("gcw_team/save_name", c -> {
            if (c.p("name").trim().isEmpty()) throw fail("舞队名称不能为空");
            c.admin(c.p("teamid")).put("name", c.p("name").trim());
            return c.ok(null);
        });
        on("gcw_team/add_team", c -> {
            String me = c.me().getString("id");
            if (c.teamOf(me) != null) throw fail("您已加入舞队");
            if (c.p("name").trim().isEmpty()) throw fail("请填写舞队名称");
            List<String> files = c.uploads();
            JSONObject t = c.s.add("teams", obj("teamid", c.s.newId(), "name", c.p("name").trim(), "uid", me, "address", c.p("address"),
                    "city", c.me().getString("city"), "lat", c.p("_lat"), "lng", c.p("_lon"), "photo", files.isEmpty() ? "/seed/pic.png" : files.get(0), "score", 0,
                    "team_vitality", 0, "share_url", c.s.conf("start").getString("share_url"), "addtime", Store.now()));
            c.s.add("team_members", obj("id", c.s.newId(), "teamid", t.getString("teamid"), "uid", me, "is_admin", "1", "status", "1", "uptime", Store.now()));
            return c.ok(c.teamView(t));
        });
        on("gcw_team/add_photo", c -> {
            JSONObject t = c.team(c.p("teamid"));
            if (c.teamOf(c.me().getString("id")) != t) throw fail("只有舞队成员可以上传照片");
            List<String> files = c.uploads();
            if (files.isEmpty()) throw fail("没有收到照片");
            c.s.add("team_feed", obj("id", c.s.newId(), "teamid", t.getString("teamid"), "uid", c.me().getString("id"), "pics", files, "addtime", Store.now()));
            return c.ok(c.teamView(t));
        });
        on("gcw_team/save_photo", c -> {
            JSONObject t = c.admin(c.p("teamid"));
            List<String> files = c.uploads();
            if (files.isEmpty()) throw fail("没有收到照片");
            t.put("photo", files.get(0));
            return c.ok(c.teamView(t));
        });
        on("gcw_team/delete_photo", c -> {
            JSONObject t = c.team(c.p("teamid"));
            JSONObject f = c.s.find("team_feed", "id", c.p("feedid"));
            if (f == null || !t.getString("teamid").equals(f.getString("teamid"))) throw fail("照片不存在");
            if (!c.isAdmin(t) && !c.me().getString("id").equals(f.getString("uid"))) throw fail("不能删除别人的照片");
            c.s.remove("team_feed", f);
            return c.ok(null);
        });
        on("gcw_team/feed", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newest(c.s.where("team_feed", "teamid", c.team(c.p("teamid")).getString("teamid")))) {
                JSONObject v = copy(f);
                JSONObject u = c.s.find("users", "id", f.getString("uid"));
                v.put("name", u == null ? "" : u.getString("name"));
                v.put("avatar", u == null ? "" : u.getString("avatar"));
                List<String> pics = new ArrayList<>();
                for (Object pic : f.getJSONArray("pics")) pics.add(pic + "!s400");
                v.put("pics", pics);
                rows.add(v);
            }
            return c.page(rows);
        });
        on("gcw_team/sign_in", c -> {
            JSONObject t = c.team(c.p("teamid"));
            JSONObject me = c.me();
            if (c.teamOf(me.getString("id")) != t) throw fail("只有舞队成员可以签到");
            if (c.s.pair("signins", "uid", me.getString("id"), "day", today()) != null) throw fail("今天已经签到过了");
            c.s.add("signins", obj("uid", me.getString("id"), "teamid", t.getString("teamid"), "day", today()));
            t.put("score", t.getIntValue("score") + 1);
            t.put("team_vitality", t.getIntValue("team_vitality") + 1);
            int signed = c.s.where("signins", "uid", me.getString("id")).size();
            return c.ok(obj("avatar", me.getString("avatar"), "name", me.getString("name"), "team_name", t.getString("name"),
                    "sign_in_num", signed, "team_vitality", t.getIntValue("team_vitality"),
                    "city_top", String.valueOf(c.ranked(t.getString("city")).indexOf(t) + 1)));
        });
        on("gcw_team/team_list", c -> {
            JSONObject t = c.team(c.p("teamid"));
            List<JSONObject> teams = new ArrayList<>();
            for (JSONObject o : c.ranked(t.getString("city"))) teams.add(c.teamView(o));
            return c.ok(obj("city", t.getString("city"), "city_top", String.valueOf(c.ranked(t.getString("city")).indexOf(t) + 1),
                    "id", t.getString("teamid"), "name", t.getString("name"), "photo", t.getString("photo"),
                    "score", t.getIntValue("score"), "team_vitality", t.getIntValue("team_vitality"), "teams", teams));
        });
        Action nearby = c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : c.ranked(null)) {
                if (matches(t, c.p("key"), "name", "address")) rows.add(c.teamView(t));
            }
            if (!c.p("_lat").isEmpty() && !c.p("_lon").isEmpty()) {
                double lat = Double.parseDouble(c.p("_lat")), lon = Double.parseDouble(c.p("_lon"));
                rows.sort(Comparator.comparingDouble((JSONObject t) -> Math.hypot(t.getDoubleValue("lat") - lat,
                        (t.getDoubleValue("lng") - lon) * Math.cos(Math.toRadians(lat)))));
            }
            return c.page(rows);
        };
        on("gcw_team/location gcw_team/search myteam/*", nearby);
        on("myteam/update_location", c -> {
            JSONObject t = c.admin(c.p("teamid"));
            t.put("location", c.me().getString("city"));
            return c.ok(t.getString("location"));
        });
        on("top/team_recommend_index", c -> {
            List<JSONObject> teams = new ArrayList<>();
            for (JSONObject t : c.ranked(null)) teams.add(c.teamView(t));
            return c.ok(obj("teams", teams));
        });
    }

    private static void tinyVideoAndMusic() {
        on("litevideo/get_video_mp3_type", c -> c.ok(c.s.table("song_types")));
        on("litevideo/sound_list video_upload/*", c -> c.page(c.songs(c.s.table("songs"))));
        on("litevideo/mp3_list top/music_recommend", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject song : c.s.table("songs")) {
                if (c.p("type").isEmpty() || "0".equals(c.p("type")) || c.p("type").equals(song.getString("type"))) rows.add(song);
            }
            return c.page(c.songs(rows));
        });
        on("litevideo/myfav", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : newest(c.s.where("song_favs", "uid", c.me().getString("id")))) rows.add(c.song(f.getString("mp3id")));
            return c.page(c.songs(rows));
        });
        on("litevideo/fav", c -> {
            c.song(c.p("mp3id"));
            if (c.s.pair("song_favs", "uid", c.me().getString("id"), "mp3id", c.p("mp3id")) == null) {
                c.s.add("song_favs", obj("uid", c.me().getString("id"), "mp3id", c.p("mp3id")));
            }
            return c.ok(null);
        });
        on("litevideo/unfav", c -> {
            JSONObject f = c.s.pair("song_favs", "uid", c.me().getString("id"), "mp3id", c.p("mp3id"));
            if (f != null) c.s.remove("song_favs", f);
            return c.ok(null);
        });
        on("litevideo/mp3_suggest video_upload/mp3_list", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject song : c.s.table("songs")) {
                if (matches(song, c.p("key"), "name", "team")) rows.add(song);
            }
            return c.ok(c.songs(rows));
        });
        on("litevideo/is_smallmp3_by_name", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject song : c.s.where("songs", "name", c.p("name"))) rows.add(obj("id", song.getString("id"), "name", song.getString("name")));
            return c.ok(rows);
        });
        on("litevideo/lite_mp3_info", c -> {
            String id = c.p("mp3id");
            if (id.isEmpty() && !c.p("vid").isEmpty()) id = c.video(c.p("vid")).getString("mp3id");
            return c.ok(c.songView(c.song(id)));
        });
        on("video_upload/get_mp3_info", c -> c.ok(c.songView(c.song(c.video(c.p("vid")).getString("mp3id")))));
        on("top/music_recommend_index", c -> {
            JSONObject o = obj("music_list", c.s.table("song_lists"));
            for (JSONObject list : c.s.table("song_lists")) {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject song : c.s.where("songs", "type", list.getString("type"))) rows.add(c.songView(song));
                o.put(list.getString("index"), rows);
            }
            return c.ok(o);
        });
        on("litevideo/cool_effect", c -> c.ok(c.s.table("effects")));
        on("litevideo/get_effect", c -> {
            JSONObject e = c.s.find("effects", "id", c.p("lite_effect"));
            if (e == null) throw fail("道具不存在");
            return c.ok(e);
        });
        on("litevideo/video_effect_list litevideo/video_tools_list", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : c.s.table("effects")) {
                String mp3 = e.getString("mp3id");
                if (mp3 == null || mp3.isEmpty() || mp3.equals(c.p("mp3id"))) rows.add(e);
            }
            return c.page(rows);
        });
        on("litevideo/is_first_sticker_smallvideo", c -> {
            boolean first = byType(c.s.where("videos", "uid", c.myId()), 3).isEmpty();
            List<JSONObject> effects = c.s.table("effects");
            return c.ok(obj("is_first", first ? 1 : 0, "effect", first && !effects.isEmpty() ? effects.get(0) : null));
        });
        on("litevideo/is_first_take_smallvideo", c ->
                c.ok(byType(c.s.where("videos", "uid", c.myId()), 3).isEmpty() ? c.songs(c.s.table("songs")) : new ArrayList<>()));
        on("message/is_first_lite", c -> c.ok(obj("is_first", byType(c.s.where("videos", "uid", c.p("uid")), 3).isEmpty() ? "1" : "0")));
        on("litevideo/add_persion_active", c -> {
            if (c.p("name").trim().isEmpty()) throw fail("请填写活动名称");
            String id = c.s.newId();
            return c.ok(c.s.add("actives", obj("id", id, "pid", id, "name", c.p("name").trim(), "title", c.p("name").trim(),
                    "content", c.p("instr"), "uid", c.me().getString("id"), "per_active_id", c.p("per_active_id"), "pic", "/seed/pic.png")));
        });
        Action tinyVideos = c -> {
            String ac = c.p("ac");
            List<JSONObject> rows = byType(c.s.table("videos"), 3);
            if ("get_mp3_lite_video".equals(ac)) rows = byType(c.s.where("videos", "mp3id", c.p("mp3id")), 3);
            if ("choice_theme".equals(ac)) rows = byType(c.s.where("videos", "activeid", c.p("pid")), 3);
            List<JSONObject> out = c.videos(rows);
            if ("1".equals(c.p("type"))) out.sort(MOST_HITS);
            return c.page(out);
        };
        on("litevideo/get_mp3_lite_video litevideo/choice_small_video litevideo/choice_theme", tinyVideos);
        on("litevideo/get_lite_mp3_people litevideo/get_lite_playlist_people", c -> {
            JSONObject song = c.song(c.p("mp3id"));
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject v : c.s.where("videos", "mp3id", song.getString("id"))) {
                JSONObject u = c.s.find("users", "id", v.getString("uid"));
                if (u != null && !users.contains(u)) users.add(u);
            }
            List<JSONObject> views = new ArrayList<>();
            for (JSONObject u : users) views.add(c.userView(u));
            return c.ok(obj("lite_mp3_people", users.size() + "人参与", "lite_mp3_name", song.getString("name"),
                    "lite_mp3_url", song.getString("mp3url"), "lite_genre", song.getString("genre"), "users", views));
        });
        on("video_upload/theme_list_new video_upload/video_header", c -> c.page(c.s.table("backgrounds")));
        on("video_upload/theme_list_more", c -> c.page(c.s.where("backgrounds", "category", c.p("category"))));
        on("video_upload/theme_list_category", c -> c.ok(c.s.table("background_categories")));
        on("video_upload/get_active_list", c -> {
            List<JSONObject> lists = new ArrayList<>();
            boolean exists = false;
            for (JSONObject a : newest(c.s.table("actives"))) {
                lists.add(obj("id", a.getString("id"), "pid", a.getString("pid"), "name", a.getString("name"), "coverpath", a.getString("pic")));
                exists |= a.getString("name").equals(c.p("tag"));
            }
            return c.ok(obj("lists", lists, "is_exist", exists ? "1" : "0", "message", exists ? "" : "活动不存在"));
        });
        on("video_upload/policy", c -> {
            JSONObject me = c.me();
            String uniq = "u" + c.s.newId();
            JSONObject policy = c.s.add("policies", obj("video_uniqid", uniq, "uid", me.getString("id"), "type", c.p("type"),
                    "mp3id", c.p("mp3id"), "title", c.p("title"), "cover", c.p("cover").isEmpty() ? "/seed/pic.png" : c.p("cover"),
                    "p_width", c.p("p_width"), "p_height", c.p("p_height"), "duration", c.p("duration"), "time", Store.now()));
            JSONObject v = copy(policy, "uid");
            v.put("bucket", c.s.conf("config").getString("upload_bucket"));
            v.put("key", uniq + ".mp4");
            v.put("token", "stub-" + uniq);
            v.put("upload_url", c.r.base + "upload/");
            v.put("call_backurl", c.r.base + "upload/" + uniq + ".mp4");
            v.put("call_backbody", "video_uniqid=" + uniq);
            return c.ok(v);
        });
        on("encode/policy", c -> c.ok(obj("provider", c.seedInt("encode_provider"), "uid", c.p("uid"), "models", c.p("models"))));
        on("token_server/auth", c -> c.ok(obj("token", "KSS stub:" + Integer.toHexString((c.p("method") + c.p("bucket") + c.p("key") + c.p("date")).hashCode()))));
        on("video/mp3_loss", c -> {
            if (c.p("name").trim().isEmpty()) throw fail("请填写歌曲名称");
            c.log("song_reports");
            return c.ok(null);
        });
        on("top/nomusic", c -> {
            c.log("song_reports");
            return c.ok(null);
        });
    }

    private static void live() {
        on("video/live", c -> {
            int endtime = c.r.num("endtime", 0);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject room : newest(c.s.table("lives"))) {
                if (room.getIntValue("live_status") != 1 || endtime > 0 && room.getIntValue("open_time") >= endtime) continue;
                JSONObject v = copy(room);
                v.put("id", room.getString("uid"));
                JSONObject u = c.s.find("users", "id", room.getString("uid"));
                v.put("name", u == null ? "" : u.getString("name"));
                v.put("avatar", u == null ? "" : u.getString("avatar"));
                rows.add(v);
            }
            return c.page(rows);
        });
        on("live/info", c -> {
            JSONObject room = c.s.find("lives", "uid", c.p("suid"));
            if (room == null && c.p("suid").equals(c.myId())) {
                room = c.s.add("lives", obj("uid", c.myId(), "title", c.me().getString("name") + "的直播", "pic", c.me().getString("avatar"),
                        "play", "/seed/video.mp4", "online", 0, "uv", 0));
            }
            if (room != null && c.p("suid").equals(c.myId()) && room.getIntValue("live_status") != 1) {
                room.put("live_status", 1);
                room.put("open_time", System.currentTimeMillis() / 1000);
            }
            if (room == null) return c.ok(obj("live_access", 0, "live_status", -1, "uv", 0));
            if (!c.p("suid").equals(c.myId())) room.put("uv", room.getIntValue("uv") + 1);
            return c.ok(obj("live_access", c.s.conf("permission").getIntValue("live_access"), "live_status", room.getIntValue("live_status"),
                    "uv", room.getIntValue("uv"), "source", obj("play", room.getString("play"),
                            "record", c.r.base.replaceFirst("^http", "rtmp") + "live/" + room.getString("uid"))));
        });
        on("live/stop", c -> {
            JSONObject room = c.s.find("lives", "uid", c.me().getString("id"));
            if (room == null) throw fail("没有进行中的直播");
            room.put("live_status", 0);
            c.s.rooms.say(room.getString("uid"), obj("l_st", "0"));
            return c.ok(obj("uv", room.getIntValue("uv")));
        });
        on("live/gift", c -> c.ok(c.s.table("gifts")));
        on("gift/info", c -> c.ok(obj("gifts", c.s.table("gifts"), "gold", c.viewer() == null ? 0 : c.viewer().getIntValue("gold"))));
        on("live/gift_send", c -> {
            JSONObject gift = c.s.find("gifts", "id", c.p("gid"));
            if (gift == null) throw fail("礼物不存在");
            int cost = gift.getIntValue("gold") * Math.max(1, c.r.num("num", 1));
            JSONObject me = c.me();
            if (me.getIntValue("gold") < cost) throw fail("金币不足，请充值");
            me.put("gold", me.getIntValue("gold") - cost);
            c.log("gift_sends");
            c.s.rooms.say(c.p("suid"), obj("t_p", 2, "uid", me.getString("id"), "n", me.getString("name"), "l", me.getString("level"),
                    "gid", c.p("gid"), "g_c", c.p("num")));
            return c.ok(obj("gold", me.getIntValue("gold")));
        });
        on("live/deny_user", c -> {
            c.me();
            c.log("live_deny");
            return c.ok(null);
        });
    }

    private static void payAndCourses() {
        on("pay/balance", c -> c.ok(obj("gold", c.me().getIntValue("gold"))));
        on("pay/goods", c -> c.ok(obj("gold", c.viewer() == null ? 0 : c.viewer().getIntValue("gold"), "goods", c.s.table("goods"))));
        on("pay/wx_trade_pay pay/alipay_trade_pay", c -> {
            JSONObject goods = c.s.find("goods", "id", c.p("goodsid"));
            if (goods == null) throw fail("商品不存在");
            JSONObject o = c.order("goodsid", c.p("goodsid"), goods.getIntValue("yuan") * 100, goods.getIntValue("gold") + "金币");
            return c.ok("wx_trade_pay".equals(c.p("ac")) ? c.wxOrder(o) : c.aliOrder(o));
        });
        on("course/wx_pay course/ali_pay", c -> {
            JSONObject course = c.s.find("courses", "id", c.p("c_id"));
            if (course == null) throw fail("课程不存在");
            JSONObject o = c.order("c_id", c.p("c_id"), Math.round(course.getFloatValue("price") * 100), course.getString("name"));
            return c.ok("wx_pay".equals(c.p("ac")) ? c.wxOrder(o) : c.aliOrder(o));
        });
        on("pay/wx_sync pay/alipay_sync", c -> {
            String ref = c.p("prepayid").isEmpty() ? c.p("info").replaceAll("(?s).*out_trade_no=\\\\?\"?([0-9]+).*", "$1") : c.p("prepayid");
            JSONObject o = c.s.find("orders", c.p("prepayid").isEmpty() ? "id" : "prepayid", ref);
            if (o == null) throw fail("订单不存在");
            o.put("synced", Store.now());
            throw fail("订单未支付");
        });
        on("course/get_course_list", c -> c.page(courses(c, c.s.table("courses"))));
        on("course/get_course_bought_list", c -> {
            c.me();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject course : c.s.table("courses")) {
                if (bought(c, course.getString("id"))) rows.add(course);
            }
            return c.page(courses(c, rows));
        });
        on("course/get_course_details", c -> {
            JSONObject course = c.s.find("courses", "id", c.p("c_id"));
            if (course == null) throw fail("课程不存在");
            JSONObject v = courses(c, Collections.singletonList(course)).get(0);
            List<JSONObject> periods = new ArrayList<>();
            for (JSONObject period : c.s.where("periods", "c_id", course.getString("id"))) {
                JSONObject p = copy(period);
                p.put("try_see", period.getString("free"));
                p.put("share_url", c.s.conf("start").getString("share_url"));
                periods.add(p);
            }
            v.put("periods_list", periods);
            v.put("periods_joins", String.valueOf(v.getIntValue("buy_num")));
            v.put("share_url", c.s.conf("start").getString("share_url"));
            if (!periods.isEmpty()) {
                v.put("p_id", periods.get(0).getString("p_id"));
                v.put("cover", periods.get(0).getString("cover"));
                v.put("videoUrl", periods.get(0).getString("videoUrl"));
            }
            return c.ok(v);
        });
        on("course/get_periods_url", c -> {
            JSONObject period = c.s.find("periods", "p_id", c.p("p_id"));
            if (period == null) throw fail("课时不存在");
            if (period.getIntValue("free") != 1 && !bought(c, period.getString("c_id"))) throw fail("请先购买课程");
            JSONObject v = copy(period);
            v.put("share_url", c.s.conf("start").getString("share_url"));
            return c.ok(v);
        });
        on("course/period_count_pv", c -> {
            JSONObject period = c.s.find("periods", "p_id", c.p("p_id"));
            if (period == null) throw fail("课时不存在");
            period.put("pv", period.getIntValue("pv") + 1);
            return c.ok(obj("pv", period.getIntValue("pv")));
        });
    }

    static boolean bought(Ctx c, String courseId) {
        for (JSONObject o : c.s.where("orders", "c_id", courseId)) {
            if ("paid".equals(o.getString("status")) && o.getString("uid").equals(c.myId())) return true;
        }
        return false;
    }

    static List<JSONObject> courses(Ctx c, List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject course : rows) {
            JSONObject v = copy(course);
            JSONObject teacher = c.s.find("users", "id", course.getString("teach_uid"));
            v.put("teach_name", teacher == null ? "" : teacher.getString("name"));
            v.put("teach_avatar", teacher == null ? "" : teacher.getString("avatar"));
            int periods = c.s.where("periods", "c_id", course.getString("id")).size();
            v.put("periods_nums", String.valueOf(periods));
            v.put("periods_num", String.valueOf(periods));
            int buyers = 0;
            for (JSONObject o : c.s.where("orders", "c_id", course.getString("id"))) {
                if ("paid".equals(o.getString("status"))) buyers++;
            }
            v.put("buy_num", buyers);
            v.put("is_buy", bought(c, course.getString("id")) ? 1 : 0);
            out.add(v);
        }
        return out;
    }

    private static void messages() {
        on("message/count", c -> {
            int unread = 0;
            for (JSONObject m : c.s.where("messages", "uid", c.myId())) {
                if (m.getIntValue("read") == 0) unread++;
            }
            return c.ok(obj("total", unread));
        });
        on("message/*", c -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : newest(c.s.where("messages", "uid", c.me().getString("id")))) {
                if (!c.p("type").isEmpty() && !c.p("type").equals(m.getString("type"))) continue;
                m.put("read", 1);
                JSONObject v = copy(m);
                JSONObject from = c.s.find("users", "id", m.getString("from_uid"));
                v.put("name", from == null ? "" : from.getString("name"));
                v.put("avatar", from == null ? "" : from.getString("avatar"));
                rows.add(v);
            }
            return c.page(rows);
        });
        on("message/txdfeed txdfeed/message_list txdfeed/message_info", c -> {
            List<JSONObject> rows = newest(c.s.where("feedback", "uid", c.me().getString("id")));
            for (JSONObject f : rows) f.put("read", 1);
            return c.page(rows);
        });
        on("message/txdfeed_add txdfeed/message_send", c -> {
            String content = c.p("content").trim();
            if (content.isEmpty()) throw fail("请填写反馈内容");
            return c.ok(c.s.add("feedback", obj("id", c.s.newId(), "uid", c.me().getString("id"), "content", content,
                    "from", "user", "read", 1, "time", Store.now())));
        });
        on("txdfeed/message_info_all", c -> {
            JSONObject f = c.s.find("feedback", "id", c.p("id"));
            if (f == null) throw fail("消息不存在");
            return c.ok(f.getString("content"));
        });
        on("txdfeed/message_num", c -> {
            int unread = 0;
            for (JSONObject f : c.s.where("feedback", "uid", c.myId())) {
                if (f.getIntValue("read") == 0) unread++;
            }
            return c.ok(obj("num", unread, "total", unread));
        });
    }

    private static void statsAndConfig() {
        Action log = c -> {
            c.log("logs");
            return c.ok(null);
        };
        on("emptylog/* top/* video/count_video", log);
        on("emptylog/videoplay_recommend emptylog/download_onclick", c -> {
            c.log("logs");
            return c.ok("");
        });
        on("top/hits top/uplay top/ushare", c -> {
            c.log("logs");
            JSONObject v = c.s.find("videos", "vid", c.p("vid"));
            if (v != null) {
                String counter = "hits".equals(c.p("ac")) ? "hits_total" : "uplay".equals(c.p("ac")) ? "play_users" : "share_total";
                v.put(counter, v.getIntValue(counter) + 1);
                return c.ok(obj(counter, v.getIntValue(counter)));
            }
            return c.ok(null);
        });
        on("video/test_abc video/ab_start", c -> c.ok(c.s.conf("ab")));
        on("top/abtest", c -> c.ok(c.s.table("abtests")));
        on("top/get_ad", c -> c.ok(c.s.table("ads")));
        on("top/isnew_diu top/isnew_diu_day", c -> {
            String diu = c.p("diu").isEmpty() ? c.p("device_id") : c.p("diu");
            boolean fresh = !diu.isEmpty() && c.s.find("devices", "diu", diu) == null;
            if (fresh) c.s.add("devices", obj("diu", diu, "time", Store.now()));
            return c.ok(obj("isnew", fresh ? "1" : "0", "is_new", fresh ? "1" : "0"));
        });
        on("task/draw", c -> {
            JSONObject me = c.me();
            if (c.s.pair("medals", "uid", me.getString("id"), "taskid", c.p("taskid")) != null) throw fail("已经领取过了");
            c.s.add("medals", obj("uid", me.getString("id"), "taskid", c.p("taskid"), "time", Store.now()));
            return c.ok(obj("id", c.p("taskid"), "title", "领取成功", "pic", "/seed/pic.png"));
        });
        on("main/start", c -> {
            JSONObject o = copy(c.s.conf("start"));
            for (String host : Arrays.asList("image_host", "mp3_host", "share_host")) o.put(host, c.r.base);
            JSONObject me = c.viewer();
            if (me != null) {
                for (String k : Arrays.asList("mobile", "sign", "level", "next_sign")) o.put(k, me.getString(k));
            }
            c.log("starts");
            return c.ok(o);
        });
        on("main/update_flow2", c -> {
            JSONObject rel = copy(c.s.conf("release"));
            rel.put("md5", c.s.md5(rel.getString("url")));
            boolean update = newer(rel.getString("version"), c.p("version"));
            rel.put("newVersion", update ? rel.getString("version") : "0");
            rel.put("update", update ? "1" : "0");
            return c.ok(rel);
        });
    }

    /** True when version a is above the client's version b (dotted numbers); no client version means no update. */
    static boolean newer(String a, String b) {
        if (b == null || b.isEmpty()) return false;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return p > q;
        }
        return false;
    }
}
