// Stand-in for the app's backend: the voice live room. My room and going live (with a password or a
// ticket/per-minute price), entering (password subCodes 3/4, paid subCode 7, blacklist subCode 9, own room 5),
// leaving, ending with its statistics, RTC tokens and stream URLs, share links, room texts and welcome message, heart
// reset, admins, blacklist and mutes, room ranks, the online list, the next/previous rooms, cover upload and
// room tags. Going live needs the real-name check (subCode 5) and puts the owner in the room's IM group; the owner
// pushes to the CDN. Room changes go to the room's IM group (Events): 511 enter, 531 room info, 521 closed,
// 546/547 texts, 600 password lock, 559 heart reset, 245/246 admins, 201/202 mutes; a kick is a 212 notice to the user;
// an uploaded cover passes review with a 598 notice to its owner.
// Callers: LiveApi, UserUploadPhotoApi, MainApi (room tags).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Room;
import stubserver.Store.User;

final class LiveApis {
    private LiveApis() {
    }

    static final String[] TAGS = {"Sing", "Chat", "Games", "Friends", "UP", "Hot", "Party", "Dating"};

    static void register(StubServer s) {
        Store st = s.store;

        // LiveApi.myLive {remind} -> subCode 1 no room yet (a prefilled LiveRoomInfo, no cover yet), 2 my room (not live), 3 live now
        s.route("room/my/live", r -> {
            User me = r.me();
            Room m = st.roomOf(me);
            if (m == null) {
                JSONObject o = new JSONObject(true);
                o.put("userId", me.id);
                o.put("roomName", me.nickname);
                o.put("coverImg", "");
                o.put("roomType", 2);
                o.put("liveUserInfo", anchorInfo(st, me, null));
                return o;
            }
            throw new ApiError(200, m.status == 0 ? 3 : 2, "", roomInfo(st, m, me));
        });

        // LiveApi.liveVoiceStart / liveStart {roomType, roomName, roomTag?, coverImg?, subtitleName?, roomMode?,
        // paymentMode?, ticketPrice?, deductTime?, password?} -> LiveRoomInfo: my room (made on first use) goes live,
        // keeping the cover it has (the uploaded one); subCode 5 until the real-name check has passed
        s.route("room/start/live", r -> {
            User me = r.me();
            if (me.verifyStatus != 2) throw new ApiError(200, 5, "Please complete real-name certification first");
            Room m = st.roomOf(me);
            if (m == null) {
                m = new Room();
                m.id = st.newId();
                m.roomNum = 880000 + m.id;
                m.ownerId = me.id;
                st.rooms.put(m.id, m);
            }
            m.roomName = r.params.containsKey("roomName") ? r.str("roomName") : m.roomName;
            m.roomType = (int) r.num("roomType", 2);
            if (r.params.containsKey("roomTag")) {
                m.roomTag = (int) r.num("roomTag", 0);
                m.roomTagName = m.roomTag >= 1 && m.roomTag <= TAGS.length ? TAGS[m.roomTag - 1] : "";
            }
            if (m.coverImg.isEmpty()) m.coverImg = r.str("coverImg");
            if (m.coverImg.isEmpty()) m.coverImg = me.headimgUrl;
            m.subtitleName = r.str("subtitleName");
            payment(m, r);
            m.status = 0;
            m.startTime = System.currentTimeMillis();
            m.income = 0;
            m.peak = 0;
            m.newFans.clear();
            m.seats.clear();
            m.queue.clear();
            m.heart.clear();
            m.inside.clear();
            m.inside.add(me.id);
            m.enterTime.put(me.id, m.startTime);
            // the room's IM group has its owner in it (both account forms, as Events sends to both)
            s.im.addMember(String.valueOf(m.id), String.valueOf(me.id));
            s.im.addMember(Events.DEBUG_PREFIX + m.id, Events.DEBUG_PREFIX + me.id);
            return roomInfo(st, m, me);
        });

        // LiveApi.anchorFinish {roomId} -> Any: the live ends, the room's group hears 521
        s.route("room/end/live", r -> {
            Room m = own(st, r);
            m.status = 1;
            m.seats.clear();
            m.queue.clear();
            m.inside.clear();
            m.pkWith = 0;
            m.pkStatus = 0;
            JSONObject d = new JSONObject(true);
            d.put("roomId", m.id);
            Events.room(s, m.id, 521, d);
            return new JSONObject();
        });
        // LiveApi.roomStatisticsBean {roomId} -> LiveStatisticsBean of the last session
        s.route("room/end/live/count", r -> {
            Room m = own(st, r);
            JSONObject o = new JSONObject(true);
            long end = m.status == 0 ? System.currentTimeMillis() : Math.max(m.startTime, System.currentTimeMillis());
            o.put("roomId", m.id);
            o.put("roomType", m.roomType);
            o.put("startTime", m.startTime);
            o.put("endTime", end);
            o.put("liveDuration", (int) ((end - m.startTime) / 1000));
            o.put("popularity", m.peak);
            o.put("diamondIncome", m.income);
            o.put("attentionCount", m.newFans.size());
            o.put("incomeExcDiamondNum", m.income);
            o.put("userId", m.ownerId);
            o.put("charmPromotion", m.income);
            o.put("totalIncome", m.income / 10.0);
            o.put("moneyCurrency", "¥");
            return o;
        });
        // LiveApi.getOpenLiveTime {roomId} -> OpenLiveTimeVo
        s.route("room/simple/info", r -> {
            Room m = room(st, r);
            JSONObject o = new JSONObject(true);
            o.put("roomId", m.id);
            o.put("lastStartTime", m.startTime);
            return o;
        });

        // LiveApi.userEnter {roomId, password?, agreeFlag} -> subCode 1 LiveRoomInfo (the app then joins the IM group)
        s.route("room/enter", r -> {
            Room m = room(st, r);
            User u = viewer(st, r);
            if (u != null && u.id == m.ownerId) throw new ApiError(200, 5, "", roomInfo(st, m, u));
            if (m.status != 0) throw new ApiError(200, 2, "the room is not live");
            if (u != null && m.blacklist.contains(u.id)) throw new ApiError(200, 9, "you were removed from this room", roomInfo(st, m, u));
            boolean staff = u != null && m.managers.contains(u.id);
            if (!m.password.isEmpty() && !staff) {
                if (r.str("password").isEmpty()) throw new ApiError(200, 3, "this room needs a password");
                if (!m.password.equals(r.str("password"))) throw new ApiError(200, 4, "wrong room password");
            }
            if (m.paymentMode != 0 && !staff && (u == null || !m.paid.contains(u.id) && !m.freeUsers.contains(u.id))) {
                if (r.num("agreeFlag", 1) != 0 || u == null || u.visitor) throw new ApiError(200, 7, "this is a paid room", paymentConfig(m));
                if (u.diamondBalance < m.ticketPrice) throw new ApiError(200, 8, "not enough diamonds");
                pay(st, u, m, m.ticketPrice);
                m.paid.add(u.id);
            }
            if (u != null) {
                Room before = st.roomWith(u.id);
                if (before != null && before != m) leave(s, before, u);
                boolean first = m.inside.add(u.id);
                m.enterTime.put(u.id, System.currentTimeMillis());
                m.peak = Math.max(m.peak, m.inside.size());
                if (first) {
                    Events.room(s, m.id, 511, enterNotice(st, m, u));
                    Events.room(s, m.id, 531, roomNotice(st, m));
                }
            }
            return roomInfo(st, m, u);
        });
        // LiveApi.userQuit {roomId, enterRoomDuration?} -> Any: leaves the room (and its seat or queue place)
        s.route("room/quit", r -> {
            Room m = st.rooms.get(r.num("roomId", 0));
            User u = viewer(st, r);
            if (m != null && u != null) leave(s, m, u);
            return new JSONObject();
        });
        // LiveApi.validDuration {roomId, enterRoomDuration} -> Any: a logged-in viewer's valid watch time so far (ms)
        s.route("room/update/valid/duration", r -> {
            room(st, r).validWatch.put(r.me().id, r.num("enterRoomDuration", 0));
            return new JSONObject();
        });

        // LiveApi.getSwToken {roomId, userId?} -> AgoraToken {swToken, exPentTime}
        s.route("room/live/getswToken", r -> {
            room(st, r);
            JSONObject o = new JSONObject(true);
            o.put("swToken", UUID.randomUUID().toString().replace("-", ""));
            o.put("exPentTime", System.currentTimeMillis() + 24 * 3_600_000L);
            return o;
        });
        // LiveApi.roomPublishStreamUrl {roomId} -> String {pushUrlRtmp}; roomPullStreamUrl {roomId} -> PullUrlResult
        s.route("room/live/getpushUrl", r -> {
            JSONObject o = new JSONObject();
            o.put("pushUrlRtmp", pushUrl(room(st, r)));
            return o;
        });
        s.route("room/live/getpullUrl", r -> {
            long id = room(st, r).id;
            JSONObject o = new JSONObject(true);
            o.put("rtmpPullStreamUrl", "rtmp://127.0.0.1/live/" + id);
            o.put("flvPullStreamUrl", st.base + "live/" + id + ".flv");
            o.put("hlsPullStreamUrl", st.base + "live/" + id + ".m3u8");
            return o;
        });

        // LiveApi.roomUpdateTitle {roomId, roomName} -> Any; 547 UpdateRoomInfoNotice
        s.route("room/update/title", r -> {
            Room m = managed(st, r);
            m.roomName = r.need("roomName");
            Events.room(s, m.id, 547, textNotice(m));
            return new JSONObject();
        });
        // LiveApi.roomUpdateAnnouncement {roomId, announcement} -> Any; 546 UpdateRoomInfoNotice
        s.route("room/update/announcement", r -> {
            Room m = managed(st, r);
            m.announcement = r.str("announcement");
            Events.room(s, m.id, 546, textNotice(m));
            return new JSONObject();
        });
        // LiveApi.modifyWelcomeStatus {roomId, welcomeStatus} / modifyWelcomeWords {roomId, welcomeWords} -> Any
        s.route("room/update/welcomeStatus", r -> {
            managed(st, r).welcomeStatus = (int) r.num("welcomeStatus", 0);
            return new JSONObject();
        });
        s.route("room/update/welcomeWords", r -> {
            managed(st, r).welcomeWords = r.str("welcomeWords");
            return new JSONObject();
        });
        // LiveApi.roomPassword {roomId, password?} -> Any: no password opens the room again
        s.route("room/save/pwd", r -> {
            Room m = managed(st, r);
            m.password = r.str("password");
            lockChanged(s, m);
            return new JSONObject();
        });
        // LiveApi.cleanLiveHeart {roomId} -> Any; 559 resets everyone's heart rate
        s.route("room/empty/heart", r -> {
            Room m = managed(st, r);
            m.heart.clear();
            JSONObject d = new JSONObject(true);
            d.put("roomId", m.id);
            Events.room(s, m.id, 559, d);
            return new JSONObject();
        });

        // LiveApi.getPaymentConfigByRoomId {roomId} -> OpenRoomTypeVo
        s.route("room/getPaymentConfigByRoomId", r -> paymentConfig(room(st, r)));
        // LiveApi.convertPaidRoom {roomId, roomMode, paymentMode, ticketPrice?, deductTime?, password?} -> Any
        s.route("room/convert/room", r -> {
            Room m = own(st, r);
            payment(m, r);
            lockChanged(s, m);
            return new JSONObject();
        });
        // LiveApi.updatePaymentConfigPrice {roomId, ticketPrice} -> Any
        s.route("room/updatePaymentConfigPrice", r -> {
            own(st, r).ticketPrice = Math.max(0, r.num("ticketPrice", 0));
            return new JSONObject();
        });
        // LiveApi.inviteFreeUser {userIds} -> {freeUserKey}: they watch my paid room free
        s.route("room/inviteFreeUser", r -> {
            Room m = st.roomOf(r.me());
            if (m == null) throw StubServer.fail("you have no room");
            for (String id : r.str("userIds").split(",")) if (!id.trim().isEmpty()) m.freeUsers.add(Long.parseLong(id.trim()));
            JSONObject o = new JSONObject();
            o.put("freeUserKey", m.id);
            return o;
        });
        // LiveApi.deductionPrice {roomId} -> String {diamondBalance}: one per-minute charge; subCode 4 when short
        s.route("room/paidRoom/deduction", r -> {
            User me = r.me();
            Room m = room(st, r);
            if (m.paymentMode != 2 || m.freeUsers.contains(me.id) || m.managers.contains(me.id)) throw new ApiError(200, 3, "no charge");
            if (me.diamondBalance < m.ticketPrice) throw new ApiError(200, 4, "not enough diamonds");
            pay(st, me, m, m.ticketPrice);
            JSONObject o = new JSONObject();
            o.put("diamondBalance", me.diamondBalance);
            return o;
        });

        // LiveApi.controlAdd / controlRemove {roomId, userId} -> Any; 245 / 246 ControlNotice
        s.route("room/join/manager", r -> {
            Room m = own(st, r);
            User u = SocialApis.other(st, r, "userId");
            m.managers.add(u.id);
            Events.room(s, m.id, 245, userNotice(u, m));
            return new JSONObject();
        });
        s.route("room/remove/manager", r -> {
            Room m = own(st, r);
            User u = SocialApis.other(st, r, "userId");
            m.managers.remove(u.id);
            Events.room(s, m.id, 246, userNotice(u, m));
            return new JSONObject();
        });
        // LiveApi.controlList {roomId, searchFuzzy, pageNo, pageSize} -> BlackListList {result: [BlackList], totalCount}
        s.route("room/manager/list", r -> StubServer.page(userList(st, room(st, r).managers, r.str("searchFuzzy")), r));

        // LiveApi.blackListAdd {roomId, userId} -> Any: out of the room; the user hears 212 (BlackListNotice)
        s.route("room/join/blacklist", r -> {
            Room m = managed(st, r);
            User u = SocialApis.other(st, r, "userId");
            if (u.id == m.ownerId) throw StubServer.fail("you cannot remove the host");
            m.blacklist.add(u.id);
            leave(s, m, u);
            Events.user(s, u.id, 212, userNotice(u, m));
            return new JSONObject();
        });
        s.route("room/remove/blacklist", r -> {
            managed(st, r).blacklist.remove(r.num("userId", 0));
            return new JSONObject();
        });
        s.route("room/blacklist/list", r -> StubServer.page(userList(st, room(st, r).blacklist, r.str("searchFuzzy")), r));
        // LiveApi.shutUpAdd / shutUpRemove {roomId, userId} -> Any; 201 / 202 ShutUpMsgVo
        s.route("room/join/mute", r -> {
            Room m = managed(st, r);
            User u = SocialApis.other(st, r, "userId");
            m.muted.add(u.id);
            for (String p : new String[]{"", Events.DEBUG_PREFIX}) s.im.setMuted(p + m.id, p + u.id, true);
            Events.room(s, m.id, 201, userNotice(u, m));
            return new JSONObject();
        });
        s.route("room/remove/mute", r -> {
            Room m = managed(st, r);
            User u = SocialApis.other(st, r, "userId");
            m.muted.remove(u.id);
            for (String p : new String[]{"", Events.DEBUG_PREFIX}) s.im.setMuted(p + m.id, p + u.id, false);
            Events.room(s, m.id, 202, userNotice(u, m));
            return new JSONObject();
        });
        s.route("room/mute/list", r -> StubServer.page(userList(st, room(st, r).muted, r.str("searchFuzzy")), r));

        // LiveApi.livePersonList {roomId, type, query?, page, size} / getLivePersonList {searchFuzzy?, ...} -> LivePersonList
        StubServer.Api persons = r -> {
            Room m = room(st, r);
            String q = (r.str("query") + r.str("searchFuzzy")).trim().toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            for (long id : m.inside) {
                User u = st.users.get(id);
                if (u == null || !q.isEmpty() && !u.nickname.toLowerCase().contains(q) && !String.valueOf(u.numId).equals(q)) continue;
                list.add(person(m, u));
            }
            return StubServer.page(list, r);
        };
        s.route("room/person/list", persons);
        s.route("room/person/simple/list", persons);

        // LiveApi.getLiveRankList: rank/hawker/list (who gave most here) and rank/popu/list (who received most here)
        // {rankType, roomId, pageNo, pageSize} -> LiveRankList {result: [Rank], properties {diamondTotal}, totalCount}
        s.route("rank/hawker/list", r -> rank(st, room(st, r).hawkers, r));
        s.route("rank/popu/list", r -> rank(st, room(st, r).popu, r));

        // LiveApi.getLiveHandoverList {roomId} -> LiveHandoverList {before, after: [{img, roomId}]}: the live rooms
        // of its type before and after this one, for swiping (none once this one is no longer live)
        s.route("room/handover/live", r -> {
            Room m = room(st, r);
            List<Room> live = new ArrayList<>();
            for (Room o : st.rooms.values()) if (m.status == 0 && o.status == 0 && o != m && o.roomType == m.roomType) live.add(o);
            JSONArray before = new JSONArray();
            JSONArray after = new JSONArray();
            for (int i = 0; i < live.size(); i++) {
                JSONObject o = new JSONObject(true);
                o.put("img", live.get(i).coverImg);
                o.put("roomId", live.get(i).id);
                (i % 2 == 0 ? after : before).add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("before", before);
            o.put("after", after);
            return o;
        });

        // LiveApi.guildRoomInfo {roomId} -> VideoGuildRoomInfo: a guild room's panel, its host (the owner) and the
        // anchor on the auction seat (seat 1), if one is up
        s.route("room/find/panel/info", r -> {
            Room m = room(st, r);
            if (m.roomAttribution != 2) throw StubServer.fail("not a guild room");
            JSONObject o = new JSONObject(true);
            o.put("controlPaimai", 0);
            o.put("hostUserInfo", userNotice(st.users.get(m.ownerId), m));
            Store.Seat auction = m.seats.get(1);
            o.put("durationOver", auction == null ? 0 : 1);
            if (auction != null) o.put("paimaiAnchorUserInfo", userNotice(st.users.get(auction.userId), m));
            return o;
        });

        // ShareApi.getShareURL {roomId} -> String {shareURL}: the room's share link; MainApi.signShare {taskId} -> Object: a share is counted
        s.route("share/makeHTML", r -> {
            JSONObject o = new JSONObject();
            o.put("shareURL", st.base + "share/room?roomId=" + room(st, r).id);
            return o;
        });
        s.route("activity/funRecord/share", r -> {
            st.shares.add(Store.today() + " " + r.me().id);
            return new JSONObject();
        });

        // UserUploadPhotoApi.uploadCoverToServer {coverImg, roomType, attribution} -> Any: the cover of my room
        s.route("room/uploadCoverImg", r -> {
            User me = r.me();
            Room m = st.roomOf(me);
            if (m != null) m.coverImg = r.need("coverImg");
            else me.coverImg = r.need("coverImg");
            // 598 CoverReview {status 1 passed, message, uploadCoverImg, attribution}: the review passes, after this answer
            JSONObject d = new JSONObject(true);
            d.put("status", 1);
            d.put("message", "");
            d.put("uploadCoverImg", r.need("coverImg"));
            d.put("attribution", r.num("attribution", 1));
            java.util.concurrent.CompletableFuture.runAsync(() -> Events.user(s, me.id, 598, d),
                    java.util.concurrent.CompletableFuture.delayedExecutor(300, java.util.concurrent.TimeUnit.MILLISECONDS));
            return new JSONObject();
        });
        // MainApi.label -> List<Label> {name, value}: the voice room tags
        s.route("lianmai/voice/label", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < TAGS.length; i++) {
                JSONObject o = new JSONObject(true);
                o.put("name", TAGS[i]);
                o.put("value", i + 1);
                out.add(o);
            }
            return out;
        });
    }

    /** A text answer for callers that parse obj as JSON into a String (a bare URL would not parse). */
    static String text(String s) {
        return com.alibaba.fastjson.JSON.toJSONString(s);
    }

    static String pushUrl(Room m) {
        return "rtmp://127.0.0.1/live/" + m.id;
    }

    static Room room(Store st, Req r) throws ApiError {
        Room m = st.rooms.get(r.num("roomId", 0));
        if (m == null) throw StubServer.fail("room not found");
        return m;
    }

    /** The room, if the caller owns it. */
    /** Who is watching: the token's user, else the visitor account handed to the request's device. */
    static User viewer(Store st, Req r) {
        if (r.user != null) return r.user;
        Long id = st.devices.get(String.valueOf(r.ex.getRequestHeaders().getFirst("deviceId")));
        return id == null ? null : st.users.get(id);
    }

    static Room own(Store st, Req r) throws ApiError {
        Room m = room(st, r);
        if (m.ownerId != r.me().id) throw new ApiError(403, 0, "not your room");
        return m;
    }

    /** The room, if the caller owns or manages it. */
    static Room managed(Store st, Req r) throws ApiError {
        Room m = room(st, r);
        User me = r.me();
        if (m.ownerId != me.id && !m.managers.contains(me.id)) throw new ApiError(403, 0, "you do not manage this room");
        return m;
    }

    static void payment(Room m, Req r) {
        if (r.params.containsKey("roomMode")) m.password = r.num("roomMode", 1) == 2 ? r.str("password") : "";
        if (r.params.containsKey("paymentMode")) {
            m.paymentMode = (int) r.num("paymentMode", 0);
            m.ticketPrice = r.num("ticketPrice", m.ticketPrice);
            m.deductTime = (int) r.num("deductTime", m.deductTime);
            m.paid.clear();
        }
    }

    /** 600 LiveRecordMsgVo {supportScreen 2 locked / 1 open}: the room's password flag changed. */
    static void lockChanged(StubServer s, Room m) {
        JSONObject d = new JSONObject();
        d.put("supportScreen", m.password.isEmpty() ? 1 : 2);
        Events.room(s, m.id, 600, d);
    }

    static JSONObject paymentConfig(Room m) {
        JSONObject o = new JSONObject(true);
        o.put("roomMode", m.password.isEmpty() ? 1 : 2);
        o.put("paymentMode", m.paymentMode);
        o.put("ticketPrice", m.ticketPrice);
        o.put("deductTime", m.deductTime);
        o.put("password", "");
        return o;
    }

    /** Moves diamonds from a viewer to the room's owner (income, charm and wealth grow). */
    static void pay(Store st, User u, Room m, long diamonds) {
        User owner = st.users.get(m.ownerId);
        u.diamondBalance -= diamonds;
        u.addWealth(diamonds);
        owner.income += diamonds;
        owner.addCharm(diamonds);
        m.income += diamonds;
        st.income(owner, u, diamonds, 2, m.roomName);
    }

    /** Moderation (the operators' side, no app path): what a user sent in a room broke the rules; the user and the
     *  room's owner hear 279 ViolateRuleVo {sendType 0 public chat, warnType 0 warning, violationNum}. */
    static void warn(StubServer s, Room m, User u, String content) {
        JSONObject d = userNotice(u, m);
        d.put("anchorUserId", m.ownerId);
        d.put("sendType", 0);
        d.put("warnType", 0);
        d.put("contentMsg", content);
        d.put("violationNum", m.warnings.merge(u.id, 1, Integer::sum));
        Events.user(s, u.id, 279, d);
        Events.user(s, m.ownerId, 279, d);
    }

    /** The viewers' pull CDN changes: 612 CdnChangerNotice {cdnType, roomId, userId, pull URLs (as room/live/getpullUrl)}. */
    static void switchCdn(StubServer s, Room m, int cdnType) {
        m.pullCdn = cdnType;
        JSONObject d = new JSONObject(true);
        d.put("rtmpPullStreamUrl", "rtmp://127.0.0.1/live/" + m.id);
        d.put("flvPullStreamUrl", s.store.base + "live/" + m.id + ".flv");
        d.put("hlsPullStreamUrl", s.store.base + "live/" + m.id + ".m3u8");
        d.put("cdnType", cdnType);
        d.put("roomId", m.id);
        d.put("userId", m.ownerId);
        Events.room(s, m.id, 612, d);
    }

    /** A user leaves a room: off the seat and the queue, and the room's group hears it. */
    static void leave(StubServer s, Room m, User u) {
        boolean seated = SeatApis.seatOf(m, u.id) > 0;
        if (seated) SeatApis.down(s, m, u);
        if (m.queue.remove(u.id)) SeatApis.queueChanged(s, m, 542, u);
        if (m.inside.remove(u.id) && u.id != m.ownerId) Events.room(s, m.id, 531, roomNotice(s.store, m));
        m.enterTime.remove(u.id);
    }

    /** LiveRoomInfo of a room as the viewer sees it. */
    static JSONObject roomInfo(Store st, Room m, User viewer) {
        User owner = st.users.get(m.ownerId);
        JSONObject o = new JSONObject(true);
        o.put("roomId", m.id);
        o.put("roomNum", m.roomNum);
        o.put("roomType", m.roomType);
        o.put("roomAttribution", m.roomAttribution);
        o.put("pkStatus", m.pkStatus);
        o.put("roomName", m.roomName);
        o.put("subtitleName", m.subtitleName);
        o.put("password", viewer != null && viewer.id == m.ownerId ? m.password : m.password.isEmpty() ? "" : "******");
        o.put("coverImg", m.coverImg);
        o.put("userId", m.ownerId);
        o.put("roomTag", m.roomTag);
        o.put("roomTagName", m.roomTagName);
        o.put("totalPerson", m.inside.size());
        o.put("popularity", (int) m.popularity());
        o.put("announcement", m.announcement);
        o.put("welcomeStatus", m.welcomeStatus);
        o.put("welcomeWords", m.welcomeWords);
        o.put("diamondAalance", viewer == null ? "" : String.valueOf(viewer.diamondBalance));
        o.put("isManager", viewer != null && m.managers.contains(viewer.id) ? 1 : 0);
        o.put("isRoomGuardian", viewer != null && m.guards.getOrDefault(viewer.id, 0L) > System.currentTimeMillis() ? 1 : 0);
        o.put("guardianExpireTime", viewer == null ? 0 : m.guards.getOrDefault(viewer.id, 0L));
        o.put("auditStatus", 1);
        o.put("paymentMode", m.paymentMode);
        o.put("payMode", m.paymentMode == 0 ? 1 : 2);
        o.put("freeUserFlag", viewer != null && m.freeUsers.contains(viewer.id) ? 1 : 2);
        o.put("rtcType", 0);
        // the owner pushes the room to the CDN (cdnType 1); viewers listen where the room sends them (0 RTC, else a CDN)
        boolean mine = viewer != null && viewer.id == m.ownerId;
        o.put("cdnType", mine ? 1 : m.pullCdn);
        o.put("pushStreamUrl", mine ? pushUrl(m) : "");
        o.put("maixuPersonNum", m.queue.size());
        MarryApis.Round round = st.marryRounds.get(m.id);
        o.put("voiceLiveLianmaiSimples", round == null ? SeatApis.seatList(st, m) : MarryApis.seats(st, m, round));
        if (round != null) o.put("heartbeatProcessInfo", MarryApis.processInfo(st, m, round, round.process));
        o.put("liveUserInfo", anchorInfo(st, owner, m));
        o.put("nobleType", viewer == null ? 0 : viewer.nobleType);
        o.put("mountUrl", viewer == null ? "" : UserCenterApis.car(st, viewer));
        o.put("bubbleInfo", viewer == null ? null : UserCenterApis.bubble(st, viewer));
        o.put("headimgInfo", viewer == null ? null : UserCenterApis.frame(st, viewer));
        o.put("userMedal", viewer == null ? null : UserCenterApis.medal(st, viewer));
        o.put("userVerifiedStatus", owner.verifyStatus == 2 ? 1 : 0);
        Store.Guild guild = AnchorApis.guildOf(st, owner);
        if (m.roomAttribution == 2 && guild != null) {
            // GuildInfo of a guild's room: its owner's guild, and whether an anchor is on the auction seat (seat 1)
            JSONObject g = new JSONObject(true);
            g.put("guildId", guild.id);
            g.put("paimaiAnchorCount", m.seats.containsKey(1) ? 1 : 0);
            o.put("guildInfo", g);
        }
        return o;
    }

    /** LiveAnchorInfo of the room's owner. */
    static JSONObject anchorInfo(Store st, User u, Room m) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.id);
        o.put("numId", u.numId);
        o.put("liangTypeIcon", u.liangTypeIcon);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("charmLevel", u.charmLevel());
        o.put("wealthLevel", u.wealthLevel());
        o.put("charmNum", u.charmNum);
        o.put("nobleType", u.nobleType);
        o.put("heartRate", m == null ? 0 : m.heart.getOrDefault(u.id, 0));
        o.put("headimgInfo", UserCenterApis.frame(st, u));
        o.put("userMedal", UserCenterApis.medal(st, u));
        return o;
    }

    /** AudienceEnterNotice (511). */
    static JSONObject enterNotice(Store st, Room m, User u) {
        JSONObject o = userNotice(u, m);
        o.put("isManager", m.managers.contains(u.id) ? 1 : 0);
        o.put("isRoomGuardian", m.guards.getOrDefault(u.id, 0L) > System.currentTimeMillis() ? 1 : 0);
        o.put("nobleType", u.nobleType);
        o.put("mountUrl", UserCenterApis.car(st, u));
        // an active noble enters with the tier's privileges (approachStatus 1: the noble entrance)
        if (u.nobleType > 0 && u.nobleExpire > System.currentTimeMillis()) o.put("nobleConfig", PayApis.privileges(st, u.nobleType));
        return o;
    }

    /** The user fields most room notices share (ControlNotice, ShutUpMsgVo, BlackListNotice). */
    static JSONObject userNotice(User u, Room m) {
        JSONObject o = new JSONObject(true);
        o.put("roomId", m.id);
        o.put("userId", u.id);
        o.put("numId", u.numId);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("wealthLevel", u.wealthLevel());
        o.put("charmLevel", u.charmLevel());
        o.put("platformLevel", u.platformLevel);
        return o;
    }

    /** RoomInfoNotice (531): counts and the first few people inside. */
    static JSONObject roomNotice(Store st, Room m) {
        JSONObject o = new JSONObject(true);
        o.put("roomId", m.id);
        o.put("roomNum", m.roomNum);
        o.put("roomName", m.roomName);
        o.put("roomType", m.roomType);
        o.put("popularity", (int) m.popularity());
        o.put("totalPerson", m.inside.size());
        o.put("coverImg", m.coverImg);
        User owner = st.users.get(m.ownerId);
        o.put("charmNum", owner.charmNum);
        o.put("charmLevel", owner.charmLevel());
        JSONArray persons = new JSONArray();
        for (long id : m.inside) {
            User u = st.users.get(id);
            if (u == null || id == m.ownerId || persons.size() >= 3) continue;
            JSONObject p = new JSONObject(true);
            p.put("id", u.id);
            p.put("userId", u.id);
            p.put("numId", u.numId);
            p.put("nickname", u.nickname);
            p.put("headimgUrl", u.headimgUrl);
            p.put("role", role(m, u));
            persons.add(p);
        }
        o.put("persons", persons);
        return o;
    }

    static JSONObject textNotice(Room m) {
        JSONObject o = new JSONObject(true);
        o.put("roomId", m.id);
        o.put("roomNum", m.roomNum);
        o.put("roomName", m.roomName);
        o.put("announcement", m.announcement);
        return o;
    }

    /** LivePerson role: 1 viewer, 3 host, 4 room admin. */
    static int role(Room m, User u) {
        return u.id == m.ownerId ? 3 : m.managers.contains(u.id) ? 4 : 1;
    }

    static JSONObject person(Room m, User u) {
        JSONObject o = new JSONObject(true);
        o.put("id", u.id);
        o.put("userId", u.id);
        o.put("numId", u.numId);
        o.put("roomId", m.id);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("personalSign", u.personalSign);
        o.put("sex", u.sex);
        o.put("age", u.age);
        o.put("createTime", m.enterTime.getOrDefault(u.id, 0L));
        o.put("role", role(m, u));
        o.put("isAnchor", u.id == m.ownerId ? 1 : 0);
        o.put("isRoomGuardian", m.guards.getOrDefault(u.id, 0L) > System.currentTimeMillis() ? 1 : 0);
        o.put("wealthLevel", u.wealthLevel());
        o.put("charmLevel", u.charmLevel());
        o.put("nobleType", u.nobleType);
        return o;
    }

    /** BlackListList.BlackList entries of the given users, optionally filtered by nickname or number. */
    static List<JSONObject> userList(Store st, Collection<Long> ids, String filter) {
        String q = filter.trim().toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (long id : ids) {
            User u = st.users.get(id);
            if (u == null || !q.isEmpty() && !u.nickname.toLowerCase().contains(q) && !String.valueOf(u.numId).equals(q)) continue;
            JSONObject o = SocialApis.person(u);
            o.put("wealthLevel", u.wealthLevel());
            list.add(o);
        }
        return list;
    }

    static JSONObject rank(Store st, Map<Long, Long> scores, Req r) throws ApiError {
        List<Map.Entry<Long, Long>> all = new ArrayList<>(scores.entrySet());
        all.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
        List<JSONObject> list = new ArrayList<>();
        long total = 0;
        for (Map.Entry<Long, Long> e : all) {
            User u = st.users.get(e.getKey());
            JSONObject o = new JSONObject(true);
            o.put("id", list.size() + 1);
            o.put("rankNum", list.size() + 1);
            o.put("userId", u.id);
            o.put("numId", u.numId);
            o.put("nickname", u.nickname);
            o.put("headimgUrl", u.headimgUrl);
            o.put("diamondNum", e.getValue());
            o.put("mysteryFlag", 1);
            list.add(o);
            total += e.getValue();
        }
        JSONObject o = StubServer.page(list, r);
        JSONObject p = new JSONObject();
        p.put("diamondTotal", total);
        o.put("properties", p);
        return o;
    }
}
