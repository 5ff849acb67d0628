// Stand-in for the app's backend: room games. The koi/box lottery (config, draws paid in diamonds whose
// prizes go to the backpack, luck that gathers with each draw, big prizes announced to the room as 556
// KoiWinNotice, the winners' rank by scene and day), the prop shop (diamonds buy box coins or wish cards, with
// a daily limit), love wishes (draws paid in cards; courage gathers with each draw and a full bar wins for
// sure; prizes go to the backpack, wins are announced as 555 LoveWinNotice; my records) and red packets
// (diamonds or backpack gifts for users in the room, announced as 558 PacketNotice, opened once each).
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

    static final int MAX_LUCK = 1000;
    static final double PACKET_FEE = 0.05;  // the handling fee's rate, paid in diamonds by the sender
    static final int PACKET_MIN = 100;
    static final SecureRandom RANDOM = new SecureRandom();
    /** Prop shop goods: {goodsFlag, name, diamonds, coins given, bussType (3 box coins, 4 wish cards)}. */
    static final String[][] GOODS = {{"box10", "10 box coins", "100", "10", "3"}, {"box100", "100 box coins", "1000", "100", "3"},
            {"card10", "10 wish cards", "100", "10", "4"}, {"card100", "100 wish cards", "1000", "100", "4"}};
    static final int DAILY_LIMIT = 100;
    static final int FULL_COURAGE = 10;

    static void register(StubServer s) {
        Store st = s.store;

        // ActivityKoiApi.getConfig {scene, roomId} -> KoiConfig: prices, my luck and the prizes with their chances
        s.route("activity/jinli/once/config", r -> {
            int scene = (int) r.num("scene", 1);
            JSONObject o = new JSONObject(true);
            o.put("id", scene);
            o.put("scene", scene);
            o.put("everyUseDia", price(scene, 1));
            o.put("tensUseDia", price(scene, 10));
            o.put("viewRank", 1);
            o.put("minLucky", 0);
            o.put("maxLucky", MAX_LUCK);
            o.put("lucky", MAX_LUCK);
            o.put("nowLucky", r.user == null ? 0 : r.user.koiLuck);
            o.put("multiplier", 1);
            o.put("luckyMultiplier", 1);
            o.put("activitiyCoin", r.user == null ? 0 : r.user.boxCoins);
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
        // ActivityKoiApi.lottery {scene, lotteryNum, roomId} -> KoiLottery: the draws' prizes (into the backpack);
        // each draw's price adds to my luck, and a full bar makes that draw win the best prize
        s.route("activity/jinli/lottery", r -> {
            User me = r.me();
            int scene = (int) r.num("scene", 1);
            int n = (int) Math.max(1, Math.min(100, r.num("lotteryNum", 1)));
            int cost = price(scene, n);
            if (me.diamondBalance < cost) throw new ApiError(200, 3, "not enough diamonds");
            me.diamondBalance -= cost;
            me.addWealth(cost);
            Room m = st.rooms.get(r.num("roomId", 0));
            java.util.Map<Long, Integer> won = new java.util.LinkedHashMap<>();
            for (int i = 0; i < n; i++) {
                me.koiLuck += cost / n;
                Gift g = draw(st);
                if (me.koiLuck >= MAX_LUCK) {
                    me.koiLuck -= MAX_LUCK;
                    g = st.gifts.stream().max(Comparator.comparingInt((Gift x) -> x.price)).get();
                }
                won.merge(g.id, 1, Integer::sum);
            }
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
                    d.put("scene", scene);
                    d.put("userInfo", SeatApis.userInfo(me));
                    d.put("giftInfo", w);
                    d.put("bigGift", 1);
                    d.put("multiplier", 1);
                    Events.room(s, m.id, 556, d);
                }
            }
            me.luckyNum += worth;
            JSONObject win = new JSONObject(true);
            win.put("userId", me.id);
            win.put("scene", scene);
            win.put("worth", worth);
            win.put("time", System.currentTimeMillis());
            st.koiWins.add(win);
            JSONObject o = new JSONObject(true);
            o.put("diamondAalance", me.diamondBalance);
            o.put("winDiamondWorth", worth);
            o.put("minLucky", 0);
            o.put("maxLucky", MAX_LUCK);
            o.put("nowLucky", me.koiLuck);
            o.put("multiplier", 1);
            o.put("luckyMultiplier", 1);
            o.put("activitiyCoin", me.boxCoins);
            o.put("winRecord", record);
            return o;
        });
        // ActivityKoiApi.record {queryTag (1 today, 2 yesterday, 3 the last 7 days, 4 mine), scene} -> List<KoiRank>:
        // who won most in the scene and period
        s.route("activity/jinli/user/record", r -> {
            int tag = (int) r.num("queryTag", 1);
            long day = 86_400_000L;
            long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            long from = tag == 1 ? today : tag == 2 ? today - day : tag == 3 ? today - 6 * day : 0;
            long to = tag == 2 ? today : Long.MAX_VALUE;
            java.util.Map<Long, Integer> sums = new java.util.HashMap<>();
            for (JSONObject w : st.koiWins) {
                long t = w.getLongValue("time");
                if (w.getIntValue("scene") != r.num("scene", 1) || t < from || t >= to) continue;
                if (tag == 4 && (r.user == null || w.getLongValue("userId") != r.user.id)) continue;
                sums.merge(w.getLongValue("userId"), w.getIntValue("worth"), Integer::sum);
            }
            JSONArray out = new JSONArray();
            sums.entrySet().stream().filter(e -> e.getValue() > 0)
                    .sorted(java.util.Map.Entry.<Long, Integer>comparingByValue().reversed()).limit(20).forEach(e -> {
                        User u = st.users.get(e.getKey());
                        JSONObject o = SocialApis.person(u);
                        o.put("id", u.id);
                        o.put("winDiamondTotal", e.getValue());
                        out.add(o);
                    });
            return out;
        });

        // page layout 'mall/goods/list' {bussType (3 box coins, 4 wish cards), pageNo, pageSize} -> page of PropVo
        // (surplusNum: how many I may still buy today)
        s.route("mall/goods/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < GOODS.length; i++) {
                if (!GOODS[i][4].equals(r.str("bussType"))) continue;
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
                o.put("stockNum", DAILY_LIMIT);
                o.put("giveGiftNum", Integer.parseInt(GOODS[i][3]));
                o.put("surplusNum", DAILY_LIMIT - (r.user == null ? 0 : r.user.shopBought.getOrDefault(today() + GOODS[i][0], 0)));
                list.add(o);
            }
            return StubServer.page(list, r);
        });
        // ActivityKoiApi.propExchange {goodsFlag, exchangeNum} -> PropExchangeVo {surplusNum (still to buy today),
        // diamondBalance, totalGiveNum (the coins or cards I hold now)}; subCode 5 when short of diamonds
        s.route("mall/goods/exchange", r -> {
            User me = r.me();
            String[] goods = null;
            for (String[] g : GOODS) if (g[0].equals(r.str("goodsFlag"))) goods = g;
            if (goods == null) throw StubServer.fail("no such goods");
            int n = (int) Math.max(1, r.num("exchangeNum", 1));
            String key = today() + goods[0];
            if (me.shopBought.getOrDefault(key, 0) + n > DAILY_LIMIT) throw StubServer.fail("today's limit is reached");
            long cost = Long.parseLong(goods[2]) * n;
            if (me.diamondBalance < cost) throw new ApiError(200, 5, "not enough diamonds");
            me.diamondBalance -= cost;
            me.addWealth(cost);
            me.shopBought.merge(key, n, Integer::sum);
            int given = Integer.parseInt(goods[3]) * n;
            boolean box = "3".equals(goods[4]);
            if (box) me.boxCoins += given;
            else me.coins += given;
            JSONObject o = new JSONObject(true);
            o.put("surplusNum", DAILY_LIMIT - me.shopBought.get(key));
            o.put("diamondBalance", me.diamondBalance);
            o.put("totalGiveNum", box ? me.boxCoins : me.coins);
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
            int diamonds = cost * Integer.parseInt(GOODS[2][2]) / Integer.parseInt(GOODS[2][3]);   // the cards' worth at the prop shop's price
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
            rec.put("costDiamondNum", diamonds);
            rec.put("createTime", System.currentTimeMillis());
            me.wishes.add(0, rec);
            JSONObject o = loveGift(st, me, i);
            o.put("winNum", wins);
            o.put("lotteryNum", n);
            o.put("costDiamondNum", diamonds);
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
                d.put("costDiamondNum", diamonds);
                d.put("winDiamondWorth", g.price * wins);
                Events.room(s, m.id, 555, d);
            }
            return o;
        });
        // ActivityLoveApi.recordList {pageNo, pageSize} -> LoveRecord {result: [Record], totalCount}
        s.route("activity/love/user/record", r -> StubServer.page(r.me().wishes, r));

        // PacketApi.config {type} -> PacketConfig {handlingFee (a rate), minGiveDiaNum}
        s.route("redPacket/get/config", r -> {
            JSONObject o = new JSONObject(true);
            o.put("handlingFee", PACKET_FEE);
            o.put("minGiveDiaNum", PACKET_MIN);
            return o;
        });
        // LiveApi.redPacket {roomId, receiveUserId (ids joined by commas), type (1 backpack gifts, 2 diamonds), diamondTotal,
        // details ([{giftId, giftQuantity}] for gifts)} -> PacketData {diamondAalance}: the sender pays the fee on the
        // packet's worth (and a diamond packet's diamonds); the receivers share it, each one's packet waits to be
        // opened and is announced to the room as 558 PacketNotice; subCode 3 when short of diamonds or gifts
        s.route("redPacket/handsel", r -> {
            User me = r.me();
            Room m = LiveApis.room(st, r);
            List<User> to = new ArrayList<>();
            for (String id : r.str("receiveUserId").split(",")) {
                User u = id.trim().isEmpty() ? null : st.users.get(Long.parseLong(id.trim()));
                if (u != null && u != me && !to.contains(u)) to.add(u);
            }
            if (to.isEmpty()) throw StubServer.fail("choose who gets the red packet");
            boolean gifts = "1".equals(r.str("type"));
            java.util.Map<Long, Integer> details = new java.util.LinkedHashMap<>();
            long worth = gifts ? 0 : r.num("diamondTotal", 0);
            if (gifts) {
                JSONArray list = JSONArray.parseArray(r.str("details").isEmpty() ? "[]" : r.str("details"));
                for (int i = 0; i < list.size(); i++) {
                    Gift g = GiftApis.gift(st, list.getJSONObject(i).getLongValue("giftId"));
                    int n = list.getJSONObject(i).getIntValue("giftQuantity");
                    if (g == null || n <= 0) continue;
                    details.merge(g.id, n, Integer::sum);
                    worth += (long) g.price * n;
                }
                if (details.isEmpty()) throw StubServer.fail("choose the gifts");
                for (java.util.Map.Entry<Long, Integer> e : details.entrySet()) {
                    if (me.pack.getOrDefault(e.getKey(), 0) < e.getValue()) throw new ApiError(200, 3, "not enough gifts in the backpack");
                }
            } else if (worth < PACKET_MIN) throw StubServer.fail("at least " + PACKET_MIN + " diamonds");
            long fee = (long) (PACKET_FEE * worth);
            long cost = fee + (gifts ? 0 : worth);
            if (me.diamondBalance < cost) throw new ApiError(200, 3, "not enough diamonds");
            me.diamondBalance -= cost;
            me.addWealth(cost);
            for (java.util.Map.Entry<Long, Integer> e : details.entrySet()) me.pack.merge(e.getKey(), -e.getValue(), Integer::sum);
            for (int k = 0; k < to.size(); k++) {
                JSONObject p = new JSONObject(true);
                p.put("id", st.newId());
                p.put("type", gifts ? 1 : 0);
                p.put("diamondTotalNum", gifts ? 0 : share(worth, to.size(), k));
                JSONArray items = new JSONArray();
                for (java.util.Map.Entry<Long, Integer> e : details.entrySet()) {
                    long n = share(e.getValue(), to.size(), k);
                    if (n == 0) continue;
                    Gift g = GiftApis.gift(st, e.getKey());
                    JSONObject d = new JSONObject(true);
                    d.put("id", st.newId());
                    d.put("recordId", p.get("id"));
                    d.put("giftId", g.id);
                    d.put("giftName", g.giftName);
                    d.put("giftQuantity", n);
                    d.put("giftIcon", g.giftImgUrl);
                    items.add(d);
                }
                if (gifts && items.isEmpty()) continue;
                p.put("details", items);
                p.put("giveUserId", me.id);
                p.put("giveNumId", me.numId);
                p.put("giveNickname", me.nickname);
                p.put("giveHeadimgUrl", me.headimgUrl);
                p.put("receiveUserId", to.get(k).id);
                p.put("roomId", m.id);
                st.packets.add(p);
                JSONObject notice = new JSONObject(true);
                notice.put("roomId", m.id);
                notice.put("giftRedPacketNum", waiting(st, to.get(k), 1));
                notice.put("diamondRedPacketNum", waiting(st, to.get(k), 0));
                notice.put("copywriting", "{{giveUserInfo}} sent {{receiveUserInfo}} a red packet");
                notice.put("redIcon", "");
                notice.put("giveUserInfo", SeatApis.userInfo(me));
                notice.put("receiveUserInfo", SeatApis.userInfo(to.get(k)));
                Events.room(s, m.id, 558, notice);
            }
            JSONObject o = new JSONObject();
            o.put("diamondAalance", String.valueOf(me.diamondBalance));
            return o;
        });
        // PacketApi.openOnePacket {type? (0 diamonds, 1 gifts)} -> PacketOneResultBean: my oldest packet, opened once;
        // its diamonds go to my balance, its gifts to my backpack
        s.route("redPacket/open/one", r -> {
            User me = r.me();
            for (JSONObject p : st.packets) {
                if (p.getLongValue("receiveUserId") == me.id && (!r.params.containsKey("type") || p.getIntValue("type") == r.num("type", 0))) {
                    return open(st, me, p);
                }
            }
            throw new ApiError(200, StubServer.SUB_EMPTY, "no red packets");
        });
    }

    static JSONObject open(Store st, User me, JSONObject p) {
        st.packets.remove(p);
        me.diamondBalance += p.getLongValue("diamondTotalNum");
        for (int i = 0; i < p.getJSONArray("details").size(); i++) {
            JSONObject d = p.getJSONArray("details").getJSONObject(i);
            me.pack.merge(d.getLongValue("giftId"), d.getIntValue("giftQuantity"), Integer::sum);
        }
        return p;
    }

    /** Receiver k's share of n among `of` receivers: equal parts, the rest to the first. */
    static long share(long n, int of, int k) {
        return n / of + (k == 0 ? n % of : 0);
    }

    /** How many unopened packets of a type (0 diamonds, 1 gifts) wait for the user. */
    static int waiting(Store st, User u, int type) {
        int n = 0;
        for (JSONObject p : st.packets) if (p.getLongValue("receiveUserId") == u.id && p.getIntValue("type") == type) n++;
        return n;
    }

    /** Diamonds for n koi draws: the sea pond (scene 2) costs five times the others; ten draws cost nine. */
    static int price(int scene, int n) {
        int one = scene == 2 ? 100 : 20;
        return n == 1 ? one : one * 9 * n / 10;
    }

    static String today() {
        return java.time.LocalDate.now().toString() + " ";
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
