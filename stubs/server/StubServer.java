/*
 * StubServer: a stand-in for the app's own HTTP server (which cannot be had here), for runs and
 * tests on this machine. It answers every request the app's models make, on a loopback port,
 * keeping its state (accounts, tokens, keywords, collections, feedback, push settings, device
 * tokens, page statistics) in memory. News come from its own small store, news.json beside this
 * file; list, search, hot news, spread path and keyword index are computed from that store. All
 * dates of the store are moved by the same amount so that its newest item is ten minutes old.
 *
 * JSON replies go out as gzip(URLEncoder.encode(json, "UTF-8")), which BaseModel.parseData undoes;
 * the news detail page (HTML), the original article page, the stock list and the images go out
 * raw. Verification codes are not sent anywhere: each one is printed as "vcode PHONE CODE" and
 * can be read with lastVcode(phone).
 *
 * It also stands in for WeChat's sign-in service (sns/oauth2/access_token, sns/userinfo, as
 * TianjiURLCreator.WX_API_URL names it): a code the WeChat stand-in gave the app is taken once for a
 * token of the one WeChat user on this machine, and the token gives that user's info; replies are
 * WeChat's plain JSON, errors as {errcode, errmsg}.
 *
 * Run alone: java -cp target/classes:fastjson.jar server.StubServer PORT [MQTT_HOST [MQTT_PORT
 * [VERSION_CODE [APK_FILE]]]]
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class StubServer {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final long DAY = 24L * 3600 * 1000;
    // Names of the media types the app asks for (NewsModel.MEDIA_TYPE_*).
    private static final String[] MEDIA_NAMES = {"", "新闻", "博客", "论坛", "朋友圈", "公告"};
    // Path prefixes of the requests that carry {uid} right after the prefix and ?token=.
    private static final String[] AUTH_PREFIXES = {
            "mobile/tianji/getStrategyList/", "mobile/tianji/newsStrategy/add/",
            "mobile/tianji/newsStrategy/delete/", "mobile/tianji/getStrategyHistoryNews/",
            "mobile/tianji/searchNews/search/", "mobile/tianji/hotnewsChanels/",
            "mobile/tianji/hotnews/", "mobile/tianji/getCollectionList/",
            "mobile/tianji/addCollection/", "mobile/tianji/delCollection/",
            "mobile/tianji/getNewsSet/", "mobile/tianji/keyword/analysis/",
            "mobile/support/getfeedback/", "mobile/support/feedback/",
            "mobile/support/devicetoken/", "mobile/support/subscribe/",
            "mobile/statistics/timeOnPage/"};

    // The one WeChat user signed in to the WeChat stand-in on this machine.
    private static final String WX_USER = "wxuser1";

    private static final Map<String, String> LAST_VCODES = new ConcurrentHashMap<String, String>();

    private final int wantedPort;
    private final String mqttHost;
    private final int mqttPort;
    private volatile String versionCode = "1";
    private volatile File apkFile;
    private HttpServer http;
    private final SecureRandom random = new SecureRandom();

    private final JSONObject store;
    private final List<JSONObject> news = new ArrayList<JSONObject>(); // newest first
    private final Map<String, JSONObject> newsById = new HashMap<String, JSONObject>();

    // State, touched only by the server's single dispatch thread.
    private final Map<String, User> users = new HashMap<String, User>();        // uid -> user
    private final Map<String, User> accounts = new HashMap<String, User>();     // type:name -> user
    private final Map<String, String> tokens = new HashMap<String, String>();   // token -> uid
    private final Map<String, String[]> vcodes = new HashMap<String, String[]>(); // type:phone -> code, vtoken
    private final Set<String> wxCodes = new HashSet<String>();                // WeChat codes taken
    private final Map<String, String> wxTokens = new HashMap<String, String>(); // WeChat token -> openid
    private int nextUid = 1001;
    private int nextId = 1;

    static class User {
        String uid, type, loginname, password, userName, deviceToken = "";
        final Map<String, JSONObject> keywords = new LinkedHashMap<String, JSONObject>();
        final Map<String, JSONObject> collections = new LinkedHashMap<String, JSONObject>();
        final List<JSONObject> feedback = new ArrayList<JSONObject>();
        final JSONObject push = new JSONObject(true);
        final Map<String, Long> pageSeconds = new HashMap<String, Long>();
    }

    public StubServer(int port) throws IOException {
        this(port, "127.0.0.1", 1883);
    }

    public StubServer(int port, String mqttHost, int mqttPort) throws IOException {
        this.wantedPort = port;
        this.mqttHost = mqttHost;
        this.mqttPort = mqttPort;
        this.store = JSON.parseObject(new String(readStore(), "UTF-8"));
        loadNews();
    }

    /** The code the server last issued for this phone, or null. */
    public static String lastVcode(String phone) {
        return LAST_VCODES.get(phone);
    }

    /** The push device token the server holds for this user, or null when there is no such user. */
    public String deviceToken(String uid) {
        User u = users.get(uid);
        return u == null ? null : u.deviceToken;
    }

    /** The seconds on each page (by page code) the app has reported for this user. */
    public Map<String, Long> pageSeconds(String uid) {
        User u = users.get(uid);
        return u == null ? new HashMap<String, Long>() : new HashMap<String, Long>(u.pageSeconds);
    }

    /** The versionCode that version info offers (default 1, the app's own: no update). */
    public void setVersionCode(int versionCode) {
        setVersionCode(String.valueOf(versionCode));
    }

    /** The version info's android_version as it is sent, such as an empty one. */
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    /** The file served as the APK download; none by default. */
    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080/ , the value for TianjiURLCreator.SERVER_URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : 1883);
        if (args.length > 3) {
            server.setVersionCode(Integer.parseInt(args[3]));
        }
        if (args.length > 4) {
            server.setApkFile(new File(args[4]));
        }
        server.start();
        System.out.println("StubServer listening on " + server.getUrl());
    }

    // ---------------------------------------------------------------- store

    private static byte[] readStore() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("news.json");
        if (in == null) {
            File f = new File(System.getProperty("stubserver.news", "stubs/server/news.json"));
            in = new FileInputStream(f);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private void loadNews() {
        long newest = 0;
        for (Object o : store.getJSONArray("news")) {
            JSONObject n = (JSONObject) o;
            n.put("t", parseTime(n.getString("date")));
            newest = Math.max(newest, n.getLongValue("t"));
            news.add(n);
            newsById.put(n.getString("id"), n);
        }
        long shift = (System.currentTimeMillis() - 10 * 60 * 1000 - newest) / 60000 * 60000;
        for (JSONObject n : news) {
            n.put("t", n.getLongValue("t") + shift);
            n.put("date", format(n.getLongValue("t")));
        }
        Collections.sort(news, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("t"), a.getLongValue("t"));
            }
        });
    }

    /**
     * Items whose title, summary or text contains word, or the stock name when word is a stock code
     * of the stock list, newest first, of one media type or all.
     */
    private List<JSONObject> search(String word, String mediaType) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (isEmpty(word)) {
            return out;
        }
        String w = word.trim().toLowerCase();
        String name = w;
        for (Object line : store.getJSONArray("stocks")) {
            if (((JSONArray) line).getString(0).equals(w)) {
                name = ((JSONArray) line).getString(2).toLowerCase();
            }
        }
        for (JSONObject n : news) {
            String all = (n.getString("title") + "\n" + n.getString("summary") + "\n" + n.getString("text")).toLowerCase();
            if ((all.contains(w) || all.contains(name)) && (isEmpty(mediaType) || mediaType.equals(n.getString("mediaType")))) {
                out.add(n);
            }
        }
        return out;
    }

    private JSONObject rootOf(JSONObject n) {
        JSONObject parent;
        while (n.getString("reprintOf") != null && (parent = newsById.get(n.getString("reprintOf"))) != null) {
            n = parent;
        }
        return n;
    }

    private int reprintCount(JSONObject root) {
        int count = 0;
        for (JSONObject n : news) {
            if (n != root && rootOf(n) == root) {
                count++;
            }
        }
        return count;
    }

    /** One news item in the app's News form (bean/News.java keys). */
    private JSONObject newsJson(JSONObject n, User u, String base) {
        String id = n.getString("id");
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("title", n.getString("title"));
        o.put("summary", n.getString("summary"));
        o.put("source", n.getString("source"));
        o.put("mediaType", n.getString("mediaType"));
        o.put("date", n.getString("date"));
        o.put("download", n.getString("date"));
        o.put("sourceURL", base + "news/source/" + id);
        o.put("detailUrl", base + "news/detail?nid=" + id + "&uid=");
        o.put("shareUrl", base + "wap/sharenews.do?nid=" + id + "&uid=");
        o.put("imageUrls", n.getBooleanValue("image") ? base + "img/news/" + id + ".png" : "");
        o.put("collected", String.valueOf(u != null && u.collections.containsKey(id)));
        return o;
    }

    // ---------------------------------------------------------------- transport

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> f = parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/";
            reply = route(path, q, f, base);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** The app's reply encoding: gzip of the URL-encoded JSON text. */
    private static Reply json(JSONObject o) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bytes);
        gz.write(URLEncoder.encode(o.toJSONString(), "UTF-8").getBytes("UTF-8"));
        gz.close();
        return new Reply(200, "application/octet-stream", bytes.toByteArray());
    }

    private static Reply text(int code, String type, String s) throws IOException {
        return new Reply(code, type + "; charset=utf-8", s.getBytes("UTF-8"));
    }

    private static JSONObject ok(String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "true");
        o.put("message", message);
        return o;
    }

    private static JSONObject fail(String message) {
        JSONObject o = new JSONObject(true);
        o.put("status", "false"); // BaseResult.STATUS_HTTP_AUTH_FAIL; the app shows the message
        o.put("message", message);
        return o;
    }

    // ---------------------------------------------------------------- routes

    private Reply route(String path, Map<String, String> q, Map<String, String> f, String base) throws Exception {
        if (path.equals("mobile/loginnew") || path.equals("mobile/plogin")) {
            return json(login(f));
        } else if (path.equals("mobile/getVcode")) {
            return json(vcode(f.get("loginName"), f.get("type")));
        } else if (path.equals("mobile/register/V3.1")) {
            return json(register(f));
        } else if (path.equals("mobile/findPassword")) {
            return json(findPassword(f));
        } else if (path.equals("sns/oauth2/access_token")) {
            return text(200, "application/json", wxAccessToken(q).toJSONString());
        } else if (path.equals("sns/userinfo")) {
            return text(200, "application/json", wxUserinfo(q, base).toJSONString());
        } else if (path.equals("mobile/tianji/getDetails")) {
            JSONObject n = newsById.get(f.get("newsId"));
            return json(n == null ? fail("文章不存在") : ok("").fluentPut("news", newsJson(n, null, base)));
        } else if (path.startsWith("mobile/support/latestinfo/")) {
            return json(versionInfo(base));
        } else if (path.equals("stock/stocklist.txt")) {
            StringBuilder sb = new StringBuilder("# code\tcodeName\tstockName[\tdisplayName]\n");
            for (Object line : store.getJSONArray("stocks")) {
                sb.append(join("\t", (JSONArray) line)).append('\n');
            }
            return text(200, "text/plain", sb.toString());
        } else if (path.equals("news/detail") || path.equals("wap/sharenews.do")) {
            return detailPage(newsById.get(q.get("nid")), "true".equals(q.get("night")));
        } else if (path.startsWith("news/source/")) {
            return sourcePage(newsById.get(path.substring("news/source/".length())));
        } else if (path.startsWith("img/") && path.endsWith(".png")) {
            return new Reply(200, "image/png", png(path));
        } else if (path.equals("download/wentianji.apk") && apkFile != null && apkFile.isFile()) {
            InputStream in = new FileInputStream(apkFile);
            try {
                return new Reply(200, "application/vnd.android.package-archive", readAll(in));
            } finally {
                in.close();
            }
        }
        for (String prefix : AUTH_PREFIXES) {
            if (path.startsWith(prefix)) {
                String[] rest = path.substring(prefix.length()).split("/");
                String token = q.get("token");
                String owner = token == null ? null : tokens.get(token);
                // The recommended list is asked for under uid 0 with the user's own token.
                if (owner == null || !(owner.equals(rest[0])
                        || ("0".equals(rest[0]) && prefix.equals("mobile/tianji/getStrategyList/")))) {
                    return json(fail("登录已失效，请重新登录"));
                }
                return json(userRoute(prefix, rest, q, f, users.get(owner), base));
            }
        }
        return text(404, "text/plain", "not found: " + path);
    }

    private JSONObject userRoute(String prefix, String[] rest, Map<String, String> q, Map<String, String> f,
            User u, String base) {
        switch (prefix) {
            case "mobile/tianji/getStrategyList/":
                return strategyList(u, "0".equals(rest[0]), q.get("genre"), base);
            case "mobile/tianji/newsStrategy/add/":
                return addStrategy(u, f.get("strategyName"), f.get("genre"));
            case "mobile/tianji/newsStrategy/delete/":
                for (String id : String.valueOf(f.get("strategyIds")).split(",")) {
                    u.keywords.remove(id.trim());
                }
                return ok("删除成功");
            case "mobile/tianji/getStrategyHistoryNews/":
            case "mobile/tianji/searchNews/search/":
                return newsList(u, f, rest.length > 1 ? parseInt(rest[1], 10) : 10, base);
            case "mobile/tianji/hotnewsChanels/":
                return ok("").fluentPut("result", store.getJSONArray("channels"));
            case "mobile/tianji/hotnews/":
                if (rest.length < 5) {
                    return fail("参数错误");
                }
                return hotNews(u, rest[2], parseInt(rest[3], 1), parseInt(rest[4], 10), base);
            case "mobile/tianji/getCollectionList/":
                return collections(u, parseInt(f.get("pageNum"), 1));
            case "mobile/tianji/addCollection/":
                return addCollection(u, f.get("news"));
            case "mobile/tianji/delCollection/":
                JSONArray ids = isEmpty(f.get("ids")) ? new JSONArray() : JSON.parseArray(f.get("ids"));
                for (Object o : ids) {
                    u.collections.remove(((JSONObject) o).getString("id"));
                }
                return ok("取消收藏成功");
            case "mobile/tianji/getNewsSet/":
                return spreadPath(newsById.get(f.get("newsId")), base);
            case "mobile/tianji/keyword/analysis/":
                return keywordIndex(u, f.get("strategyId"), base);
            case "mobile/support/getfeedback/":
                return ok("").fluentPut("fedback", u.feedback);
            case "mobile/support/feedback/":
                return sendFeedback(u, f.get("proposal"));
            case "mobile/support/devicetoken/":
                u.deviceToken = f.get("devicetoken");
                return ok("");
            case "mobile/support/subscribe/":
                if (rest.length < 4) {
                    return fail("参数错误");
                }
                u.push.fluentPut("notify", rest[1]).fluentPut("duration", rest[2])
                        .fluentPut("interval", rest[3]).fluentPut("appType", q.get("appType"));
                return ok("设置成功");
            default: // mobile/statistics/timeOnPage/
                JSONArray pages = isEmpty(f.get("content")) ? null : JSON.parseArray(f.get("content"));
                if (pages == null) {
                    return fail("参数错误");
                }
                for (Object o : pages) {
                    JSONObject p = (JSONObject) o;
                    Long old = u.pageSeconds.get(p.getString("pageCode"));
                    u.pageSeconds.put(p.getString("pageCode"), (old == null ? 0 : old) + p.getLongValue("totalTime"));
                }
                return ok("recorded " + pages.size());
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(Map<String, String> f) {
        String type = f.get("loginType");
        User u;
        if ("tianji".equals(type)) {
            u = accounts.get("tianji:" + f.get("loginname"));
            if (u == null || isEmpty(f.get("password")) || !f.get("password").equals(u.password)) {
                return fail("用户名或密码错误");
            }
        } else if ("tourist".equals(type)) {
            u = account("tourist", String.valueOf(f.get("imei")));
            if (u.userName == null) {
                u.userName = "游客" + u.uid;
            }
        } else if ("sina".equals(type) || "weixin".equals(type)) {
            if (isEmpty(f.get("puid"))) {
                return fail("第三方账号无效");
            }
            u = account(type, f.get("puid"));
            u.userName = f.get("pname");
        } else {
            return fail("不支持的登录方式");
        }
        // Weibo sends the device token as "token", the others as "devicetoken".
        String deviceToken = f.containsKey("devicetoken") ? f.get("devicetoken") : f.get("token");
        if (!isEmpty(deviceToken)) {
            u.deviceToken = deviceToken;
        }
        String token = randomHex(16);
        tokens.put(token, u.uid);
        return ok("登录成功").fluentPut("token", token).fluentPut("uid", u.uid).fluentPut("tjId", "TJ" + u.uid)
                .fluentPut("userName", u.userName).fluentPut("isIMEI", String.valueOf("tourist".equals(type)));
    }

    private User account(String type, String name) {
        User u = accounts.get(type + ":" + name);
        if (u == null) {
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.type = type;
            u.loginname = name;
            users.put(u.uid, u);
            accounts.put(type + ":" + name, u);
            // A newcomer starts with the first two recommended keywords.
            for (int i = 0; i < 2; i++) {
                addStrategy(u, store.getJSONArray("recommend").getString(i), "");
            }
        }
        return u;
    }

    private JSONObject vcode(String phone, String type) {
        if (isEmpty(phone) || !phone.matches("\\d{5,20}")) {
            return fail("手机号码不正确");
        }
        boolean exists = accounts.containsKey("tianji:" + phone);
        if ("register".equals(type) && exists) {
            return fail("该手机号已注册");
        } else if ("repw".equals(type) && !exists) {
            return fail("该手机号尚未注册");
        } else if (!"register".equals(type) && !"repw".equals(type)) {
            return fail("参数错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String vtoken = randomHex(8);
        vcodes.put(type + ":" + phone, new String[] {code, vtoken});
        LAST_VCODES.put(phone, code);
        System.out.println("vcode " + phone + " " + code);
        return ok("验证码已发送，请注意查收").fluentPut("vtoken", vtoken);
    }

    /** Checks and uses up the code issued for type:phone; null if right, else the failure. */
    private JSONObject checkVcode(String type, String phone, String code, String vtoken) {
        String[] issued = vcodes.get(type + ":" + phone);
        if (issued == null || !issued[1].equals(vtoken)) {
            return fail("请先获取验证码");
        } else if (!issued[0].equals(code)) {
            return fail("验证码错误");
        }
        vcodes.remove(type + ":" + phone);
        return null;
    }

    private JSONObject register(Map<String, String> f) {
        String phone = f.get("loginname");
        if (accounts.containsKey("tianji:" + phone)) {
            return fail("该手机号已注册");
        } else if (isEmpty(f.get("password"))) {
            return fail("密码不能为空");
        }
        JSONObject wrong = checkVcode("register", phone, f.get("vCode"), f.get("vToken"));
        if (wrong != null) {
            return wrong;
        }
        User u = account("tianji", phone);
        u.password = f.get("password");
        u.userName = isEmpty(f.get("username")) ? phone : f.get("username");
        return ok("注册成功");
    }

    private JSONObject findPassword(Map<String, String> f) {
        String phone = f.get("loginName");
        User u = accounts.get("tianji:" + phone);
        if (u == null) {
            return fail("该手机号尚未注册");
        } else if (isEmpty(f.get("newPass"))) {
            return fail("密码不能为空");
        }
        JSONObject wrong = checkVcode("repw", phone, f.get("vCode"), f.get("vToken"));
        if (wrong != null) {
            return wrong;
        }
        u.password = f.get("newPass");
        return ok("密码已重置");
    }

    // ---------------------------------------------------------------- WeChat's sign-in service

    /** A token of the WeChat user for the code WeChat gave the app; each code is taken once. */
    private JSONObject wxAccessToken(Map<String, String> q) {
        String code = q.get("code");
        // Only checks that appid and secret are present, so any non-empty pair passes; WeChat's
        // own service checks them against the registered app and answers a wrong one with an
        // error, which this stub never does.
        if (isEmpty(q.get("appid")) || isEmpty(q.get("secret"))) {
            return wxError(40013, "invalid appid");
        } else if (!"authorization_code".equals(q.get("grant_type")) || isEmpty(code) || !wxCodes.add(code)) {
            return wxError(40029, "invalid code");
        }
        String openid = "o" + Integer.toHexString(q.get("appid").hashCode()) + WX_USER; // one per app
        String token = randomHex(16);
        // The token stays valid for the server's whole life: expires_in says 7200 seconds, as
        // WeChat's does, but nothing here ever makes it lapse. The refresh_token is neither stored
        // nor accepted, since this stub answers no refresh request.
        wxTokens.put(token, openid);
        return new JSONObject(true).fluentPut("access_token", token).fluentPut("expires_in", 7200)
                .fluentPut("refresh_token", randomHex(16)).fluentPut("openid", openid)
                .fluentPut("scope", "snsapi_userinfo").fluentPut("unionid", "u" + WX_USER);
    }

    private JSONObject wxUserinfo(Map<String, String> q, String base) {
        String openid = q.get("access_token") == null ? null : wxTokens.get(q.get("access_token"));
        if (openid == null || !openid.equals(q.get("openid"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        return new JSONObject(true).fluentPut("openid", openid).fluentPut("nickname", "微信用户")
                .fluentPut("sex", 1).fluentPut("province", "").fluentPut("city", "").fluentPut("country", "CN")
                .fluentPut("headimgurl", base + "img/wx/" + WX_USER + ".png").fluentPut("privilege", new JSONArray())
                .fluentPut("unionid", "u" + WX_USER);
    }

    private static JSONObject wxError(int code, String message) {
        return new JSONObject(true).fluentPut("errcode", code).fluentPut("errmsg", message);
    }

    // ---------------------------------------------------------------- keywords and news

    private JSONObject strategyJson(String id, String name, String uid, String since, String base) {
        List<JSONObject> found = search(name, null);
        long dayStart = dayStart(System.currentTimeMillis());
        int today = 0;
        for (JSONObject n : found) {
            if (n.getLongValue("t") >= dayStart) {
                today++;
            }
        }
        long hours = (System.currentTimeMillis() - parseTime(since)) / 3600000; // since the keyword was added
        JSONObject o = new JSONObject(true);
        o.put("strategyId", id);
        o.put("strategyName", name);
        o.put("strategyCount", String.valueOf(today));
        o.put("lastNewsTime", found.isEmpty() ? since : found.get(0).getString("date"));
        o.put("totalCount", String.valueOf(found.size()));
        o.put("todayCount", String.valueOf(today));
        o.put("totalHours", String.valueOf(hours));
        o.put("shareUrl", base + "wap/sharestrategynews.do?strategyId=" + id + "&strategyName=" + encode(name)
                + "&uid=" + uid + "&count=10&pageNum=1");
        return o;
    }

    private JSONObject strategyList(User u, boolean recommended, String genre, String base) {
        JSONArray list = new JSONArray();
        if (recommended) {
            JSONArray names = store.getJSONArray("recommend");
            for (int i = 0; i < names.size(); i++) {
                list.add(strategyJson("r" + (i + 1), names.getString(i), "0", format(System.currentTimeMillis()), base));
            }
        } else {
            String g = genre == null ? "" : genre;
            for (JSONObject k : u.keywords.values()) {
                if (g.equals(k.getString("genre"))) {
                    list.add(strategyJson(k.getString("strategyId"), k.getString("strategyName"), u.uid,
                            k.getString("added"), base));
                }
            }
        }
        return ok("").fluentPut("strategyList", list);
    }

    private JSONObject addStrategy(User u, String name, String genre) {
        if (isEmpty(name)) {
            return fail("关键词不能为空");
        }
        for (JSONObject k : u.keywords.values()) {
            if (k.getString("strategyName").equals(name.trim())) {
                return fail("已关注该关键词");
            }
        }
        String id = String.valueOf(nextId++);
        u.keywords.put(id, new JSONObject(true).fluentPut("strategyId", id).fluentPut("strategyName", name.trim())
                .fluentPut("genre", genre == null ? "" : genre).fluentPut("added", format(System.currentTimeMillis())));
        return ok("添加成功").fluentPut("strategyId", id);
    }

    /** The keyword a strategyId names: one of the user's, or a recommended one (r1, r2, ...). */
    private String keywordOf(User u, String strategyId) {
        JSONObject k = strategyId == null ? null : u.keywords.get(strategyId);
        if (k != null) {
            return k.getString("strategyName");
        }
        JSONArray names = store.getJSONArray("recommend");
        int i = strategyId != null && strategyId.startsWith("r") ? parseInt(strategyId.substring(1), 0) : 0;
        return i >= 1 && i <= names.size() ? names.getString(i - 1) : null;
    }

    private JSONObject newsList(User u, Map<String, String> f, int size, String base) {
        String word = keywordOf(u, f.get("strategyId"));
        List<JSONObject> found = search(word != null ? word : f.get("keyword"), f.get("mediaType"));
        JSONArray list = new JSONArray();
        for (JSONObject n : page(found, parseInt(f.get("pageNum"), 1), size)) {
            list.add(newsJson(n, u, base));
        }
        return ok("").fluentPut("news", list);
    }

    private JSONObject hotNews(User u, String channel, int pageNum, int size, String base) {
        List<JSONObject> roots = new ArrayList<JSONObject>();
        final Map<JSONObject, Integer> heat = new HashMap<JSONObject, Integer>();
        for (JSONObject n : news) {
            if (channel.equals(n.getString("channel")) && rootOf(n) == n) {
                roots.add(n);
                heat.put(n, reprintCount(n));
            }
        }
        Collections.sort(roots, new Comparator<JSONObject>() { // stable: newest first among equals
            public int compare(JSONObject a, JSONObject b) {
                return heat.get(b) - heat.get(a);
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject n : page(roots, pageNum, size)) {
            list.add(newsJson(n, u, base));
        }
        return ok("").fluentPut("refreshDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .fluentPut("result", list);
    }

    private JSONObject collections(User u, int pageNum) {
        List<JSONObject> all = new ArrayList<JSONObject>(u.collections.values());
        Collections.reverse(all);
        return ok("").fluentPut("result", page(all, pageNum, 10));
    }

    private JSONObject addCollection(User u, String newsText) {
        JSONObject n = isEmpty(newsText) ? null : JSON.parseObject(newsText);
        if (n == null || isEmpty(n.getString("nid"))) {
            return fail("收藏失败");
        }
        JSONObject c = new JSONObject(true);
        for (String key : new String[] {"nid", "title", "url", "shareUrl", "imgUrl"}) {
            c.put(key, n.getString(key) == null ? "" : n.getString(key));
        }
        c.put("time", format(System.currentTimeMillis()));
        u.collections.remove(c.getString("nid"));
        u.collections.put(c.getString("nid"), c);
        return ok("收藏成功");
    }

    private JSONObject spreadPath(JSONObject n, String base) {
        if (n == null) {
            return fail("文章不存在");
        }
        JSONObject root = rootOf(n);
        List<JSONObject> path = new ArrayList<JSONObject>();
        for (JSONObject m : news) {
            if (m != root && rootOf(m) == root) {
                path.add(0, m); // oldest first
            }
        }
        path.add(0, root);
        JSONArray list = new JSONArray();
        for (int i = 0; i < path.size(); i++) {
            JSONObject m = path.get(i);
            list.add(new JSONObject(true).fluentPut("title", m.getString("title"))
                    .fluentPut("logoImage", base + "img/site/" + encode(m.getString("source")) + ".png")
                    .fluentPut("from", m.getString("source")).fluentPut("time", m.getString("date"))
                    .fluentPut("rank", String.valueOf(i + 1)).fluentPut("url", base + "news/source/" + m.getString("id")));
        }
        return ok("").fluentPut("result", list);
    }

    private JSONObject keywordIndex(User u, String strategyId, String base) {
        String word = keywordOf(u, strategyId);
        if (word == null) {
            return fail("关键词不存在");
        }
        List<JSONObject> found = search(word, null);
        long today = dayStart(System.currentTimeMillis());
        JSONArray days = new JSONArray();
        for (int d = 6; d >= 0; d--) {
            int size = 0;
            for (JSONObject n : found) {
                if (dayStart(n.getLongValue("t")) == today - d * DAY) {
                    size++;
                }
            }
            days.add(new JSONObject(true).fluentPut("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(today - d * DAY)))
                    .fluentPut("size", String.valueOf(size)));
        }
        int[] kinds = new int[MEDIA_NAMES.length];
        final Map<String, int[]> sites = new LinkedHashMap<String, int[]>(); // source -> total, today
        for (JSONObject n : found) {
            kinds[parseInt(n.getString("mediaType"), 0) % kinds.length]++;
            int[] s = sites.get(n.getString("source"));
            if (s == null) {
                sites.put(n.getString("source"), s = new int[2]);
            }
            s[0]++;
            s[1] += n.getLongValue("t") >= today ? 1 : 0;
        }
        JSONArray media = new JSONArray();
        for (int i = 1; i < kinds.length; i++) {
            if (kinds[i] > 0) {
                media.add(new JSONObject(true).fluentPut("name", MEDIA_NAMES[i]).fluentPut("size", String.valueOf(kinds[i])));
            }
        }
        List<String> names = new ArrayList<String>(sites.keySet());
        Collections.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return sites.get(b)[0] - sites.get(a)[0];
            }
        });
        JSONArray web = new JSONArray();
        for (String name : names.subList(0, Math.min(5, names.size()))) {
            web.add(new JSONObject(true).fluentPut("showName", name)
                    .fluentPut("logoImage", base + "img/site/" + encode(name) + ".png")
                    .fluentPut("totalSize", String.valueOf(sites.get(name)[0]))
                    .fluentPut("todaySize", String.valueOf(sites.get(name)[1])));
        }
        JSONObject index = new JSONObject(true);
        index.put("hotRanking", new JSONObject().fluentPut("data", days));
        index.put("mediaKind", new JSONObject().fluentPut("data", media));
        index.put("newsWeb", new JSONObject().fluentPut("data", web));
        return ok("").fluentPut("result", index);
    }

    private JSONObject sendFeedback(User u, String proposal) {
        if (isEmpty(proposal)) {
            return fail("意见内容不能为空");
        }
        String now = format(System.currentTimeMillis());
        // The server answers each proposal at once, saying how many it holds from this user.
        u.feedback.add(new JSONObject(true).fluentPut("content", proposal).fluentPut("postTime", now)
                .fluentPut("back", "已收到您的第" + (u.feedback.size() + 1) + "条意见，感谢支持！").fluentPut("updateTime", now));
        return ok("提交成功");
    }

    private JSONObject versionInfo(String base) {
        File apk = apkFile;
        JSONObject o = ok("");
        o.put("android_version", String.valueOf(versionCode));
        o.put("android_description", "版本 " + versionCode + "：修复已知问题。");
        o.put("android_download", base + "download/wentianji.apk");
        o.put("android_download_path", base + "download/wentianji.apk");
        o.put("android_download_fname", "wentianji.apk");
        o.put("android_size", String.valueOf(apk != null && apk.isFile() ? apk.length() : 0));
        o.put("about1", "问天机按您关注的关键词追踪新闻、博客、论坛和公告。");
        o.put("about2", "热点、传播路径和天机指数帮助您了解一条消息的来龙去脉。");
        o.put("about3", "本服务器为本机测试用的替身。");
        o.put("stock_update", store.getString("stockUpdate"));
        o.put("stock_address", base + "stock/stocklist.txt");
        o.put("android_mqtt_addr", "tcp://" + mqttHost + ":" + mqttPort);
        return o;
    }

    // ---------------------------------------------------------------- pages and images

    private Reply detailPage(JSONObject n, boolean night) throws IOException {
        if (n == null) {
            return text(404, "text/html", "<html><body>文章不存在</body></html>");
        }
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(html(n.getString("title"))).append("</title></head><body style=\"")
                .append(night ? "background:#222;color:#ccc" : "background:#fff;color:#222").append("\"><h2>")
                .append(html(n.getString("title"))).append("</h2><p>").append(html(n.getString("source")))
                .append(" ").append(n.getString("date")).append("</p>");
        JSONObject root = rootOf(n);
        if (root != n) {
            sb.append("<p>转载自：").append(html(root.getString("source"))).append("</p>");
        }
        if (n.getBooleanValue("image")) {
            sb.append("<img src=\"/img/news/").append(n.getString("id")).append(".png\" width=\"100%\"/>");
        }
        sb.append("<p>").append(html(n.getString("text"))).append("</p><p><a href=\"/news/source/")
                .append(n.getString("id")).append("\">原文</a></p></body></html>");
        return text(200, "text/html", sb.toString());
    }

    private Reply sourcePage(JSONObject n) throws IOException {
        if (n == null) {
            return text(404, "text/html", "<html><body>not found</body></html>");
        }
        return text(200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><h1>" + html(n.getString("source"))
                + "</h1><h2>" + html(n.getString("title")) + "</h2><p>" + html(n.getString("text")) + "</p></body></html>");
    }

    /** A small solid PNG whose colour follows the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static <T> List<T> page(List<T> all, int pageNum, int size) {
        int from = Math.max(0, (pageNum - 1) * size);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (!isEmpty(s)) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (!pair.isEmpty()) {
                    m.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        return out.toByteArray();
    }

    private String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private static String join(String sep, JSONArray parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            sb.append(i > 0 ? sep : "").append(parts.getString(i));
        }
        return sb.toString();
    }

    private static long parseTime(String s) {
        try {
            return new SimpleDateFormat(TIME_FORMAT).parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in news.json: " + s);
        }
    }

    private static String format(long t) {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date(t));
    }

    private static long dayStart(long t) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            return day.parse(day.format(new Date(t))).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
