// Stand-in for the app's backend: room games. The koi/box lottery (config, draws paid in diamonds whose
// prizes go to the backpack, big prizes announced to the room as 556 KoiWinNotice, the winners' rank) and
// red packets (sending diamonds to a user in the room, opening them, the handling fee). Callers:
// ActivityKoiApi (koi and box), LiveApi.redPacket, PacketApi.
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
