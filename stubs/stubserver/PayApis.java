// Stand-in for the app's backend: recharge and nobles. Recharge packages and the custom-amount range, the
// pay channels (WeChat and Alipay, named as PayChannelPresenter matches them), pay orders (kept, and never
// paid: the pay SDKs answer unpaid here, so an order's status stays 0 "processing"), and the noble tiers,
// their open/renew prices and my noble record. Callers: PayApi (recharge), the business PayApi (orders),
// WechatUtil, AlipayUtil, CommonPayUtil, NobleCenterApi.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

import stubserver.Store.User;

final class PayApis {
    private PayApis() {
    }

    /** Recharge packages: {money (CNY), diamonds, bonus diamonds}. */
    static final int[][] RATES = {{6, 60, 0}, {30, 300, 10}, {98, 980, 50}, {298, 2980, 200}};
    /** Pay channels: {id, name, pay type sent on the order}. */
    static final String[][] CHANNELS = {{"1004", "微信支付", "2"}, {"1005", "支付宝", "1"}};
    /** Noble tiers: {type, name, open price (CNY), renew price, open rebate diamonds, renew rebate}. */
    static final String[][] NOBLES = {
            {"1", "Viscount", "30", "25", "300", "250"},
            {"2", "Earl", "100", "80", "1000", "800"},
            {"3", "Duke", "500", "400", "5000", "4000"},
            {"4", "Prince", "1500", "1200", "15000", "12000"},
            {"5", "King", "5000", "4000", "50000", "40000"},
    };

    /** The privileges that each noble tier (1..5) adds. */
    static final String[][] PRIVILEGES = {
            {"medalStatus", "approachStatus", "vipStatus", "empiricStatus", "bubbleStatus", "headimgStatus", "promotionNoticeStatus", "rebateStatus"},
            {"backdropStatus", "cardStatus"},
            {"defenseMuteStatus", "defenseKickStatus", "chatSpecialStatus"},
            {"mysteryManStatus", "carStatus", "customizeLiangStatus"},
            {"personalSeneschalStatus"},
    };

    static void register(StubServer s) {
        Store st = s.store;

        // PayApi.getRechargeUSDTInfo -> RechargeUsdtVo {rateList: [RechargeBean], customInfo}
        s.route("recharge/rate/new/info", r -> {
            JSONObject o = new JSONObject(true);
            o.put("rateList", rates());
            JSONObject c = new JSONObject(true);
            c.put("diamondsBaseNum", 10);
            c.put("minPayAmount", 1.0);
            c.put("maxPayAmount", 5000.0);
            o.put("customInfo", c);
            return o;
        });
        // PayApi.getRechargeList -> List<RechargeBean>
        s.route("recharge/rate/list", r -> rates());
        // PayApi.getRechargeChannelList {payCountry, payAmount} -> List<RechargeChannelBean>
        s.route("sys/pay/type/list", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < CHANNELS.length; i++) {
                JSONObject o = new JSONObject(true);
                o.put("id", Integer.parseInt(CHANNELS[i][0]));
                o.put("name", CHANNELS[i][1]);
                o.put("payLogo", "");
                o.put("accessProvider", CHANNELS[i][1]);
                o.put("accessCode", CHANNELS[i][0]);
                o.put("seq", i + 1);
                o.put("transferType", 3);
                out.add(o);
            }
            return out;
        });

        // business PayApi.getOrderInfo / getOrderInfoVip {RMBNum, type (1 Alipay, 2 WeChat, else a channel id), userId,
        // adID?, ccy?, nobleType?, roomId?, receiveUserId?, vipConfigId?} -> OrderInfo {transferType, orderId, sdkLink, token}
        s.route("app/order/createPayOrder", r -> {
            User me = r.me();
            double money = Double.parseDouble(r.need("RMBNum"));
            if (money <= 0) throw StubServer.badParam("bad amount");
            String id = "O" + System.currentTimeMillis() + st.newId();
            JSONObject order = new JSONObject(true);
            order.put("orderId", id);
            order.put("userId", me.id);
            order.put("money", money);
            order.put("type", r.str("type"));
            order.put("nobleType", r.num("nobleType", 0));
            order.put("receiveUserId", r.num("receiveUserId", me.id));
            order.put("adID", r.str("adID"));
            order.put("vipConfigId", r.str("vipConfigId"));
            order.put("orderStatus", 0);
            order.put("createTime", System.currentTimeMillis());
            st.orders.put(id, order);
            StubServer.log("pay order " + id + ": user " + me.id + " " + money + " CNY (type " + r.str("type") + "), unpaid");
            JSONObject o = new JSONObject(true);
            o.put("orderId", id);
            o.put("transferType", 3);
            o.put("token", "");
            if ("2".equals(r.str("type"))) {
                JSONObject wx = new JSONObject(true);
                wx.put("appid", "local");
                wx.put("partnerid", "local");
                wx.put("prepayid", id);
                wx.put("package", "Sign=WXPay");
                wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("sign", "local");
                o.put("sdkLink", wx.toJSONString());
            } else {
                o.put("sdkLink", "out_trade_no=" + id + "&total_amount=" + money);
            }
            return o;
        });
        // PayApi.rechargeOrder {orderId} -> OrderResult {orderStatus 0 processing, 1 paid, 2 failed}
        s.route("app/order/seeThePayOrder", r -> {
            User me = r.me();
            Map<String, Object> order = st.orders.get(r.need("orderId"));
            if (order == null || !Long.valueOf(me.id).equals(order.get("userId"))) throw StubServer.fail("no such order");
            JSONObject o = new JSONObject(true);
            o.put("orderId", order.get("orderId"));
            o.put("orderStatus", order.get("orderStatus"));
            return o;
        });

        // NobleCenterApi.noble {type} -> NobleType: one tier and its privileges, each tier adding to the one below
        // (the tiers at which NobleNewFragment enables its rows)
        s.route("noble/config/type", r -> {
            String[] n = noble((int) r.num("type", 1));
            int tier = Integer.parseInt(n[0]);
            JSONObject o = nobleConfig(n);
            o.put("id", tier);
            o.put("icon", "");
            o.put("quantity", tier < 3 ? 0 : 5 << (tier - 3));
            o.put("empiricRadio", 0.1 * tier);
            o.putAll(privileges(st, tier));
            return o;
        });
        // NobleCenterApi.noble_config_open_list -> List<NobleConfig> {type, name, moneyPrice, renewPrice, rebateDiamond, renewRebateDiamond}
        s.route("noble/config/open/list", r -> {
            JSONArray out = new JSONArray();
            for (String[] n : NOBLES) out.add(nobleConfig(n));
            return out;
        });
        // NobleCenterApi.noble_my_record -> NobleRecord {nobleType, expireTime, nobleOpenType, payTypeStatus, payTypeInfo}
        s.route("noble/my/record", r -> {
            User me = r.me();
            boolean active = me.nobleType > 0 && me.nobleExpire > System.currentTimeMillis();
            JSONObject o = new JSONObject(true);
            o.put("id", me.id);
            o.put("userId", me.id);
            o.put("nobleType", active ? me.nobleType : 0);
            o.put("expireTime", active ? me.nobleExpire : 0);
            o.put("nobleOpenType", active ? 1 : 3);
            o.put("payTypeStatus", 1);
            JSONObject p = new JSONObject(true);
            p.put("minPayAmount", 1.0);
            p.put("maxPayAmount", 5000.0);
            o.put("payTypeInfo", p);
            return o;
        });
        // NobleCenterApi.noble_income_list {roomId} -> List<NobleIncome>: who in the room may receive a noble's income
        // (the room's owner, then the users on its seats; not the buyer)
        s.route("noble/income/list", r -> {
            User me = r.me();
            Store.Room m = LiveApis.room(st, r);
            java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
            ids.add(m.ownerId);
            for (Store.Seat seat : m.seats.values()) if (seat.userId > 0) ids.add(seat.userId);
            ids.remove(me.id);
            JSONArray out = new JSONArray();
            for (long id : ids) {
                User u = st.users.get(id);
                JSONObject o = new JSONObject(true);
                o.put("userId", u.id);
                o.put("nickname", u.nickname);
                o.put("headimgUrl", u.headimgUrl);
                out.add(o);
            }
            return out;
        });
    }

    static JSONArray rates() {
        JSONArray out = new JSONArray();
        for (int i = 0; i < RATES.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put("id", i + 1);
            o.put("money", (double) RATES[i][0]);
            o.put("handlingFee", 0.0);
            o.put("moneyCurrency", "¥");
            o.put("diamondsBaseNum", RATES[i][1]);
            o.put("diamondsGiveNum", RATES[i][2]);
            o.put("rate", 10.0);
            o.put("moneyTotal", (double) RATES[i][0]);
            out.add(o);
        }
        return out;
    }

    static String[] noble(int type) throws StubServer.ApiError {
        for (String[] n : NOBLES) if (Integer.parseInt(n[0]) == type) return n;
        throw StubServer.fail("no such noble tier");
    }

    /** The privilege flags of a tier (1..5): 1 for each that the tier or one below it adds, else 0; with backdropStatus
     *  the profile backgrounds of the tiers from 2 up to it (BackdropAnimationVo), which Store serves under upload/seed/. */
    static JSONObject privileges(Store st, int tier) {
        JSONObject o = new JSONObject(true);
        for (int t = 0; t < PRIVILEGES.length; t++) for (String k : PRIVILEGES[t]) o.put(k, t < tier ? 1 : 0);
        JSONArray backdrops = new JSONArray();
        for (int t = 2; t <= tier; t++) {
            JSONObject b = new JSONObject(true);
            b.put("nobleType", t);
            b.put("backdropSnimation", st.base + "upload/seed/backdrop" + t + ".mp4");
            backdrops.add(b);
        }
        if (!backdrops.isEmpty()) o.put("backdropAnimations", backdrops);
        return o;
    }

    static JSONObject nobleConfig(String[] n) {
        JSONObject o = new JSONObject(true);
        o.put("type", Integer.parseInt(n[0]));
        o.put("name", n[1]);
        o.put("moneyPrice", Double.parseDouble(n[2]));
        o.put("renewPrice", Double.parseDouble(n[3]));
        o.put("rebateDiamond", Integer.parseInt(n[4]));
        o.put("renewRebateDiamond", Integer.parseInt(n[5]));
        return o;
    }
}
