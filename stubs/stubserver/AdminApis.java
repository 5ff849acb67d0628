// Stand-in for the app's backend: the operators' console, which the app itself never calls. Its actions change
// the kept state and send the account-level IM notices that the app reacts to (MainPresenter.onImNotice):
// 211 account frozen, 215 account banned, 276/277 IP/device ban (the stand-in keeps no IPs or devices: the
// notice only), 216 official message (from "vshow"), 217 air recharge, 251/252 pretty number given/expired,
// and noble notices (from "noble_admin"). Each is a public method, and a route "admin/<action>" for runs by hand.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import stubserver.Store.User;

public final class AdminApis {
    private final StubServer s;

    public AdminApis(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        AdminApis a = new AdminApis(s);
        s.route("admin/freeze", r -> a.freeze(r.num("userId", 0)));
        s.route("admin/ban", r -> a.ban(r.num("userId", 0)));
        s.route("admin/banIp", r -> a.banIp(r.num("userId", 0)));
        s.route("admin/banDevice", r -> a.banDevice(r.num("userId", 0)));
        s.route("admin/official", r -> a.official(r.num("userId", 0), r.str("title"), r.str("content"), r.str("linkUrl")));
        s.route("admin/airRecharge", r -> a.airRecharge(r.num("userId", 0), r.num("diamonds", 0)));
        s.route("admin/prettyNumber", r -> a.prettyNumber(r.num("userId", 0), r.num("numId", 0), r.str("icon")));
        s.route("admin/prettyNumberExpired", r -> a.prettyNumberExpired(r.num("userId", 0)));
        s.route("admin/noble", r -> a.noble(r.num("userId", 0), (int) r.num("nobleType", 1), (int) r.num("days", 30)));
    }

    private User user(long id) throws StubServer.ApiError {
        User u = s.store.users.get(id);
        if (u == null) throw StubServer.fail("user not found");
        return u;
    }

    private JSONObject notice(User u, int type) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.id);
        Events.user(s, u.id, type, o);
        return o;
    }

    /** 211: the account is frozen; it can no longer log in. */
    public JSONObject freeze(long userId) throws StubServer.ApiError {
        User u = user(userId);
        u.banned = true;
        return notice(u, 211);
    }

    /** 215: the account is banned; it can no longer log in. */
    public JSONObject ban(long userId) throws StubServer.ApiError {
        User u = user(userId);
        u.banned = true;
        return notice(u, 215);
    }

    public JSONObject banIp(long userId) throws StubServer.ApiError {
        return notice(user(userId), 276);
    }

    public JSONObject banDevice(long userId) throws StubServer.ApiError {
        return notice(user(userId), 277);
    }

    /** 216 from the official account "vshow": OfficialNotice {msgTime (ms), officialNotive {title, content, linkUrl}}. */
    public JSONObject official(long userId, String title, String content, String linkUrl) throws StubServer.ApiError {
        User u = user(userId);
        JSONObject n = new JSONObject(true);
        n.put("title", title);
        n.put("content", content);
        n.put("coverUrl", "");
        n.put("linkUrl", linkUrl == null ? "" : linkUrl);
        JSONObject o = new JSONObject(true);
        o.put("msgTime", System.currentTimeMillis());
        o.put("officialNotive", n);
        o.put("type", 216);
        o.put("mess", content);
        Events.user(s, "vshow", u.id, 216, o);
        return o;
    }

    /** 217: diamonds put on the account by an operator (ChargeAirVo {userId}); the app reloads the user. */
    public JSONObject airRecharge(long userId, long diamonds) throws StubServer.ApiError {
        User u = user(userId);
        if (diamonds <= 0) throw StubServer.badParam("diamonds must be positive");
        u.diamondBalance += diamonds;
        return notice(u, 217);
    }

    /** 251: a pretty number given (LiangNotice {numId, userId, liangTypeIcon}). */
    public JSONObject prettyNumber(long userId, long numId, String icon) throws StubServer.ApiError {
        User u = user(userId);
        if (numId <= 0) throw StubServer.badParam("missing numId");
        u.numId = numId;
        u.liangTypeIcon = icon == null ? "" : icon;
        return liang(u, 251);
    }

    /** 252: the pretty number expired: the user has the plain number again (as Store.newUser gives it). */
    public JSONObject prettyNumberExpired(long userId) throws StubServer.ApiError {
        User u = user(userId);
        u.numId = u.id;
        u.liangTypeIcon = "";
        return liang(u, 252);
    }

    /** The LiangNotice of the user's number and icon as they now stand. */
    private JSONObject liang(User u, int type) {
        JSONObject o = new JSONObject(true);
        o.put("numId", u.numId);
        o.put("userId", u.id);
        o.put("liangTypeIcon", u.liangTypeIcon);
        Events.user(s, u.id, type, o);
        return o;
    }

    /** A noble tier given for some days; "noble_admin" tells the user (NobleNotice type 1, msgTime in s). */
    public JSONObject noble(long userId, int nobleType, int days) throws StubServer.ApiError {
        User u = user(userId);
        u.nobleType = nobleType;
        u.nobleExpire = System.currentTimeMillis() + days * 86_400_000L;
        JSONObject info = new JSONObject(true);
        info.put("expireTime", u.nobleExpire);
        info.put("nobleType", nobleType);
        info.put("userId", u.id);
        JSONObject o = new JSONObject(true);
        o.put("msgTime", System.currentTimeMillis() / 1000);
        o.put("nobleInfo", info);
        o.put("type", 1);
        o.put("mess", "Your noble tier " + nobleType + " is open for " + days + " days");
        Events.user(s, "noble_admin", u.id, 1, o);
        return o;
    }
}
