/*
 * Stand-in for the app's servers (api, res, feed hosts): one small HTTP server on 127.0.0.1.
 * It keeps its own state (users and tokens, coins, balloons and red packets, sign-in days and tasks, withdrawal
 * tiers, records and the withdrawals made, the ranking and broadcasts, the customer-service contacts, the app
 * feed and its APK files) and answers each call from what it receives and holds. API replies use the envelope
 * {"message":{"code",...,"serverTime","clientMessage"},"result":...}; code 200 is success.
 * Tests read and set the state through STATE / user(...) and read the last request (lastPath, lastBody, ...).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StandInServer {

    public static final State STATE = new State();
    /** The last request: path + "?" + raw query, its body, its headers and its query parameters. */
    public static volatile String lastPath;
    public static volatile String lastBody;
    public static volatile Map<String, List<String>> lastHeaders = Collections.emptyMap();
    public static volatile Map<String, String> lastQuery = Collections.emptyMap();
    /** Every request seen, oldest first: {path?query, body}. */
    public static final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());

    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static String base;

    /** Starts the server once on a free port, points the app at it (system property balls.server) and returns it. */
    public static synchronized String start() {
        return start(0);
    }

    static synchronized String start(int port) {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("balls.server", base);                             // again, for a second test class loader
        return base;
    }

    public static void main(String[] args) {
        System.out.println("Stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** The user behind a login code, made if new (tests use it to set real-name, bind, captcha ... state). */
    public static User user(String loginCode) {
        synchronized (STATE) {
            return STATE.users.computeIfAbsent(loginCode, c -> new User(STATE.nextUid++, c, STATE.newUserRedPacket));
        }
    }

    // ---------------------------------------------------------------- state

    public static class State {
        public final Map<String, User> users = new LinkedHashMap<>();        // by login code
        public final Map<String, User> tokens = new HashMap<>();
        public final List<Tier> tiers = new ArrayList<>(Arrays.asList(         // coin withdrawal tiers (cents)
                new Tier("T30", 30, 1, 1000), new Tier("T100", 100, 1, 500), new Tier("T500", 500, 2, 100)));
        public final List<Tier> redPacketTiers = new ArrayList<>(Arrays.asList(
                new Tier("R2000", 2000, 1, 100), new Tier("R5000", 5000, 1, 100)));
        public final Map<String, Long> redPacketRewards = new HashMap<>(Collections.singletonMap("NF0001", 12L));
        public long[] signRewards = {10, 20, 30, 50, 80, 120, 200};
        public int signNeedAds = 3;
        public long adCoin = 300, adBalloon = 100, behaviorCoin = 500, behaviorBalloon = 200, newUserRedPacket = 88;
        public int continueViewsPerDay = 5, directViewsPerDay = 3;
        public final List<Map<String, Object>> broadcasts = new ArrayList<>();
        public final Set<String> captchaTokens = new HashSet<>();
        public final List<String> serviceQq = new ArrayList<>(Arrays.asList("800100201", "800100202"));
        public final List<String> serviceQqW = new ArrayList<>(Collections.singletonList("800100301"));
        public final List<String[]> feed = new ArrayList<>(Arrays.asList(       // {name, desc, pkg}
                new String[]{"Ball Sort", "Sort the balls by colour", "com.example.ballsort"},
                new String[]{"Merge Town", "Merge houses, build a town", "com.example.mergetown"}));
        long nextUid = 10001, nextId = 1;
    }

    public static class User {
        public final long uid;
        public final String code;
        public String token, nickName, avatar, uuid;
        public long coin, balloon, redPacket, newUserBalance;
        public int continueCount, signDays, reportedDays, viewAdCount, continueUsed, directUsed;
        public String signedDay = "", viewDay = "";
        public boolean realName = true, bound = true, banned, captchaRequired;
        public String realNameCode = "H4026";                                  // H4026 / H4027 / H4032
        public final Set<Integer> claimedDays = new HashSet<>();
        public final Set<String> behaviorDays = new HashSet<>();
        public final Map<String, Integer> tierUses = new HashMap<>();
        public final List<Map<String, Object>> records = new ArrayList<>();

        User(long uid, String code, long newUserBalance) {
            this.uid = uid;
            this.code = code;
            this.newUserBalance = newUserBalance;
            nickName = "Player" + uid;
            uuid = UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    public static class Tier {
        public final String code;
        public final long amount;                                              // cents
        public int times, stock;

        public Tier(String code, long amount, int times, int stock) {
            this.code = code;
            this.amount = amount;
            this.times = times;
            this.stock = stock;
        }
    }

    static class Err extends RuntimeException {
        final int code;
        final String info;

        Err(int code, String info, String clientMessage) {
            super(clientMessage);
            this.code = code;
            this.info = info;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(ex.getRequestHeaders());
        Map<String, String> query = parseQuery(rawQuery);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        lastPath = rawQuery == null ? path : path + "?" + rawQuery;
        lastBody = body;
        lastHeaders = headers;
        lastQuery = query;
        requests.add(new String[]{lastPath, body});
        try {
            synchronized (STATE) {
                if (path.equals("/api/v1/captcha")) {
                    String token = "vc-" + UUID.randomUUID();
                    STATE.captchaTokens.add(token);
                    // The page hands out a token on one button press and sets no challenge to
                    // solve. Pressing it calls captcha.onToken with a token that adReport later
                    // takes as vcToken.
                    send(ex, 200, "text/html; charset=utf-8", ("<html><body><button onclick=\"captcha.onToken('"
                            + token + "')\">OK</button></body></html>").getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/api/v1/")) {
                    sendJson(ex, envelope(api(path, query, body, headers, host)));
                } else if (path.equals("/config/customer_service.json")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("service_qq", String.join(",", STATE.serviceQq));
                    m.put("service_qq_w", String.join(",", STATE.serviceQqW));
                    sendJson(ex, m);
                } else if (path.equals("/config/apk-feed-v2.json")) {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (String[] app : STATE.feed) {
                        list.add(map("name", app[0], "desc", app[1], "pkg", app[2],
                                "icon", host + "/icon/" + app[2] + ".png", "url", host + "/apk/" + app[2] + ".apk"));
                    }
                    sendJson(ex, list);
                } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                    send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(5, path.length() - 4)));
                } else if (path.startsWith("/icon/") && path.endsWith(".png")) {
                    send(ex, 200, "image/png", icon(path));
                } else {
                    send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Err e) {
            sendJson(ex, error(e));
        } catch (RuntimeException e) {
            sendJson(ex, error(new Err(500, "server_error", String.valueOf(e.getMessage()))));
        }
    }

    private static Object api(String path, Map<String, String> query, String body, Map<String, List<String>> headers,
                              String host) {
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        if (path.equals("/api/v1/users/login")) {
            return login(query.get("code"), host);
        }
        List<String> auth = headers.get("Authorization");
        User u = auth == null ? null : STATE.tokens.get(auth.get(0).replaceFirst("^Bearer ", ""));
        if (u == null) {
            throw new Err(301, "H4016", "登录已失效，请重新登录");
        }
        rollDay(u);
        switch (path) {
            case "/api/v1/users":
                return userInfo(u);
            case "/api/v1/users/dt":
                return map("uid", u.uid, "retryCount", query.get("retryCount"));
            case "/api/v1/task/withdrawal":
                if (in.has("code")) {
                    return withdraw(u, in.get("code").getAsString(), in.has("channel") ? in.get("channel").getAsInt() : 0);
                }
                return Collections.singletonMap("items", tiers(STATE.tiers, u, u.coin / 100, 100));
            case "/api/v1/task/withdrawal/record":
                List<Map<String, Object>> records = new ArrayList<>(u.records);
                Collections.reverse(records);
                return records;
            case "/api/v1/task/withdrawal/apply":
                return apply(u, in.has("amount") ? in.get("amount").getAsLong() : u.coin / 100,
                        in.has("payChannel") ? in.get("payChannel").getAsInt() : 0);
            case "/api/v1/task/behaviorReward":
                if (!u.behaviorDays.add(str(in, "uid"))) {
                    throw new Err(400, "claimed", "今日奖励已领取");
                }
                u.coin += STATE.behaviorCoin;
                u.balloon += STATE.behaviorBalloon;
                return map("coin", STATE.behaviorCoin, "balloon", STATE.behaviorBalloon);
            case "/api/v1/task/adar":
                return adReport(u, in);
            case "/api/v1/redpacket/overview":
                return map("balance", u.newUserBalance, "balanceAvailable", u.newUserBalance > 0,
                        "redPacketTotal", u.redPacket, "signDays", u.signDays);
            case "/api/v1/redpacket/reward":
                Long number = STATE.redPacketRewards.get(str(in, "code"));
                if (number == null) {
                    throw new Err(400, "unknown_code", "未知任务");
                }
                number += u.newUserBalance;                                    // the first reward collects the new-user packet
                u.newUserBalance = 0;
                u.redPacket += number;
                return map("number", number, "totalNumber", u.redPacket, "success", true);
            case "/api/v1/redpacket/sign":
                if (u.signedDay.equals(today()) || u.viewAdCount < STATE.signNeedAds) {
                    return false;
                }
                u.signedDay = today();
                u.signDays++;
                return true;
            case "/api/v1/redpacket/sign/task":
                return signTask(u);
            case "/api/v1/redpacket/sign/status":
                boolean updated = u.reportedDays != u.signDays;
                u.reportedDays = u.signDays;
                return map("success", true, "days", u.signDays, "updated", updated);
            case "/api/v1/redpacket/sign/reward":
                int day = in.has("days") ? in.get("days").getAsInt() : 0;
                boolean ok = day >= 1 && day <= u.signDays && day <= STATE.signRewards.length && u.claimedDays.add(day);
                long got = ok ? STATE.signRewards[day - 1] : 0;
                u.redPacket += got;
                return map("number", got, "totalNumber", u.redPacket, "success", ok);
            case "/api/v1/redpacket/amounts":
                return tiers(STATE.redPacketTiers, u, u.redPacket, 1);
            case "/api/v1/game/ranking":
                List<User> all = new ArrayList<>(STATE.users.values());
                all.sort((a, b) -> Long.compare(b.coin, a.coin));
                int size = in.has("size") ? in.get("size").getAsInt() : all.size();
                List<Map<String, Object>> ranking = new ArrayList<>();
                for (User r : all.subList(0, Math.min(size, all.size()))) {
                    ranking.add(map("rank", ranking.size() + 1, "uid", r.uid, "nickName", r.nickName,
                            "avatar", r.avatar, "coin", r.coin));
                }
                return ranking;
            case "/api/v1/game/broadcasts":
                List<Map<String, Object>> list = new ArrayList<>(STATE.broadcasts);
                Collections.reverse(list);
                return list;
            default:
                throw new Err(404, "not_found", "no such path " + path);
        }
    }

    private static Object login(String code, String host) {
        if (code == null || code.isEmpty()) {
            throw new Err(400, "no_code", "登录失败：缺少授权码");
        }
        User u = user(code);
        if (u.banned) {
            throw new Err(403, "banned", "该账号已被封禁");
        }
        if (u.token != null) {
            STATE.tokens.remove(u.token);
        }
        rollDay(u);
        u.token = UUID.randomUUID().toString();
        u.avatar = host + "/icon/u" + u.uid + ".png";
        STATE.tokens.put(u.token, u);
        Map<String, Object> m = userInfo(u);
        m.put("token", u.token);
        m.put("uid", u.uid);
        return m;
    }

    private static Map<String, Object> userInfo(User u) {
        return map("coin", u.coin, "balloon", u.balloon, "continueCount", u.continueCount, "uuid", u.uuid,
                "avatar", u.avatar, "nickName", u.nickName);
    }

    private static Object adReport(User u, JsonObject in) {
        String vcToken = str(in, "vcToken");
        if (vcToken != null && STATE.captchaTokens.remove(vcToken)) {
            u.captchaRequired = false;
        }
        if (!in.has("ptype") || in.get("ptype").getAsInt() != 2) {
            return map("vcVerify", u.captchaRequired);                         // an action report earns nothing
        }
        long coin = u.captchaRequired ? 0 : STATE.adCoin;
        long balloon = u.captchaRequired ? 0 : STATE.adBalloon;
        boolean changed = false;
        if (!u.captchaRequired) {
            u.viewAdCount++;
            String caseType = str(in, "caseType");
            if ("CONTINUE_VIEW".equals(caseType) && u.continueUsed < STATE.continueViewsPerDay) {
                u.continueUsed++;
                u.continueCount++;
                changed = true;
            } else if ("DIRECT_VIEW".equals(caseType) && u.directUsed < STATE.directViewsPerDay) {
                u.directUsed++;
            }
        }
        u.coin += coin;
        u.balloon += balloon;
        return map("coin", coin, "balloon", balloon, "continueChanged", changed, "continueCount", u.continueCount,
                "continueViewLeft", STATE.continueViewsPerDay - u.continueUsed,
                "directViewLeft", STATE.directViewsPerDay - u.directUsed, "vcVerify", u.captchaRequired);
    }

    private static Object signTask(User u) {
        List<Map<String, Object>> tasks = new ArrayList<>();
        int canComplete = 0;
        for (int d = 1; d <= STATE.signRewards.length; d++) {
            boolean claimed = u.claimedDays.contains(d);
            if (d <= u.signDays && !claimed) {
                canComplete++;
            }
            tasks.add(map("day", d, "title", "第" + d + "天", "reward", STATE.signRewards[d - 1], "claimed", claimed));
        }
        return map("needViewAdCount", STATE.signNeedAds, "alreadyViewAdCount", u.viewAdCount,
                "canCompletedCount", canComplete, "todayAlreadyClockIn", u.signedDay.equals(today()), "tasks", tasks);
    }

    /** Tiers as the user sees them: have and the price are in the tier's unit (cents), unit = what one cent costs. */
    private static List<Map<String, Object>> tiers(List<Tier> tiers, User u, long have, long unit) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Tier t : tiers) {
            int left = Math.max(0, t.times - u.tierUses.getOrDefault(t.code, 0));
            list.add(map("code", t.code, "amount", t.amount, "requiredAmount", t.amount * unit,
                    "requiredGold", t.amount * unit, "status", have >= t.amount && left > 0 ? 1 : 0,
                    "amountType", unit == 1 ? 1 : 0, "remainTimes", left, "remainingCount", left,
                    "sortOrder", list.size(), "stock", t.stock));
        }
        return list;
    }

    private static void checkAccount(User u) {
        if (!u.bound) {
            throw new Err(400, "H4028", "请先绑定提现账号");
        }
        if (!u.realName) {
            throw new Err(400, u.realNameCode, "请先完成实名认证");
        }
    }

    private static Object withdraw(User u, String code, int channel) {
        checkAccount(u);
        Tier t = null;
        for (Tier x : STATE.tiers) {
            if (x.code.equals(code)) {
                t = x;
            }
        }
        if (t == null) {
            throw new Err(400, "unknown_tier", "提现档位不存在");
        }
        int uses = u.tierUses.getOrDefault(code, 0);
        if (uses >= t.times || t.stock <= 0) {
            throw new Err(400, "tier_used_up", "该档位已无提现次数");
        }
        if (u.coin < t.amount * 100) {
            throw new Err(400, "balance_low", "金币不足");
        }
        u.tierUses.put(code, uses + 1);
        t.stock--;
        record(u, t.amount, channel);
        return true;
    }

    private static Object apply(User u, long cents, int payChannel) {
        checkAccount(u);
        if (cents <= 0 || u.coin < cents * 100) {
            throw new Err(400, "balance_low", "金币不足");
        }
        return record(u, cents, payChannel);
    }

    private static Map<String, Object> record(User u, long cents, int channel) {
        u.coin -= cents * 100;
        // A withdrawal is recorded as success at once and no payment is made. Only the user's
        // coins, their records and the broadcast list change here.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> r = map("id", STATE.nextId++, "method", channel == 1 ? "alipay" : "wechat", "time", time,
                "amount", cents, "money", cents, "status", "success", "reason", "", "taskState", 1);
        u.records.add(r);
        STATE.broadcasts.add(map("nickName", u.nickName, "amount", cents, "time", time));
        return r;
    }

    private static void rollDay(User u) {
        if (!u.viewDay.equals(today())) {
            u.viewDay = today();
            u.viewAdCount = 0;
            u.continueUsed = 0;
            u.directUsed = 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> envelope(Object result) {
        return map("message", map("code", 200, "messageInfo", "", "serverTime", System.currentTimeMillis(),
                "subCode", "", "clientMessage", "", "clientAction", 0), "result", result);
    }

    private static Map<String, Object> error(Err e) {
        return Collections.singletonMap("message", map("code", e.code, "messageInfo", e.info,
                "serverTime", System.currentTimeMillis(), "subCode", e.info, "clientMessage", e.getMessage(),
                "clientAction", 0));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** A small zip (the shape of an APK) that names its package. */
    private static byte[] apk(String pkg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Only a text entry named AndroidManifest.txt is written. A real APK carries a
            // compiled AndroidManifest.xml and a signature, so Android's package installer will
            // not install these bytes.
            zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            zip.write(("package=" + pkg + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** A 64x64 PNG in a colour taken from its name. */
    private static byte[] icon(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object value) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
