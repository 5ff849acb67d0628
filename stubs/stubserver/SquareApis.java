// Stand-in for the app's backend: the square tab. The feed and its labels, publishing, a post's detail,
// views, likes, diamond rewards and pay-to-see, reports and deletion, comments and replies with their
// likes, and a post's reward list. Diamonds move between the users' balances. Caller: SquareApi.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.Store.Comment;
import stubserver.Store.Label;
import stubserver.Store.Post;
import stubserver.Store.Room;
import stubserver.Store.User;

final class SquareApis {
    private SquareApis() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // SquareApi.getLabels {type?, labelName?, pageNo, pageSize} -> LabelBeanResult {result: [LabelBean]}, most used first
        s.route("square/getLables", r -> {
            String q = r.str("labelName").trim().toLowerCase();
            List<JSONObject> list = new ArrayList<>();
            st.labels.values().stream().filter(l -> q.isEmpty() || l.labelName.toLowerCase().contains(q))
                    .sorted(Comparator.comparingInt((Label l) -> l.usedNum).reversed()).forEach(l -> {
                        JSONObject o = new JSONObject(true);
                        o.put("id", l.id);
                        o.put("labelName", l.labelName);
                        o.put("isSysLabel", l.sysLabel);
                        o.put("sysLabel", l.sysLabel);
                        o.put("usedNum", l.usedNum);
                        list.add(o);
                    });
            return StubServer.page(list, r);
        });

        // SquareApi.square_list {type? (1 image, 2 voice, 3 video, 4 text, 5 gift, 7 paid), dataType (1 hot, 2 followed, 3 new,
        // 4 one user), sexType? (as SquareFilterDialog sends it: 1 women, 2 men), pageNo, pageSize, labelId?, userId?} -> SquareList {result: [Square], pageNo, totalPage...}
        s.route("square/list", r -> {
            long type = r.num("type", 0);
            long dataType = r.num("dataType", 1);
            long sex = r.num("sexType", 0);
            long label = r.num("labelId", 0);
            long userId = r.num("userId", 0);
            User me = r.user;
            List<Post> found = new ArrayList<>();
            for (Post p : st.posts.values()) {
                User author = st.users.get(p.userId);
                boolean mine = me != null && me.id == p.userId;
                if (p.status != 2 && !mine) continue;
                if (type == 7 ? p.money <= 0 : type > 0 && p.type != type) continue;
                if (sex > 0 && author.sex != (sex == 1 ? 2 : 1)) continue;
                if (label > 0 && p.labelId != label) continue;
                if (userId > 0 && p.userId != userId) continue;
                if (dataType == 2 && (me == null || !me.following.contains(p.userId))) continue;
                found.add(p);
            }
            if (dataType == 1) {
                found.sort(Comparator.comparingLong((Post p) -> p.likes.size() * 3L + commentCount(st, p) * 2L + p.seeNum)
                        .thenComparingLong(p -> p.createTime).reversed());
            } else {
                found.sort(Comparator.comparingLong((Post p) -> p.createTime).reversed());
            }
            List<JSONObject> list = new ArrayList<>();
            for (Post p : found) list.add(square(st, p, me));
            return StubServer.page(list, r);
        });

        // SquareApi.squareAdd {type, content, labelName?, labelId?, url?, money?, privateMessageMoney?, videoTime?, ext?} -> String (the post id)
        s.route("square/add", r -> {
            User me = r.me();
            Post p = new Post();
            p.id = st.newId();
            p.userId = me.id;
            p.type = (int) r.num("type", 1);
            p.content = r.str("content");
            p.url = r.str("url");
            p.money = (int) Math.max(0, r.num("money", 0));
            p.videoTime = r.num("videoTime", 0);
            p.ext = r.str("ext");
            if (p.content.isEmpty() && p.url.isEmpty()) throw StubServer.badParam("empty post");
            Label l = st.labels.get(r.num("labelId", 0));
            String name = r.str("labelName").trim();
            if (l == null && !name.isEmpty()) {
                for (Label x : st.labels.values()) if (x.labelName.equalsIgnoreCase(name)) l = x;
                if (l == null) {
                    l = new Label();
                    l.id = st.newId();
                    l.labelName = name;
                    st.labels.put(l.id, l);
                }
            }
            if (l != null) {
                l.usedNum++;
                p.labelId = l.id;
                p.labelName = l.labelName;
            }
            st.posts.put(p.id, p);
            return String.valueOf(p.id);
        });

        // SquareApi.square_getInfoById {id} -> SquareDetail {userSquareInfo: Square}
        s.route("square/getInfoById", r -> {
            Post p = post(st, r.num("id", 0));
            JSONObject o = new JSONObject();
            o.put("userSquareInfo", square(st, p, r.user));
            return o;
        });

        // SquareApi.square_update {id, updateType, money?, content?} -> SquareUpdate {isOneGive} (SquareList for 5 and 6):
        // 1 like, 2 view, 3 reward money diamonds, 4 pay to see (subCode 5 = already paid), 5 report, 6 delete;
        // subCode 4 = not enough diamonds
        s.route("square/update", r -> {
            User me = r.me();
            Post p = post(st, r.num("id", 0));
            User author = st.users.get(p.userId);
            int money = (int) r.num("money", 0);
            JSONObject o = new JSONObject();
            o.put("isOneGive", 0);
            switch ((int) r.num("updateType", 0)) {
                case 1:
                    if (!p.likes.add(me.id)) throw StubServer.fail("already liked");
                    break;
                case 2:
                    p.seeNum++;
                    break;
                case 3:
                    if (money <= 0) throw StubServer.badParam("missing money");
                    if (author == me) throw StubServer.fail("you cannot reward your own post");
                    pay(me, author, money);
                    o.put("isOneGive", p.rewards.containsKey(me.id) ? 0 : 1);
                    p.rewards.merge(me.id, (long) money, Long::sum);
                    Events.square(s, author.id, me, 271, money, p.id, 0);
                    break;
                case 4:
                    if (author == me || p.money <= 0) break;
                    if (p.unlocked.contains(me.id)) throw new ApiError(200, 5, "already paid");
                    pay(me, author, p.money);
                    p.unlocked.add(me.id);
                    Events.square(s, author.id, me, 272, p.money, p.id, 0);
                    break;
                case 5:
                    p.reports.add(me.id);
                    StubServer.log("post " + p.id + " reported by " + me.id + ": " + r.str("content"));
                    break;
                case 6:
                    if (author != me) throw new ApiError(403, 0, "not your post");
                    st.posts.remove(p.id);
                    st.comments.values().removeIf(c -> c.squareId == p.id);
                    Label tag = st.labels.get(p.labelId);
                    if (tag != null) tag.usedNum--;   // the topic's count follows the posts kept
                    break;
                default:
                    throw StubServer.badParam("bad updateType");
            }
            return o;
        });

        // SquareApi.square_commentList {squareId, type? (1 = comments on the post), superParentCommentId?, pageNo} -> Texts {result: [Text]}
        s.route("square/commentList", r -> {
            Post p = post(st, r.num("squareId", 0));
            long thread = r.num("superParentCommentId", 0);
            List<JSONObject> list = new ArrayList<>();
            for (Comment c : st.comments.values()) {
                if (c.squareId != p.id || !visible(c, p, r.user)) continue;
                if (thread > 0 ? c.superParentId == thread : c.type == 1) list.add(text(st, c, r.user));
            }
            if (thread <= 0) list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("createTime")).reversed());
            return StubServer.page(list, r);
        });
        // SquareApi.squareCommentDetail {squareId, id} -> Text
        s.route("square/commentInfo", r -> {
            Comment c = st.comments.get(r.num("id", 0));
            if (c == null || c.squareId != r.num("squareId", 0)) throw StubServer.fail("comment not found");
            return text(st, c, r.user);
        });
        // SquareApi.squareCommentAdd {squareId, type, content, isPrivate (1 private, 2 public), money, parentCommentId?, superParentCommentId?} -> Any;
        // a private comment's money goes to the post's author
        s.route("square/addComment", r -> {
            User me = r.me();
            Post p = post(st, r.num("squareId", 0));
            Comment c = new Comment();
            c.id = st.newId();
            c.squareId = p.id;
            c.userId = me.id;
            c.type = (int) r.num("type", 1);
            c.content = r.need("content");
            c.isPrivate = r.num("isPrivate", 2) == 1;
            c.money = (int) Math.max(0, r.num("money", 0));
            c.parentId = r.num("parentCommentId", 0);
            c.superParentId = r.num("superParentCommentId", 0);
            if (c.type != 1) {
                Comment parent = st.comments.get(c.parentId);
                if (parent == null || parent.squareId != p.id) throw StubServer.fail("comment not found");
                if (c.superParentId == 0) c.superParentId = parent.superParentId != 0 ? parent.superParentId : parent.id;
            }
            if (c.isPrivate && c.money > 0 && p.userId != me.id) pay(me, st.users.get(p.userId), c.money);
            st.comments.put(c.id, c);
            if (p.userId != me.id) Events.square(s, p.userId, me, 273, c.money, p.id, c.superParentId != 0 ? c.superParentId : c.id);
            return new JSONObject();
        });
        // SquareApi.squareCommentUpdate {id, updateType 1 like toggle / 2 delete / 3 report, content?} -> Any
        s.route("square/updateComment", r -> {
            User me = r.me();
            Comment c = st.comments.get(r.num("id", 0));
            if (c == null) throw StubServer.fail("comment not found");
            switch ((int) r.num("updateType", 0)) {
                case 1:
                    if (!c.likes.remove(me.id)) c.likes.add(me.id);
                    break;
                case 2:
                    Post p = st.posts.get(c.squareId);
                    if (c.userId != me.id && (p == null || p.userId != me.id)) throw new ApiError(403, 0, "not your comment");
                    st.comments.values().removeIf(x -> x.id == c.id || x.superParentId == c.id);
                    break;
                case 3:
                    c.reports.add(me.id);
                    StubServer.log("comment " + c.id + " reported by " + me.id + ": " + r.str("content"));
                    break;
                default:
                    throw StubServer.badParam("bad updateType");
            }
            return new JSONObject();
        });

        // SquareApi.square_rewardList {squareId, pageNo, pageSize} -> RankRewardList {result: [RankRewards {userId, userHeadImg, nickname, money}]}
        s.route("square/rewardList", r -> {
            Post p = post(st, r.num("squareId", 0));
            List<Map.Entry<Long, Long>> givers = new ArrayList<>(p.rewards.entrySet());
            givers.sort(Map.Entry.<Long, Long>comparingByValue().reversed());
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<Long, Long> e : givers) {
                User u = st.users.get(e.getKey());
                JSONObject o = new JSONObject(true);
                o.put("userId", u.id);
                o.put("nickname", u.nickname);
                o.put("userHeadImg", u.headimgUrl);
                o.put("money", e.getValue());
                list.add(o);
            }
            return StubServer.page(list, r);
        });
    }

    static Post post(Store st, long id) throws ApiError {
        Post p = st.posts.get(id);
        if (p == null) throw StubServer.fail("this post has been deleted");
        return p;
    }

    /** Moves diamonds from one balance to another; subCode 4 when the payer has too few. */
    static void pay(User from, User to, long diamonds) throws ApiError {
        if (from.diamondBalance < diamonds) throw new ApiError(200, 4, "not enough diamonds");
        from.diamondBalance -= diamonds;
        from.addWealth(diamonds);
        to.diamondBalance += diamonds;
        to.addCharm(diamonds);
    }

    static boolean visible(Comment c, Post p, User viewer) {
        return !c.isPrivate || viewer != null && (viewer.id == c.userId || viewer.id == p.userId);
    }

    static int commentCount(Store st, Post p) {
        int n = 0;
        for (Comment c : st.comments.values()) if (c.squareId == p.id) n++;
        return n;
    }

    /** The Text bean of a comment. */
    static JSONObject text(Store st, Comment c, User viewer) {
        User u = st.users.get(c.userId);
        JSONObject o = new JSONObject(true);
        o.put("id", c.id);
        o.put("type", c.type);
        o.put("content", c.content);
        o.put("createTime", c.createTime);
        o.put("userId", u.id);
        o.put("userNickName", u.nickname);
        o.put("userHeadImg", u.headimgUrl);
        Comment parent = st.comments.get(c.parentId);
        if (c.type != 1 && parent != null) {
            User to = st.users.get(parent.userId);
            o.put("receiveUserNickName", to.nickname);
            o.put("receiveUserHeadImg", to.headimgUrl);
        }
        o.put("goodNum", c.likes.size());
        o.put("goodstatus", viewer != null && c.likes.contains(viewer.id) ? "1" : "0");
        long replies = 0;
        for (Comment x : st.comments.values()) if (x.superParentId == c.id) replies++;
        o.put("replyNum", replies);
        o.put("isPrivate", c.isPrivate ? 1 : 2);
        o.put("money", c.money);
        return o;
    }

    /** The Square bean as the viewer sees it (isGived: 1 paid or own, 2 not paid for paid content, 0 free). */
    static JSONObject square(Store st, Post p, User viewer) {
        User a = st.users.get(p.userId);
        Room m = st.roomOf(a);
        boolean own = viewer != null && viewer.id == a.id;
        long income = p.money * (long) p.unlocked.size();
        StringBuilder heads = new StringBuilder();
        for (Map.Entry<Long, Long> e : p.rewards.entrySet()) {
            income += e.getValue();
            if (heads.length() > 0) heads.append(',');
            heads.append(st.users.get(e.getKey()).headimgUrl);
        }
        JSONObject o = new JSONObject(true);
        o.put("id", String.valueOf(p.id));
        o.put("userId", String.valueOf(a.id));
        o.put("nickName", a.nickname);
        o.put("headImg", a.headimgUrl);
        o.put("content", p.content);
        o.put("type", String.valueOf(p.type));
        o.put("url", p.url);
        o.put("ext", p.ext);
        o.put("videoTime", p.videoTime);
        o.put("createTime", String.valueOf(p.createTime));
        o.put("labelId", String.valueOf(p.labelId));
        o.put("labelName", p.labelName);
        o.put("status", String.valueOf(p.status));
        o.put("money", String.valueOf(p.money));
        o.put("isGived", p.money <= 0 ? 0 : own || viewer != null && p.unlocked.contains(viewer.id) ? 1 : 2);
        o.put("goodNum", String.valueOf(p.likes.size()));
        o.put("isGood", viewer != null && p.likes.contains(viewer.id) ? 1 : 0);
        o.put("commentNum", String.valueOf(commentCount(st, p)));
        o.put("seeNum", String.valueOf(p.seeNum));
        o.put("incomeNum", String.valueOf(income));
        o.put("givePersonNum", String.valueOf(p.rewards.size()));
        o.put("headImgs", heads.toString());
        o.put("roomId", m == null ? 0 : m.id);
        o.put("roomStatu", m != null && m.status == 0 ? 1 : 0);
        o.put("userFollowTag", m != null && m.status == 0 ? m.id : 0);
        return o;
    }
}
