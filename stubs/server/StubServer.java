package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.*;
import java.util.zip.*;

/**
 * A stand-in for AR Album's backend server, which can't be had. It is not that server: it was
 * written from the app's callers (com.belrarel.api.MainAPI, the Discover/Action/Personal/History
 * API classes, the screens that read the answers, the entity classes that define the files).
 *
 * JDK only. Start it with {@code java stubs/server/StubServer.java [port]} (default 8088), or
 * in-process with {@link #start(int)} (port 0 = a free port), {@link #base()}, {@link #stop()}.
 * It listens on 127.0.0.1 and keeps its state in memory, seeded at start with a small catalogue;
 * every answer is computed from that state and the request. Parameters may come in the query
 * string, a form-encoded body or a multipart body, with GET or POST alike.
 *
 * Status: /sd/... answers carry "status" 0 for success, else a number with "errmsg":
 * 1 not signed in ("请登录"), 2 wrong password, 3 missing or bad parameter, 4 already taken /
 * no such user (modifyPassword), 5 not found / wrong code, 6 already done (a second like).
 * /LocalAlbums/... answers carry "status" "1" for success, "0" otherwise.
 * Files are drawn or built on request under /files/...: solid-colour PNGs, album and scene zips,
 * and the uploads as they were sent.
 */
public class StubServer {

    // errmsg texts, escaped so the source reads the same under any platform encoding
    static final String LOGIN = "\u8bf7\u767b\u5f55";                 // 请登录
    static final String NO_USER = "\u7528\u6237\u4e0d\u5b58\u5728";   // 用户不存在
    static final String WRONG_PASSWORD = "\u5bc6\u7801\u9519\u8bef";  // 密码错误
    static final String TAKEN = "\u624b\u673a\u53f7\u5df2\u6ce8\u518c"; // 手机号已注册
    static final String UNKNOWN_MOBILE = "\u624b\u673a\u53f7\u672a\u6ce8\u518c"; // 手机号未注册
    static final String WRONG_CODE = "\u9a8c\u8bc1\u7801\u9519\u8bef"; // 验证码错误
    static final String BAD = "\u53c2\u6570\u9519\u8bef: ";           // 参数错误:
    static final String NOT_FOUND = "\u5185\u5bb9\u4e0d\u5b58\u5728"; // 内容不存在
    static final String LIKED = "\u5df2\u7ecf\u8d5e\u8fc7\u4e86";     // 已经赞过了
    static final String NO_FILE = "\u6ca1\u6709\u6536\u5230\u6587\u4ef6"; // 没有收到文件

    // ---------------------------------------------------------------- state

    /** What every listed thing has: an id (newer = larger), a time, likes and comments. */
    static class Item {
        int id, likes;
        String created;
        final Set<Integer> likedBy = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }
    static final class Comment extends Item { int user; String content; }
    static final class User extends Item {
        int gender;
        String mobile = "", password = "", nickname, type, openid = "", headimgurl = "", city = "", province = "", token = "";
    }
    static final class Picture extends Item {
        String targetId, title, desc, company, postcode, address, tel;
        int sceneId, version = 1, scans, adTimer;
    }
    static final class Photo extends Item { int user, sceneId; String picId, message, url; }
    static final class Event extends Item { String title, desc, sponsor, tel, start, end, address; int sceneId, browse; }
    static final class Album extends Item { String name; int targets; }
    static final class Coupon extends Item { String title, desc, start, end; int detailId; }
    static final class Blob {
        final String type; final byte[] data;
        Blob(String type, byte[] data) { this.type = type; this.data = data; }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Picture> pictures = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    private final Map<Integer, String> groups = new LinkedHashMap<>();   // photo groups, keyed by scene id
    private final Map<Integer, Event> events = new LinkedHashMap<>();
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private final Map<Integer, Coupon> coupons = new LinkedHashMap<>();
    private final Map<Integer, LinkedHashSet<Integer>> favourites = new HashMap<>(); // user -> picture ids
    private final Map<Integer, Set<Integer>> claimed = new HashMap<>();             // user -> coupon ids
    private final Map<String, String> codes = new HashMap<>();                      // mobile -> last SMS code
    private final Map<String, Blob> uploads = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>()); // "METHOD uri", as logged
    private int nextUser = 1, nextComment = 1, nextPhoto = 1, nextUpload = 1;
    private final SecureRandom random = new SecureRandom();
    private final long startedAt = System.currentTimeMillis();
    private final Map<String, Function<Req, Map<String, Object>>> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    // ---------------------------------------------------------------- life cycle

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("AR Album stub server on " + s.base() + " (seeded user 13800138000, password 123456)");
    }

    /** Starts a seeded server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The last code texted to mobile, as the phone shows it (the server never answers it to the app). */
    public synchronized String sms(String mobile) { return codes.get(mobile); }

    /** Every request so far, as "METHOD uri" (the uri with its query string), as the console logs it. */
    public List<String> requests() { return new ArrayList<>(requests); }

    private StubServer() {
        route();
        seed();
    }

    private void route() {
        routes.put("/sd/sms/getVerifyCode", this::getVerifyCode);
        routes.put("/sd/sms/checkVerifyCode", this::checkVerifyCode);
        routes.put("/sd/user/register", this::register);
        routes.put("/sd/user/login", this::login);
        routes.put("/sd/user/modifyPassword", this::modifyPassword);
        routes.put("/sd/user/userModify", this::userModify);
        routes.put("/sd/user/user_info", r -> withUser(r, u -> ok("user", userJson(u))));
        routes.put("/sd/user/uploadavatar", this::uploadAvatar);
        routes.put("/sd/user/feedback", this::feedback);
        routes.put("/sd/user/like", r -> withUser(r, u -> like(pictureByScene(r.i("sceneid", 0)), u)));
        routes.put("/sd/cloud_picture/picture_list", this::pictureList);
        routes.put("/sd/cloud_picture/detail", this::pictureDetail);
        routes.put("/sd/cloud_picture/batch_list", this::batchList);
        routes.put("/sd/cloud_picture/comment_list", r -> commentPage(pictureByScene(r.i("sceneid", 0)), r));
        routes.put("/sd/cloud_picture/comment_post", r -> withUser(r, u -> comment(pictureByScene(r.i("sceneid", 0)), u, r.s("comment"))));
        routes.put("/sd/cloud_picture/add_favorite", r -> favourite(r, true));
        routes.put("/sd/cloud_picture/cancel_favorite", r -> favourite(r, false));
        routes.put("/sd/cloud_picture/get_favorite", this::getFavourite);
        routes.put("/sd/cloud_picture/get_scene", this::getScene);
        routes.put("/counts/add", this::countScan);
        routes.put("/photo/carousel", this::carousel);
        routes.put("/sd/photo/photo_list", r -> photoList(r, photos.values()));
        routes.put("/sd/photo/group_list", this::groupList);
        routes.put("/sd/photo/detail", this::photoDetail);
        routes.put("/sd/photo/upload", this::uploadPhoto);
        routes.put("/sd/photo/comment_list", r -> commentPage(photos.get(r.i("photoid", 0)), r));
        routes.put("/sd/photo/comment_post", r -> withUser(r, u -> comment(photos.get(r.i("photoid", 0)), u, r.s("content"))));
        routes.put("/sd/photo/like", r -> withUser(r, u -> like(photos.get(r.i("id", 0)), u)));
        routes.put("/sd/activity/detail", this::eventDetail);
        routes.put("/sd/activity/comment_list", r -> commentPage(events.get(r.i("id", 0)), r));
        routes.put("/sd/activity/comment_post", r -> withUser(r, u -> comment(events.get(r.i("id", 0)), u, r.s("comment"))));
        routes.put("/sd/coupons/coupon_list", this::couponList);
        routes.put("/sd/coupons/get_coupon", this::getCoupon);
        routes.put("/LocalAlbums/get_local_album", this::albumList);
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        User me = addUser("13800138000", md5("123456"), "ARfan", 1, "mobile", "");
        me.city = "Beijing"; me.province = "Beijing";
        String[][] authors = {{"Lily", "wx", "wx_lily_openid", "Shanghai"}, {"Tom", "qq", "qq_tom_openid", "Hangzhou"}, {"Mei", "wb", "wb_mei_openid", "Chengdu"}};
        for (String[] a : authors) { User u = addUser("", "", a[0], a[0].equals("Tom") ? 1 : 0, a[1], a[2]); u.city = a[3]; u.province = a[3]; }

        String[][] pics = {
            {"Spring Garden", "Bloom Studio", "Flowers open over the print when it is scanned."},
            {"City Lights", "Night Owl Media", "The skyline lights up street by street."},
            {"Panda Picnic", "Chengdu Zoo Shop", "A panda family comes out for lunch."},
            {"Dragon Kite", "Sky Toys", "A paper dragon flies off the page."},
            {"Tea Mountain", "Longjing Tea Co.", "Walk the tea terraces in 3D."},
            {"Ancient Bronze", "City Museum", "Turn a bronze vessel round in your hand."},
            {"Ocean Reef", "Blue Aquarium", "Fish swim around the coral."},
            {"Space Station", "Star Science Centre", "Dock a capsule with the station."},
            {"Noodle Chef", "Lanzhou Kitchen", "Watch the noodles being pulled."},
            {"Mountain Train", "Rail Gallery", "A steam train crosses the bridge."},
            {"Silk Road", "Caravan Books", "Camels cross the desert at dusk."},
            {"Robot Dance", "Maker Lab", "Three robots dance to the beat."}};
        for (int i = 1; i <= pics.length; i++) {
            Picture p = new Picture();
            p.id = i; p.created = ago(40 - i);
            p.title = pics[i - 1][0]; p.company = pics[i - 1][1]; p.desc = pics[i - 1][2];
            p.targetId = String.format("cloudtarget%02d", i); p.sceneId = 100 + i;
            p.version = i % 5 == 0 ? 2 : 1; p.adTimer = i % 4 == 0 ? 5 : 0;
            p.postcode = "3100" + String.format("%02d", i); p.address = i + " West Lake Road, Hangzhou";
            p.tel = "0571-8800" + String.format("%04d", i); p.likes = (i * 37) % 23;
            pictures.put(i, p);
        }
        for (int k = 0; k < 6; k++) addComment(pictures.get(1), users.get(2 + k % 3), "Lovely scene, comment " + (k + 1), ago(30 - k));

        groups.put(101, "Spring Garden wall");
        groups.put(102, "City Lights wall");
        int[] photoLikes = {5, 12, 3, 8, 20, 1, 9, 0};
        for (int i = 1; i <= photoLikes.length; i++) {
            Photo ph = new Photo();
            ph.id = nextPhoto++; ph.created = ago(20 - i); ph.likes = photoLikes[i - 1];
            ph.sceneId = i % 2 == 1 ? 101 : 102; ph.picId = String.valueOf(ph.sceneId - 100);
            ph.user = new int[]{2, 3, 4, 1}[(i - 1) % 4]; ph.message = "Photo " + i + " at " + groups.get(ph.sceneId);
            photos.put(ph.id, ph);
        }
        addComment(photos.get(1), users.get(3), "Great shot!", ago(10));
        addComment(photos.get(1), users.get(1), "Where is this?", ago(9));

        events.put(1, event(1, "Spring scan festival", "Scan the garden prints around the park and win a pot of tea.", "Bloom Studio",
                day(-10), day(20), "West Lake Park, Hangzhou", 101, 120));
        events.put(2, event(2, "Night photo contest", "Share your best city-lights photo from the AR wall.", "Night Owl Media",
                day(30), day(60), "Bund Square, Shanghai", 102, 45));
        addComment(events.get(1), users.get(2), "See you there!", ago(8));
        addComment(events.get(1), users.get(4), "Is it free?", ago(7));

        String[] albumNames = {"Museum Treasures", "Fairy Tale Book", "Motor Show", "Street Food"};
        int[] targetCounts = {3, 2, 4, 2};
        for (int i = 1; i <= albumNames.length; i++) {
            Album a = new Album(); a.id = i; a.name = albumNames[i - 1]; a.targets = targetCounts[i - 1]; a.created = ago(50 - i);
            albums.put(i, a);
        }
        String[][] couponText = {{"10% off at Bloom Studio", "Show this coupon at the counter."},
            {"Free tea tasting", "One cup of Longjing tea, any day."}, {"Museum ticket 2 for 1", "Weekdays only."}};
        for (int i = 1; i <= couponText.length; i++) {
            Coupon c = new Coupon(); c.id = i; c.title = couponText[i - 1][0]; c.desc = couponText[i - 1][1];
            c.start = day(-30); c.end = day(365); c.detailId = 1000 + i; c.created = ago(60 - i);
            coupons.put(i, c);
        }
        favourites.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).addAll(Arrays.asList(3, 7));
        claimed.computeIfAbsent(me.id, k -> new HashSet<>()).add(1);
    }

    private User addUser(String mobile, String password, String nickname, int gender, String type, String openid) {
        User u = new User();
        u.id = nextUser++; u.mobile = mobile; u.password = password; u.nickname = nickname; u.gender = gender;
        u.type = type; u.openid = openid; u.created = now();
        users.put(u.id, u);
        return u;
    }

    private Event event(int id, String title, String desc, String sponsor, String start, String end, String address, int scene, int browse) {
        Event e = new Event();
        e.id = id; e.title = title; e.desc = desc; e.sponsor = sponsor; e.tel = "400-800-100" + id; e.start = start; e.end = end;
        e.address = address; e.sceneId = scene; e.browse = browse; e.created = ago(45 - id);
        return e;
    }

    // ---------------------------------------------------------------- users

    private Map<String, Object> getVerifyCode(Req r) {
        String mobile = r.s("mobile");
        if (!mobile.matches("1\\d{10}")) return err(3, BAD + "mobile");
        boolean known = byMobile(mobile) != null;
        if (r.s("type").equals("0") && known) return err(4, TAKEN);
        if (r.s("type").equals("1") && !known) return err(5, UNKNOWN_MOBILE);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        // Unlike a real SMS verification service, nothing reaches the phone here: the six-digit
        // code goes only to this console and to sms(). It never expires. It stays usable by
        // checkVerifyCode, register and modifyPassword until a newer code for the same mobile
        // replaces it, or until register or modifyPassword succeeds with it and removes it.
        System.out.println("[SMS to " + mobile + "] AR Album verification code: " + code);
        return ok();
    }

    private Map<String, Object> checkVerifyCode(Req r) {
        String code = codes.get(r.s("mobile"));
        return code != null && code.equals(r.s("code")) ? ok() : err(5, WRONG_CODE);
    }

    private Map<String, Object> register(Req r) {
        String type = r.s("type").isEmpty() ? "mobile" : r.s("type"), mobile = r.s("mobile"), openid = r.s("openid");
        if (!Arrays.asList("mobile", "qq", "wx", "wb").contains(type)) return err(3, BAD + "type");
        if (!mobile.matches("1\\d{10}")) return err(3, BAD + "mobile");
        if (r.s("password").isEmpty()) return err(3, BAD + "password");
        if (!type.equals("mobile") && openid.isEmpty()) return err(3, BAD + "openid");
        if (byMobile(mobile) != null || (!type.equals("mobile") && byOpenid(type, openid) != null)) return err(4, TAKEN);
        if (!r.s("code").equals(codes.get(mobile))) return err(5, WRONG_CODE);
        codes.remove(mobile);
        String nickname = r.s("nickname").isEmpty() ? "user" + nextUser : r.s("nickname");
        User u = addUser(mobile, passwordOf(r.s("password")), nickname, r.i("gender", 0), type, type.equals("mobile") ? "" : openid);
        u.headimgurl = r.s("headimgurl");
        return ok("user", userJson(u));
    }

    private Map<String, Object> login(Req r) {
        String type = r.s("type").isEmpty() ? "mobile" : r.s("type");
        User u;
        if (type.equals("mobile")) {
            u = byMobile(r.s("mobile"));
            if (u == null) return err(5, NO_USER);
            if (!u.password.equalsIgnoreCase(r.s("password"))) return err(2, WRONG_PASSWORD);
        } else {
            if (r.s("openid").isEmpty()) return err(3, BAD + "openid");
            u = byOpenid(type, r.s("openid"));
            if (u == null) return err(5, NO_USER);
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        u.token = hex(token);
        Map<String, Object> user = obj("id", u.id, "headimgurl", avatar(u), "nickname", u.nickname, "gender", u.gender,
                "register", 1, "mobile", u.mobile, "type", u.type);
        return ok("token", u.token, "openid", u.openid, "user", user);
    }

    private Map<String, Object> modifyPassword(Req r) {
        User u = byMobile(r.s("mobile"));
        if (u == null) return err(4, NO_USER);
        String code = codes.get(u.mobile);
        if (code == null || !code.equals(r.s("code"))) return err(5, WRONG_CODE);
        if (r.s("password").isEmpty()) return err(3, BAD + "password");
        codes.remove(u.mobile);
        u.password = passwordOf(r.s("password"));
        return ok();
    }

    private Map<String, Object> userModify(Req r) {
        User u = users.get(r.i("id", r.i("userid", 0)));
        if (u == null) return err(1, LOGIN);
        if (!r.s("nickname").isEmpty()) u.nickname = r.s("nickname");
        u.gender = r.i("gender", u.gender);
        if (!r.s("headimgurl").isEmpty()) u.headimgurl = r.s("headimgurl");
        return ok("user", obj("id", u.id, "nickname", u.nickname, "gender", u.gender, "headimgurl", avatar(u)));
    }

    private Map<String, Object> uploadAvatar(Req r) {
        Blob b = r.file("avatar");
        return b == null ? err(3, NO_FILE) : ok("headimgurl", store(b));
    }

    private Map<String, Object> feedback(Req r) {
        if (r.s("content").isEmpty()) return err(3, BAD + "content");
        String line = now() + " [" + r.s("contact") + "] " + r.s("content");
        feedback.add(line);
        System.out.println("[feedback #" + feedback.size() + "] " + line);
        return ok("id", feedback.size());
    }

    // ---------------------------------------------------------------- cloud pictures

    private Map<String, Object> pictureList(Req r) {
        List<Object> data = new ArrayList<>();
        for (Picture p : page(sorted(pictures.values(), r.s("order").equals("hot")), r)) data.add(pictureJson(p));
        return ok("data", data);
    }

    private Map<String, Object> pictureDetail(Req r) {
        Picture p = pictures.get(r.i("id", 0));
        if (p == null) return err(5, NOT_FOUND);
        User u = user(r);
        Map<String, Object> d = pictureJson(p);
        d.putAll(obj("target_id", p.targetId, "tel", p.tel, "address", p.address, "postcode", p.postcode,
                "website", base() + "/sd/cloud_picture/share?id=" + p.id, "company", p.company,
                "favorite", u != null && favourites.getOrDefault(u.id, new LinkedHashSet<>()).contains(p.id) ? 1 : 0,
                "liked", u != null && p.likedBy.contains(u.id) ? 1 : 0, "comment", commentsJson(firstComments(p)),
                "scans", p.scans, "version", p.version, "metadata", metadata(p)));
        return ok("data", d);
    }

    private Map<String, Object> batchList(Req r) {
        List<Object> data = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (String id : r.s("ids").split(",")) {
            Picture p = id.trim().matches("\\d+") ? pictures.get(Integer.parseInt(id.trim())) : null;
            if (p != null && seen.add(p.id)) data.add(pictureJson(p));
        }
        return ok("data", data);
    }

    private Map<String, Object> favourite(Req r, boolean add) {
        return withUser(r, u -> {
            Picture p = pictures.get(r.i("picid", 0));
            if (p == null) return err(5, NOT_FOUND);
            LinkedHashSet<Integer> fav = favourites.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
            fav.remove(p.id);
            if (add) fav.add(p.id); // re-adding moves it to the newest end
            return ok("favorite", add ? 1 : 0);
        });
    }

    private Map<String, Object> getFavourite(Req r) {
        return withUser(r, u -> {
            List<Integer> ids = new ArrayList<>(favourites.getOrDefault(u.id, new LinkedHashSet<>()));
            Collections.reverse(ids); // newest first
            StringBuilder sb = new StringBuilder();
            for (int id : ids) sb.append(',').append(id);
            return ok("data", sb.toString());
        });
    }

    private Map<String, Object> getScene(Req r) {
        Picture p = pictures.get(r.i("pic_id", 0));
        if (p == null) for (Picture q : pictures.values()) if (q.targetId.equals(r.s("target_id"))) p = q;
        if (p == null) return err(5, NOT_FOUND);
        return ok("data", obj("pic_id", p.id, "scene_id", p.sceneId, "target_id", p.targetId,
                "scene_url", file("scene/scene_" + p.sceneId + ".zip"), "version", p.version, "metadata", metadata(p)));
    }

    private Map<String, Object> countScan(Req r) {
        Picture p = pictures.get(r.i("pic_id", 0));
        if (p == null) return err(5, NOT_FOUND);
        p.scans++;
        System.out.println("[scan] picture " + p.id + " by " + r.s("app") + ", " + p.scans + " scans");
        return ok("pic_id", p.id, "count", p.scans);
    }

    private Map<String, Object> pictureJson(Picture p) {
        return obj("id", p.id, "url", file("pic/" + p.id + ".png"), "title", p.title, "desc", p.desc, "sceneid", p.sceneId,
                "like", p.likes, "comment_total", p.comments.size());
    }

    /** The MetadataCloud JSON the cloud recognition hands over for this picture's target. */
    private String metadata(Picture p) {
        return json(obj("version", p.version, "pic_id", p.id, "full_screen_only", 0, "ad_type", p.adTimer > 0 ? 1 : 0,
                "ad_timer", p.adTimer, "ad_image", p.adTimer > 0 ? file("ad/" + p.id + ".png") : null,
                "ad_url", p.adTimer > 0 ? base() + "/sd/cloud_picture/share?id=" + p.id : null,
                "target_name", p.title, "is_online", 1, "video_url", file("video/pic" + p.id + ".mp4")));
    }

    private Picture pictureByScene(int sceneId) {
        for (Picture p : pictures.values()) if (p.sceneId == sceneId) return p;
        return null;
    }

    // ---------------------------------------------------------------- photos

    private Map<String, Object> carousel(Req r) {
        Map<Integer, int[]> wall = new HashMap<>(); // scene id -> {total likes, newest photo id}
        for (Photo ph : photos.values()) {
            if (ph.sceneId <= 0) continue; // a photo taken on no scene is on the wall but in no group
            int[] w = wall.computeIfAbsent(ph.sceneId, k -> new int[2]);
            w[0] += ph.likes;
            w[1] = Math.max(w[1], ph.id);
        }
        int key = r.s("order").equals("hot") ? 0 : 1, best = -1;
        for (Map.Entry<Integer, int[]> e : wall.entrySet()) if (best < 0 || e.getValue()[key] > wall.get(best)[key]) best = e.getKey();
        if (best < 0) return err(5, NOT_FOUND);
        return ok("pic", file("banner/" + best + ".png"), "sceneid", best, "groupid", best, "title", groupTitle(best));
    }

    private Map<String, Object> photoList(Req r, Collection<Photo> from) {
        List<Object> data = new ArrayList<>();
        for (Photo ph : page(sorted(from, r.s("order").equals("hot")), r)) data.add(photoJson(ph));
        return ok("data", data);
    }

    private Map<String, Object> groupList(Req r) {
        int group = r.i("groupid", 0);
        List<Photo> in = new ArrayList<>();
        for (Photo ph : photos.values()) if (ph.sceneId == group) in.add(ph);
        if (!isGroup(group)) return err(5, NOT_FOUND);
        Map<String, Object> answer = photoList(r, in);
        answer.put("title", groupTitle(group));
        return answer;
    }

    private Map<String, Object> photoDetail(Req r) {
        Photo ph = photos.get(r.i("id", 0));
        if (ph == null) return err(5, NOT_FOUND);
        User u = user(r);
        Map<String, Object> d = photoJson(ph);
        d.put("liked", u != null && ph.likedBy.contains(u.id) ? 1 : 0);
        d.put("comment_total", ph.comments.size());
        return ok("data", d);
    }

    private Map<String, Object> uploadPhoto(Req r) {
        return withUser(r, u -> {
            Blob b = r.file("photo");
            if (b == null) return err(3, NO_FILE);
            Photo ph = new Photo();
            ph.id = nextPhoto++; ph.created = now(); ph.user = u.id; ph.url = store(b);
            ph.message = r.s("message"); ph.sceneId = r.i("sceneid", 0); ph.picId = r.s("picid");
            photos.put(ph.id, ph);
            return ok("pic_url", ph.url, "id", ph.id);
        });
    }

    private Map<String, Object> photoJson(Photo ph) {
        User u = users.get(ph.user);
        Map<String, Object> user = obj("id", u.id, "nickname", u.nickname, "sex", u.gender, "city", u.city, "province", u.province,
                "headimgurl", avatar(u), "openid", u.openid, "token", "", "type", u.type, "created", u.created, "role", "user");
        return obj("id", ph.id, "url", ph.url != null ? ph.url : file("photo/" + ph.id + ".png"), "message", ph.message,
                "created", ph.created, "picid", ph.picId, "sceneid", ph.sceneId, "like", ph.likes, "user", user);
    }

    /** A photo group is the photos taken on one scene: a seeded group, or any scene someone uploaded on. */
    private boolean isGroup(int sceneId) {
        for (Photo ph : photos.values()) if (sceneId > 0 && ph.sceneId == sceneId) return true;
        return groups.containsKey(sceneId);
    }

    private String groupTitle(int sceneId) {
        if (groups.containsKey(sceneId)) return groups.get(sceneId);
        Picture p = pictureByScene(sceneId);
        return p != null ? p.title + " wall" : "Scene " + sceneId;
    }

    // ---------------------------------------------------------------- events, coupons

    private Map<String, Object> eventDetail(Req r) {
        Event e = events.get(r.i("id", 0));
        if (e == null) return err(5, NOT_FOUND);
        e.browse++;
        return ok("data", obj("id", e.id, "title", e.title, "desc", e.desc, "sponsor", e.sponsor, "tel", e.tel,
                "starttime", e.start, "endtime", e.end, "address", e.address, "browse", e.browse,
                "pictureurl", file("event/" + e.id + ".png"), "scene_id", e.sceneId,
                "redirect_url", base() + "/sd/activity/share?id=" + e.id, "created", e.created,
                "comment_total", e.comments.size(), "comment", commentsJson(firstComments(e))));
    }

    private Map<String, Object> couponList(Req r) {
        return withUser(r, u -> {
            List<Coupon> mine = new ArrayList<>();
            for (int id : claimed.getOrDefault(u.id, new HashSet<>())) mine.add(coupons.get(id));
            List<Object> data = new ArrayList<>();
            for (Coupon c : page(sorted(mine, false), r))
                data.add(obj("id", c.id, "start_time", c.start, "end_time", c.end, "title", c.title, "desc", c.desc,
                        "pictureurl", file("coupon/" + c.id + ".png"), "created", c.created, "detail_id", c.detailId));
            return ok("data", data);
        });
    }

    private Map<String, Object> getCoupon(Req r) {
        return withUser(r, u -> {
            Coupon c = coupons.get(r.i("id", 0));
            if (c == null) return err(5, NOT_FOUND);
            boolean fresh = claimed.computeIfAbsent(u.id, k -> new HashSet<>()).add(c.id);
            return ok("id", c.id, "already", fresh ? 0 : 1); // claiming twice is harmless
        });
    }

    // ---------------------------------------------------------------- comments and likes (shared)

    private Map<String, Object> commentPage(Item it, Req r) {
        if (it == null) return err(5, NOT_FOUND);
        return ok("total", it.comments.size(), "comment", commentsJson(page(sorted(it.comments, false), r)));
    }

    private Map<String, Object> comment(Item it, User u, String text) {
        if (it == null) return err(5, NOT_FOUND);
        if (text.isEmpty()) return err(3, BAD + "comment");
        Comment c = addComment(it, u, text, now());
        return ok("id", c.id, "total", it.comments.size());
    }

    private Comment addComment(Item it, User u, String text, String created) {
        Comment c = new Comment();
        c.id = nextComment++; c.user = u.id; c.content = text; c.created = created;
        it.comments.add(c);
        return c;
    }

    private List<Comment> firstComments(Item it) {
        List<Comment> all = sorted(it.comments, false);
        return all.subList(0, Math.min(5, all.size()));
    }

    private List<Object> commentsJson(List<Comment> cs) {
        List<Object> out = new ArrayList<>();
        for (Comment c : cs) {
            User u = users.get(c.user);
            out.add(obj("id", c.id, "content", c.content, "created", c.created,
                    "user", obj("id", u.id, "headimgurl", avatar(u), "nickname", u.nickname)));
        }
        return out;
    }

    private Map<String, Object> like(Item it, User u) {
        if (it == null) return err(5, NOT_FOUND);
        if (!it.likedBy.add(u.id)) return err(6, LIKED);
        it.likes++;
        return ok("like", it.likes);
    }

    // ---------------------------------------------------------------- local albums

    private Map<String, Object> albumList(Req r) {
        List<Object> data = new ArrayList<>();
        for (Album a : page(sorted(albums.values(), false), r))
            data.add(obj("album_id", a.id, "name", a.name, "cover_url", file("cover/" + a.id + ".png"),
                    "album_url", file("album/album_" + a.id + ".zip"), "size", a.targets));
        return obj("status", "1", "data", data);
    }

    private Map<String, Object> albumInfo(String id) {
        Album a = id.matches("\\d+") ? albums.get(Integer.parseInt(id)) : null;
        if (a == null) return obj("status", "0", "errmsg", NOT_FOUND);
        return obj("status", "1", "data", obj("album_id", a.id, "name", a.name, "cover_url", file("cover/" + a.id + ".png"),
                "album_url", file("album/album_" + a.id + ".zip"), "size", a.targets));
    }

    /** album.json (Target as entity.Target), splash.jpg and each target's picture, all at the root. */
    private byte[] albumZip(Album a) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        List<Object> targets = new ArrayList<>();
        for (int k = 1; k <= a.targets; k++) {
            String picId = "album" + a.id + "_" + k;
            targets.add(obj("pic_id", picId, "video_url", Arrays.asList(file("video/" + picId + "a.mp4"), file("video/" + picId + "b.mp4"))));
            files.put(picId + ".png", image("album/" + picId, 64, 64, "png"));
        }
        files.put("splash.jpg", image("splash/" + a.id, 64, 64, "jpg"));
        files.put("album.json", json(obj("album_id", a.id, "name", a.name, "targets", targets)).getBytes(StandardCharsets.UTF_8));
        return zip(files);
    }

    /** scene.json (the fields of entity.Scene and ScenesElement) and the files its elements name. */
    private byte[] sceneZip(Picture p) throws IOException {
        float[] zero = {0, 0, 0}, one = {1, 1, 1};
        Object[][] elements = {{"background", new float[]{200, 200}, new float[]{0, 0, 0}, null},
            {"title", new float[]{160, 40}, new float[]{0, 60, 1}, null},
            {"link", new float[]{40, 40}, new float[]{70, -70, 2}, obj("name", "open_url", "type", "u",
                    "actionTarget", base() + "/sd/cloud_picture/share?id=" + p.id)}};
        Map<String, byte[]> files = new LinkedHashMap<>();
        List<Object> list = new ArrayList<>();
        for (Object[] e : elements) {
            String name = (String) e[0];
            list.add(obj("name", name, "type", 0, "file", name + ".png", "size", e[1], "position", e[2], "rotation", zero,
                    "scale", one, "loop", 1, "can_hit", e[3] != null ? 1 : 0, "enter", name.equals("title") ? "FADEIN" : null, "action", e[3]));
            files.put(name + ".png", image("scene/" + p.sceneId + "/" + p.version + "/" + name, 64, 64, "png"));
        }
        Map<String, Object> scene = obj("pId", String.valueOf(p.id), "scene_id", String.valueOf(p.sceneId), "style", 0,
                "real_width", 200f, "reference_width", 50, "off_target_rotate", zero, "off_target_translate", zero,
                "elements", list, "can_rotate", false);
        files.put("scene.json", json(scene).getBytes(StandardCharsets.UTF_8));
        return zip(files);
    }

    // ---------------------------------------------------------------- files and pages

    private String file(String rel) { return base() + "/files/" + rel; }

    /** The videos it names are all one placeholder: an MP4 header with no frames, as the JDK can't encode video. */
    private static final byte[] VIDEO = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    private String avatar(User u) { return u.headimgurl.isEmpty() ? file("avatar/" + u.id + ".png") : u.headimgurl; }

    private String store(Blob b) {
        String ext = b.type.contains("png") ? ".png" : b.type.contains("gif") ? ".gif" : b.type.contains("jpeg") ? ".jpg" : ".bin";
        String name = "u" + nextUpload++ + ext;
        uploads.put(name, b);
        return file("upload/" + name);
    }

    /** A file under /files/KIND/NAME, drawn or built from the state now; null when it names nothing. */
    private Blob serveFile(String rel) throws IOException {
        String[] k = rel.split("/", 2);
        if (k.length < 2) return null;
        String kind = k[0], name = k[1];
        int id = name.matches("\\D*\\d+\\.\\w+") ? Integer.parseInt(name.replaceAll("\\D", "")) : -1;
        if (kind.equals("upload")) return uploads.get(name);
        if (kind.equals("album") && name.matches("album_\\d+\\.zip"))
            return albums.containsKey(id) ? new Blob("application/zip", albumZip(albums.get(id))) : null;
        if (kind.equals("scene") && name.matches("scene_\\d+\\.zip"))
            return pictureByScene(id) != null ? new Blob("application/zip", sceneZip(pictureByScene(id))) : null;
        if (kind.equals("video") && name.matches("(pic\\d+|album\\d+_\\d+[ab])\\.mp4")) return new Blob("video/mp4", VIDEO);
        if (!name.matches("\\d+\\.png")) return null;
        boolean exists;
        switch (kind) {
            case "pic": exists = pictures.containsKey(id); break;
            case "ad": exists = pictures.containsKey(id) && pictures.get(id).adTimer > 0; break;
            case "photo": exists = photos.containsKey(id) && photos.get(id).url == null; break;
            case "avatar": exists = users.containsKey(id); break;
            case "banner": exists = isGroup(id); break;
            case "event": exists = events.containsKey(id); break;
            case "coupon": exists = coupons.containsKey(id); break;
            case "cover": exists = albums.containsKey(id); break;
            default: exists = false;
        }
        return exists ? new Blob("image/png", image(rel, kind.equals("banner") ? 128 : 64, 64, "png")) : null;
    }

    /** Small HTML pages for the page URLs the app hands to a WebView or a share. */
    private Blob htmlPage(String path, Req r) {
        int id = r.i("id", path.matches(".*/\\d+") ? Integer.parseInt(path.replaceAll(".*/", "")) : 0);
        String title = null, body = "";
        if (path.equals("/sd/cloud_picture/share") && pictures.containsKey(id)) {
            Picture p = pictures.get(id);
            title = p.title; body = esc(p.desc + "\n" + p.company + ", " + p.address + ", " + p.tel);
        } else if (path.equals("/sd/photo/share") && photos.containsKey(id)) {
            title = "Photo " + id + " " + photos.get(id).message; body = "<img src='" + photoJson(photos.get(id)).get("url") + "' width=256>";
        } else if (path.equals("/sd/activity/share") && events.containsKey(id)) {
            Event e = events.get(id);
            title = e.title; body = esc(e.desc + "\n" + e.start + " - " + e.end + ", " + e.address);
        } else if (path.equals("/sd/coupons/detail")) {
            for (Coupon c : coupons.values()) if (c.detailId == id) { title = c.title; body = esc(c.desc + "\n" + c.start + " - " + c.end); }
        } else if (path.startsWith("/LocalAlbums/get_album_info/") && albums.containsKey(id)) {
            Album a = albums.get(id);
            title = a.name; body = a.targets + " pictures. <a href='" + file("album/album_" + a.id + ".zip") + "'>zip</a>";
        } else if (path.equals("/LocalAlbums/help")) {
            title = "AR Album help"; body = "Point the camera at a picture of the catalogue to see its scene.";
        }
        if (title == null) return null;
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + body + "</p></body></html>";
        return new Blob("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- HTTP

    /** The parameters of one request: query string, form body and multipart text fields, plus files. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Blob> files = new LinkedHashMap<>();
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
        Blob file(String field) { return files.containsKey(field) ? files.get(field) : files.isEmpty() ? null : files.values().iterator().next(); }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Blob out;
        try {
            Req r = new Req();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form(query, r);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(body, ct, r);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r);
            String path = ex.getRequestURI().getPath();
            String key = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            synchronized (this) {
                Function<Req, Map<String, Object>> f = routes.get(key);
                if (key.startsWith("/files/")) out = serveFile(key.substring(7));
                else if (key.startsWith("/LocalAlbums/album_info/")) out = jsonBlob(albumInfo(key.substring(24)));
                else if (f != null) out = jsonBlob(f.apply(r));
                else out = htmlPage(key, r);
            }
            if (out == null) { code = 404; out = jsonBlob(obj("status", 404, "errmsg", NOT_FOUND + ": " + path)); }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = jsonBlob(obj("status", 500, "errmsg", String.valueOf(e)));
        }
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + " " + out.type + " " + out.data.length + "b");
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(code, out.data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out.data); }
    }

    private static void form(String text, Req r) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            r.p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""),
            FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\""), TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start), split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + 4, Math.max(split + 4, next - 2));
            Matcher n = NAME.matcher(headers), fn = FILENAME.matcher(headers), t = TYPE.matcher(headers);
            if (n.find()) {
                if (fn.find()) r.files.put(n.group(1), new Blob(sniff(content, t.find() ? t.group(1) : ""), content));
                else r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /** The type of an uploaded file, from its first bytes where they tell, else as the client said. */
    private static String sniff(byte[] b, String said) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return said.isEmpty() ? "application/octet-stream" : said;
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> withUser(Req r, Function<User, Map<String, Object>> f) {
        User u = user(r);
        return u == null ? err(1, LOGIN) : f.apply(u);
    }

    private User user(Req r) { return users.get(r.i("userid", 0)); }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "nickname", u.nickname, "mobile", u.mobile, "gender", u.gender, "openid", u.openid,
                "headimgurl", avatar(u), "type", u.type, "city", u.city, "province", u.province, "created", u.created);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && u.mobile.equals(mobile)) return u;
        return null;
    }

    private User byOpenid(String type, String openid) {
        for (User u : users.values()) if (u.type.equals(type) && u.openid.equals(openid)) return u;
        return null;
    }

    /** Newest first; with hot, most liked first (ties newest first). */
    private static <T extends Item> List<T> sorted(Collection<T> items, boolean hot) {
        List<T> list = new ArrayList<>(items);
        list.sort((a, b) -> b.id - a.id);
        if (hot) list.sort((a, b) -> b.likes - a.likes);
        return list;
    }

    /** sinceid/since_id 0: from the start; else the items after that id in this order (items with a smaller id). */
    private static <T extends Item> List<T> page(List<T> list, Req r) {
        int since = r.i("sinceid", r.i("since_id", 0)), size = r.i("pagesize", r.i("count", 10)), at = -1;
        if (size <= 0) size = 10;
        for (int i = 0; i < list.size(); i++) if (since != 0 && list.get(i).id == since) at = i;
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.size() && out.size() < size; i++)
            if (since == 0 || (at >= 0 ? i > at : list.get(i).id < since)) out.add(list.get(i));
        return out;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("status", 0);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> err(int status, String msg) { return obj("status", status, "errmsg", msg); }

    /** An ordered JSON object; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Blob jsonBlob(Object o) {
        return new Blob("application/json; charset=utf-8", json(o).getBytes(StandardCharsets.UTF_8));
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o instanceof float[]) {
            List<Object> l = new ArrayList<>();
            for (float f : (float[]) o) l.add(f);
            return json(l);
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** A solid-colour picture; the colour follows from the key, so each thing has its own. */
    private static byte[] image(String key, int w, int h, String format) throws IOException {
        int hash = key.hashCode() * 0x9E3779B1;
        int rgb = Color.HSBtoRGB(((hash >>> 12) & 0xFFF) / 4096f, 0.45f + (hash & 0xF) / 40f, 0.75f + ((hash >>> 4) & 0xF) / 80f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Passwords are kept as the app sends them, the MD5 hex of what the user typed; hex case is ignored. */
    private static String passwordOf(String given) {
        return given.toLowerCase();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>"); }

    private String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private String day(int days) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(startedAt + days * 86_400_000L)); }

    private String ago(int hours) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startedAt - hours * 3600_000L)); }
}
