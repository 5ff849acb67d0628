// Stand-in for the app's backend: the voice room's mic seats (1..8) and mic queue. Asking for a seat (queued,
// or seated at once when auto-seating is on or an admin pulls someone up; a user asking for himself must have
// passed the real-name check, else subCode 4), leaving the queue, clearing it,
// accepting from the queue, stepping or being taken down, muting a seat, auto-seating settings, the seat
// and queue lists. The room's IM group hears 541/542 (queue joined/left, VoiceLianMaiNotice), 543 (seated,
// with voiceLianmaiSimple), 544 (off the seat), 545 (queue cleared), 548 (the whole seat list, VoiceLianmaiBean
// array) and 526 (a seat's mic on/off, LianMaiNotice). Callers: LiveApi (LiveVoiceLianMaiHelper, LiveVoiceLinkerView,
// LiveVoiceShangMaiListtPresenter, LiveVoiceAutoLinkerUpdateDialog).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.Store.Room;
import stubserver.Store.Seat;
import stubserver.Store.User;

final class SeatApis {
    private SeatApis() {
    }

    static final int SEATS = 8;

    static void register(StubServer s) {
        Store st = s.store;

        // LiveApi.voiceShangMaiApply {roomId, lianmaiUserId, seatNum?, isManager} -> Any: an admin pulls a user onto
        // seatNum; a user joins the queue (subCode 430 if already there) or, with auto-seating, sits down
        s.route("lianmai/voice/apply", r -> {
            Room m = LiveApis.room(st, r);
            User me = r.me();
            User u = SocialApis.other(st, r, "lianmaiUserId");
            boolean staff = me.id == m.ownerId || m.managers.contains(me.id);
            if (seatOf(m, u.id) > 0) throw StubServer.fail("already on a seat");
            if (r.num("isManager", 0) == 1 && staff || u.id == me.id && staff) {
                up(s, m, u, (int) r.num("seatNum", 0));
                return new JSONObject();
            }
            if (u.id != me.id) throw new ApiError(403, 0, "you do not manage this room");
            if (u.verifyStatus != 2) throw new ApiError(200, 4, "real-name verification is needed to go on the mic");
            if (m.autoUser == 1) {
                up(s, m, u, (int) r.num("seatNum", 0));
                return new JSONObject();
            }
            if (m.queue.contains(u.id)) throw new ApiError(200, 430, "you are already in the queue");
            m.queue.add(u.id);
            queueChanged(s, m, 541, u);
            return new JSONObject();
        });
        // LiveApi.voiceShangMaiCancel {roomId, lianmaiUserId} -> Any: out of the queue
        s.route("lianmai/voice/cancel", r -> {
            Room m = LiveApis.room(st, r);
            User u = SocialApis.other(st, r, "lianmaiUserId");
            if (u.id != r.me().id) LiveApis.managed(st, r);
            if (m.queue.remove(u.id)) queueChanged(s, m, 542, u);
            return new JSONObject();
        });
        // LiveApi.voiceShangMaiClear {roomId} -> Any; 545
        s.route("lianmai/voice/empty/seq", r -> {
            Room m = LiveApis.managed(st, r);
            m.queue.clear();
            JSONObject d = new JSONObject(true);
            d.put("roomId", m.id);
            d.put("maixuPersonNum", 0);
            Events.room(s, m.id, 545, d);
            return new JSONObject();
        });
        // LiveApi.voiceLianMai {roomId, lianmaiUserId, seatNum?} -> Any: an admin seats a queued user
        s.route("lianmai/voice/accept/connect", r -> {
            Room m = LiveApis.managed(st, r);
            User u = SocialApis.other(st, r, "lianmaiUserId");
            up(s, m, u, (int) r.num("seatNum", 0));
            return new JSONObject();
        });
        // LiveApi.voiceAutoLinkerAnchor / voiceAutoLinkerUser {roomId, lianmaiUserId} -> Any: seated on the first free seat
        StubServer.Api auto = r -> {
            Room m = LiveApis.room(st, r);
            User u = SocialApis.other(st, r, "lianmaiUserId");
            if (seatOf(m, u.id) == 0) up(s, m, u, 0);
            return new JSONObject();
        };
        s.route("lianmai/voice/antoConnectAnchor", auto);
        s.route("lianmai/voice/antoConnectUser", auto);
        // LiveApi.voiceLianMaiDown {roomId, lianmaiUserId} and lianMaiAudienceDown {roomId, lianmaiUserId, lianmaiMode}
        // -> Any: off the seat (oneself, or by an admin)
        StubServer.Api downConnect = r -> {
            Room m = LiveApis.room(st, r);
            User u = SocialApis.other(st, r, "lianmaiUserId");
            if (u.id != r.me().id) LiveApis.managed(st, r);
            if (seatOf(m, u.id) == 0) throw StubServer.fail("not on a seat");
            down(s, m, u);
            return new JSONObject();
        };
        s.route("lianmai/voice/down/connect", downConnect);
        s.route("lianmai/audience/down/connect", downConnect);
        // LiveApi.lianMaiMicro {roomId, userId, mikeStatus 1 on / 0 off} -> LiveMicroSortList; 526 and 548
        s.route("lianmai/operate/mike", r -> {
            Room m = LiveApis.room(st, r);
            long id = r.num("userId", 0);
            if (id != r.me().id) LiveApis.managed(st, r);
            int seat = seatOf(m, id);
            if (seat == 0) throw StubServer.fail("not on a seat");
            m.seats.get(seat).mike = r.num("mikeStatus", 1) == 1 ? 1 : 0;
            JSONObject d = new JSONObject(true);
            d.put("roomId", m.id);
            d.put("userId", id);
            d.put("mikeStatus", m.seats.get(seat).mike);
            Events.room(s, m.id, 526, d);
            Events.room(s, m.id, 548, seatList(st, m));
            JSONObject o = new JSONObject(true);
            o.put("result", queueList(st, m));
            o.put("totalCount", m.queue.size());
            return o;
        });
        // LiveApi.voiceLianMaiList {roomId} -> List<VoiceLianmaiBean>: who sits where
        s.route("lianmai/voice/connect/list", r -> seatList(st, LiveApis.room(st, r)));
        // LiveApi.voiceShangMaiList {roomId, page, size} -> LiveMicroSortList {result: [LiveMicroSort], totalCount}: the queue
        s.route("lianmai/voice/list", r -> StubServer.page(queueList(st, LiveApis.room(st, r)), r));
        // LiveApi.voiceAutoStatus {roomId} -> String {lianmaiAutoUser, lianmaiAutoAnchor}
        s.route("lianmai/voice/getLianmaiAutoStatus", r -> autoStatus(LiveApis.room(st, r)));
        // LiveApi.voiceAutoUpdateStatus {roomId, lianmaiAutoAnchor?, lianmaiAutoUser?} -> String
        s.route("lianmai/voice/updateLianmaiAutoStatus", r -> {
            Room m = LiveApis.managed(st, r);
            m.autoAnchor = (int) r.num("lianmaiAutoAnchor", m.autoAnchor);
            m.autoUser = (int) r.num("lianmaiAutoUser", m.autoUser);
            return autoStatus(m);
        });
    }

    static JSONObject autoStatus(Room m) {
        JSONObject o = new JSONObject(true);
        o.put("lianmaiAutoUser", m.autoUser);
        o.put("lianmaiAutoAnchor", m.autoAnchor);
        return o;
    }

    static int seatOf(Room m, long userId) {
        for (Map.Entry<Integer, Seat> e : m.seats.entrySet()) if (e.getValue().userId == userId) return e.getKey();
        return 0;
    }

    /** Seats a user (on the wanted seat, or the first free one); 543 and 548 go to the room. */
    static void up(StubServer s, Room m, User u, int wanted) throws ApiError {
        if (!m.inside.contains(u.id)) throw StubServer.fail("the user is not in the room");
        if (u.id == m.ownerId) throw StubServer.fail("the host has their own seat");
        int seat = wanted;
        if (seat > 0 && m.seats.containsKey(seat)) throw StubServer.fail("this seat is taken");
        for (int i = 1; seat <= 0 && i <= SEATS; i++) if (!m.seats.containsKey(i)) seat = i;
        if (seat <= 0 || seat > SEATS) throw StubServer.fail("all seats are taken");
        m.queue.remove(u.id);
        Seat st = new Seat();
        st.userId = u.id;
        m.seats.put(seat, st);
        JSONObject d = new JSONObject(true);
        d.put("roomId", m.id);
        d.put("seatNum", seat);
        d.put("maixuPersonNum", m.queue.size());
        d.put("userInfo", userInfo(u));
        d.put("voiceLianmaiSimple", seatBean(s.store, m, seat, st));
        Events.room(s, m.id, 543, d);
        Events.room(s, m.id, 548, seatList(s.store, m));
    }

    /** Takes a user off their seat; 544 and 548 go to the room. */
    static void down(StubServer s, Room m, User u) {
        int seat = seatOf(m, u.id);
        m.seats.remove(seat);
        Events.room(s, m.id, 544, downNotice(m, seat, u));
        Events.room(s, m.id, 548, seatList(s.store, m));
    }

    /** 544's VoiceLianMaiNotice: the user left this seat. */
    static JSONObject downNotice(Room m, int seat, User u) {
        JSONObject d = new JSONObject(true);
        d.put("roomId", m.id);
        d.put("seatNum", seat);
        d.put("maixuPersonNum", m.queue.size());
        d.put("userInfo", userInfo(u));
        return d;
    }

    /** 541 (joined) or 542 (left) the queue. */
    static void queueChanged(StubServer s, Room m, int type, User u) {
        JSONObject d = new JSONObject(true);
        d.put("roomId", m.id);
        d.put("maixuPersonNum", m.queue.size());
        d.put("userInfo", userInfo(u));
        Events.room(s, m.id, type, d);
    }

    /** VoiceLianMaiNotice.UserInfoBean */
    static JSONObject userInfo(User u) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.id);
        o.put("numId", u.numId);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("platformLevel", u.platformLevel);
        o.put("wealthLevel", u.wealthLevel());
        o.put("charmLevel", u.charmLevel());
        return o;
    }

    static JSONArray seatList(Store st, Room m) {
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Seat> e : m.seats.entrySet()) out.add(seatBean(st, m, e.getKey(), e.getValue()));
        return out;
    }

    /** VoiceLianmaiBean of one seat. */
    static JSONObject seatBean(Store st, Room m, int seatNum, Seat seat) {
        User u = st.users.get(seat.userId);
        JSONObject o = new JSONObject(true);
        o.put("roomId", m.id);
        o.put("seatNum", seatNum);
        o.put("userId", u.id);
        o.put("numId", u.numId);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("sex", u.sex == 2 ? 2 : 1);
        o.put("controlLianmai", seat.mike);
        o.put("startTime", seat.startTime);
        o.put("heartRate", m.heart.getOrDefault(u.id, 0));
        o.put("isManager", m.managers.contains(u.id) ? 1 : 0);
        o.put("nobleType", u.nobleType);
        o.put("headimgInfo", UserCenterApis.frame(st, u));
        return o;
    }

    /** LiveMicroSortList.LiveMicroSort entries of the queue. */
    static List<JSONObject> queueList(Store st, Room m) {
        List<JSONObject> list = new ArrayList<>();
        for (long id : m.queue) {
            User u = st.users.get(id);
            JSONObject o = new JSONObject(true);
            o.put("id", u.id);
            o.put("userId", u.id);
            o.put("numId", u.numId);
            o.put("roomId", m.id);
            o.put("nickname", u.nickname);
            o.put("headimgUrl", u.headimgUrl);
            o.put("sex", u.sex);
            o.put("age", u.age);
            o.put("lianmaiSeq", list.size() + 1);
            o.put("lianmaiType", 2);
            o.put("status", 1);
            o.put("wealthLevel", u.wealthLevel());
            o.put("charmLevel", u.charmLevel());
            o.put("nobleType", u.nobleType);
            list.add(o);
        }
        return list;
    }
}
