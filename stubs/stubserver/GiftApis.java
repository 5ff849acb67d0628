// Stand-in for the app's backend: gifts and other paid things in the room. The gift list, my backpack,
// sending a gift (diamonds, backpack or free gifts move from giver to receivers: the giver's wealth and the
// receivers' charm, income and heart rate grow, room ranks and gift walls count it, and the room's IM group
// hears 501 GiftNotice per receiver (a big gift also 502 in every other live room; a new wealth or charm
// level 563 LevelUpNotice); PK gifts count for the PK), free gifts earned by watching, noble trial cards and
// thousand-mile cards used from the backpack, emojis, nobles and guards in the room,
// buying a guard (551 GuardNotice) and my guards. Callers: LiveApi (GiftNewDialog observers, GiftItemView,
// PacketItemView, LiveStatisticsManager, LiveVoiceEmojiNewDialog, LiveVoiceTab*Fragment, MyGuardNewActivity).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.Store.Gift;
import stubserver.Store.Room;
import stubserver.Store.User;

final class GiftApis {
    private GiftApis() {
    }

    static final int FREE_MAX = 10;
    /** Guard prices: {days, diamonds}. */
    static final int[][] GUARDS = {{7, 300}, {30, 1000}, {90, 2700}};

    static void register(StubServer s) {
        Store st = s.store;

        // LiveApi.getGifts {roomType, validType, giftLableId?} -> List<GiftInfo>; the first gift is the free one
        // (giftType 90, sent from the free gifts earned by watching); noble trial cards come in backpacks only
        s.route("gift/all", r -> {
            JSONArray out = new JSONArray();
            for (Gift g : st.gifts) {
                if (g.nobleType > 0 || g.thousandMsg) continue;
                JSONObject o = giftInfo(g);
                if (g == st.gifts.get(0)) {
                    o.put("giftType", 90);
                    o.put("freeGiftNum", r.user == null ? 0 : r.user.freeGifts);
                }
                out.add(o);
            }
            return out;
        });
        // LiveApi.package_list {type} -> List<PackageInfo>: my backpack
        s.route("gift/my/package", r -> {
            JSONArray out = new JSONArray();
            for (Map.Entry<Long, Integer> e : r.me().pack.entrySet()) {
                Gift g = gift(st, e.getKey());
                if (g == null || e.getValue() <= 0) continue;
                JSONObject o = giftInfo(g);
                o.put("giftQuantity", e.getValue());
                o.put("actionType", g.nobleType > 0 ? 3 : g.thousandMsg ? 2 : 1);
                o.put("validDay", g.nobleType > 0 ? g.validDays : 30);
                o.put("giftDescribe", g.giftName);
                out.add(o);
            }
            return out;
        });

        // LiveApi.giftHandsel / giftHandsel2 {receiveUserIds, giftId, quantity, roomId | scene 1, batterNum, baseNum,
        // pkMark, sameBatterId, wholeWheatMark, packageMark?, isSync, mysteryFlag} -> subCode 1 SendGiftInfo;
        // subCode 3 still carries SendGiftInfo with the balance: not enough backpack gifts with code 200, not enough
        // diamonds with code 400 (the error the gift panel answers with its recharge prompt)
        s.route("gift/handsel", r -> {
            User me = r.me();
            Gift g = gift(st, r.num("giftId", 0));
            if (g == null) throw new ApiError(200, 2, "no such gift");
            int quantity = (int) Math.max(1, r.num("quantity", 1));
            List<User> to = new ArrayList<>();
            for (String id : r.str("receiveUserIds").split(",")) {
                User u = id.trim().isEmpty() ? null : st.users.get(Long.parseLong(id.trim()));
                if (u != null && u != me) to.add(u);
            }
            if (to.isEmpty()) throw new ApiError(200, 2, "choose who gets the gift");
            int count = quantity * to.size();
            boolean fromPack = "1".equals(r.str("packageMark"));
            boolean free = !fromPack && g == st.gifts.get(0) && me.freeGifts >= count;
            if (fromPack && me.pack.getOrDefault(g.id, 0) < count) throw new ApiError(200, 3, "not enough gifts in your backpack", sendInfo(me));
            if (!fromPack && !free && me.diamondBalance < (long) g.price * count) throw new ApiError(400, 3, "not enough diamonds", sendInfo(me));
            if (fromPack) me.pack.merge(g.id, -count, Integer::sum);
            else if (free) me.freeGifts -= count;
            else me.diamondBalance -= (long) g.price * count;
            Room m = r.params.containsKey("roomId") ? st.rooms.get(r.num("roomId", 0)) : null;
            for (User u : to) give(s, r, me, g, quantity, u, m, to.size(), "");
            return sendInfo(me);
        });

        // LiveApi.useNobleCard {giftId} -> String {nobleType}: a noble trial card from my backpack makes me that noble
        // for its days (a higher tier I already hold stays)
        s.route("noble/useNobleExperienceCart", r -> {
            User me = r.me();
            Gift g = gift(st, r.num("giftId", 0));
            if (g == null || g.nobleType <= 0 || me.pack.getOrDefault(g.id, 0) <= 0) throw StubServer.fail("no such card in your backpack");
            me.pack.merge(g.id, -1, Integer::sum);
            long now = System.currentTimeMillis();
            boolean active = me.nobleType > 0 && me.nobleExpire > now;
            if (!active || g.nobleType >= me.nobleType) {
                me.nobleExpire = (active && g.nobleType == me.nobleType ? me.nobleExpire : now) + g.validDays * 86_400_000L;
                me.nobleType = g.nobleType;
            }
            JSONObject o = new JSONObject();
            o.put("nobleType", me.nobleType);
            o.put("expireTime", me.nobleExpire);
            return o;
        });

        // LiveApi.sendThousandMsg {roomId, giftId, content} -> Any: a thousand-mile card from my backpack sends its
        // message to every room (597 ThousandMsgVo)
        s.route("gift/useQianLiChuanYin", r -> {
            User me = r.me();
            Gift g = gift(st, r.num("giftId", 0));
            if (g == null || !g.thousandMsg || me.pack.getOrDefault(g.id, 0) <= 0) throw StubServer.fail("no such card in your backpack");
            me.pack.merge(g.id, -1, Integer::sum);
            JSONObject d = new JSONObject(true);
            d.put("userId", me.id);
            d.put("numId", me.numId);
            d.put("roomId", r.num("roomId", 0));
            d.put("wealthLevel", me.wealthLevel());
            d.put("nickname", me.nickname);
            d.put("content", r.need("content"));
            for (long roomId : new ArrayList<>(st.rooms.keySet())) Events.room(s, roomId, 597, d);
            return new JSONObject();
        });

        // LiveApi.getFreeGiftInfo -> FreeGiftInfoVo: the watch-to-earn free gift activity
        s.route("gift/getFreeActivityInfo", r -> {
            User me = r.me();
            JSONObject o = new JSONObject(true);
            o.put("status", 1);
            o.put("name", st.gifts.get(0).giftName);
            o.put("canGetNum", 1);
            o.put("duration", 180_000L);     // ms of watching per free gift
            o.put("maxNum", FREE_MAX);
            o.put("userFreeGiftNum", me.freeGifts);
            o.put("canGet", me.freeGifts < FREE_MAX ? 1 : 0);
            return o;
        });
        // LiveApi.addFreeGiftNum {quantity} -> Any {userFreeGiftNum}
        s.route("gift/addFreeGiftStock", r -> {
            User me = r.me();
            me.freeGifts = (int) Math.min(FREE_MAX, me.freeGifts + Math.max(0, r.num("quantity", 1)));
            JSONObject o = new JSONObject();
            o.put("userFreeGiftNum", me.freeGifts);
            return o;
        });

        // LiveApi.expression_list {pageNo, pageSize} -> Emoji {result: [Expression {name, icon, type, animationFile}]}
        s.route("expression/list", r -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : st.emojis.entrySet()) {
                JSONObject o = new JSONObject(true);
                o.put("name", e.getKey());
                o.put("icon", e.getValue());
                o.put("type", 1);                    // a plain emoji, shown on the sender's seat
                o.put("animationFile", e.getValue());
                list.add(o);
            }
            JSONObject o = new JSONObject();
            o.put("result", list);
            return o;
        });

        // LiveApi.noble_room_list {roomId, pageNo, pageSize} -> Noble {result: [Result]}: nobles in the room
        s.route("noble/room/list", r -> {
            Room m = LiveApis.room(st, r);
            List<JSONObject> list = new ArrayList<>();
            for (long id : m.inside) {
                User u = st.users.get(id);
                if (u == null || u.nobleType <= 0 || u.nobleExpire < System.currentTimeMillis()) continue;
                JSONObject o = SocialApis.person(u);
                o.put("id", u.id);
                o.put("nobleType", u.nobleType);
                o.put("expireTime", u.nobleExpire);
                o.put("wealthLevel", u.wealthLevel());
                o.put("charmLevel", u.charmLevel());
                list.add(o);
            }
            return StubServer.page(list, r);
        });

        // LiveApi.priceGuard -> List<PriceGuard> {id, diamondNum, deadlineDuration (days), discount, discountDiamondNum}
        s.route("guardian/price/all", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < GUARDS.length; i++) {
                JSONObject o = new JSONObject(true);
                o.put("id", i + 1);
                o.put("diamondNum", GUARDS[i][1]);
                o.put("deadlineDuration", GUARDS[i][0]);
                o.put("discount", 1.0);
                o.put("discountDiamondNum", GUARDS[i][1]);
                out.add(o);
            }
            return out;
        });
        // LiveApi.joinGuard {roomId, guardianPriceId} -> subCode 1 JoinGuard {diamondAalance}; 3 not enough diamonds;
        // the room hears 551 GuardNotice
        s.route("guardian/join", r -> {
            User me = r.me();
            Room m = LiveApis.room(st, r);
            int p = (int) r.num("guardianPriceId", 0) - 1;
            if (p < 0 || p >= GUARDS.length) throw new ApiError(200, 4, "no such guard option");
            if (me.id == m.ownerId) throw new ApiError(200, 4, "you cannot guard yourself");
            JSONObject balance = new JSONObject();
            if (me.diamondBalance < GUARDS[p][1]) {
                balance.put("diamondAalance", String.valueOf(me.diamondBalance));
                throw new ApiError(200, 3, "not enough diamonds", balance);
            }
            LiveApis.pay(st, me, m, GUARDS[p][1]);
            long expire = Math.max(System.currentTimeMillis(), m.guards.getOrDefault(me.id, 0L)) + GUARDS[p][0] * 86_400_000L;
            m.guards.put(me.id, expire);
            m.heart.merge(m.ownerId, GUARDS[p][1], Integer::sum);
            User owner = st.users.get(m.ownerId);
            JSONObject d = new JSONObject(true);
            d.put("roomId", m.id);
            d.put("userId", me.id);
            d.put("anchorUserId", m.ownerId);
            d.put("expireTime", expire);
            d.put("deadlineDuration", GUARDS[p][0]);
            d.put("anchorHeartRate", GUARDS[p][1]);
            d.put("anchorCharmNum", owner.charmNum);
            d.put("nobleType", me.nobleType);
            d.put("userInfo", SeatApis.userInfo(me));
            Events.room(s, m.id, 551, d);
            balance.put("diamondAalance", String.valueOf(me.diamondBalance));
            return balance;
        });
        // LiveApi.listGuard {roomId, page, size} -> ListGuard {result: [Result], totalCount}: the room's guards
        s.route("guardian/room/list", r -> StubServer.page(guards(st, LiveApis.room(st, r)), r));
        // LiveApi.myListGuard {page, size} -> MyListGuard {result: [Result {headimgUrl, nickname, expireTime}]}: my room's guards
        s.route("guardian/my/list", r -> {
            Room m = st.roomOf(r.me());
            return StubServer.page(m == null ? new ArrayList<>() : guards(st, m), r);
        });
    }

    /** One receiver's gift (already paid for): the giver's wealth, the receiver's charm, income and heart rate,
     * the room's ranks, PK score and income grow; the gift wall counts it; the room hears 501. */
    static void give(StubServer s, StubServer.Req r, User me, Gift g, int quantity, User u, Room m, int receivers, String theme) {
        Store st = s.store;
        int value = g.price * quantity;
        int wealth = me.wealthLevel();
        int charm = u.charmLevel();
        me.addWealth(value);
        if (me.wealthLevel() > wealth) Events.wealthLevelUp(s, me);
        u.addCharm(value);
        u.income += value;
        st.income(u, me, value, 1, g.giftName + " x" + quantity);
        st.giftsReceived.computeIfAbsent(u.id, k -> new java.util.HashMap<>()).merge(g.id, quantity, Integer::sum);
        st.contributions.computeIfAbsent(u.id, k -> new java.util.HashMap<>()).merge(me.id, (long) value, Long::sum);
        st.giftGivers.computeIfAbsent(u.id + ":" + g.id, k -> new java.util.HashMap<>()).merge(me.id, quantity, Integer::sum);
        if (m == null) return;
        m.hawkers.merge(me.id, (long) value, Long::sum);
        m.popu.merge(u.id, (long) value, Long::sum);
        m.heart.merge(u.id, value, Integer::sum);
        if (u.id == m.ownerId) m.income += value;
        if (u.id == m.ownerId && r.num("pkMark", 0) > 0) PkApis.gift(m, me, value);
        JSONObject notice = giftNotice(s, r, m, g, me, u, quantity, receivers, System.currentTimeMillis());
        if (theme == null) notice.put("isPrank", 2);   // a rescue from a prank
        else if (!theme.isEmpty()) {
            notice.put("isPrank", 1);
            notice.put("themeContent", theme);
        }
        Events.room(s, m.id, 501, notice);
        // a big gift is told in every other live room too (502 goes to the notify banner only)
        if (notice.getIntValue("isBroadcast") == 1) {
            for (Room o : st.rooms.values()) if (o != m && o.status == 0) Events.room(s, o.id, 502, notice);
        }
        if (me.wealthLevel() > wealth) Events.room(s, m.id, 563, levelUp(me, 2));
        if (u.charmLevel() > charm) Events.room(s, m.id, 563, levelUp(u, 1));
    }

    /** LevelUpNotice (563) {type 1 charm / 2 wealth, broadcastType 1: public screen and banner}. */
    static JSONObject levelUp(User u, int type) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("broadcastType", 1);
        o.put("userId", u.id);
        o.put("nickname", u.nickname);
        o.put("wealthLevel", u.wealthLevel());
        o.put("wealthNum", u.wealthNum);
        o.put("charmLevel", u.charmLevel());
        o.put("charmNum", u.charmNum);
        o.put("levelName", "Lv." + (type == 2 ? u.wealthLevel() : u.charmLevel()));
        o.put("nextLevelNum", ((type == 2 ? u.wealthLevel() : u.charmLevel()) + 1) * 1000);
        return o;
    }

    static Gift gift(Store st, long id) {
        for (Gift g : st.gifts) if (g.id == id) return g;
        return null;
    }

    /** GiftInfo of a catalogue gift. */
    static JSONObject giftInfo(Gift g) {
        JSONObject o = new JSONObject(true);
        o.put("giftId", g.id);
        o.put("giftName", g.giftName);
        o.put("iconUrl", g.giftImgUrl);
        o.put("diamondNum", g.price);
        o.put("giftType", 1);
        o.put("showArea", 1);
        o.put("giftLable", g.lableName);
        o.put("animationUrl", "");
        o.put("animationCode", "");
        o.put("animScaleRate", 1.0);
        o.put("batterEffect", g.price < 100 ? 1 : 0);
        o.put("freeGiftNum", 0);
        return o;
    }

    /** SendGiftInfo: the giver's balance and levels after the send. */
    static JSONObject sendInfo(User me) {
        JSONObject o = new JSONObject(true);
        o.put("diamondAalance", String.valueOf(me.diamondBalance));
        o.put("wealthLevel", me.wealthLevel());
        o.put("wealthNum", me.wealthNum);
        o.put("charmLevel", me.charmLevel());
        o.put("charmNum", me.charmNum);
        o.put("platformLevel", me.platformLevel);
        o.put("mysteryFlag", 1);
        return o;
    }

    /** GiftNotice (501) of one receiver's gift. */
    static JSONObject giftNotice(StubServer s, StubServer.Req r, Room m, Gift g, User from, User to, int quantity, int receivers, long now) {
        JSONObject o = new JSONObject(true);
        o.put("giftName", g.giftName);
        o.put("iconUrl", g.giftImgUrl);
        o.put("animationUrl", "");
        o.put("animationCode", "");
        o.put("quantity", quantity);
        o.put("baseNum", r.num("baseNum", 1));
        o.put("batterNum", r.num("batterNum", 1));
        o.put("batterTotalQuantity", Math.max(1, r.num("batterNum", 1)));   // the sends in the combo so far, each of baseNum
        o.put("sameBatterId", r.str("sameBatterId"));
        o.put("wholeWheatMark", "1".equals(r.str("wholeWheatMark")) && receivers > 1 ? 1 : 0);
        o.put("pkMark", r.num("pkMark", 0));
        o.put("pkDiamondTotal", m.pkDiamonds);
        Room other = s.store.rooms.get(m.pkWith);
        o.put("pkOtherDiamondTotal", other == null ? 0 : other.pkDiamonds);
        o.put("mysteryFlag", 1);
        o.put("diamondNumTotal", g.price * quantity);
        o.put("personalCharmNum", g.price * quantity);
        o.put("heartRate", g.price * quantity);
        o.put("heartRateLastUpdateTime", now);
        o.put("giveUserId", from.id);
        o.put("giveNumId", from.numId);
        o.put("giveNickname", from.nickname);
        o.put("giveHeadimgUrl", from.headimgUrl);
        o.put("giveWealthLevel", from.wealthLevel());
        o.put("giveCharmLevel", from.charmLevel());
        o.put("giveNobleType", from.nobleType);
        o.put("giveIsManager", m.managers.contains(from.id) ? 1 : 0);
        o.put("isRoomGuardian", m.guards.getOrDefault(from.id, 0L) > now ? 1 : 0);
        o.put("receiveUserId", to.id);
        o.put("receiveNumId", to.numId);
        o.put("receiveNickname", to.nickname);
        o.put("receiveWealthLevel", to.wealthLevel());
        o.put("receiveCharmLevel", to.charmLevel());
        o.put("receiveCharmNum", to.charmNum);
        o.put("receiveIsManager", m.managers.contains(to.id) ? 1 : 0);
        o.put("receiveRoomId", m.id);
        o.put("receiveRoomName", m.roomName);
        o.put("receiveRoomType", m.roomType);
        o.put("isBroadcast", g.price >= 500 ? 1 : 0);
        o.put("isPrank", 0);
        return o;
    }

    /** ListGuard.Result / MyListGuard.Result entries of a room's current guards. */
    static List<JSONObject> guards(Store st, Room m) {
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : m.guards.entrySet()) {
            if (e.getValue() < System.currentTimeMillis()) continue;
            User u = st.users.get(e.getKey());
            JSONObject o = SocialApis.person(u);
            o.put("wealthLevel", u.wealthLevel());
            o.put("expireTime", e.getValue());
            list.add(o);
        }
        return list;
    }
}
