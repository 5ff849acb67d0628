// Stand-in for the app's backend: the start path and the home tab. Banners by type, the release version,
// the live room list, the home rank strip and full ranks, user/room search, followed
// anchors' rooms, the medal catalogue, the asset list, and the upload token that points OSS uploads and CLS log posts at
// this server. Callers: MainApi, LiveApi, PersonalizedApi, OssApi, ClsLogManager.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import stubserver.StubServer.Req;
import stubserver.Store.Banner;
import stubserver.Store.Room;
import stubserver.Store.User;
import stubserver.Store.Version;

final class HomeApis {
    private HomeApis() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // MainApi.banner {type} -> List<BannerBean> {id, type, title, coverUrl, linkUrl, transferType}
        // (type 2 home, 4 room list strip, 9 recharge, 10 splash ad, 11 sign-in)
        s.route("banner/type/list", r -> {
            int type = (int) r.num("type", 0);
            JSONArray out = new JSONArray();
            st.banners.stream().filter(b -> b.type == type).sorted(Comparator.comparingInt(b -> b.sort)).forEach(b -> out.add(banner(b)));
            return out;
        });

        // MainApi.update {updateType} -> Update; versionNum not above the app's, so no update is offered
        s.route("version/type/release", r -> {
            Version v = st.versions.get((int) r.num("updateType", 1));
            if (v == null) v = st.versions.get(1);
            JSONObject o = new JSONObject(true);
            o.put("version", v.version);
            o.put("versionNum", v.versionNum);
            o.put("downloadUrl", v.downloadUrl);
            o.put("describe", v.describe);
            o.put("forciblyUpdate", v.forciblyUpdate);
            o.put("hotVersionNum", v.hotVersionNum);
            o.put("hotUserId", v.hotUserId);
            return o;
        });

        // LiveApi.getLiveInfo {roomType?, roomTag?, page, size, needOfflineRoom?} -> LiveRoomList {result: [Result]}
        s.route("room/live/list", r -> {
            long type = r.num("roomType", -1);
            long tag = r.num("roomTag", 0);
            boolean offline = "1".equals(r.str("needOfflineRoom"));
            List<JSONObject> list = new ArrayList<>();
            st.rooms.values().stream()
                    .filter(m -> (offline || m.status == 0) && (type < 0 || m.roomType == type) && (tag <= 0 || m.roomTag == tag))
                    .sorted(Comparator.comparingInt((Room m) -> m.status).thenComparing(Comparator.comparingLong(Room::popularity).reversed()))
                    .forEach(m -> list.add(roomItem(st, m)));
            return StubServer.page(list, r);
        });

        // MainApi.bannerRank {roomType, banner} -> BannerRank: top three of each rank
        // (roomType 1: popularityRank, shenhaoRank; otherwise charmRank, prideRank; tigerRank always)
        s.route("rank/home/list", r -> {
            JSONObject o = new JSONObject(true);
            o.put("popularityRank", top(st, u -> popularity(st, u), 3));
            o.put("shenhaoRank", top(st, u -> u.wealthNum, 3));
            o.put("charmRank", top(st, u -> u.charmNum, 3));
            o.put("prideRank", top(st, u -> u.wealthNum, 3));
            o.put("tigerRank", top(st, u -> u.luckyNum, 3));
            return o;
        });
        // MainApi.rankList {rankType, type, cycleSign, page, size} -> MainRank {result: [RankInfo]}; rankType is the
        // kind (MainRankNewActivity's pages: 1 charm, 2 pride and 4 rich by wealth gained, 3 popularity, the rooms'
        // heat now), type the period (1 the last day, 2 week, 3 month up to now; cycleSign 2 the one before it)
        s.route("rank/list", r -> {
            long kind = r.num("rankType", 1);
            long span = 86_400_000L * new int[]{1, 7, 30}[(int) Math.max(1, Math.min(3, r.num("type", 1))) - 1];
            long to = System.currentTimeMillis() - (r.num("cycleSign", 1) == 2 ? span : 0);
            ToIntFunction<User> score = kind == 3 ? u -> popularity(st, u) : u -> (int) u.scoreBetween(to - span, to, kind == 1);
            JSONObject o = new JSONObject(true);
            JSONArray list = top(st, score, 100);
            for (int i = 0; i < list.size(); i++) {
                JSONObject e = list.getJSONObject(i);
                User u = st.users.get(e.getLongValue("userId"));
                e.put("userFollowTag", AccountApis.followTag(st, u));
                Room m = st.roomOf(u);
                e.put("roomId", m == null ? 0 : m.id);
                e.put("liveStatus", m != null && m.status == 0 ? 1 : 0);
            }
            o.put("result", list);
            return o;
        });

        // MainApi.search {query, type 1 users / 2 rooms, page, size} -> SearchInfo {userResult | broadcastUserResult: {result}}
        s.route("user/search", r -> {
            String q = r.str("query").trim().toLowerCase();
            boolean rooms = r.num("type", 1) == 2;
            List<JSONObject> hits = new ArrayList<>();
            if (rooms) {
                for (Room m : st.rooms.values()) {
                    User owner = st.users.get(m.ownerId);
                    if (q.isEmpty() || m.roomName.toLowerCase().contains(q) || String.valueOf(m.roomNum).equals(q)
                            || owner.nickname.toLowerCase().contains(q)) {
                        hits.add(followedRoom(st, owner, m));
                    }
                }
            } else {
                for (User u : st.users.values()) {
                    if (!u.visitor && (u.nickname.toLowerCase().contains(q) || String.valueOf(u.numId).equals(q))) hits.add(SocialApis.person(u));
                }
            }
            JSONObject o = new JSONObject(true);
            o.put(rooms ? "broadcastUserResult" : "userResult", StubServer.page(hits, r));
            return o;
        });

        // MainApi.attention / main_attention {roomStatus?, roomType?, page, size} -> AttentionList {result: [Attention]}
        s.route("attention/my/live", r -> {
            User me = r.me();
            long status = r.num("roomStatus", -1);
            List<JSONObject> list = new ArrayList<>();
            for (long id : me.following) {
                User u = st.users.get(id);
                Room m = st.roomOf(u);
                if (m == null) continue;
                JSONObject e = followedRoom(st, u, m);
                if (status < 0 || e.getIntValue("status") == status) list.add(e);
            }
            list.sort(Comparator.comparingInt((JSONObject e) -> -e.getIntValue("status")));
            return StubServer.page(list, r);
        });

        // MainApi.assetDownloadList -> AssetDownloadBean: the gift pictures and animations that
        // DownloadAssetManager keeps on the device
        s.route("recourse/file/download", r -> {
            JSONObject o = new JSONObject(true);
            Version v = st.versions.get(1);
            o.put("version", v.version);
            o.put("versionNum", v.versionNum);
            JSONArray icons = new JSONArray();
            for (Store.Gift g : st.gifts) icons.add(g.giftImgUrl);
            o.put("giftIcons", icons);
            o.put("activityGiftIcons", new JSONArray());
            o.put("animations", new JSONArray());
            return o;
        });

        // PersonalizedApi.getAllMadel -> List<PersonalizedMadel> {iconFile, animScaleRate}
        s.route("decoration/medal/all", r -> {
            JSONArray out = new JSONArray();
            for (String icon : st.medals) {
                JSONObject o = new JSONObject(true);
                o.put("iconFile", icon);
                o.put("animScaleRate", 1f);
                out.add(o);
            }
            return out;
        });

        // OssApi.getOssToken {stsType 1} -> TokenBean; ClsLogManager {stsType 2} -> OssLogTokenBean.
        // Uploads go to this server: an IP endpoint makes the OSS client put to <endpoint>/<bucket>/<object>,
        // and prefixUrl + object is where the file is served back; CLS posts go to <endpoint> = .../cls/
        s.route("recourse/upload/aliyunToken", r -> {
            boolean cls = "2".equals(r.str("stsType"));
            JSONObject o = new JSONObject(true);
            o.put("serverType", cls ? st.logCloud : st.uploadCloud);
            o.put("keyId", "local");
            o.put("keySecret", "local");
            o.put("sToken", "local");
            o.put("timeOut", System.currentTimeMillis() + 3_600_000L);
            o.put("endpoint", cls ? st.base + "cls/" : st.base.substring(0, st.base.length() - 1));
            o.put("bucket", "upload");
            o.put("prefixUrl", st.base + "upload/");
            return o;
        });
    }

    static JSONObject banner(Banner b) {
        JSONObject o = new JSONObject(true);
        o.put("id", b.id);
        o.put("type", b.type);
        o.put("title", b.title);
        o.put("coverUrl", b.coverUrl);
        o.put("linkUrl", b.linkUrl);
        o.put("transferType", b.transferType);
        return o;
    }

    /** LiveRoomList.Result */
    static JSONObject roomItem(Store st, Room m) {
        User owner = st.users.get(m.ownerId);
        JSONObject o = new JSONObject(true);
        o.put("id", m.id);
        o.put("roomNum", m.roomNum);
        o.put("roomName", m.roomName);
        o.put("coverImg", m.coverImg);
        o.put("roomType", m.roomType);
        o.put("roomAttribution", m.roomAttribution);
        o.put("roomTag", m.roomTag);
        o.put("roomTagName", m.roomTagName);
        o.put("popularity", m.popularity());
        o.put("onlineNum", m.inside.size());
        o.put("roomStatus", m.status);
        o.put("status", m.status == 0 ? 1 : 0);  // LiveRoomList.Result.status: 1 = on air
        o.put("userId", owner.id);
        o.put("nickname", owner.nickname);
        o.put("headimgUrl", owner.headimgUrl);
        return o;
    }

    /** Attention / SearchInfo.RoomInfo: status 1 = the room is live. */
    static JSONObject followedRoom(Store st, User u, Room m) {
        JSONObject o = new JSONObject(true);
        o.put("followUserId", u.id);
        o.put("userId", u.id);
        o.put("nickname", u.nickname);
        o.put("headimgUrl", u.headimgUrl);
        o.put("roomId", m.id);
        o.put("roomNum", m.roomNum);
        o.put("roomName", m.roomName);
        o.put("coverImg", m.coverImg);
        o.put("roomType", m.roomType);
        o.put("status", m.status == 0 ? 1 : 0);
        return o;
    }

    static int popularity(Store st, User u) {
        Room m = st.roomOf(u);
        return m == null ? 0 : (int) m.popularity();
    }

    /** Rank entries (BannerRank.RankData / MainRank.RankInfo) of the users with a score, best first. */
    static JSONArray top(Store st, ToIntFunction<User> score, int n) {
        List<User> list = new ArrayList<>();
        for (User u : st.users.values()) if (!u.visitor && score.applyAsInt(u) > 0) list.add(u);
        list.sort(Comparator.comparingInt(score).reversed());
        JSONArray out = new JSONArray();
        for (int i = 0; i < Math.min(n, list.size()); i++) {
            User u = list.get(i);
            JSONObject o = new JSONObject(true);
            o.put("userId", u.id);
            o.put("numId", u.numId);
            o.put("nickname", u.nickname);
            o.put("headimgUrl", u.headimgUrl);
            o.put("mysteryFlag", 0);
            o.put("rankNum", i + 1);
            o.put("diamondNum", score.applyAsInt(u));
            o.put("wealthLevel", u.wealthLevel());
            o.put("charmLevel", u.charmLevel());
            out.add(o);
        }
        return out;
    }
}
