// Stand-in for the app's backend: the "mine" extras. The anchor centre (income summary, income and exchange
// records, exchanging income for diamonds), real-name certification (kept as submitted; the check passes at
// once), dress-up (owned and other decorations, wearing, what a user wears), youth-mode password and switch
// (with SMS reset), reports and my blacklist of users. Callers: CenterApi, CertifyApi, PersonalizedApi,
// JuvenileApi, UserApi.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.Store.User;

final class UserCenterApis {
    private UserCenterApis() {
    }

    /** Dress-up catalogue: {type (1 frame, 2 car, 3 medal, 4 bubble), name, lableType (1 ordinary, 2+ special)}. */
    static final String[][] DECORATIONS = {
            {"1", "Silver frame", "1"}, {"1", "Gold frame", "2"},
            {"2", "Bicycle", "1"}, {"2", "Sports car", "2"},
            {"3", "Newcomer", "1"}, {"3", "Star", "2"},
            {"4", "Blue bubble", "1"}, {"4", "Pink bubble", "2"},
            {"3", "Moon", "1"}, {"3", "Sun", "1"}, {"3", "Rose", "1"},
    };

    static void register(StubServer s) {
        Store st = s.store;

        // CenterApi.income_my_count -> Count: my income (diamonds received) and what can be exchanged
        s.route("income/my/count", r -> {
            User me = r.me();
            long month = 0;
            long since = java.time.LocalDate.now().withDayOfMonth(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            for (Map<String, Object> e : st.incomeLog.getOrDefault(me.id, Collections.emptyList())) {
                if ((long) e.get("createTime") >= since) month += (long) e.get("incomeExcDiamondNum");
            }
            long total = 0;
            for (Map<String, Object> e : st.incomeLog.getOrDefault(me.id, Collections.emptyList())) total += (long) e.get("incomeExcDiamondNum");
            JSONObject o = new JSONObject(true);
            o.put("thisMonthIncome", String.valueOf(month));
            o.put("thisMonthFlow", String.valueOf(month));
            o.put("historyIncome", String.valueOf(total));
            o.put("withdrawableOverAmount", String.valueOf(me.income));
            o.put("moneyUnit", "diamonds");
            o.put("moneyCurrency", "");
            o.put("historyDiamondTotal", String.valueOf(total));
            o.put("thisDiamondTotal", String.valueOf(month));
            o.put("withdrawableDiamond", String.valueOf(me.income));
            o.put("exchangeSwitch", 1);
            o.put("historyTotalDiamond", String.valueOf(total));
            o.put("thisMonthDiamond", String.valueOf(month));
            o.put("withdrawableOverDiamond", String.valueOf(me.income));
            o.put("sumExchangeThisMonth", String.valueOf(sum(st.exchangeLog.get(me.id), "exchangeDiamondNum")));
            return o;
        });
        // CenterApi.income_list {startTime?, endTime?, page, size, type} -> IncomeDetail {result: [Info], totalPage, properties}
        s.route("income/my/list", r -> {
            User me = r.me();
            List<Object> list = between(st.incomeLog.get(me.id), time(r.str("startTime"), 0), time(r.str("endTime"), Long.MAX_VALUE));
            long type = r.num("type", 0);   // 0 all, else one incomeType (1 gifts, 2 guards...)
            if (type > 0) list.removeIf(e -> ((Number) ((Map<?, ?>) e).get("incomeType")).longValue() != type);
            JSONObject o = StubServer.page(list, r);
            JSONObject p = new JSONObject();
            p.put("incomeExcDiamondTotal", String.valueOf(sum((List) list, "incomeExcDiamondNum")));   // the range and type asked
            o.put("properties", p);
            return o;
        });
        // CenterApi.getDiamondExchangeList {startTime, endTime, pageNo, pageSize} -> ExchangeDetailsBean
        s.route("income/my/getDiamondExchangeList", r -> {
            User me = r.me();
            JSONObject o = StubServer.page(between(st.exchangeLog.get(me.id), r.num("startTime", 0), r.num("endTime", Long.MAX_VALUE)), r);
            JSONObject p = new JSONObject();
            p.put("sumExchangeDiamond", String.valueOf(sum(st.exchangeLog.get(me.id), "exchangeDiamondNum")));
            o.put("properties", p);
            return o;
        });
        // CenterApi.changeDiamond {diamondNum} -> ChangeDiamondVo: income becomes diamonds
        s.route("income/my/diamondExchange", r -> {
            User me = r.me();
            long n = r.num("diamondNum", 0);
            if (n <= 0) throw StubServer.badParam("bad amount");
            if (n > me.income) throw StubServer.fail("not enough income");
            JSONObject e = new JSONObject(true);
            e.put("id", st.newId());
            e.put("userId", me.id);
            e.put("diamondBalance", me.diamondBalance);
            e.put("exchangeDiamondNum", String.valueOf(n));
            e.put("exchangeDiamondAmt", String.valueOf(n));
            e.put("exchangeTime", System.currentTimeMillis());
            e.put("createTime", System.currentTimeMillis());
            e.put("nickName", me.nickname);
            e.put("numId", me.numId);
            st.exchangeLog.computeIfAbsent(me.id, k -> new ArrayList<>()).add(0, e);
            me.income -= n;
            me.diamondBalance += n;
            JSONObject o = new JSONObject(true);
            o.put("userId", me.id);
            o.put("diamondBalance", me.diamondBalance);
            o.put("withdrawableOverDiamond", String.valueOf(me.income));
            return o;
        });

        // CertifyApi.createCertify {name, idcard, idcardPositiveUrl, idcardBackUrl, type} -> CertifyRequestBean {easyURL, certifyId}
        s.route("verified/create", r -> {
            User me = r.me();
            me.realName = r.need("name");
            me.idCard = r.need("idcard");
            me.idFront = r.str("idcardPositiveUrl");
            me.idBack = r.str("idcardBackUrl");
            me.verifyStatus = 1;   // auditing: the review is the backend staff's, so the state is set on the server
            me.verifyTime = System.currentTimeMillis();
            JSONObject o = new JSONObject(true);
            o.put("easyURL", "");
            o.put("certifyId", String.valueOf(me.id));
            return o;
        });
        // CertifyApi.getCertifyResult -> CertifyResultBean {auditStatus 2 = passed}; subCode 0 when never submitted (the callers' "not certified")
        s.route("verified/get/my", r -> {
            User me = r.me();
            if (me.verifyStatus < 0) throw new ApiError(200, 0, "not certified");
            JSONObject o = new JSONObject(true);
            o.put("id", me.id);
            o.put("name", me.realName);
            o.put("idcard", me.idCard.length() > 4 ? me.idCard.substring(0, 2) + "****" + me.idCard.substring(me.idCard.length() - 2) : me.idCard);
            o.put("auditStatus", me.verifyStatus);
            o.put("remark", "");
            o.put("auditTime", me.verifyTime);
            o.put("idcardPositiveUrl", me.idFront);
            o.put("idcardBackUrl", me.idBack);
            return o;
        });

        // PersonalizedApi.getHaveList {type} -> List<PersonalizedBean>: the ordinary ones of each type are everyone's
        s.route("decoration/owner/list", r -> {
            User me = r.me();
            JSONArray out = new JSONArray();
            for (int i = 0; i < DECORATIONS.length; i++) if (owns(me, i) && type(i) == r.num("type", 1)) out.add(decoration(st, me, i));
            return out;
        });
        // PersonalizedApi.getNotHaveList {type, pageNo, pageSize} -> PersonalizedPage {result}
        s.route("decoration/notOwner/list", r -> {
            User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < DECORATIONS.length; i++) if (!owns(me, i) && type(i) == r.num("type", 1)) list.add(decoration(st, me, i));
            return StubServer.page(list, r);
        });
        // PersonalizedApi.save {type, ids?, updateStatus 1 wear / 2 take off} -> Any
        s.route("decoration/wear/save", r -> {
            User me = r.me();
            int type = (int) r.num("type", 1);
            if (r.num("updateStatus", 1) == 2 || r.str("ids").isEmpty()) {
                me.wearing.remove(type);
                if (type == 3) me.medals.clear();
                return new JSONObject();
            }
            List<Long> ids = new ArrayList<>();
            for (String id : r.str("ids").split(",")) {
                int i = (int) (Long.parseLong(id.trim()) - 1);
                if (i < 0 || i >= DECORATIONS.length || type(i) != type || !owns(me, i)) throw StubServer.fail("you do not own this");
                ids.add((long) i + 1);
            }
            if (type == 3) {   // the medals that the app sends, in order
                me.medals.clear();
                me.medals.addAll(ids);
            } else {
                me.wearing.put(type, ids.get(0));
            }
            return new JSONObject();
        });
        // PersonalizedApi.getAllWear {userId, roomId?} -> PersonalizedWear {headimgInfo, bubbleInfo, userMedal}
        s.route("decoration/wear/info", r -> {
            User u = SocialApis.other(st, r, "userId");
            JSONObject o = new JSONObject(true);
            o.put("headimgInfo", frame(st, u));
            o.put("bubbleInfo", bubble(st, u));
            o.put("userMedal", medal(st, u));
            return o;
        });

        // JuvenileApi.checkPwd {password} -> Any
        s.route("youthModel/check/pwd", r -> {
            User me = r.me();
            if (me.youthPwd.isEmpty() || !me.youthPwd.equals(r.str("password"))) throw StubServer.fail("wrong password");
            return new JSONObject();
        });
        // JuvenileApi.updatePwd {type 1 set (turns the mode on) / other change, oldPwd?, newPwd} -> JuvenileModeBean
        s.route("youthModel/update/pwd", r -> {
            User me = r.me();
            String pwd = r.need("newPwd");
            if (!pwd.matches("\\d{4}")) throw StubServer.fail("the password is 4 digits");
            if (!me.youthPwd.isEmpty() && !me.youthReset && !me.youthPwd.equals(r.str("oldPwd"))) throw StubServer.fail("wrong old password");
            me.youthPwd = pwd;
            me.youthReset = false;
            // type 1 is the password set when the mode is turned on (or reset while it is on)
            if (r.num("type", 1) == 1) me.youthStatus = 1;
            return AccountApis.youthMode(me);
        });
        // JuvenileApi.sendCode / checkCode {phone, isoNum, code}: an SMS code that allows a new password without the old one
        s.route("youthModel/send/code", r -> {
            r.me();
            st.sendCode(AccountApis.phoneKey(r.str("isoNum"), r.need("phone")));
            return new JSONObject();
        });
        s.route("youthModel/check/code", r -> {
            User me = r.me();
            if (!st.checkCode(AccountApis.phoneKey(r.str("isoNum"), r.need("phone")), r.need("code"))) throw StubServer.fail("wrong verification code");
            me.youthReset = true;
            return new JSONObject();
        });
        // JuvenileApi.updateJuvenileMode {status 1 on / 2 off} -> JuvenileModeBean
        s.route("youthModel/setTeenMode", r -> {
            User me = r.me();
            if (me.youthPwd.isEmpty()) throw StubServer.fail("set a password first");
            me.youthStatus = r.num("status", 2) == 1 ? 1 : 2;
            return AccountApis.youthMode(me);
        });

        // UserApi.userReport {userId, reportType} -> Any
        s.route("user/report", r -> {
            User me = r.me();
            User u = SocialApis.other(st, r, "userId");
            st.reports.add(me.id + " -> " + u.id + ": " + r.str("reportType"));
            StubServer.log("report: user " + me.id + " reported " + u.id + " (type " + r.str("reportType") + ")");
            return new JSONObject();
        });
        // UserApi.userJoinBlacklist / userRemoveBlacklist {userId}, userRemoveAllBlacklist, userAllBlacklist
        // {searchFuzzy, pageNo, pageSize} -> BlackListList: users I blocked
        s.route("room/join/userBlacklist", r -> {
            User me = r.me();
            User u = SocialApis.other(st, r, "userId");
            if (u == me) throw StubServer.fail("you cannot block yourself");
            me.blacklist.add(u.id);
            me.following.remove(u.id);
            return new JSONObject();
        });
        s.route("room/remove/userBlacklist", r -> {
            r.me().blacklist.remove(r.num("userId", 0));
            return new JSONObject();
        });
        s.route("room/removeAll/userBlacklist", r -> {
            r.me().blacklist.clear();
            return new JSONObject();
        });
        s.route("room/userBlacklist/list", r -> StubServer.page(LiveApis.userList(st, r.me().blacklist, r.str("searchFuzzy")), r));
    }

    static int type(int i) {
        return Integer.parseInt(DECORATIONS[i][0]);
    }

    static boolean owns(User u, int i) {
        return "1".equals(DECORATIONS[i][2]) || u.owned.contains((long) i + 1);
    }

    static String icon(Store st, int i) {
        return st.base + "upload/seed/decoration" + (i + 1) + ".png";
    }

    /** BubbleInfo of the chat bubble that the user wears (null: none), valid as long as the user owns it. */
    static JSONObject bubble(Store st, User u) {
        Long bubble = u.wearing.get(4);
        if (bubble == null) return null;
        JSONObject b = new JSONObject(true);
        b.put("imgUrl", icon(st, (int) (bubble - 1)));
        b.put("businessType", 4);
        b.put("expiredTime", ownedUntil(u));
        return b;
    }

    /** When an owned decoration's validity ends: ten years after the user was made, as the stand-in sells none that expires. */
    static long ownedUntil(User u) {
        return u.createTime + 3650L * 86_400_000L;
    }

    /** HeadimgInfo of the avatar frame that the user wears (null: none), valid as long as the user owns it. */
    static JSONObject frame(Store st, User u) {
        Long frame = u.wearing.get(1);
        if (frame == null) return null;
        JSONObject h = new JSONObject(true);
        h.put("icon", icon(st, (int) (frame - 1)));
        h.put("imgUrl", icon(st, (int) (frame - 1)));
        h.put("expiredTime", ownedUntil(u));
        return h;
    }

    /** Medal of the user: the medals worn, in order, each active as long as the user owns it. */
    static JSONObject medal(Store st, User u) {
        JSONObject m = new JSONObject(true);
        m.put("userId", u.id);
        JSONArray medals = new JSONArray();
        for (Long medal : u.medals) {
            JSONObject one = new JSONObject(true);
            one.put("businessType", 3);
            one.put("medalStatus", 1);
            one.put("medalIcon", icon(st, (int) (medal - 1)));
            one.put("medalExpireTime", ownedUntil(u));
            medals.add(one);
        }
        m.put("medalList", medals);
        return m;
    }

    /** The picture of the entry car that the user wears ("" for none), as a room entry shows it. */
    static String car(Store st, User u) {
        Long car = u.wearing.get(2);
        return car == null ? "" : icon(st, (int) (car - 1));
    }

    /** PersonalizedBean of catalogue item i (its id is i + 1). */
    static JSONObject decoration(Store st, User me, int i) {
        JSONObject o = new JSONObject(true);
        o.put("id", i + 1);
        o.put("configId", i + 1);
        o.put("businessType", type(i));
        o.put("type", type(i));
        o.put("userId", me.id);
        o.put("name", DECORATIONS[i][1]);
        o.put("lableType", Integer.parseInt(DECORATIONS[i][2]));
        o.put("levelMark", 0);
        o.put("validStartTime", me.createTime);
        o.put("validEndTime", owns(me, i) ? ownedUntil(me) : 0);
        o.put("wearMark", type(i) == 3 ? (me.medals.contains((long) i + 1) ? 1 : 0) : me.wearing.getOrDefault(type(i), 0L) == i + 1 ? 1 : 0);
        o.put("iconFile", icon(st, i));
        o.put("animationFile", type(i) == 2 || type(i) == 4 ? icon(st, i) : "");   // a car's and a bubble's picture as the header shows it
        return o;
    }

    static List<Object> between(List<Map<String, Object>> log, long from, long to) {
        List<Object> out = new ArrayList<>();
        if (log == null) return out;
        if (to <= 0) to = Long.MAX_VALUE;
        for (Map<String, Object> e : log) {
            long t = (long) e.getOrDefault("createTime", 0L);
            if (t >= from && t <= to) out.add(e);
        }
        return out;
    }

    /** A time bound as the app sends it: ms, "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" (a whole day: its start, or its end when dflt is open-ended). */
    static long time(String s, long dflt) {
        s = s.trim();
        if (s.isEmpty()) return dflt;
        if (s.matches("\\d+")) return Long.parseLong(s);
        try {
            if (s.length() > 10) return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
            long day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
            return dflt == Long.MAX_VALUE ? day + 86_399_999L : day;
        } catch (java.text.ParseException e) {
            return dflt;
        }
    }

    static long sum(List<Map<String, Object>> log, String key) {
        long n = 0;
        if (log != null) for (Map<String, Object> e : log) n += Long.parseLong(String.valueOf(e.get(key)));
        return n;
    }
}
