// Stand-in for the app's backend: room games. The koi/box lottery (config, draws paid in diamonds whose
// prizes go to the backpack, big prizes announced to the room as 556 KoiWinNotice, the winners' rank), the
// prop shop (diamonds buy activity coins), love wishes (draws paid in coins; courage gathers with each draw
// and a full bar wins for sure; prizes go to the backpack, wins are announced as 555 LoveWinNotice; my
// records) and red packets (sending diamonds to a user in the room, opening them, the handling fee).
// Callers: ActivityKoiApi (koi and box), ActivityLoveApi, PropShopFragment, LiveApi.redPacket, PacketApi.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.Store.Gift;
import stubserver.Store.Room;
import stubserver.Store.User;

final class ActivityApis {
    private ActivityApis() {
    }

    static final int DRAW_PRICE = 20;
    static final int PACKET_FEE = 5;      // percent kept when a packet is sent
    static final int PACKET_MIN = 100;
    static final SecureRandom RANDOM = new SecureRandom();
    /** Prop shop goods: {goodsFlag, name, diamonds, coins given}. */
    static final String[][] GOODS = {{"coin10", "10 coins", "100", "10"}, {"coin100", "100 coins", "1000", "100"}};
    static final int FULL_COURAGE = 10;

    static void register(StubServer s) {
        Store st = s.store;

        // ActivityKoiApi.getConfig {scene, roomId} -> KoiConfig: prices and the prizes with their chances
        s.route("activity/jinli/once/config", r -> {
            JSONObject o = new JSONObject(true);
            o.put("id", 1);
            o.put("scene", r.num("scene", 1));
            o.put("everyUseDia", DRAW_PRICE);
            o.put("tensUseDia", DRAW_PRICE * 10);
            o.put("viewRank", 1);
            o.put("lucky", r.user == null ? 0 : r.user.luckyNum);
            o.put("nowLucky", r.user == null ? 0 : r.user.luckyNum);
            o.put("multiplier", 1);
            o.put("luckyMultiplier", 1);
            JSONArray gifts = new JSONArray();
            for (Gift g : st.gifts) {
                JSONObject e = new JSONObject(true);
                e.put("giftId", g.id);
                e.put("giftName", g.giftName);
                e.put("diamondNum", g.price);
                e.put("giftIcon", g.giftImgUrl);
                e.put("winProbability", chance(st, g));
                gifts.add(e);
            }
            o.put("gifts", gifts);
            return o;
        });
        // ActivityKoiApi.lottery {scene, lotteryNum, roomId} -> KoiLottery: the draws' prizes (into the backpack)
        s.route("activity/jinli/lottery", r -> {
            User me = r.me();
            int n = (int) Math.max(1, Math.min(100, r.num("lotteryNum", 1)));
            if (me.diamondBalance < (long) DRAW_PRICE * n) throw new ApiError(200, 3, "not enough diamonds");
            me.diamondBalance -= (long) DRAW_PRICE * n;
            me.wealthNum += DRAW_PRICE * n;
            Room m = st.rooms.get(r.num("roomId", 0));
            java.util.Map<Long, Integer> won = new java.util.LinkedHashMap<>();
            for (int i = 0; i < n; i++) won.merge(draw(st).id, 1, Integer::sum);
            JSONArray record = new JSONArray();
            int worth = 0;
            for (java.util.Map.Entry<Long, Integer> e : won.entrySet()) {
                Gift g = GiftApis.gift(st, e.getKey());
                me.pack.merge(g.id, e.getValue(), Integer::sum);
                worth += g.price * e.getValue();
                JSONObject w = new JSONObject(true);
                w.put("giftId", g.id);
                w.put("giftName", g.giftName);
                w.put("giftNum", e.getValue());
                w.put("diamondNum", g.price);
                w.put("giftIcon", g.giftImgUrl);
                w.put("bigGift", g.price >= 500 ? 1 : 0);
                record.add(w);
                if (m != null && g.price >= 500) {
                    JSONObject d = new JSONObject(true);
                    d.put("roomId", m.id);
                    d.put("scene", r.num("scene", 1));
                    d.put("userInfo", SeatApis.userInfo(me));
                    d.put("giftInfo", w);
                    d.put("bigGift", 1);
                    d.put("multiplier", 1);
                    Events.room(s, m.id, 556, d);
                }
            }
            me.luckyNum += worth;
            JSONObject o = new JSONObject(true);
            o.put("diamondAalance", me.diamondBalance);
            o.put("winDiamondWorth", worth);
            o.put("nowLucky", me.luckyNum);
            o.put("multiplier", 1);
            o.put("luckyMultiplier", 1);
            o.put("winRecord", record);
            return o;
        });
        // ActivityKoiApi.record {queryTag, scene} -> List<KoiRank>: who won most
        s.route("activity/jinli/user/record", r -> {
            List<User> list = new ArrayList<>();
            for (User u : st.users.values()) if (u.luckyNum > 0) list.add(u);
            list.sort(Comparator.comparingInt((User u) -> u.luckyNum).reversed());
            JSONArray out = new JSONArray();
            for (User u : list.subList(0, Math.min(20, list.size()))) {
                JSONObject o = SocialApis.person(u);
                o.put("id", u.id);
                o.put("winDiamondTotal", u.luckyNum);
                out.add(o);
            }
            return out;
        });

        // page layout 'mall/goods/list' {bussType, pageNo, pageSize} -> page of PropVo
        s.route("mall/goods/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < GOODS.length; i++) {
                JSONObject o = new JSONObject(true);
                o.put("id", i + 1);
                o.put("goodsFlag", GOODS[i][0]);
                o.put("goodsName", GOODS[i][1]);
                o.put("diamond", Integer.parseInt(GOODS[i][2]));
                o.put("orgDiamond", Integer.parseInt(GOODS[i][2]));
                o.put("discount", 1.0);
                o.put("sortNum", i + 1);
                o.put("iconFile", st.gifts.get(0).giftImgUrl);
                o.put("animationFile", "");
                o.put("stockNum", 9999);
                o.put("giveGiftNum", Integer.parseInt(GOODS[i][3]));
                o.put("surplusNum", r.user == null ? 0 : r.user.coins);
                list.add(o);
            }
            return StubServer.page(list, r);
        });
        // ActivityKoiApi.propExchange {goodsFlag, exchangeNum} -> PropExchangeVo {surplusNum, diamondBalance, totalGiveNum}
        s.route("mall/goods/exchange", r -> {
            User me = r.me();
            String[] goods = null;
            for (String[] g : GOODS) if (g[0].equals(r.str("goodsFlag"))) goods = g;
            if (goods == null) throw StubServer.fail("no such goods");
            int n = (int) Math.max(1, r.num("exchangeNum", 1));
            long cost = Long.parseLong(goods[2]) * n;
            if (me.diamondBalance < cost) throw new ApiError(200, 3, "not enough diamonds");
            me.diamondBalance -= cost;
            me.wealthNum += cost;
            int given = Integer.parseInt(goods[3]) * n;
            me.coins += given;
            JSONObject o = new JSONObject(true);
            o.put("surplusNum", me.coins);
            o.put("diamondBalance", me.diamondBalance);
            o.put("totalGiveNum", given);
            o.put("personDecorationType", 0);
            return o;
        });
        // ActivityLoveApi.activityLovePropNum {type} -> String {activitiyCoin}
        s.route("gift/lotteryPropNum", r -> {
            JSONObject o = new JSONObject();
            o.put("activitiyCoin", r.me().coins);
            return o;
        });
        // ActivityLoveApi.loveGiftList -> List<LoveGift>: one wish per catalogue gift (activityConfigId = index + 1)
        s.route("activity/love/all", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < st.gifts.size(); i++) out.add(loveGift(st, r.user, i));
            return out;
        });
        // ActivityLoveApi.loveLottery {activityConfigId, lotteryNum, roomId} -> LoveLottery
        s.route("activity/love/lottery", r -> {
            User me = r.me();
            int i = (int) r.num("activityConfigId", 0) - 1;
            if (i < 0 || i >= st.gifts.size()) throw StubServer.fail("no such wish");
            Gift g = st.gifts.get(i);
            int n = (int) Math.max(1, Math.min(100, r.num("lotteryNum", 1)));
            int cost = wishPrice(g) * n;
            if (me.coins < cost) throw new ApiError(200, 3, "not enough coins");
            me.coins -= cost;
            int wins = 0;
            for (int k = 0; k < n; k++) {
                int c = me.courage.merge(i + 1, 1, Integer::sum);
                if (c >= FULL_COURAGE || RANDOM.nextDouble() < wishChance(g)) {
                    wins++;
                    me.courage.put(i + 1, 0);
                }
            }
            if (wins > 0) me.pack.merge(g.id, wins, Integer::sum);
            me.luckyNum += g.price * wins;
            JSONObject rec = new JSONObject(true);
            rec.put("id", st.newId());
            rec.put("userId", me.id);
            rec.put("activityConfigId", i + 1);
            rec.put("giftId", g.id);
            rec.put("giftName", g.giftName);
            rec.put("lotteryNum", n);
            rec.put("winNum", wins);
            rec.put("costDiamondNum", cost);
            rec.put("createTime", System.currentTimeMillis());
            me.wishes.add(0, rec);
            JSONObject o = loveGift(st, me, i);
            o.put("winNum", wins);
            o.put("lotteryNum", n);
            o.put("costDiamondNum", cost);
            o.put("winDiamondWorth", g.price * wins);
            o.put("diamondAalance", me.diamondBalance);
            o.put("activitiyCoin", me.coins);
            Room m = st.rooms.get(r.num("roomId", 0));
            if (m != null && wins > 0) {
                JSONObject d = new JSONObject(true);
                d.put("roomId", m.id);
                d.put("userInfo", SeatApis.userInfo(me));
                d.put("giftId", g.id);
                d.put("giftName", g.giftName);
                d.put("showType", o.get("showType"));
                d.put("lotteryNum", n);
                d.put("winNum", wins);
                d.put("costDiamondNum", cost);
                d.put("winDiamondWorth", g.price * wins);
                Events.room(s, m.id, 555, d);
            }
            return o;
        });
        // ActivityLoveApi.recordList {pageNo, pageSize} -> LoveRecord {result: [Record], totalCount}
        s.route("activity/love/user/record", r -> StubServer.page(r.me().wishes, r));

        // PacketApi.config {type} -> PacketConfig {handlingFee (percent), minGiveDiaNum}
        s.route("redPacket/get/config", r -> {
            JSONObject o = new JSONObject(true);
            o.put("handlingFee", PACKET_FEE);
            o.put("minGiveDiaNum", PACKET_MIN);
            return o;
        });
        // LiveApi.redPacket {roomId, receiveUserId, type, diamondTotal, details} -> PacketData {diamondAalance}:
        // a diamond packet for a user in the room (less the fee), waiting for them to open it
        s.route("redPacket/handsel", r -> {
            User me = r.me();
            Room m = LiveApis.room(st, r);
            User to = SocialApis.other(st, r, "receiveUserId");
            long total = r.num("diamondTotal", 0);
            if (total < PACKET_MIN) throw StubServer.fail("at least " + PACKET_MIN + " diamonds");
            if (me.diamondBalance < total) throw new ApiError(200, 3, "not enough diamonds");
            me.diamondBalance -= total;
            me.wealthNum += total;
            JSONObject p = new JSONObject(true);
            p.put("id", st.newId());
            p.put("type", 0);
            p.put("diamondTotalNum", total * (100 - PACKET_FEE) / 100);
            p.put("giveUserId", me.id);
            p.put("giveNumId", me.numId);
            p.put("giveNickname", me.nickname);
            p.put("giveHeadimgUrl", me.headimgUrl);
            p.put("receiveUserId", to.id);
            p.put("roomId", m.id);
            p.put("details", new JSONArray());
            st.packets.add(p);
            JSONObject o = new JSONObject();
            o.put("diamondAalance", String.valueOf(me.diamondBalance));
            return o;
        });
        // PacketApi.openOnePacket {type?} -> PacketOneResultBean: my oldest packet, its diamonds are mine
        s.route("redPacket/open/one", r -> {
            User me = r.me();
            for (JSONObject p : st.packets) {
                if (p.getLongValue("receiveUserId") == me.id) return open(st, me, p);
            }
            throw new ApiError(200, StubServer.SUB_EMPTY, "no red packets");
        });
        // PacketApi.openMutilePacket {pageSize} -> PacketMutileResultBean {result, totalCount}: opens up to pageSize
        s.route("redPacket/open/page", r -> {
            User me = r.me();
            JSONArray list = new JSONArray();
            for (JSONObject p : new ArrayList<>(st.packets)) {
                if (p.getLongValue("receiveUserId") == me.id && list.size() < r.num("pageSize", 20)) list.add(open(st, me, p));
            }
            JSONObject o = new JSONObject();
            o.put("result", list);
            o.put("totalCount", list.size());
            return o;
        });
        // PacketApi.acceptAllPacket -> Any
        s.route("redPacket/open/all", r -> {
            User me = r.me();
            for (JSONObject p : new ArrayList<>(st.packets)) if (p.getLongValue("receiveUserId") == me.id) open(st, me, p);
            return new JSONObject();
        });
    }

    static JSONObject open(Store st, User me, JSONObject p) {
        st.packets.remove(p);
        me.diamondBalance += p.getLongValue("diamondTotalNum");
        return p;
    }

    static int wishPrice(Gift g) {
        return Math.max(1, g.price / 10);
    }

    static double wishChance(Gift g) {
        return Math.min(0.5, 1.0 / Math.max(2, g.price));
    }

    /** LoveGift of wish i (with the user's courage). */
    static JSONObject loveGift(Store st, User u, int i) {
        Gift g = st.gifts.get(i);
        JSONObject o = new JSONObject(true);
        o.put("activityConfigId", i + 1);
        o.put("giftId", g.id);
        o.put("giftName", g.giftName);
        o.put("giftDiamondNum", g.price);
        o.put("giftIconUrl", g.giftImgUrl);
        o.put("status", 1);
        o.put("showType", g.price >= 500 ? 2 : 1);
        o.put("chanceRate", wishChance(g) * 100);
        o.put("everyUseDia", wishPrice(g));
        o.put("cumulationCourage", u == null ? 0 : u.courage.getOrDefault(i + 1, 0));
        o.put("fullCourage", FULL_COURAGE);
        return o;
    }

    /** A gift's chance in percent: cheaper gifts are likelier (weight 1 / price). */
    static float chance(Store st, Gift g) {
        double sum = 0;
        for (Gift o : st.gifts) sum += 1.0 / Math.max(1, o.price);
        return (float) (100.0 / Math.max(1, g.price) / sum);
    }

    static Gift draw(Store st) {
        double x = RANDOM.nextDouble() * 100;
        for (Gift g : st.gifts) {
            x -= chance(st, g);
            if (x <= 0) return g;
        }
        return st.gifts.get(0);
    }
}
