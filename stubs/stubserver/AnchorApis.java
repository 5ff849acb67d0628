// Stand-in for the app's backend: the anchor centre's guild and prank parts. Guilds (list and search, detail
// with my join status, joining: the chair's side accepts at once, my guild, its anchors, rooms and income
// rank) and prank menus (the prank gifts, my menu: add, edit, reorder, hide, delete; the menus of the host
// and seated users of a room, announced to the room as 607 and 608 when they change; sending a prank, which is its gift sent with the prank's text, and rescue
// gifts; they reach the room as 501 GiftNotice with isPrank 1 and 2). Callers: LiveApi (guild, prank), MainApi
// (guild), CenterApi (guild rank), JokeApi.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Gift;
import stubserver.Store.Guild;
import stubserver.Store.Prank;
import stubserver.Store.Room;
import stubserver.Store.Seat;
import stubserver.Store.User;

final class AnchorApis {
    private AnchorApis() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // LiveApi.listGuild {searchFuzzy?, page/pageNo, size/pageSize} -> ListGuild {result: [Result]}
        s.route("guild/list", r -> {
            String q = r.str("searchFuzzy").trim().toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            for (Guild g : st.guilds.values()) if (q.isEmpty() || g.guildName.toLowerCase().contains(q)) list.add(guild(st, g, r.user));
            return StubServer.page(list, r);
        });
        // MainApi.guild_detail {guildId} -> GuildDetail {..., joinGuildStatus 0 none / 2 member}
        s.route("guild/detail", r -> guild(st, guild(st, r), r.user));
        // LiveApi.applyGuild {guildId, role} -> Any: an application the guild reviews (one guild per anchor)
        s.route("guild/join/apply", r -> {
            User me = r.me();
            Guild g = guild(st, r);
            Guild mine = guildOf(st, me);
            if (mine != null && mine != g) throw StubServer.fail("you are already in a guild");
            if (mine == null) g.applicants.add(me.id);   // waits for the guild's review
            return new JSONObject();
        });
        // LiveApi.my_guild -> MyGuild {guildId (0 = none), ..., chairmanPersonInfo, myInfo}
        s.route("guild/my/info", r -> {
            User me = r.me();
            Guild g = guildOf(st, me);
            if (g == null) {
                JSONObject o = new JSONObject();
                o.put("guildId", 0);
                return o;
            }
            JSONObject o = guild(st, g, me);
            o.put("userNum", g.members.size());
            int live = 0;
            for (long id : g.members) {
                Room m = st.roomOf(st.users.get(id));
                if (m != null && m.status == 0) live++;
            }
            o.put("tvNum", live);
            JSONObject my = SocialApis.person(me);
            my.put("role", me.id == g.chairmanId ? 1 : 2);
            my.put("auditStatus", 2);
            o.put("myInfo", my);
            return o;
        });
        // UserApi.verifyGuild / MainApi.guild_check_info -> GuildCheckInfo {isGuildPerson 1 = in a guild}
        s.route("guild/check/info", r -> {
            JSONObject o = new JSONObject();
            o.put("isGuildPerson", guildOf(st, r.me()) == null ? 0 : 1);
            return o;
        });
        // MainApi.anchor_list {guildId, pageNo} -> AnchorList {result: [Anchor {userId, nickname, headimgUrl, age, sex, roomId, status}]}
        s.route("guild/anchor/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (long id : guild(st, r).members) {
                User u = st.users.get(id);
                Room m = st.roomOf(u);
                JSONObject o = SocialApis.person(u);
                o.put("roomId", m == null ? 0 : m.id);
                o.put("status", m != null && m.status == 0 ? 1 : 0);
                list.add(o);
            }
            JSONObject page = StubServer.page(list, r);
            page.put("properties", new JSONObject().fluentPut("startLiveCount", list.size()));   // the page's Anchors count: the guild's anchors
            return page;
        });
        // MainApi.room_list {guildId, pageNo} -> RoomList {result: [Room {id, roomName, coverImg, status}]}
        s.route("guild/room/list", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (long id : guild(st, r).members) {
                Room m = st.roomOf(st.users.get(id));
                if (m == null) continue;
                JSONObject o = new JSONObject(true);
                o.put("id", m.id);
                o.put("roomName", m.roomName);
                o.put("coverImg", m.coverImg);
                o.put("status", m.status == 0 ? 1 : 0);
                list.add(o);
            }
            JSONObject page = StubServer.page(list, r);
            page.put("properties", new JSONObject().fluentPut("startLiveCount", list.stream().filter(o -> o.getIntValue("status") == 1).count()));   // the rooms live now
            return page;
        });
        // CenterApi.guild_rank {guildId, day?, type, pageNo?, pageSize?} -> GuildRank {result: [Rank], pageNo, totalPage}:
        // type 1 the members by income on that day, type 2 the users who gave the members most that day
        s.route("guild/guildRank/list", r -> {
            Guild g = guild(st, r);
            long from = UserCenterApis.time(r.str("day").isEmpty() ? Store.today() : r.str("day"), 0);
            Map<Long, Long> sums = new java.util.HashMap<>();
            for (long id : g.members) {
                if (r.num("type", 1) == 1) sums.put(id, 0L);
                for (Map<String, Object> in : st.incomeLog.getOrDefault(id, java.util.Collections.emptyList())) {
                    long t = (long) in.get("createTime");
                    if (t < from || t >= from + 86_400_000L) continue;
                    Long who = r.num("type", 1) == 1 ? (Long) id : (Long) in.get("relationUserId");
                    if (who != null) sums.merge(who, ((Number) in.get("incomeExcDiamondNum")).longValue(), Long::sum);
                }
            }
            List<Map.Entry<Long, Long>> ranked = new ArrayList<>(sums.entrySet());
            ranked.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : ranked) {
                JSONObject o = SocialApis.person(st.users.get(e.getKey()));
                o.put("rankNum", list.size() + 1);
                o.put("mysteryFlag", 1);
                o.put("diamondNum", e.getValue());
                list.add(o);
            }
            return StubServer.page(list, r);
        });

        // JokeApi.jokeGiftList {prankType?} -> List<JokeGiftBean>: gifts usable in pranks (1) and rescues (2)
        s.route("prank/gift/list", r -> {
            JSONArray out = new JSONArray();
            for (Gift g : st.gifts) {
                JSONObject o = GiftApis.giftInfo(g);
                o.put("prankType", r.num("prankType", 1) == 2 ? 2 : 1);
                out.add(o);
            }
            return out;
        });
        // JokeApi.jokeList -> List<JokeItemBean>: my prank menu
        s.route("prank/my/list", r -> {
            User me = r.me();
            JSONArray out = new JSONArray();
            for (Prank p : st.pranks) if (p.userId == me.id) out.add(item(st, p));
            return out;
        });
        // JokeApi.jokeAdd {giftId, themeContent, giftQuantity} -> Any
        s.route("prank/add", r -> {
            Prank p = new Prank();
            p.id = st.newId();
            p.userId = r.me().id;
            edit(st, p, r);
            st.pranks.add(p);
            menuChanged(s, r.me());
            return new JSONObject();
        });
        // JokeApi.jokeUpdate {id, giftId, themeContent, giftQuantity} -> Any
        s.route("prank/update", r -> {
            edit(st, mine(st, r, "id"), r);
            menuChanged(s, r.me());
            return new JSONObject();
        });
        // JokeApi.jokeUpdateSeq {prankId, lineSeq} -> Any: the prank goes before the one at lineSeq in my menu as it stood
        // before the move, counted from 0 (JokeAnchorListActivity: moving 4 to 1 sends 1, 1 to 4 sends 5); past the end it goes last
        s.route("prank/update/seq", r -> {
            Prank p = mine(st, r, "prankId");
            long seq = Math.max(0, r.num("lineSeq", 0));
            Prank before = null;
            int n = 0;
            for (Prank x : st.pranks) {
                if (x.userId == p.userId && n++ == seq) {
                    before = x;
                    break;
                }
            }
            if (before != p) {
                st.pranks.remove(p);
                st.pranks.add(before == null ? st.pranks.size() : st.pranks.indexOf(before), p);
            }
            menuChanged(s, r.me());
            return new JSONObject();
        });
        // JokeApi.jokeShield {id, updateStatus 1 show / 0 hide} -> Any
        s.route("prank/shieldPrank", r -> {
            mine(st, r, "id").status = r.num("updateStatus", 1) == 1 ? 1 : 0;
            menuChanged(s, r.me());
            return new JSONObject();
        });
        // JokeApi.jokeDel {id} -> Any
        s.route("prank/del", r -> {
            st.pranks.remove(mine(st, r, "id"));
            menuChanged(s, r.me());
            return new JSONObject();
        });
        // JokeApi.jokeRoomList {roomId, userId?} -> List<JokeRoomBean>: the shown menus of the host and seated users
        s.route("prank/voiceRoomList", r -> menus(st, LiveApis.room(st, r), r.num("userId", 0)));
        // JokeApi.sendJoke {receiveUserId, giveUserId, prankId, roomId, pkMark} -> SendJokeResult: the prank's gifts, with its text
        s.route("prank/handsel", r -> {
            User me = r.me();
            Prank p = null;
            for (Prank x : st.pranks) if (x.id == r.num("prankId", 0) && x.status == 1) p = x;
            if (p == null) throw StubServer.fail("no such prank");
            return prankGift(s, r, me, GiftApis.gift(st, p.giftId), p.giftQuantity, p.themeContent);
        });
        // JokeApi.sendJokeSave / LiveApi.prank_handsel_rescue {giftId, quantity, roomId, pkMark, receiveUserId?} -> SendJokeResult
        s.route("prank/handsel/rescue", r -> {
            User me = r.me();
            if (!r.params.containsKey("receiveUserId")) r.params.put("receiveUserId", String.valueOf(LiveApis.room(st, r).ownerId));
            return prankGift(s, r, me, GiftApis.gift(st, r.num("giftId", 0)), (int) Math.max(1, r.num("quantity", 1)), null);
        });
    }

    /** JokeRoomBean of the host and each seated user (or only `only`) with their shown pranks. */
    static JSONArray menus(Store st, Room m, long only) {
        List<Long> ids = new ArrayList<>();
        ids.add(m.ownerId);
        for (Seat seat : m.seats.values()) ids.add(seat.userId);
        JSONArray out = new JSONArray();
        for (long id : ids) {
            if (only > 0 && id != only) continue;
            User u = st.users.get(id);
            JSONArray menu = new JSONArray();
            for (Prank p : st.pranks) if (p.userId == id && p.status == 1) menu.add(item(st, p));
            JSONObject o = new JSONObject(true);
            o.put("userId", u.id);
            o.put("nickname", u.nickname);
            o.put("headimgUrl", u.headimgUrl);
            o.put("prankList", menu);
            out.add(o);
        }
        return out;
    }

    /** A changed prank menu reaches the live rooms where its owner hosts or sits: 608 JokeUpdateIM (open prank lists
     * reload) and, while it offers pranks, 607 with the owner's JokeRoomBean on the public screen. */
    static void menuChanged(StubServer s, User u) {
        for (Room m : s.store.rooms.values()) {
            if (m.status != 0 || m.ownerId != u.id && SeatApis.seatOf(m, u.id) == 0) continue;
            JSONObject update = new JSONObject(true);
            update.put("userId", u.id);
            update.put("roomId", m.id);
            Events.room(s, m.id, 608, update);
            JSONObject menu = menus(s.store, m, u.id).getJSONObject(0);
            if (!menu.getJSONArray("prankList").isEmpty()) Events.room(s, m.id, 607, menu);
        }
    }

    static Guild guild(Store st, Req r) throws ApiError {
        Guild g = st.guilds.get(r.num("guildId", 0));
        if (g == null) throw StubServer.fail("no such guild");
        return g;
    }

    static Guild guildOf(Store st, User u) {
        for (Guild g : st.guilds.values()) if (g.members.contains(u.id)) return g;
        return null;
    }

    /** ListGuild.Result / GuildDetail / MyGuild fields. */
    static JSONObject guild(Store st, Guild g, User viewer) {
        User chair = st.users.get(g.chairmanId);
        JSONObject o = new JSONObject(true);
        o.put("guildId", g.id);
        o.put("guildName", g.guildName);
        o.put("guildLogo", g.guildLogo);
        o.put("guildCover", g.guildLogo);
        o.put("guildRemark", g.guildRemark);
        o.put("createTime", g.createTime);
        o.put("joinGuildStatus", viewer == null ? 0 : g.members.contains(viewer.id) ? 2 : g.applicants.contains(viewer.id) ? 1 : 0);
        JSONObject c = SocialApis.person(chair);
        c.put("role", "1");
        o.put("chairmanPersonInfo", c);
        return o;
    }

    static Prank mine(Store st, Req r, String key) throws ApiError {
        User me = r.me();
        for (Prank p : st.pranks) if (p.id == r.num(key, 0) && p.userId == me.id) return p;
        throw StubServer.fail("no such prank");
    }

    static void edit(Store st, Prank p, Req r) throws ApiError {
        Gift g = GiftApis.gift(st, r.num("giftId", 0));
        if (g == null) throw StubServer.fail("no such gift");
        p.giftId = g.id;
        p.giftQuantity = (int) Math.max(1, r.num("giftQuantity", 1));
        p.themeContent = r.need("themeContent");
    }

    /** JokeItemBean */
    static JSONObject item(Store st, Prank p) {
        Gift g = GiftApis.gift(st, p.giftId);
        JSONObject o = new JSONObject(true);
        o.put("id", p.id);
        o.put("userId", p.userId);
        o.put("giftId", p.giftId);
        o.put("giftQuantity", p.giftQuantity);
        o.put("themeContent", p.themeContent);
        o.put("giftName", g.giftName);
        o.put("iconUrl", g.giftImgUrl);
        o.put("diamondNum", (long) g.price * p.giftQuantity);
        o.put("status", p.status);
        return o;
    }

    /** Sends a prank or rescue gift to receiveUserId in the room; SendJokeResult (subCode 3 when short of diamonds). */
    static JSONObject prankGift(StubServer s, Req r, User me, Gift g, int quantity, String theme) throws ApiError {
        if (g == null) throw StubServer.fail("no such gift");
        User to = SocialApis.other(s.store, r, "receiveUserId");
        Room m = LiveApis.room(s.store, r);
        if (me.diamondBalance < (long) g.price * quantity) throw new ApiError(200, 3, "not enough diamonds");
        me.diamondBalance -= (long) g.price * quantity;
        GiftApis.give(s, r, me, g, quantity, to, m, 1, theme);
        JSONObject o = GiftApis.sendInfo(me);
        o.put("diamondAalance", me.diamondBalance);
        return o;
    }
}
