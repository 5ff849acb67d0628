// Stand-in for the app's backend: the chat and "mine" tabs. Follows (create, cancel, verify, my follows,
// my fans), friends (requests, accept, refuse, delete, lists, search, may-I-chat), a user's gift wall
// (with each gift's givers and where to give it) and fans rank. Callers: UserApi, ChatApi.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.Store.FriendApply;
import stubserver.Store.Gift;
import stubserver.Store.Room;
import stubserver.Store.User;

final class SocialApis {
    private SocialApis() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // UserApi.addAttention {followUserId, roomId?} -> Any
        s.route("attention/create", r -> {
            User me = r.me();
            User u = other(st, r, "followUserId");
            if (u == me) throw StubServer.fail("you cannot follow yourself");
            Room live = st.roomOf(u);
            if (me.following.add(u.id) && live != null && live.status == 0) live.newFans.add(me.id);
            return new JSONObject();
        });
        // UserApi.cancelAttention {followUserId} -> Any
        s.route("attention/cancel", r -> {
            r.me().following.remove(r.num("followUserId", 0));
            return new JSONObject();
        });
        // UserApi.verifyAttention {followUserId} -> String {isAttention}: 1 when I follow them, else 0
        s.route("attention/verify", r -> {
            JSONObject o = new JSONObject();
            o.put("isAttention", r.me().following.contains(r.num("followUserId", 0)) ? 1 : 0);
            return o;
        });
        // UserApi.getUserAttentionList {page, size} -> AttentionListResult {result: [AttentionBean]}
        // (userFollowTag carries the followed user's live room id, 0 when not live)
        s.route("attention/my/attention", r -> {
            User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (long id : me.following) list.add(attentionBean(st, st.users.get(id), me.id, id));
            return StubServer.page(list, r);
        });
        // UserApi.getUserFanList {page, size} -> AttentionListResult
        s.route("attention/my/fan", r -> {
            User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (User u : st.users.values()) if (u.following.contains(me.id)) list.add(attentionBean(st, u, u.id, me.id));
            return StubServer.page(list, r);
        });

        // ChatApi.friendAdd {buddyUserId, addWording?} -> Any: a friend request (or acceptance of theirs)
        s.route("buddy/add", r -> {
            User me = r.me();
            User u = other(st, r, "buddyUserId");
            if (u == me) throw StubServer.fail("you cannot add yourself");
            if (me.friends.contains(u.id)) throw StubServer.fail("already friends");
            FriendApply theirs = apply(st, u.id, me.id);
            if (theirs != null && theirs.state == 0) {
                befriend(theirs, me, u);
                Events.friends(s, me.id, u.id, true);
                return new JSONObject();
            }
            FriendApply a = apply(st, me.id, u.id);
            if (a == null) {
                a = new FriendApply();
                a.from = me.id;
                a.to = u.id;
                st.applies.add(a);
            }
            a.state = 0;
            a.addWording = r.str("addWording");
            a.applyTime = System.currentTimeMillis();
            // IM 241 to the receiver: AddFriendNotice, status 1 = a new request
            JSONObject n = person(me);
            n.put("receiveUserId", u.id);
            n.put("status", 1);
            n.put("operateTime", a.applyTime);
            Events.user(s, u.id, 241, n);
            return new JSONObject();
        });
        // ChatApi.friendAccept {buddyUserId} -> Any
        s.route("buddy/accept", r -> {
            User me = r.me();
            FriendApply a = apply(st, r.num("buddyUserId", 0), me.id);
            if (a == null || a.state != 0) throw StubServer.fail("no such friend request");
            befriend(a, me, st.users.get(a.from));
            Events.friends(s, me.id, a.from, true);
            return new JSONObject();
        });
        // ChatApi.friendRefuse {buddyUserId} -> Any
        s.route("buddy/refuse", r -> {
            FriendApply a = apply(st, r.num("buddyUserId", 0), r.me().id);
            if (a == null || a.state != 0) throw StubServer.fail("no such friend request");
            a.state = 1;
            return new JSONObject();
        });
        // ChatApi.friendDel {buddyUserId} -> Any
        s.route("buddy/delete", r -> {
            User me = r.me();
            long id = r.num("buddyUserId", 0);
            me.friends.remove(id);
            User u = st.users.get(id);
            if (u != null) u.friends.remove(me.id);
            Events.friends(s, me.id, id, false);
            return new JSONObject();
        });
        // ChatApi.friendApplyList {page, size} -> SearchUserBean {totalCount, result: [UserBean with applyTime, addWording, state]}:
        // the waiting requests first, newest first, so that page 1 of size 1 (the messages tab's helper row) names one that waits
        s.route("buddy/apply/list", r -> {
            User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            st.applies.stream().filter(a -> a.to == me.id).sorted(Comparator.comparing((FriendApply a) -> a.state != 0)
                            .thenComparing(Comparator.comparingLong((FriendApply a) -> a.applyTime).reversed()))
                    .forEach(a -> {
                        JSONObject o = person(st.users.get(a.from));
                        o.put("applyTime", a.applyTime);
                        o.put("addWording", a.addWording);
                        o.put("state", a.state);
                        list.add(o);
                    });
            JSONObject page = StubServer.page(list, r);
            page.put("totalCount", list.stream().filter(o -> o.getIntValue("state") == 0).count());  // the requests still waiting
            return page;
        });
        // ChatApi.friendList -> List<FriendBean>
        s.route("buddy/my/list", r -> friends(st, r.me(), ""));
        // ChatApi.friendList {searchFuzzy?, pageNo, pageSize} -> FriendListResult {totalPage, totalCount, result}
        s.route("buddy/my/list/page", r -> StubServer.page(friends(st, r.me(), r.str("searchFuzzy")), r));
        // ChatApi.friendSearch {query, page, size} -> SearchUserBean: any user by nickname or number
        s.route("buddy/user/search", r -> {
            User me = r.me();
            String q = r.str("query").trim().toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            if (!q.isEmpty()) {
                for (User u : st.users.values()) {
                    if (!u.visitor && u != me && (u.nickname.toLowerCase().contains(q) || String.valueOf(u.numId).equals(q))) list.add(person(u));
                }
            }
            return StubServer.page(list, r);
        });
        // ChatApi.checkChatEnable {buddyUserId} -> CheckChatEnableResult {isBan, verification 1 = may chat}
        s.route("buddy/privateChatVerification", r -> {
            r.me();
            User u = st.users.get(r.num("buddyUserId", 0));
            JSONObject o = new JSONObject(true);
            o.put("isBan", u == null || u.banned ? 1 : 0);
            o.put("verification", u == null || u.banned ? 0 : 1);
            return o;
        });

        // UserApi.getGift {userId} -> GiftWall {haverGiftResultMap {total, haverGiftResult}, noHaverGiftResultMap {total, noHaverGiftResult}}
        s.route("user/getUserGiveGiftChampion", r -> {
            User u = other(st, r, "userId");
            Map<Long, Integer> got = st.giftsReceived.getOrDefault(u.id, java.util.Collections.emptyMap());
            List<JSONObject> have = new ArrayList<>();
            List<JSONObject> lack = new ArrayList<>();
            for (Gift g : st.gifts) {
                JSONObject o = new JSONObject(true);
                o.put("giftId", g.id);
                o.put("giftName", g.giftName);
                o.put("giftImgUrl", g.giftImgUrl);
                o.put("lableName", g.lableName);
                if (got.containsKey(g.id)) {
                    o.put("giftNum", got.get(g.id));
                    o.put("mysteryFlag", 0);
                    // the gift's champion: who gave the user most of it
                    st.giftGivers.getOrDefault(u.id + ":" + g.id, java.util.Collections.emptyMap()).entrySet().stream()
                            .max(Map.Entry.comparingByValue()).ifPresent(top -> {
                                o.put("giveUserId", String.valueOf(top.getKey()));
                                o.put("headimgUrl", st.users.get(top.getKey()).headimgUrl);
                            });
                    have.add(o);
                } else {
                    lack.add(o);
                }
            }
            JSONObject haveMap = new JSONObject(true);
            haveMap.put("total", have.size());
            haveMap.put("haverGiftResult", have);
            JSONObject lackMap = new JSONObject(true);
            lackMap.put("total", lack.size());
            lackMap.put("noHaverGiftResult", lack);
            JSONObject o = new JSONObject(true);
            o.put("haverGiftResultMap", haveMap);
            o.put("noHaverGiftResultMap", lackMap);
            return o;
        });
        // UserApi.getGiftRank {userId, giftId, myUserId, page} -> GiftWallRank: who gave the user this gift most,
        // my place and count, and how many I am behind the leader (none given: 0; the leader: how many ahead of the second); rankData {result: [RankDataResult], totalPage}
        s.route("user/getUserGiveRank", r -> {
            User u = other(st, r, "userId");
            Map<Long, Integer> givers = st.giftGivers.getOrDefault(u.id + ":" + r.num("giftId", 0), java.util.Collections.emptyMap());
            List<Map.Entry<Long, Integer>> all = new ArrayList<>(givers.entrySet());
            all.sort(Map.Entry.<Long, Integer>comparingByValue().reversed());
            Gift gift = GiftApis.gift(st, r.num("giftId", 0));
            int price = gift == null ? 0 : gift.price;
            long me = r.num("myUserId", 0);
            List<JSONObject> list = new ArrayList<>();
            JSONObject o = new JSONObject(true);
            int mine = givers.getOrDefault(me, 0);
            o.put("personalRank", 0);
            o.put("disparityNum", all.isEmpty() ? "0" : String.valueOf(all.get(0).getValue() - mine));
            for (Map.Entry<Long, Integer> e : all) {
                User g = st.users.get(e.getKey());
                JSONObject x = new JSONObject(true);
                x.put("userName", g.nickname);
                x.put("headImg", g.headimgUrl);
                x.put("giftNum", e.getValue());
                x.put("mysteryFlag", 0);
                if (g.id == me) {
                    o.put("personalRank", list.size() + 1);
                    if (list.isEmpty()) o.put("disparityNum", String.valueOf(mine - (all.size() > 1 ? all.get(1).getValue() : 0)));  // the leader: the lead over the second
                }
                list.add(x);
            }
            if (!all.isEmpty()) {
                User top = st.users.get(all.get(0).getKey());
                o.put("rankUserId", top.id);
                o.put("rankHeadImgUrl", top.headimgUrl);
            }
            o.put("rankMysteryFlag", 0);
            o.put("giveGiftNum", String.valueOf(mine));
            o.put("diamondNum", String.valueOf((long) mine * price));
            User viewer = st.users.get(me);
            o.put("userName", viewer == null ? "" : viewer.nickname);
            o.put("headImg", viewer == null ? "" : viewer.headimgUrl);
            int size = 20;
            int from = (r.pageNo() - 1) * size;
            JSONObject data = new JSONObject(true);
            data.put("result", from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size)));
            data.put("totalPage", Math.max(1, (list.size() + size - 1) / size));
            o.put("rankData", data);
            return o;
        });
        // UserApi.getUserStatus {userId, giftId} -> UserGiveGiftStatus {roomId}: the room where the user can be given it now
        s.route("user/getUserGiveGiftStatus", r -> {
            User u = other(st, r, "userId");
            Room m = st.roomWith(u.id);
            JSONObject o = new JSONObject();
            o.put("roomId", m == null || m.status != 0 ? null : String.valueOf(m.id));
            return o;
        });
        // UserApi.getFansRankList {userId, rankType, pageNo, pageSize} -> FansRankListResult: who gave the user most diamonds
        s.route("user/fans/list", r -> {
            User u = other(st, r, "userId");
            // rankType 1 today, 2 this week, 3 this month, else all time: the gifts of the income log in that time
            java.time.LocalDate today = java.time.LocalDate.now();
            int type = (int) r.num("rankType", 0);
            java.time.LocalDate from = type == 1 ? today : type == 2 ? today.with(java.time.DayOfWeek.MONDAY) : type == 3 ? today.withDayOfMonth(1) : null;
            long since = from == null ? 0 : from.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            Map<Long, Long> sums = new java.util.HashMap<>();
            for (Map<String, Object> in : st.incomeLog.getOrDefault(u.id, java.util.Collections.emptyList())) {
                if (Integer.valueOf(1).equals(in.get("incomeType")) && (long) in.get("createTime") >= since && in.get("relationUserId") != null) {
                    sums.merge((Long) in.get("relationUserId"), ((Number) in.get("incomeExcDiamondNum")).longValue(), Long::sum);
                }
            }
            List<Map.Entry<Long, Long>> givers = new ArrayList<>(sums.entrySet());
            givers.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : givers) {
                User g = st.users.get(e.getKey());
                JSONObject o = new JSONObject(true);
                o.put("id", list.size() + 1);
                o.put("rankNum", list.size() + 1);
                o.put("userId", g.id);
                o.put("numId", g.numId);
                o.put("userName", g.nickname);
                o.put("headImg", g.headimgUrl);
                o.put("diamondNum", e.getValue());
                o.put("wealthLevel", g.wealthLevel());
                o.put("mysteryFlag", 0);
                list.add(o);
            }
            JSONObject o = StubServer.page(list, r);
            o.put("userId", u.id);
            return o;
        });
    }

    static User other(Store st, Req r, String key) throws StubServer.ApiError {
        User u = st.users.get(r.num(key, 0));
        if (u == null || u.visitor) throw StubServer.fail("user not found");
        return u;
    }

    static FriendApply apply(Store st, long from, long to) {
        for (FriendApply a : st.applies) if (a.from == from && a.to == to) return a;
        return null;
    }

    static void befriend(FriendApply a, User x, User y) {
        a.state = 2;
        x.friends.add(y.id);
        y.friends.add(x.id);
    }

    /** SearchUserBean.UserBean / SearchInfo.Result: a user as lists show one. */
    static JSONObject person(User u) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.id);
        o.put("numId", u.numId);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("sex", u.sex);
        o.put("age", u.age);
        o.put("userVerifiedStatus", 0);
        return o;
    }

    static JSONObject attentionBean(Store st, User u, long userId, long followUserId) {
        JSONObject o = person(u);
        o.put("userId", userId);
        o.put("followUserId", followUserId);
        o.put("personalSign", u.personalSign);
        Room m = st.roomOf(u);
        o.put("userFollowTag", m != null && m.status == 0 ? m.id : 0);
        return o;
    }

    /** FriendBean list of my friends, optionally filtered by nickname or number. */
    static List<JSONObject> friends(Store st, User me, String filter) {
        String q = filter.trim().toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (long id : me.friends) {
            User u = st.users.get(id);
            if (!q.isEmpty() && !u.nickname.toLowerCase().contains(q) && !String.valueOf(u.numId).equals(q)) continue;
            JSONObject o = person(u);
            Room in = st.roomWith(u.id);
            o.put("enterRoomId", in == null ? 0 : in.id);
            o.put("userFollowTag", AccountApis.followTag(st, u));
            o.put("isHide", false);
            o.put("pinyins", u.nickname.toUpperCase());
            list.add(o);
        }
        return list;
    }
}
