// Stand-in for the app's backend: the state the server keeps in memory (users and tokens, SMS codes,
// rooms and who is in them, banners, release versions, follows, friends and friend requests, square
// posts and labels, gifts, medals, uploaded files, posted logs) and the seed it starts with.
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    public static class User {
        public long id;
        public long numId;
        public String liangTypeIcon = "";  // the pretty number's icon that an operator gave with it, "" for a plain number
        public String nickname = "";
        public long phone;
        public int isoNum = 86;
        public String email = "";
        public String pwd = "";
        public String imPassword = "";
        public String headimgUrl = "";
        public String coverImg = "";
        public int sex;
        public int age = -1;
        public String birthday = "";
        public String birthdayLong = "";  // the birthday in ms, "" when none
        public String constellation = ""; // 1..12 as the app's DateUtil numbers them
        public String personalSign = "";
        public String jobs = "";
        public String callCountry = "";
        public int emotionStatus = 1;   // 1..5 as the app numbers them, 1 = secrecy
        public long diamondBalance;
        public int wealthNum;
        public int charmNum;
        public int luckyNum;        // diamonds won in room games, for the lucky rank
        public final List<long[]> scores = new ArrayList<>();   // {time, charm, wealth} that each gift or payment added, for the ranks by period
        public boolean visitor;
        public boolean banned;
        public String otherId = "";
        public String inviteCode = "";  // the invite code the app sent when this account registered
        public int youthStatus = 2;
        public String youthPwd = "";
        public String youthNight = "22-6";          // youth mode: the night lock's hours (start-end), empty for none
        public long youthDaily = 40 * 60_000L;      // youth mode: the daily time allowed (ms)
        public String lastSignDay = "";
        public long createTime = System.currentTimeMillis();
        public final Set<Long> following = new LinkedHashSet<>();
        public final Set<Long> friends = new LinkedHashSet<>();
        public long income;         // anchor income (diamonds received), exchangeable back to diamonds
        public int nobleType;
        public long nobleExpire;
        public int verifyStatus = -1;  // real-name check: -1 none, 1 auditing, 2 passed, 3 refused
        public String realName = "";
        public String idCard = "";
        public String idFront = "";
        public String idBack = "";
        public long verifyTime;
        public final Map<Long, Integer> pack = new LinkedHashMap<>();      // backpack: gift id -> count
        public final Map<Integer, Long> wearing = new HashMap<>();        // dress-up type -> worn decoration id (medals: below)
        public final List<Long> medals = new ArrayList<>();               // medal ids worn, in the order sent
        public final Set<Long> owned = new LinkedHashSet<>();             // decoration ids owned
        public final Set<Long> blacklist = new LinkedHashSet<>();         // users I blocked
        public boolean youthReset;  // the SMS code was checked: the next youth password change needs no old one
        public int coins;           // activity coins bought in the prop shop, spent on love wishes
        public final Map<Integer, Integer> courage = new HashMap<>();     // love wish config -> courage gathered
        public final List<Map<String, Object>> wishes = new ArrayList<>(); // love wish records, newest first
        public int freeGifts;       // free gifts earned by watching (spent before diamonds on the free gift)
        public int boxCoins;        // box coins bought in the prop shop (bussType 3)
        public int koiLuck;         // luck gathered by koi draws: a full bar wins the best prize
        public int platformLevel = 1;  // the platform level (GetPlatformInfo's 1-based rows): every account starts at 1
        public final Map<String, Integer> shopBought = new HashMap<>();   // "day goodsFlag" -> bought that day

        public int wealthLevel() {
            return Math.min(255, wealthNum / 1000);
        }

        public int charmLevel() {
            return Math.min(100, charmNum / 1000);
        }

        /** Charm (diamonds received) gained now. */
        public void addCharm(long n) {
            charmNum += n;
            scores.add(new long[]{System.currentTimeMillis(), n, 0});
        }

        /** Wealth (diamonds spent) gained now. */
        public void addWealth(long n) {
            wealthNum += n;
            scores.add(new long[]{System.currentTimeMillis(), 0, n});
        }

        /** The charm (or wealth) gained from `from` up to `to` (ms). */
        public long scoreBetween(long from, long to, boolean charm) {
            long sum = 0;
            for (long[] e : scores) if (e[0] > from && e[0] <= to) sum += charm ? e[1] : e[2];
            return sum;
        }
    }

    public static class Room {
        public long id;
        public long roomNum;
        public String roomName = "";
        public String coverImg = "";
        public int roomType = 2;
        public int roomTag;
        public String roomTagName = "";
        public long ownerId;
        public int status;          // 0 = live, 1 = closed
        public long heat;
        public final Set<Long> inside = new LinkedHashSet<>();
        public String subtitleName = "";
        public String password = "";
        public String announcement = "";
        public int welcomeStatus;
        public String welcomeWords = "";
        public int paymentMode;     // 0 free, 1 ticket, 2 per deductTime minutes
        public long ticketPrice;
        public int deductTime = 15;
        public final Set<Long> paid = new LinkedHashSet<>();              // viewers who paid their ticket
        public final Set<Long> freeUsers = new LinkedHashSet<>();
        public final Set<Long> managers = new LinkedHashSet<>();
        public final Set<Long> blacklist = new LinkedHashSet<>();
        public final Set<Long> muted = new LinkedHashSet<>();
        public final Map<Long, Long> enterTime = new HashMap<>();         // user -> when they entered
        public final Map<Long, Long> validWatch = new HashMap<>();        // viewer -> valid watch time reported this visit (ms)
        public final Map<Long, Integer> warnings = new HashMap<>();       // user -> rule warnings given in this room
        public int pullCdn;         // where viewers listen: 0 RTC, else the CDN type they pull from
        public int roomAttribution = 1; // 1 this platform's own room, 2 a guild's room (auction panel)
        public final Map<Integer, Seat> seats = new java.util.TreeMap<>(); // seat 1..8 -> who sits there
        public final List<Long> queue = new ArrayList<>();                 // the mic queue
        public int autoUser;        // 1: users' seat requests seat them at once
        public int autoAnchor;
        public final Map<Long, Integer> heart = new HashMap<>();          // heart rate per user this session
        public final Map<Long, Long> hawkers = new HashMap<>();           // giver -> diamonds given in this room
        public final Map<Long, Long> popu = new HashMap<>();              // receiver -> charm received in this room
        public final Map<Long, Long> guards = new LinkedHashMap<>();      // guardian -> expiry time
        public long startTime;
        public long income;         // diamonds received this session
        public int peak;
        public final Set<Long> newFans = new LinkedHashSet<>();
        public long pkWith;         // the room in PK with this one (0 = none)
        public int pkStatus;        // 0 none, 1 running, 2 ended, 3 matching, 4 invited
        public long pkStart;
        public long pkDiamonds;
        public final Map<Long, Long> pkGivers = new HashMap<>();         // giver -> diamonds given during the PK

        public long popularity() {
            return heat + inside.size();
        }
    }

    public static class Seat {
        public long userId;
        public int mike = 1;        // controlLianmai: 1 open, 0 closed
        public long startTime = System.currentTimeMillis();
    }

    public static class Guild {
        public long id;
        public String guildName = "";
        public String guildLogo = "";
        public String guildRemark = "";
        public long chairmanId;
        public long createTime = System.currentTimeMillis();
        public final Set<Long> members = new LinkedHashSet<>();
        public final Set<Long> applicants = new LinkedHashSet<>();   // applications waiting for the guild's review
    }

    public static class Prank {
        public long id;
        public long userId;         // the anchor whose menu it is on
        public long giftId;
        public int giftQuantity;
        public String themeContent = "";
        public int status = 1;      // 1 shown, 0 hidden
    }

    public static class Banner {
        public long id;
        public int type;
        public String title = "";
        public String coverUrl = "";
        public String linkUrl = "";
        public int transferType = 1;  // 1 = H5, 2 = external, 3 = in-app link
        public int sort;
    }

    public static class Version {
        public int updateType;
        public String version = "";
        public int versionNum;
        public String downloadUrl = "";
        public String describe = "";
        public int forciblyUpdate;
        public int hotVersionNum;
        public String hotUserId = "";
    }

    public static class FriendApply {
        public long from;
        public long to;
        public String addWording = "";
        public long applyTime;
        public int state;           // 0 = waiting, 1 = refused, 2 = accepted (as FriendApplyListFragment shows them)
    }

    public static class Label {
        public long id;
        public String labelName = "";
        public boolean sysLabel;
        public int usedNum;
    }

    public static class Post {
        public long id;
        public long userId;
        public int type;            // 1 images, 2 voice, 3 video, 4 text
        public String content = "";
        public long labelId;
        public String labelName = "";
        public String url = "";
        public int money;
        public String ext = "";
        public long videoTime;
        public long createTime = System.currentTimeMillis();
        public int status = 2;      // 1 = under review, 2 = approved
        public int seeNum;
        public final Set<Long> likes = new LinkedHashSet<>();
        public final Set<Long> unlocked = new LinkedHashSet<>();          // viewers who paid to see it
        public final Map<Long, Long> rewards = new LinkedHashMap<>();    // viewer -> diamonds given
        public final List<Long> reports = new ArrayList<>();
    }

    public static class Comment {
        public long id;
        public long squareId;
        public long userId;
        public int type;            // 1 on the post, 2 reply to a comment, 3 reply to a reply
        public String content = "";
        public long parentId;       // the comment replied to
        public long superParentId;  // the top comment of the thread
        public boolean isPrivate;
        public int money;
        public long createTime = System.currentTimeMillis();
        public final Set<Long> likes = new LinkedHashSet<>();
        public final List<Long> reports = new ArrayList<>();
    }

    public static class Gift {
        public long id;
        public String giftName = "";
        public String giftImgUrl = "";
        public int price;
        public String lableName = "";
        public int nobleType;       // > 0: a noble trial card (backpack only) that grants this noble tier for validDays
        public int validDays = 3;
        public boolean thousandMsg; // a thousand-mile message card (backpack only): its message reaches every room
    }

    public static class FileEntry {
        public final byte[] data;
        public final String type;

        FileEntry(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    public static class SmsCode {
        public final String code;
        public final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    public String base = "http://127.0.0.1/";
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Long> tokens = new HashMap<>();
    public final Map<String, Long> devices = new HashMap<>();    // deviceId header -> the visitor account it was handed
    public final Map<String, SmsCode> codes = new HashMap<>();
    public final Map<Long, Room> rooms = new LinkedHashMap<>();
    public final Map<Long, MarryApis.Round> marryRounds = new HashMap<>();  // room -> its heartbeat-dating round
    public final List<Banner> banners = new ArrayList<>();
    public final Map<Integer, Version> versions = new HashMap<>();
    public final List<FriendApply> applies = new ArrayList<>();
    public final Map<Long, Label> labels = new LinkedHashMap<>();
    public final Map<Long, Post> posts = new LinkedHashMap<>();
    public final Map<Long, Comment> comments = new LinkedHashMap<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final Map<Long, Map<Long, Integer>> giftsReceived = new HashMap<>();  // receiver -> gift id -> count
    public final Map<Long, Map<Long, Long>> contributions = new HashMap<>();     // receiver -> giver -> diamonds
    public final Map<String, Map<Long, Integer>> giftGivers = new HashMap<>();   // "receiver:gift" -> giver -> count
    public final List<String> shares = new ArrayList<>();                       // "day user": rooms shared
    public final List<String> medals = new ArrayList<>();
    public final Map<Long, List<Map<String, Object>>> incomeLog = new HashMap<>();   // anchor -> income records (IncomeDetail.Info)
    public final Map<Long, List<Map<String, Object>>> exchangeLog = new HashMap<>(); // anchor -> income-to-diamond exchanges
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();    // pay orders by id (never paid here)
    public final List<String> reports = new ArrayList<>();
    public final Map<Long, Guild> guilds = new LinkedHashMap<>();
    public final List<Prank> pranks = new ArrayList<>();                              // anchors' prank menus, in order
    public final List<com.alibaba.fastjson.JSONObject> koiWins = new ArrayList<>();   // koi draws: userId, scene, worth, time
    public final List<com.alibaba.fastjson.JSONObject> packets = new ArrayList<>();   // unopened red packets (PacketOneResultBean)                            // user reports, "reporter -> user: type"
    public final Map<String, String> emojis = new LinkedHashMap<>();              // name -> icon
    public final Map<String, FileEntry> files = new HashMap<>();
    public final List<String> logs = new ArrayList<>();
    // the cloud that each upload token names (serverType): 1 OSS for files, 3 Tencent for the logs (CLS)
    public int uploadCloud = 1, logCloud = 3;
    public final List<String> startRecords = new ArrayList<>();
    // server-wide states that every API answer obeys (InterceptorHttpCode): maintenance (530),
    // banned client IPs (540) and device ids (541), and how far this server's clock ("ms") is off
    public boolean maintenance;
    public final Set<String> bannedIps = new HashSet<>();
    public final Set<String> bannedDevices = new HashSet<>();
    public long clockSkew;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private long nextId = 1;

    public synchronized long newId() {
        return nextId++;
    }

    public synchronized User newUser(boolean visitor) {
        User u = new User();
        u.id = nextUserId++;
        u.numId = u.id;   // a plain number: a pretty one only an operator gives (AdminApis)
        u.visitor = visitor;
        u.imPassword = UUID.randomUUID().toString().replace("-", "");
        u.nickname = (visitor ? "visitor" : "user") + u.numId;
        users.put(u.id, u);
        return u;
    }

    /** Remembers which device a visitor account went to (visitors send no token, only the deviceId header). */
    public synchronized User visitorOf(String deviceId, User v) {
        if (deviceId != null && !deviceId.isEmpty()) devices.put(deviceId, v.id);
        return v;
    }

    public synchronized String issueToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    public synchronized void dropTokens(User u) {
        tokens.values().removeIf(id -> id == u.id);
    }

    public synchronized User userForToken(String token) {
        Long id = token == null || token.isEmpty() ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User userByPhone(long phone) {
        for (User u : users.values()) if (!u.visitor && phone != 0 && u.phone == phone) return u;
        return null;
    }

    public synchronized User userByEmail(String email) {
        for (User u : users.values()) if (!u.visitor && !email.isEmpty() && email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    /** Makes a 4-digit code (the app's code boxes take four) for a phone or email and prints it to the log, as an SMS gateway would deliver it. */
    public synchronized String sendCode(String key) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(key, new SmsCode(code, System.currentTimeMillis() + 5 * 60_000));
        StubServer.log("SMS code for " + key + ": " + code);
        return code;
    }

    /** True once for a matching, unexpired code; the code is used up. */
    public synchronized boolean checkCode(String key, String code) {
        if (!peekCode(key, code)) return false;
        codes.remove(key);
        return true;
    }

    /** True for a matching, unexpired code, which stays usable (a check before the step that uses it). */
    public synchronized boolean peekCode(String key, String code) {
        SmsCode c = codes.get(key);
        return c != null && c.expires >= System.currentTimeMillis() && c.code.equals(code);
    }

    /** Records income for an anchor (IncomeDetail.Info): incomeType 1 gift, 2 guard or ticket. */
    public synchronized void income(User to, User from, long diamonds, int type, String describe) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("incomeType", type);
        o.put("describe", describe);
        o.put("relationUserId", from.id);
        o.put("relationNickname", from.nickname);
        o.put("relationHeadimgUrl", from.headimgUrl);
        o.put("incomeExcDiamondNum", diamonds);
        o.put("shareRatio", 100);
        o.put("mysteryFlag", 1);
        o.put("createTime", System.currentTimeMillis());
        incomeLog.computeIfAbsent(to.id, k -> new ArrayList<>()).add(0, o);
    }

    public synchronized Room roomOf(User u) {
        for (Room r : rooms.values()) if (r.ownerId == u.id) return r;
        return null;
    }

    public synchronized Room roomWith(long userId) {
        for (Room r : rooms.values()) if (r.inside.contains(userId)) return r;
        return null;
    }

    public synchronized int fans(User u) {
        int n = 0;
        for (User o : users.values()) if (o.following.contains(u.id)) n++;
        return n;
    }

    public synchronized void putFile(String path, byte[] data, String type) {
        files.put(path, new FileEntry(data, type != null ? type : guessType(path)));
    }

    public synchronized FileEntry file(String path) {
        return files.get(path);
    }

    public synchronized void addLog(String line) {
        logs.add(line);
    }

    static String guessType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".aac") || p.endsWith(".m4a")) return "audio/aac";
        return "application/octet-stream";
    }

    public static String today() {
        return LocalDate.now().toString();
    }

    /** A generated picture served under upload/seed/, so seed covers and avatars load like uploads. */
    private String picture(String name, Color color, String text) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        g.drawString(text, 20, 130);
        g.dispose();
        return save(name, img);
    }

    /** An avatar frame's picture: a ring, clear inside, so the head that it lies on shows through. */
    private String ring(String name, Color color) {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.setStroke(new java.awt.BasicStroke(30));
        g.drawOval(15, 15, 210, 210);   // from 3/4 of the radius (the head, 48 of 64 dp) to the edge
        g.dispose();
        return save(name, img);
    }

    private String save(String name, BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = "upload/seed/" + name + ".png";
        putFile(path, out.toByteArray(), "image/png");
        return base + path;
    }

    /** Seed: three anchors (5000 diamonds each) with live voice rooms and a guild, a home banner, labels, two posts, gifts, medals and a release version no newer than the app. */
    public synchronized void seed(String baseUrl) {
        base = baseUrl;
        if (!users.isEmpty()) return;
        String[][] anchors = {
                {"Luna", "Moonlight chat", "1", "Chat"},
                {"Kai", "Late night songs", "2", "Music"},
                {"Mia", "Board game friends", "3", "Games"},
        };
        Color[] colors = {new Color(0x7E57C2), new Color(0x26A69A), new Color(0xEF6C00)};
        for (int i = 0; i < anchors.length; i++) {
            User u = newUser(false);
            u.nickname = anchors[i][0];
            u.sex = i % 2 == 0 ? 1 : 2;
            u.age = 22 + i;
            u.phone = 13800000001L + i;
            u.pwd = "123456";
            u.headimgUrl = picture("head" + u.id, colors[i].darker(), u.nickname);
            u.personalSign = "Hi, I am " + u.nickname;
            // charm and wealth gained 20 days, 3 days and an hour ago: Luna leads the month's charm, Kai the week's, Mia the day's
            long[][] charm = {{4900, 0, 100}, {2000, 1200, 300}, {1000, 500, 500}}, wealth = {{0, 400, 800}, {1500, 300, 200}, {1400, 1000, 400}};
            long[] ago = {20 * 86_400_000L, 3 * 86_400_000L, 3_600_000L};
            for (int k = 0; k < 3; k++) {
                u.scores.add(new long[]{System.currentTimeMillis() - ago[k], charm[i][k], wealth[i][k]});
                u.charmNum += charm[i][k];
                u.wealthNum += wealth[i][k];
            }
            u.diamondBalance = 5000;
            Room r = new Room();
            r.id = newId();
            r.roomNum = 880000 + r.id;
            r.roomName = anchors[i][1];
            r.roomTag = Integer.parseInt(anchors[i][2]);
            r.roomTagName = anchors[i][3];
            r.coverImg = picture("room" + r.id, colors[i], r.roomName.split(" ")[0]);
            r.ownerId = u.id;
            r.heat = 300 - 100L * i;
            r.inside.add(u.id);
            r.startTime = System.currentTimeMillis();
            rooms.put(r.id, r);
        }
        Guild guild = new Guild();
        guild.id = newId();
        guild.guildName = "Starlight";
        guild.guildRemark = "Voice rooms every night";
        guild.guildLogo = picture("guild" + guild.id, new Color(0x5C6BC0), "Star");
        guild.chairmanId = users.keySet().iterator().next();
        guild.members.addAll(users.keySet());
        guilds.put(guild.id, guild);
        Banner b = new Banner();
        b.id = newId();
        b.type = 2;
        b.title = "Welcome";
        b.coverUrl = picture("banner" + b.id, new Color(0x3949AB), "Welcome!");
        b.linkUrl = base + "upload/seed/banner" + b.id + ".png";
        b.transferType = 1;
        banners.add(b);
        // the room's banner (type 8): in-app links to the room games
        String[][] games = {{"hihi:jinli", "Koi"}, {"hihi:adLove", "Wishes"}, {"hihi:htMoon", "Moon"}};
        for (int i = 0; i < games.length; i++) {
            Banner g = new Banner();
            g.id = newId();
            g.type = 8;
            g.title = games[i][1];
            g.coverUrl = picture("game" + g.id, new Color(0xD81B60), games[i][1]);
            g.linkUrl = games[i][0];
            g.transferType = 3;
            g.sort = i;
            banners.add(g);
        }

        for (String name : new String[]{"Daily", "Music", "Pets", "Travel", "Food"}) {
            Label l = new Label();
            l.id = newId();
            l.labelName = name;
            l.sysLabel = true;
            labels.put(l.id, l);
        }
        long[] ids = users.keySet().stream().mapToLong(Long::longValue).toArray();
        Label first = labels.values().iterator().next();
        for (int i = 0; i < 2; i++) {
            Post p = new Post();
            p.id = newId();
            p.userId = ids[i];
            p.type = 4;
            p.content = i == 0 ? "Good morning everyone" : "Who wants to sing tonight?";
            p.labelId = first.id;
            p.labelName = first.labelName;
            p.createTime = System.currentTimeMillis() - (2 - i) * 3_600_000L;
            first.usedNum++;
            posts.put(p.id, p);
        }
        String[][] giftSeed = {{"Rose", "1"}, {"Heart", "10"}, {"Crown", "520"}};
        for (String[] gs : giftSeed) {
            Gift g = new Gift();
            g.id = newId();
            g.giftName = gs[0];
            g.price = Integer.parseInt(gs[1]);
            g.giftImgUrl = picture("gift" + g.id, new Color(0xE91E63), gs[0]);
            gifts.add(g);
        }
        medals.add(picture("medal1", new Color(0xFFB300), "M1"));
        for (int i = 1; i <= UserCenterApis.DECORATIONS.length; i++) {
            if (UserCenterApis.type(i - 1) == 1) ring("decoration" + i, new Color(0xFFB300));
            else picture("decoration" + i, new Color(0x8D6E63), "D" + i);
        }
        // the noble tiers' profile backgrounds (PayApis.privileges), named .mp4 as the player wants them
        for (int t = 2; t <= 5; t++) {
            picture("backdrop" + t, new Color(0x4A148C), PayApis.NOBLES[t - 1][1]);
            putFile("upload/seed/backdrop" + t + ".mp4", file("upload/seed/backdrop" + t + ".png").data, "video/mp4");
        }
        for (String e : new String[]{"Smile", "Wow", "Clap", "Love"}) emojis.put(e, picture("emoji" + e, new Color(0xFDD835), e));

        Version v = new Version();
        v.updateType = 1;
        v.version = "1.0.0";
        v.versionNum = 1000010;   // UpdateUtils offers an update only above 1000010
        v.describe = "Current release";
        versions.put(1, v);
        Version emu = new Version();
        emu.updateType = 7;
        emu.version = v.version;
        emu.versionNum = v.versionNum;
        emu.describe = v.describe;
        versions.put(7, emu);
    }
}
