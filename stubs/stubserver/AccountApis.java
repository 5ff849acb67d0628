// Stand-in for the app's backend: accounts. Visitor accounts, SMS/email codes (printed to the log),
// code and password login, token check, logout, passwords (set, change, reset by SMS), profile
// (UserInfo) and its updates, bans, the country code, phone binding, youth-mode config, the daily start
// record and the daily sign-in reward.
// Callers: LoginApi, UserApi, UserUpdateApi, SafeCenterApi, JuvenileApi, MainApi (sign, start record).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Room;
import stubserver.Store.User;

final class AccountApis {
    private AccountApis() {
    }

    static final int SIGN_REWARD = 10;

    static void register(StubServer s) {
        Store st = s.store;

        // LoginApi.loginVisitor -> VisitorBean; visitors get an id and an IM password but no token
        s.route("login/visitor", r -> visitorBean(st.visitorOf(r.ex.getRequestHeaders().getFirst("deviceId"), st.newUser(true))));

        // LoginApi.loginGetCode {phone, isoNum} -> Any
        s.route("login/send/code", r -> {
            st.sendCode(phoneKey(r.str("isoNum"), r.need("phone")));
            return new JSONObject();
        });
        // LoginApi.loginEmailGetCode {email} -> Any
        s.route("login/send/emailCode", r -> {
            st.sendCode(r.need("email").toLowerCase());
            return new JSONObject();
        });

        // LoginApi.loginForCode {phone, isoNum, code, deviceId, inviteCode?} -> UserInfo (with token); new phones register
        s.route("login/code", r -> {
            String phone = r.need("phone");
            if (!st.checkCode(phoneKey(r.str("isoNum"), phone), r.need("code"))) throw StubServer.fail("wrong verification code");
            long number = phoneNumber(phone);
            User u = st.userByPhone(number);
            if (u == null) {
                u = st.newUser(false);
                u.phone = number;
                u.isoNum = (int) r.num("isoNum", 86);
                u.inviteCode = r.str("inviteCode");
            }
            return login(st, u);
        });
        // LoginApi.loginEmail {email, code} -> UserInfo
        s.route("login/email", r -> {
            String email = r.need("email").toLowerCase();
            if (!st.checkCode(email, r.need("code"))) throw StubServer.fail("wrong verification code");
            User u = st.userByEmail(email);
            if (u == null) {
                u = st.newUser(false);
                u.email = email;
            }
            return login(st, u);
        });
        // LoginApi.loginPassword {phone, isoNum, pwd} -> UserInfo
        s.route("login/pwd", r -> {
            User u = st.userByPhone(phoneNumber(r.need("phone")));
            if (u == null || u.pwd.isEmpty() || !u.pwd.equals(r.need("pwd"))) throw StubServer.fail("wrong phone number or password");
            return login(st, u);
        });
        // LoginApi.loginOther {otherId, otherType} -> UserInfo; the id is the third party's union id
        s.route("login/other", r -> {
            String key = r.str("otherType") + ":" + r.need("otherId");
            User u = null;
            for (User o : st.users.values()) if (key.equals(o.otherId)) u = o;
            if (u == null) {
                u = st.newUser(false);
                u.otherId = key;
                u.inviteCode = r.str("inviteCode");
            }
            return login(st, u);
        });
        // LoginApi.logout -> VisitorBean: the token dies and a fresh visitor account is handed out
        s.route("login/logout", r -> {
            if (r.user != null) st.dropTokens(r.user);
            return visitorBean(st.visitorOf(r.ex.getRequestHeaders().getFirst("deviceId"), st.newUser(true)));
        });
        // UserApi.tokenVerify -> UserInfo of the token's owner (422 when the token is unknown)
        s.route("login/token/verify", r -> {
            if (r.me().banned) throw new ApiError(200, 7, "this account is banned");
            return userInfo(st, r.me(), r.me(), true);
        });
        // LoginApi.getCode -> Code {code}: the calling code shown on the login screen
        s.route("country/code/get", r -> {
            JSONObject o = new JSONObject();
            o.put("code", r.user != null && !r.user.visitor ? String.valueOf(r.user.isoNum) : "86");
            return o;
        });
        // UserApi.bindPhone {phone, isoNum, code} -> Any {bindType, otherId, otherType}: bindType 1 = the phone is
        // now this account's; 2 = a third-party account without a phone joined the phone's existing account
        // (it takes over the third-party id), and the app logs in again with otherId/otherType
        s.route("login/bind/phone", r -> {
            User me = r.me();
            String phone = r.need("phone");
            if (!st.checkCode(phoneKey(r.str("isoNum"), phone), r.need("code"))) throw StubServer.fail("wrong verification code");
            User other = st.userByPhone(phoneNumber(phone));
            JSONObject o = new JSONObject(true);
            String[] third = me.otherId.split(":", 2);
            o.put("otherType", third.length == 2 ? Integer.parseInt(third[0]) : 0);
            o.put("otherId", third.length == 2 ? third[1] : "");
            if (other != null && other != me) {
                if (me.phone != 0 || third.length != 2 || !other.otherId.isEmpty()) throw StubServer.fail("this phone number is bound to another account");
                other.otherId = me.otherId;
                me.otherId = "";
                st.dropTokens(me);
                o.put("bindType", 2);
                return o;
            }
            me.phone = phoneNumber(phone);
            me.isoNum = (int) r.num("isoNum", me.isoNum);
            o.put("bindType", 1);
            return o;
        });

        // SafeCenterApi.check_code {phone, isoNum, code} -> Object: checks an SMS code, which the next step uses
        s.route("login/check/code", r -> {
            if (!st.peekCode(phoneKey(r.str("isoNum"), r.need("phone")), r.need("code"))) throw StubServer.fail("wrong verification code");
            return new JSONObject();
        });
        // SafeCenterApi.updatePwd {phone, isoNum, code, newPwd} -> Object: a forgotten password, reset by SMS code
        s.route("login/update/pwd", r -> {
            String phone = r.need("phone");
            User u = st.userByPhone(phoneNumber(phone));
            if (u == null) throw StubServer.fail("this phone number has no account");
            if (!st.checkCode(phoneKey(r.str("isoNum"), phone), r.need("code"))) throw StubServer.fail("wrong verification code");
            u.pwd = password(r.need("newPwd"));
            return new JSONObject();
        });
        // SafeCenterApi.updatePwd {oldPwd?, newPwd, type 1 set / 2 modify} -> Object
        s.route("user/update/pwd", r -> {
            User me = r.me();
            if (!me.pwd.isEmpty() && !me.pwd.equals(r.str("oldPwd"))) throw StubServer.fail("wrong old password");
            me.pwd = password(r.need("newPwd"));
            return new JSONObject();
        });

        // UserApi.getUserInfo {id, isAttentionData, needRoomInfo, needBuddyInfo?} -> UserInfo
        s.route("user/get", r -> {
            User u = st.users.get(r.num("id", 0));
            if (u == null) throw StubServer.fail("user not found");
            if (u.banned && u != r.user) throw new ApiError(200, 7, "this user is banned");
            return userInfo(st, u, r.user, "1".equals(r.str("needRoomInfo")));
        });
        // UserApi.checkUserBanned {userId} -> CheckBannedVo {isBan}
        s.route("user/check/info", r -> {
            User u = st.users.get(r.num("userId", 0));
            JSONObject o = new JSONObject();
            o.put("isBan", u == null || u.banned ? 1 : 0);
            return o;
        });
        // UserUpdateApi.updateUserInfo / updateUserInfoSex {id, fields...} -> Any {headimgUrl, promoterBindStatus}
        s.route("user/update", r -> {
            User me = r.me();
            if (r.params.containsKey("id") && r.num("id", 0) != me.id) throw new ApiError(403, 0, "not your profile");
            if (r.params.containsKey("nickname")) me.nickname = r.str("nickname");
            if (r.params.containsKey("headimgUrl") && !r.str("headimgUrl").isEmpty()) me.headimgUrl = r.str("headimgUrl");
            if (r.params.containsKey("coverImg")) me.coverImg = r.str("coverImg");
            if (r.params.containsKey("sex")) me.sex = (int) r.num("sex", me.sex);
            if (r.params.containsKey("age")) me.age = (int) r.num("age", me.age);
            if (r.params.containsKey("birthday")) me.birthday = r.str("birthday");
            if (r.params.containsKey("birthday")) me.birthdayLong = birthdayMs(me.birthday);
            if (r.params.containsKey("birthdayLong")) me.birthdayLong = r.str("birthdayLong");
            if (r.params.containsKey("constellation")) me.constellation = r.str("constellation");
            if (r.params.containsKey("callCountry")) me.callCountry = r.str("callCountry");
            if (r.params.containsKey("personalSign")) me.personalSign = r.str("personalSign");
            if (r.params.containsKey("jobs")) me.jobs = r.str("jobs");
            if (r.params.containsKey("emotionStatus")) me.emotionStatus = (int) r.num("emotionStatus", 0);
            JSONObject o = userInfo(st, me, me, false);
            o.remove("token");
            return o;
        });

        // JuvenileApi.findYouthModelConfig -> JuvenileModeBean {status 1 on / 2 off, password "1" if set, restrictions}
        s.route("youthModel/findYouthModelConfig", r -> youthMode(r.me()));

        // MainApi.dayFirstReq -> Object: the first start of the day, per user or device
        s.route("user/start/record", r -> {
            String who = r.user != null ? "user " + r.user.id : "device " + r.ex.getRequestHeaders().getFirst("deviceId");
            st.startRecords.add(Store.today() + " " + who);
            return new JSONObject();
        });
        // MainApi.sign {taskId?} -> SignVo: without taskId, today's state (hasGet 1 = reward waiting);
        // with it, claims the reward (diamonds) once a day; a second claim answers subCode 4
        s.route("activity/funRecord/sign", r -> {
            User me = r.me();
            String today = Store.today();
            String task = "SIGN" + today.replace("-", "");
            JSONObject o = new JSONObject(true);
            o.put("userId", me.id);
            o.put("transferType", 1);
            o.put("linkUrl", "");
            if (r.str("taskId").isEmpty()) {
                boolean waiting = !today.equals(me.lastSignDay);
                o.put("hasGet", waiting ? 1 : 0);
                o.put("taskId", waiting ? task : "");
                o.put("diamondFun", waiting ? SIGN_REWARD : 0);
                return o;
            }
            if (today.equals(me.lastSignDay)) throw new ApiError(200, 4, "already signed in today");
            if (!task.equals(r.str("taskId"))) throw new ApiError(200, 3, "no such task");
            me.lastSignDay = today;
            me.diamondBalance += SIGN_REWARD;
            o.put("hasGet", 0);
            o.put("taskId", "");
            o.put("diamondFun", SIGN_REWARD);
            return o;
        });
    }

    static String phoneKey(String isoNum, String phone) {
        return "+" + isoNum.replace("+", "").trim() + " " + phone.trim();
    }

    static long phoneNumber(String phone) throws ApiError {
        try {
            return Long.parseLong(phone.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            throw StubServer.badParam("bad phone number");
        }
    }

    static String password(String pwd) throws ApiError {
        if (pwd.length() < 6 || pwd.length() > 16) throw StubServer.fail("the password needs 6 to 16 characters");
        return pwd;
    }

    static JSONObject visitorBean(User v) {
        JSONObject o = new JSONObject(true);
        o.put("userId", v.id);
        o.put("imPassword", v.imPassword);
        o.put("nickname", v.nickname);
        return o;
    }

    static JSONObject login(Store st, User u) throws ApiError {
        if (u.banned) throw new ApiError(200, 7, "this account is banned");
        JSONObject o = userInfo(st, u, u, true);
        o.put("token", st.issueToken(u));
        return o;
    }

    static JSONObject youthMode(User u) {
        JSONObject o = new JSONObject(true);
        o.put("status", u.youthStatus);
        o.put("password", u.youthPwd.isEmpty() ? "0" : "1");
        JSONArray rs = new JSONArray();
        JSONObject night = new JSONObject(true);
        night.put("type", 2);
        night.put("descValue", u.youthNight);
        rs.add(night);
        JSONObject duration = new JSONObject(true);
        duration.put("type", 3);
        duration.put("descValue", String.valueOf(u.youthDaily));
        rs.add(duration);
        o.put("restrictions", rs);
        return o;
    }

    /** userFollowTag, as the app reads it: the room that u is in, to follow them into (0: in none). */
    static long followTag(Store st, User u) {
        Room room = st.roomWith(u.id);
        return room == null ? 0 : room.id;
    }

    /** "yyyy-MM-dd" as ms at local midnight, "" when it is no date. */
    static String birthdayMs(String day) {
        try {
            return String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /** The UserInfo bean of u as seen by viewer (private fields only for the owner). */
    static JSONObject userInfo(Store st, User u, User viewer, boolean roomInfo) {
        boolean self = viewer != null && viewer.id == u.id;
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("numId", u.numId);
        o.put("liangTypeIcon", u.liangTypeIcon);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("coverImg", u.coverImg);
        o.put("sex", u.sex);
        o.put("age", u.age);
        o.put("birthday", u.birthday);
        if (!u.birthdayLong.isEmpty()) o.put("birthdayLong", u.birthdayLong);
        o.put("constellation", u.constellation);
        o.put("personalSign", u.personalSign);
        o.put("jobs", u.jobs);
        o.put("emotionStatus", u.emotionStatus);
        o.put("callCountry", u.callCountry);
        o.put("userType", 1);
        o.put("projectSource", 1);
        o.put("wealthNum", u.wealthNum);
        o.put("charmNum", u.charmNum);
        o.put("wealthLevel", u.wealthLevel());
        o.put("charmLevel", u.charmLevel());
        o.put("platformLevel", u.platformLevel);
        o.put("fanTotal", st.fans(u));
        o.put("attentionTotal", u.following.size());
        o.put("isAttention", viewer != null && viewer.following.contains(u.id) ? 1 : 0);
        o.put("userFollowTag", followTag(st, u));
        // the profile's friend button: 1 friends (message), 0 my request waits, 2 may send one
        Store.FriendApply asked = viewer == null ? null : SocialApis.apply(st, viewer.id, u.id);
        o.put("isBuddy", viewer != null && viewer.friends.contains(u.id) ? 1 : asked != null && asked.state == 0 ? 0 : 2);
        o.put("userVerifiedStatus", u.verifyStatus == 2 ? 2 : 0);  // 2 = certified, as the app reads it
        o.put("nobleType", u.nobleType > 0 && u.nobleExpire > System.currentTimeMillis() ? u.nobleType : 0);
        if (u.nobleType > 0 && u.nobleExpire > System.currentTimeMillis()) o.put("nobleConfig", PayApis.privileges(st, u.nobleType));  // the tier's privileges, the card among them
        o.put("headimgInfo", UserCenterApis.frame(st, u));
        o.put("userMedal", UserCenterApis.medal(st, u));
        o.put("vipStatus", 0);
        o.put("blacklistStatus", 0);
        o.put("diamondBalance", u.diamondBalance);   // the profile shows its owner's diamonds to every viewer
        if (self) {
            o.put("phone", u.phone);
            o.put("isoNum", u.isoNum);
            o.put("imPassword", u.imPassword);
            o.put("existPass", u.pwd.isEmpty() ? 0 : 1);
            o.put("youthModeResp", youthMode(u));
            o.put("promoterBindStatus", 0);
        }
        Room room = st.roomOf(u);
        o.put("roomType", room == null ? "0" : String.valueOf(room.roomType));
        if (roomInfo && room != null) {
            o.put("roomId", String.valueOf(room.id));
            o.put("roomName", room.roomName);
            o.put("roomNum", String.valueOf(room.roomNum));
            o.put("roomStatus", room.status == 0 ? "1" : "0");   // my own page (UserMainNewFragment, UserMainAboutFragment) reads "1" as live
        }
        return o;
    }
}
