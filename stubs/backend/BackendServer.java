// Stand-in for the app's backend servers: api.service.example (ApiRequest), play.cloudgame.example (OpenApiRequest,
// AsApiRequest), play.playbox.example (jyapi/getToken, jyapi/playGame) and the hosts of the files they hand out
// (H5 game zip, emulator ROM, update APK). One loopback HTTP server on the JDK's com.sun.net.httpserver that answers
// by path (any host) from its own state: users by token, play time, layouts, games, sessions, queue, version.
// The app is pointed at it with the system property roamtool.server=baseUrl(). Runs alone too: main() prints the URL.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 后台服务替身。每个接口的响应都是 {status, msg, data}（HTTP 200；status 200 成功，201 排队，其余为错误），
 * 只有未知路径（含不存在的文件）回 HTTP 404。除了不需要登录的几个接口，user_token 必须是 {@link #addUser} 给出的，
 * 否则 status 401。data.result 按 AESCBCUtil 的约定加密（AES/CBC/PKCS5Padding，Base64）。
 */
public class BackendServer {
    /** 游戏类型，与 jsPlayGameEntity 相同：1 云游戏，2 模拟器游戏，3 H5 游戏 */
    public static final int CLOUD = 1, EMULATOR = 2, H5 = 3;
    /** 每次计费心跳（userGame/cost）扣除的秒数：客户端每 30 秒上报一次 */
    public static final int COST_SECONDS = 30;
    /** 扣费后剩余秒数在 (0, REMIND_SECONDS] 内时 remind = 1 */
    public static final int REMIND_SECONDS = 300;
    /** handleOfficialList 每页条数 */
    public static final int PAGE_SIZE = 10;
    private static final byte[] AES_KEY = "rt2CloudGameKey!".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] AES_IV = "rt2CloudGameIv!!".getBytes(StandardCharsets.US_ASCII);
    /** 1x1 的 PNG，游戏图标 */
    private static final byte[] ICON = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /** 游戏目录：key、名称、类型、是否先播广告（页面 PlayGame 的 ad）、云游戏是否允许重启 */
    public record Game(String key, String name, int type, int ad, int enableRestart) {
    }

    public static final List<Game> GAMES = List.of(
            new Game("cloud_tank", "坦克大战", CLOUD, 0, 1),
            new Game("cloud_race", "极速赛车", CLOUD, 1, 0),
            new Game("h5_snake", "贪吃蛇", H5, 0, 0),
            new Game("emu_pinball", "弹珠台", EMULATOR, 1, 0));

    private static final class User {
        final String key, nickname;
        int seconds;
        String cloudToken, sn;
        long cloudTokenExpire;
        int adTasks;
        /** game_key → 该游戏使用的布局 id（handleUse） */
        final Map<String, Integer> used = new HashMap<>();

        User(String key, String nickname) {
            this.key = key;
            this.nickname = nickname;
        }
    }

    private static final class Layout {
        final int id;
        final User owner; // null: 系统布局
        String name, content;

        Layout(int id, User owner, String name, String content) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.content = content;
        }
    }

    private static final class Session {
        final int scId, recordId;
        final User user;
        final Game game;
        int grade;

        Session(int scId, int recordId, User user, Game game, int grade) {
            this.scId = scId;
            this.recordId = recordId;
            this.user = user;
            this.game = game;
            this.grade = grade;
        }
    }

    private static final class QueueEntry {
        final int id;
        final User user;
        final Game game;
        boolean ready; // 已分到空位，等用户再次 playGame

        QueueEntry(int id, User user, Game game) {
            this.id = id;
            this.user = user;
            this.game = game;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Layout> layouts = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private final List<QueueEntry> queue = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextLayoutId = 1, nextScId = 1001, nextRecordId = 1, nextQueueId = 1, nextConnectionId = 1;
    private int slots = 1, adFirm = 0;
    private int versionCode = 1003043, forceUpgrade = 0;
    private String versionName = "1.3.43", versionContent = "", apkPath;
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer() {
        for (Game g : GAMES) {
            files.put("files/icon/" + g.key + ".png", ICON);
            if (g.type == H5) {
                files.put("files/h5/" + g.key + ".zip", zip(g.key + "/", "", g.key + "/index.html",
                        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g.name + "</title></head><body><h1>"
                                + g.name + "</h1></body></html>"));
            } else if (g.type == EMULATOR) {
                files.put("files/rom/" + g.key + ".zip", zip(g.key + ".rom", "ROM " + g.key + " " + g.name));
            }
        }
        addSystemLayout("官方键鼠 WASD", keyLayout("官方键鼠 WASD", "W", 87, "A", 65, "S", 83, "D", 68));
        addSystemLayout("官方键鼠 方向键", keyLayout("官方键鼠 方向键", "Up", 38, "Left", 37, "Down", 40, "Right", 39));
        buildApk();
    }

    // ---------------------------------------------------------------- 启停

    /** 在回环地址的 port 上启动（0 = 任选空闲端口） */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** 如 http://127.0.0.1:38123，可直接作为 roamtool.server 的值 */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("BackendServer " + s.baseUrl() + " (-Droamtool.server=" + s.baseUrl() + ")");
        System.out.println("user_token=" + s.addUser("玩家"));
    }

    // ---------------------------------------------------------------- 测试用

    /** 新用户（页面登录的结果），返回其 user_token；时长为 0 */
    public synchronized String addUser(String nickname) {
        String token;
        do {
            token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        } while (users.containsKey(token));
        users.put(token, new User("u" + (10000 + users.size() + 1), nickname));
        return token;
    }

    /** 给用户加游戏时长（秒） */
    public synchronized void grantPlayTime(String token, int seconds) {
        user(token).seconds += seconds;
    }

    /** 用户剩余游戏时长（秒） */
    public synchronized int playTime(String token) {
        return user(token).seconds;
    }

    /** 同时可运行的云游戏会话数（默认 1）；空出的位子按排队顺序分给排队者 */
    public synchronized void setSlots(int n) {
        slots = n;
        promote();
    }

    /** api/adConfig 的 firm（默认 0：不出广告） */
    public synchronized void setAdFirm(int firm) {
        adFirm = firm;
    }

    /** api/version/retval 的版本（默认即应用自己的 1003043 / 1.3.43，不提示升级）；APK 按新版本重新生成 */
    public synchronized void setVersion(int code, String name, String content, boolean forceUpgrade) {
        versionCode = code;
        versionName = name;
        versionContent = content;
        this.forceUpgrade = forceUpgrade ? 1 : 0;
        buildApk();
    }

    /** 加一个系统布局（content 为 CustomLayoutBean.Program 的 JSON），返回 id */
    public synchronized int addSystemLayout(String name, String content) {
        layouts.put(nextLayoutId, new Layout(nextLayoutId, null, name, content));
        return nextLayoutId++;
    }

    /** 换掉 H5 游戏包或 ROM 的内容：此前 playGame 给出的 md5 与之后下载到的不再相符 */
    public synchronized void replaceGameFile(String gameKey, byte[] data) {
        Game g = game(gameKey);
        files.put((g.type == H5 ? "files/h5/" : "files/rom/") + g.key + ".zip", data);
    }

    /** 页面调用 interactObj.PlayGame 时传的 JSON（type、game_key、ad、game_handle_img） */
    public String playGameJson(String gameKey) {
        Game g = game(gameKey);
        return gson.toJson(obj("type", g.type, "game_key", g.key, "ad", g.ad, "game_handle_img", icon(g)));
    }

    /** 收到的请求，依次为 "路径 {参数}"，如 "jyapi/playGame {user_token=tk.., game_key=cloud_tank, ...}" */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> p = params(ex);
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            requests.add(path + " " + p);
            byte[] file = files.get(path);
            if (file != null) {
                out = file;
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                        ? "application/vnd.android.package-archive" : "application/zip";
            } else {
                JsonObject r;
                try {
                    r = answer(path, p);
                } catch (RuntimeException e) {
                    r = fail(400, "参数错误: " + e.getMessage());
                }
                if (r == null) {
                    code = 404;
                    r = fail(404, "接口不存在: " + path);
                }
                out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) {
                os.write(out);
            }
        }
    }

    /** 查询串、表单体、JSON 体的参数合在一起 */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (isJsonObject(body)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** 按路径作答；null 表示路径不存在。switch 里的接口登录前也会调用，不要 user_token */
    private JsonObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "init":
                return ok(obj("server_time", System.currentTimeMillis() / 1000));
            case "api/init": // 设备信息只记录在请求日志里
                return ok(obj("render_strategy", obj("render_type", 1)));
            case "api/version/retval":
                return ok(obj("version_code", versionCode, "version_name", versionName, "content", versionContent,
                        "is_force_upgrade", forceUpgrade, "version_url", baseUrl() + "/" + apkPath, "md5", md5(files.get(apkPath))));
            case "api/adConfig":
                return ok(obj("firm", adFirm));
            case "api/user/logger":
            case "api/device/logReport":
            case "api/uaQuality":
            case "api/uaServiceInfo":
                return ok(obj("id", requests.size()));
            default:
        }
        if (answersPath(path)) {
            User u = users.get(p.getOrDefault("user_token", ""));
            if (u == null) {
                return fail(401, "登录已失效，请重新登录");
            }
            if (!p.getOrDefault("sn", "").isEmpty()) {
                u.sn = p.get("sn");
            }
            return userAnswer(path, p, u);
        }
        return null;
    }

    private static boolean answersPath(String path) {
        return path.startsWith("api/") || path.startsWith("jyapi/") || path.startsWith("users/") || path.startsWith("userGame/");
    }

    private JsonObject userAnswer(String path, Map<String, String> p, User u) {
        switch (path) {
            case "users/userInfo":
                return ok(obj("user_key", u.key, "nickname", u.nickname));
            case "jyapi/getToken": {
                long now = System.currentTimeMillis() / 1000;
                if (u.cloudToken == null || u.cloudTokenExpire <= now) {
                    u.cloudToken = "jy" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    u.cloudTokenExpire = now + 7200;
                }
                return ok(obj("token", u.cloudToken, "expire_time", String.valueOf(u.cloudTokenExpire)));
            }
            case "api/device/getMsLimit":
                return ok(obj("ms_limit", 5));
            case "api/device/applyConnection": {
                String device = p.getOrDefault("to_device_id", "");
                if (device.isEmpty()) {
                    return fail(400, "设备不存在");
                }
                return ok(obj("apply_connection_id", nextConnectionId++, "to_device_id", device,
                        "decode_strategy", obj("decode_format", "auto", "decode_type", 2)));
            }
            case "api/device/getTurns": {
                JsonArray turns = new JsonArray();
                turns.add(obj("turn_url", "turn:" + server.getAddress().getAddress().getHostAddress() + ":3478"));
                return ok(obj("turns", turns));
            }
            case "api/device/clear": { // 解除账号与设备标识（sn）的绑定
                String sn = u.sn;
                u.sn = null;
                return ok(obj("sn", sn == null ? "" : sn));
            }
            case "api/task/done":
                if (!"day_ads".equals(p.get("task_key"))) {
                    return fail(400, "任务不存在");
                }
                return ok(obj("task_key", "day_ads", "times", ++u.adTasks));
            case "api/ads/award": // 没有付费奖励
                return ok(obj("award", 0));
            case "api/shareData": {
                Game g = game(p.get("game_key"));
                if (g == null) {
                    return fail(404, "游戏不存在");
                }
                return ok(obj("game_key", g.key, "title", g.name, "desc", "一起来玩" + g.name,
                        "url", "https://play.playbox.example/mh/#/game?game_key=" + g.key, "img", icon(g)));
            }
            case "api/handleAdd": {
                String name = p.getOrDefault("name", "");
                if (name.isEmpty() || !isJsonObject(p.get("content"))) {
                    return fail(400, "布局名称或内容无效");
                }
                layouts.put(nextLayoutId, new Layout(nextLayoutId, u, name, p.get("content")));
                return ok(obj("id", String.valueOf(nextLayoutId++)));
            }
            case "api/handleModify": {
                Layout l = layouts.get(Integer.parseInt(p.get("id")));
                if (l == null || l.owner != u) {
                    return fail(404, "布局不存在");
                }
                if (!isJsonObject(p.get("content"))) {
                    return fail(400, "布局内容无效");
                }
                if (!p.getOrDefault("name", "").isEmpty()) {
                    l.name = p.get("name");
                }
                l.content = p.get("content");
                return ok(obj("id", String.valueOf(l.id)));
            }
            case "api/handleDel": {
                Layout l = layouts.get(Integer.parseInt(p.get("id")));
                if (l == null || l.owner != u) {
                    return fail(404, "布局不存在");
                }
                layouts.remove(l.id);
                u.used.values().removeIf(id -> id == l.id);
                return ok(obj("id", String.valueOf(l.id)));
            }
            case "api/handleList": // 旧接口：list 为数组，标记名 isSystem
                return ok(obj("list", myLayouts(u, "isSystem")));
            case "api/handleMyList": {
                JsonArray data = myLayouts(u, "is_system");
                return ok(obj("list", obj("data", data, "total", data.size())));
            }
            case "api/handleOfficialList": {
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                String name = p.getOrDefault("name", "").toLowerCase();
                List<Layout> found = new ArrayList<>();
                for (Layout l : layouts.values()) {
                    if (l.owner == null && l.name.toLowerCase().contains(name)) {
                        found.add(l);
                    }
                }
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
                    data.add(layoutJson(found.get(i), "is_system"));
                }
                return ok(obj("list", obj("data", data, "current_page", page, "per_page", PAGE_SIZE,
                        "last_page", Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE), "total", found.size())));
            }
            case "api/handleUse": {
                String key = p.getOrDefault("game_key", "");
                int id = Integer.parseInt(p.getOrDefault("handle_custom_id", "0"));
                Layout l = layouts.get(id);
                if (key.isEmpty() || id != 0 && (l == null || l.owner != null && l.owner != u)) {
                    return fail(404, "布局不存在");
                }
                if (id == 0) {
                    u.used.remove(key);
                } else {
                    u.used.put(key, id);
                }
                return ok(obj("game_key", key, "handle_custom_id", id));
            }
            case "jyapi/playGame":
                return playGame(u, p);
            case "jyapi/takePlayGame":
            case "jyapi/reconPlayGame": {
                Session s = session(u, p);
                if (s == null || s.game.type != CLOUD) {
                    return fail(404, "会话不存在或已结束");
                }
                s.grade = Integer.parseInt(p.getOrDefault("display_grade", String.valueOf(s.grade)));
                return played(s);
            }
            case "jyapi/stopGame": {
                Session s = session(u, p);
                if (s == null) {
                    return fail(404, "会话不存在或已结束");
                }
                end(s);
                return ok(obj("sc_id", s.scId));
            }
            case "userGame/cost": {
                Session s = session(u, p);
                if (s == null) {
                    return fail(404, "会话不存在或已结束");
                }
                u.seconds = Math.max(0, u.seconds - COST_SECONDS);
                if (u.seconds == 0) { // 时长用完，会话结束
                    end(s);
                }
                return ok(obj("remain_times", u.seconds, "remind", u.seconds > 0 && u.seconds <= REMIND_SECONDS ? 1 : 0));
            }
            case "jyapi/displayGrade": {
                Session s = session(u, p);
                int grade = Integer.parseInt(p.getOrDefault("display_grade", "0"));
                if (s == null) {
                    return fail(404, "会话不存在或已结束");
                }
                if (grade < 1 || grade > 10) {
                    return fail(400, "画质档位无效");
                }
                s.grade = grade;
                return ok(obj("level_config", levelConfig(grade)));
            }
            case "jyapi/scHangUp": {
                Session s = session(u, p);
                int minutes = Integer.parseInt(p.getOrDefault("hang_up_timer", "-1"));
                if (s == null) {
                    return fail(404, "会话不存在或已结束");
                }
                if (minutes < 0) {
                    return fail(400, "挂机时长无效");
                }
                return ok(obj("sc_id", s.scId, "hang_up_timer", minutes, "hang_up_config", gson.toJson(obj(
                        "hang_up_timer", minutes, "end_time", System.currentTimeMillis() / 1000 + minutes * 60L))));
            }
            case "jyapi/playQueue": {
                QueueEntry e = entry(u, Integer.parseInt(p.getOrDefault("play_queue_id", "0")));
                if (e == null) {
                    return fail(404, "排队已失效");
                }
                promote();
                return e.ready ? ok(obj("play_queue_id", e.id, "queue_pos", 0)) : queued(e);
            }
            case "jyapi/cancelQueue": {
                QueueEntry e = entry(u, Integer.parseInt(p.getOrDefault("play_queue_id", "0")));
                if (e == null) {
                    return fail(404, "排队已失效");
                }
                queue.remove(e);
                promote();
                return ok(obj("play_queue_id", e.id));
            }
            case "jyapi/myqueue": {
                for (QueueEntry e : queue) {
                    if (e.user == u) {
                        return queued(e);
                    }
                }
                return ok(new JsonObject());
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- 游戏、会话、排队

    /**
     * 开始游戏。用户没有游戏时长时一律回 402。H5 和模拟器游戏直接开始。云游戏占一个位子：用户原来的云游戏会话先结束；
     * 用户已在排队（这款游戏，或带着该排队的 play_queue_id）时，分到位子就开始，否则仍回 201；
     * 没排队时，有空位且无人在等就开始，否则排到队尾（201）。
     */
    private JsonObject playGame(User u, Map<String, String> p) {
        Game g = game(p.get("game_key"));
        if (g == null) {
            return fail(404, "游戏不存在");
        }
        if (u.seconds <= 0) { // 计费方：没有游戏时长（只有测试自己的 grantPlayTime 能加）就不开始
            return fail(402, "游戏时长已用完，请先获取时长");
        }
        int grade = Integer.parseInt(p.getOrDefault("display_grade", "0"));
        if (g.type != CLOUD) {
            return played(open(u, g, grade));
        }
        for (Session s : new ArrayList<>(sessions.values())) { // 一个用户同时只玩一款云游戏
            if (s.user == u && s.game.type == CLOUD) {
                end(s);
            }
        }
        int queueId = Integer.parseInt(p.getOrDefault("play_queue_id", "0"));
        QueueEntry mine = null;
        for (QueueEntry e : queue) {
            if (e.user == u) {
                mine = e;
            }
        }
        if (mine != null && mine.id != queueId && mine.game != g) { // 改排另一款游戏
            queue.remove(mine);
            promote();
            mine = null;
        }
        if (mine == null) {
            if (freeSlots() > 0 && queue.stream().noneMatch(e -> !e.ready)) {
                return played(open(u, g, grade));
            }
            mine = new QueueEntry(nextQueueId++, u, g);
            queue.add(mine);
            promote();
        }
        if (!mine.ready) {
            return queued(mine);
        }
        queue.remove(mine);
        return played(open(u, g, grade));
    }

    private Session open(User u, Game g, int grade) {
        Session s = new Session(nextScId++, nextRecordId++, u, g, grade);
        sessions.put(s.scId, s);
        return s;
    }

    private void end(Session s) {
        sessions.remove(s.scId);
        promote();
    }

    /** 200：data.result 为加密的游戏参数，data.handle_custom_id 为用户给该游戏选的布局 */
    private JsonObject played(Session s) {
        Game g = s.game;
        JsonObject r = obj("sc_id", s.scId, "record_id", s.recordId, "game_type", g.type, "game_key", g.key,
                "game_name", g.name, "game_icon", icon(g));
        if (g.type == CLOUD) {
            r.addProperty("enable_restart", g.enableRestart);
            r.addProperty("display_grade", s.grade);
        } else {
            String file = (g.type == H5 ? "files/h5/" : "files/rom/") + g.key + ".zip";
            r.addProperty("version", "1");
            r.addProperty("down_link", baseUrl() + "/" + file);
            r.addProperty("md5", md5(files.get(file)));
        }
        return ok(obj("handle_custom_id", s.user.used.getOrDefault(g.key, 0), "result", encrypt(gson.toJson(r))));
    }

    /** 201：排队中，queue_pos 为前面还在等的人数（0 起） */
    private JsonObject queued(QueueEntry e) {
        int pos = 0;
        for (QueueEntry q : queue) {
            if (q == e) {
                break;
            }
            pos += q.ready ? 0 : 1;
        }
        JsonArray free = new JsonArray();
        for (Game g : GAMES) {
            if (g.type != CLOUD) {
                free.add(obj("title", g.name, "jump_url", "mh/#/game?game_key=" + g.key));
            }
        }
        JsonObject object = obj("title", e.game.name + " 排队中", "game_recommend_img", icon(e.game),
                "middle", obj("img_url", icon(e.game), "jump_url", ""), "bottom", free);
        return answer(201, "排队中", obj("play_queue_id", e.id, "queue_pos", e.ready ? 0 : pos, "game_key", e.game.key,
                "game_icon", icon(e.game), "queue_object", object));
    }

    private int freeSlots() {
        int used = 0;
        for (Session s : sessions.values()) {
            used += s.game.type == CLOUD ? 1 : 0;
        }
        for (QueueEntry e : queue) {
            used += e.ready ? 1 : 0;
        }
        return slots - used;
    }

    /** 空位按顺序分给排队者 */
    private void promote() {
        for (QueueEntry e : queue) {
            if (!e.ready && freeSlots() > 0) {
                e.ready = true;
            }
        }
    }

    private QueueEntry entry(User u, int id) {
        for (QueueEntry e : queue) {
            if (e.id == id && e.user == u) {
                return e;
            }
        }
        return null;
    }

    private Session session(User u, Map<String, String> p) {
        Session s = sessions.get(Integer.parseInt(p.getOrDefault("sc_id", "0")));
        return s != null && s.user == u ? s : null;
    }

    private String levelConfig(int grade) {
        return gson.toJson(obj("display_grade", grade, "fps", grade >= 4 ? 60 : 30, "bitrate", grade * 1000));
    }

    private static Game game(String key) {
        for (Game g : GAMES) {
            if (g.key.equals(key)) {
                return g;
            }
        }
        return null;
    }

    private String icon(Game g) {
        return baseUrl() + "/files/icon/" + g.key + ".png";
    }

    private User user(String token) {
        User u = users.get(token);
        if (u == null) {
            throw new IllegalArgumentException("unknown token " + token);
        }
        return u;
    }

    // ---------------------------------------------------------------- 布局

    /** 用户自己的布局，加上他给游戏选用过的系统布局 */
    private JsonArray myLayouts(User u, String systemFlag) {
        JsonArray a = new JsonArray();
        for (Layout l : layouts.values()) {
            if (l.owner == u || l.owner == null && u.used.containsValue(l.id)) {
                a.add(layoutJson(l, systemFlag));
            }
        }
        return a;
    }

    private static JsonObject layoutJson(Layout l, String systemFlag) {
        return obj("id", l.id, "name", l.name, "content", l.content, systemFlag, l.owner == null ? 1 : 0);
    }

    /** 键鼠布局（CustomLayoutBean.Program）：按键名和 Windows 键码成对给出，一行排开 */
    private String keyLayout(String name, Object... keys) {
        JsonArray views = new JsonArray();
        for (int i = 0; i < keys.length; i += 2) {
            views.add(obj("btnName", "btn_keyboard_" + keys[i].toString().toLowerCase(), "keyboardName", keys[i],
                    "keyboardCode", keys[i + 1], "widthPercent", 0.08, "heightPercent", 0.14,
                    "leftPercent", 0.05 + 0.1 * (i / 2), "topPercent", 0.7, "alpha", 1));
        }
        return gson.toJson(obj("programName", name, "gameName", "", "isGamePad", false, "viewDataList", views));
    }

    private static boolean isJsonObject(String s) {
        try {
            return s != null && JsonParser.parseString(s).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 文件、JSON、加密

    private void buildApk() {
        if (apkPath != null) {
            files.remove(apkPath);
        }
        apkPath = "files/apk/roamtool-" + versionCode + ".apk";
        files.put(apkPath, zip("assets/version.txt", versionCode + " " + versionName));
    }

    /** 条目名和内容成对给出；名字以 / 结尾的是目录 */
    private static byte[] zip(String... entries) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry(entries[i]));
                z.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** 小写十六进制 MD5 */
    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AESCBCUtil.decrypt 的逆运算 */
    static String encrypt(String plain) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(JsonObject data) {
        return answer(200, "成功", data);
    }

    private static JsonObject fail(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    private static JsonObject answer(int status, String msg, JsonObject data) {
        return obj("status", status, "msg", msg, "data", data);
    }

    /** 键值对依次给出的 JSON 对象 */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, String.valueOf(v));
            }
        }
        return o;
    }
}
