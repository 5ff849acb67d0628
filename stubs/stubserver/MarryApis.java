// Stand-in for the app's backend: the heartbeat-dating (marry) round of a voice room tagged 8 (Dating). The host
// moves the round through its stages (1 introductions, 2 picks, 3 pairs revealed, 4 last stage, 5 over, back to
// 0); people on the seats pick whom they like in stage 2; in stage 3 the host reveals the pairs who picked each
// other; the MVP is who gave the most diamonds since the round began (shown on seat 9). Seated users may move to a
// free seat. The room's IM group hears 575 (stage, MarryProcessChangerNotice), 576 (a pick, MarryChooseLoveNotice),
// 577 (a seat change, MarrySeatChangerNotice) and 578 (a revealed pair, MarryPairNotice), and after each stage and
// pick 549 (MarryPollingInfoNotice, what get/process/info answers), which every app in the room applies. The
// room's info carries the round's stage and MVP, and its seats their picks, for those who come in mid-round.
// Callers: LiveApi (LiveVoiceMarryHelper, LiveVoiceMarryManager, LiveVoicePresenter).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Room;
import stubserver.Store.Seat;
import stubserver.Store.User;

final class MarryApis {
    private MarryApis() {
    }

    /** One room's round. */
    static final class Round {
        int process;
        final Map<Long, Integer> picks = new HashMap<>();     // seated user -> the seat they picked
        final List<long[]> pairs = new ArrayList<>();          // revealed pairs {puUserId, pairUserId}
        final Map<Long, Long> giftsAtStart = new HashMap<>();  // giver -> diamonds given in the room before the round
    }

    static void register(StubServer s) {
        Store st = s.store;
        Map<Long, Round> rounds = st.marryRounds;

        // LiveApi.marryReplaceProcess {roomId, processMark 1..5} -> MarryProcessChangerNotice; 575
        s.route("lianmai/heartbeat/process/update", r -> {
            Room m = LiveApis.managed(st, r);
            int mark = (int) r.num("processMark", 0);
            Round round = rounds.computeIfAbsent(m.id, k -> new Round());
            if (mark < 1 || mark > 5 || mark != 1 && mark != round.process + 1) throw StubServer.fail("this stage cannot follow stage " + round.process);
            if (mark == 1) {
                round.picks.clear();
                round.pairs.clear();
                round.giftsAtStart.clear();
                round.giftsAtStart.putAll(m.hawkers);
            }
            round.process = mark == 5 ? 0 : mark;
            // the round's end empties the seats (544 and 548 each), as the host's app empties its seat list at stage 5,
            // and the MVP leaves seat 9 (a 544 of its own, unless they sat on a seat too)
            if (mark == 5) {
                long mvp = mvp(m, round);
                boolean mvpSeated = SeatApis.seatOf(m, mvp) > 0;
                for (Seat seat : new ArrayList<>(m.seats.values())) SeatApis.down(s, m, st.users.get(seat.userId));
                if (mvp > 0 && !mvpSeated) Events.room(s, m.id, 544, SeatApis.downNotice(m, 9, st.users.get(mvp)));
            }
            JSONObject o = new JSONObject(true);
            o.put("roomId", m.id);
            o.put("lianmaiResults", seats(st, m, round));
            o.put("heartbeatProcessInfo", processInfo(st, m, round, mark));
            Events.room(s, m.id, 575, o);
            Events.room(s, m.id, 549, info(st, m, round));
            return o;
        });

        // LiveApi.marryChooseLove {roomId, optUserId} -> MarryChooseLoveNotice {userId, optSeatNum}; 576
        s.route("lianmai/heartbeat/opt/user", r -> {
            Room m = LiveApis.room(st, r);
            User me = r.me();
            Round round = round(rounds, m);
            if (round.process != 2) throw StubServer.fail("picks are made in the second stage");
            int seat = SeatApis.seatOf(m, r.num("optUserId", 0));
            if (SeatApis.seatOf(m, me.id) <= 0 && mvp(m, round) != me.id) throw StubServer.fail("only people on the seats pick");
            if (seat <= 0 || m.seats.get(seat).userId == me.id) throw StubServer.fail("pick someone on another seat");
            round.picks.put(me.id, seat);
            JSONObject o = new JSONObject(true);
            o.put("roomId", m.id);
            o.put("userId", me.id);
            o.put("optSeatNum", seat);
            Events.room(s, m.id, 576, o);
            Events.room(s, m.id, 549, info(st, m, round));
            return o;
        });

        // LiveApi.marryAnchorPollingResult {roomId} -> List<MarryPollingResult {userId, controlLianmai, optSeatNum, seatNum}>
        s.route("lianmai/heartbeat/connect/list", r -> {
            Room m = LiveApis.room(st, r);
            return seats(st, m, round(rounds, m));
        });

        // LiveApi.marryPublishLove {roomId, puUserId, pairUserId} -> MarryPairNotice; 578: two who picked each other
        s.route("lianmai/heartbeat/result/publish", r -> {
            Room m = LiveApis.managed(st, r);
            Round round = round(rounds, m);
            if (round.process != 3) throw StubServer.fail("pairs are revealed in the third stage");
            User pu = SocialApis.other(st, r, "puUserId");
            User pair = SocialApis.other(st, r, "pairUserId");
            int puSeat = SeatApis.seatOf(m, pu.id);
            int pairSeat = SeatApis.seatOf(m, pair.id);
            if (puSeat <= 0 || pairSeat <= 0 || round.picks.getOrDefault(pu.id, 0) != pairSeat
                    || round.picks.getOrDefault(pair.id, 0) != puSeat) throw StubServer.fail("these two did not pick each other");
            round.pairs.add(new long[]{pu.id, pair.id});
            JSONObject o = new JSONObject(true);
            o.put("roomId", m.id);
            o.put("roomNum", m.roomNum);
            o.put("puUserId", pu.id);
            o.put("puNumId", pu.numId);
            o.put("puNickname", pu.nickname);
            o.put("puHeadimgUrl", pu.headimgUrl);
            o.put("puSex", pu.sex == 2 ? 2 : 1);
            o.put("puSeatNum", puSeat);
            o.put("puHeartRate", m.heart.getOrDefault(pu.id, 0));
            o.put("pairUserId", pair.id);
            o.put("pairNumId", pair.numId);
            o.put("pairNickname", pair.nickname);
            o.put("pairHeadimgUrl", pair.headimgUrl);
            o.put("pairSex", pair.sex == 2 ? 2 : 1);
            o.put("pairSeatNum", pairSeat);
            o.put("pairHeartRate", m.heart.getOrDefault(pair.id, 0));
            o.put("puTime", System.currentTimeMillis());
            Events.room(s, m.id, 578, o);
            return o;
        });

        // LiveApi.marryReplaceSeat {roomId, upSeatNum} -> MarrySeatChangerNotice {userId, seatNum, upSeatNum}; 577 and 548
        s.route("lianmai/heartbeat/seat/replace", r -> {
            Room m = LiveApis.room(st, r);
            User me = r.me();
            int from = SeatApis.seatOf(m, me.id);
            int to = (int) r.num("upSeatNum", 0);
            if (from <= 0) throw StubServer.fail("you are not on a seat");
            if (to < 1 || to > SeatApis.SEATS || m.seats.containsKey(to)) throw StubServer.fail("this seat is taken");
            m.seats.put(to, m.seats.remove(from));
            JSONObject o = new JSONObject(true);
            o.put("roomId", m.id);
            o.put("userId", me.id);
            o.put("seatNum", from);
            o.put("upSeatNum", to);
            Events.room(s, m.id, 577, o);
            Events.room(s, m.id, 548, SeatApis.seatList(st, m));
            return o;
        });

        // LiveApi.marryGetInfo {roomId} -> MarryPollingInfoNotice {heartbeatProcessInfo, lianmaiList}
        s.route("lianmai/heartbeat/get/process/info", r -> {
            Room m = LiveApis.room(st, r);
            return info(st, m, round(rounds, m));
        });
    }

    /** MarryPollingInfoNotice {heartbeatProcessInfo, lianmaiList}: the round's stage and the seats with their picks. */
    static JSONObject info(Store st, Room m, Round round) {
        JSONObject o = new JSONObject(true);
        o.put("heartbeatProcessInfo", processInfo(st, m, round, round.process));
        o.put("lianmaiList", seats(st, m, round));
        return o;
    }

    static Round round(Map<Long, Round> rounds, Room m) {
        return rounds.computeIfAbsent(m.id, k -> new Round());
    }

    /** The seats with each one's pick (VoiceLianmaiBean / MarryPollingResult). */
    static JSONArray seats(Store st, Room m, Round round) {
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, Seat> e : m.seats.entrySet()) {
            JSONObject o = SeatApis.seatBean(st, m, e.getKey(), e.getValue());
            o.put("optSeatNum", round.picks.getOrDefault(e.getValue().userId, 0));
            out.add(o);
        }
        return out;
    }

    /** Who gave the most diamonds in the room since the round began (0 = nobody). */
    static long mvp(Room m, Round round) {
        long best = 0;
        long top = 0;
        for (Map.Entry<Long, Long> e : m.hawkers.entrySet()) {
            long given = e.getValue() - round.giftsAtStart.getOrDefault(e.getKey(), 0L);
            if (given > top) {
                top = given;
                best = e.getKey();
            }
        }
        return best;
    }

    /** HeartbeatProcessInfo {roomId, processMark, mvpGiveDiaTotal, heartbeatMvpInfo (on seat 9)}. */
    static JSONObject processInfo(Store st, Room m, Round round, int mark) {
        JSONObject o = new JSONObject(true);
        o.put("roomId", m.id);
        o.put("processMark", mark);
        long mvp = round.process == 0 && mark != 5 ? 0 : mvp(m, round);
        if (mvp > 0) {
            Seat seat = new Seat();
            seat.userId = mvp;
            JSONObject info = SeatApis.seatBean(st, m, 9, seat);
            info.put("optSeatNum", round.picks.getOrDefault(mvp, 0));
            o.put("heartbeatMvpInfo", info);
            o.put("mvpGiveDiaTotal", m.hawkers.get(mvp) - round.giftsAtStart.getOrDefault(mvp, 0L));
        }
        return o;
    }
}
