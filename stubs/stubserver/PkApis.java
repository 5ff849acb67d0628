// Stand-in for the app's backend: anchor-to-anchor PK between two live rooms. Random matching (two rooms
// waiting are paired), inviting a live friend, accepting, refusing or cancelling, the PK state, its time-up
// result from the diamonds each side got in PK gifts (gift/handsel with pkMark), ending it, the score and
// the top givers of each side. No IM PK notices are sent: this commit's code has no handler (nor type
// numbers) for them, its LiveAnchorPkManager being missing. Callers: LiveApi (pk*, getPkTop3Info).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Req;
import stubserver.Store.Room;
import stubserver.Store.User;

final class PkApis {
    private PkApis() {
    }

    static final int PK_TIME = 300;     // seconds
    static final int PENALTY_TIME = 60;
    static final int WAIT_TIME = 30;

    static void register(StubServer s) {
        Store st = s.store;

        // LiveApi.pkRandomMatch {roomId} -> PkMatchBean {waitTime, srcToken, descToken, targetRoomId}: paired with a
        // room already waiting, or waiting (pkStatus 3) until another one asks
        s.route("pk/random/match", r -> {
            Room m = LiveApis.own(st, r);
            idle(m);
            Room other = null;
            for (Room o : st.rooms.values()) if (o != m && o.status == 0 && o.pkStatus == 3) other = o;
            JSONObject o = new JSONObject(true);
            o.put("waitTime", WAIT_TIME);
            if (other == null) {
                m.pkStatus = 3;
                o.put("targetRoomId", "");
                return o;
            }
            start(m, other);
            o.put("srcToken", token());
            o.put("descToken", token());
            o.put("targetRoomId", String.valueOf(other.id));
            return o;
        });
        // LiveApi.pkBuddyAnchorList {pageNo, pageSize} -> PkBuddyAnchorListVo {result, totalPage}: my friends who are anchors
        s.route("pk/buddy/anchor/list", r -> {
            User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (long id : me.friends) {
                User u = st.users.get(id);
                Room m = st.roomOf(u);
                if (m == null) continue;
                JSONObject o = new JSONObject(true);
                o.put("id", String.valueOf(u.id));
                o.put("userId", me.id);
                o.put("buddyUserId", u.id);
                o.put("buddyNumId", u.numId);
                o.put("buddyNickname", u.nickname);
                o.put("buddyHeadimgUrl", u.headimgUrl);
                o.put("buddySex", u.sex);
                o.put("buddyAge", u.age);
                o.put("liveStatus", m.status == 0 ? 1 : 0);
                list.add(o);
            }
            return StubServer.page(list, r);
        });
        // LiveApi.pkBuddyMatch {roomId, buddyUserId} -> PkBuddyMatchVo {waitTime}: invites a live friend (both pkStatus 4)
        s.route("pk/buddy/match", r -> {
            Room m = LiveApis.own(st, r);
            User u = SocialApis.other(st, r, "buddyUserId");
            Room other = st.roomOf(u);
            if (other == null || other.status != 0) throw StubServer.fail("your friend is not live");
            if (other.pkStatus != 0 && other.pkStatus != 2) throw StubServer.fail("your friend is busy");
            idle(m);
            m.pkStatus = 4;
            m.pkWith = other.id;
            other.pkStatus = 4;
            other.pkWith = m.id;
            JSONObject o = new JSONObject();
            o.put("waitTime", WAIT_TIME);
            return o;
        });
        // LiveApi.pkAcceptCombat {roomId, acceptRoomId} -> PkAcceptResult (the other anchor); pkAcceptCombatNew -> PkBaseInfo
        s.route("pk/accept/combat", r -> {
            Room other = accept(st, r);
            User u = st.users.get(other.ownerId);
            JSONObject o = SocialApis.person(u);
            o.put("roomId", other.id);
            o.put("roomNum", other.roomNum);
            o.put("roomName", other.roomName);
            o.put("roomType", other.roomType);
            o.put("charmLevel", u.charmLevel());
            o.put("wealthLevel", u.wealthLevel());
            return o;
        });
        s.route("pk/accept/combat/new", r -> baseInfo(st, LiveApis.own(st, r), accept(st, r)));
        // LiveApi.pkRefuseCombat {roomId, refuseRoomId} -> PkAcceptResult: the invitation is turned down
        s.route("pk/refuse/combat", r -> {
            Room m = LiveApis.own(st, r);
            Room other = st.rooms.get(r.num("refuseRoomId", 0));
            idle(m);
            if (other != null && other.pkWith == m.id) idle(other);
            JSONObject o = new JSONObject(true);
            o.put("roomId", other == null ? 0 : other.id);
            return o;
        });
        // LiveApi.pkCancelCombat {roomId} -> Any: stop waiting
        s.route("pk/cancel/combat", r -> {
            Room m = LiveApis.own(st, r);
            Room other = st.rooms.get(m.pkWith);
            if (m.pkStatus == 4 && other != null && other.pkWith == m.id) idle(other);
            idle(m);
            return new JSONObject();
        });
        // LiveApi.pkUpdateStatus {roomId, pkStatus} -> Any
        s.route("pk/update/status", r -> {
            LiveApis.own(st, r).pkStatus = (int) r.num("pkStatus", 0);
            return new JSONObject();
        });
        // LiveApi.pkCheck {anchorUserId} -> PkBaseInfo of the anchor's running PK
        s.route("pk/accept/result", r -> {
            Room m = anchorRoom(st, r);
            Room other = st.rooms.get(m.pkWith);
            if (m.pkStatus != 1 || other == null) throw StubServer.fail("no PK running");
            return baseInfo(st, m, other);
        });
        // LiveApi.pkResult {roomId} -> PkResult {pkResult 1 win / 2 lose / 0 draw, otherPKResult, totals}: time is up
        s.route("pk/time/end", r -> {
            Room m = LiveApis.room(st, r);
            Room other = st.rooms.get(m.pkWith);
            long mine = m.pkDiamonds;
            long theirs = other == null ? 0 : other.pkDiamonds;
            int result = mine > theirs ? 1 : mine < theirs ? 2 : 0;
            m.pkStatus = 2;
            if (other != null) other.pkStatus = 2;
            JSONObject o = new JSONObject(true);
            o.put("pkResult", result);
            o.put("otherPKResult", result == 0 ? 0 : 3 - result);
            o.put("diamondTotal", mine);
            o.put("otherDiamondTotal", theirs);
            return o;
        });
        // LiveApi.pkFinish {roomId, oppositeRoomId} -> Any: the PK is over for both rooms
        s.route("pk/end/combat", r -> {
            Room m = LiveApis.own(st, r);
            Room other = st.rooms.get(r.num("oppositeRoomId", m.pkWith));
            if (other != null && other.pkWith == m.id) idle(other);
            idle(m);
            return new JSONObject();
        });
        // LiveApi.pkRecord {anchorUserId} -> PkRecord {diamondTotal, otherDiamondTotal, pkStatus, overDuration}
        s.route("pk/record", r -> {
            Room m = anchorRoom(st, r);
            Room other = st.rooms.get(m.pkWith);
            JSONObject o = new JSONObject(true);
            o.put("diamondTotal", m.pkDiamonds);
            o.put("otherDiamondTotal", other == null ? 0 : other.pkDiamonds);
            o.put("pkStatus", m.pkStatus);
            o.put("overDuration", m.pkStatus == 1 ? Math.max(0, PK_TIME - (int) ((System.currentTimeMillis() - m.pkStart) / 1000)) : 0);
            return o;
        });
        // LiveApi.getPkTop3Info {anchorUserId} -> PkTop3InfoVo {roomRanks, pkRoomRanks}: each side's top three PK givers
        s.route("pk/expend/rank", r -> {
            Room m = anchorRoom(st, r);
            Room other = st.rooms.get(m.pkWith);
            JSONObject o = new JSONObject(true);
            o.put("roomRanks", top3(st, m));
            o.put("pkRoomRanks", other == null ? new JSONArray() : top3(st, other));
            return o;
        });
    }

    /** Counts a PK gift for the receiving room while its PK runs. */
    static void gift(Room m, User from, long diamonds) {
        if (m.pkStatus != 1) return;
        m.pkDiamonds += diamonds;
        m.pkGivers.merge(from.id, diamonds, Long::sum);
    }

    static Room anchorRoom(Store st, Req r) throws StubServer.ApiError {
        Room m = st.roomOf(SocialApis.other(st, r, "anchorUserId"));
        if (m == null) throw StubServer.fail("no such room");
        return m;
    }

    static Room accept(Store st, Req r) throws StubServer.ApiError {
        Room m = LiveApis.own(st, r);
        Room other = st.rooms.get(r.num("acceptRoomId", 0));
        if (other == null || other.pkWith != m.id || other.status != 0) throw StubServer.fail("the invitation is gone");
        start(m, other);
        return other;
    }

    static void start(Room a, Room b) {
        long now = System.currentTimeMillis();
        for (Room x : new Room[]{a, b}) {
            x.pkStatus = 1;
            x.pkStart = now;
            x.pkDiamonds = 0;
            x.pkGivers.clear();
        }
        a.pkWith = b.id;
        b.pkWith = a.id;
    }

    static void idle(Room m) {
        m.pkStatus = 0;
        m.pkWith = 0;
    }

    static JSONObject token() {
        JSONObject o = new JSONObject(true);
        o.put("swToken", UUID.randomUUID().toString().replace("-", ""));
        o.put("exPentTime", System.currentTimeMillis() + 3_600_000L);
        return o;
    }

    /** PkBaseInfo: the other side of my PK. */
    static JSONObject baseInfo(Store st, Room m, Room other) {
        User u = st.users.get(other.ownerId);
        JSONObject o = new JSONObject(true);
        o.put("srcToken", token());
        o.put("descToken", token());
        o.put("pkTime", Math.max(0, PK_TIME - (int) ((System.currentTimeMillis() - m.pkStart) / 1000)));
        o.put("penaltyTime", PENALTY_TIME);
        o.put("otherUserId", u.id);
        o.put("otherNumId", u.numId);
        o.put("otherNickname", u.nickname);
        o.put("otherHeadimgUrl", u.headimgUrl);
        o.put("otherRoomId", other.id);
        o.put("otherCharmLevel", u.charmLevel());
        o.put("otherWealthLevel", u.wealthLevel());
        o.put("nowTime", System.currentTimeMillis());
        return o;
    }

    static JSONArray top3(Store st, Room m) {
        List<Map.Entry<Long, Long>> all = new ArrayList<>(m.pkGivers.entrySet());
        all.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        JSONArray out = new JSONArray();
        for (Map.Entry<Long, Long> e : all.subList(0, Math.min(3, all.size()))) {
            User u = st.users.get(e.getKey());
            JSONObject o = new JSONObject(true);
            o.put("userId", u.id);
            o.put("numId", u.numId);
            o.put("nickname", u.nickname);
            o.put("headimgUrl", u.headimgUrl);
            o.put("diamondTotal", e.getValue());
            o.put("roomId", m.id);
            o.put("mysteryFlag", 1);
            out.add(o);
        }
        return out;
    }
}
