// Server side of the IM stand-in (Tencent V2TIM replacement): keeps users, sessions, one-to-one history,
// per-user conversations with unread counts, group members and friendships in memory, and serves the
// client stand-in (com.tencent.imsdk.v2.V2TIMManager) under "/im/".
//
// Protocol: POST /im/<op> with a JSON body, answer {"code":0,...} or {"code":<error>,"desc":"..."}.
//   ping; login {user,sig} -> {session}; logout {session};
//   poll {session,since} -> {kicked?, events:[{n,t:"msg",m}|{n,t:"conv",isNew,c}|{n,t:"friend",u:[ids]}], last};
//   send {session,to|group,onlineOnly,msg:{id,type,text,data(base64),url,uuid,dur,w,h,size}} -> {msg};
//   join/quit {session,group}; history {session,peer,count,before(seq, 0 = newest)} -> {msgs newest first};
//   conversations {session,nextSeq,count} -> {list,nextSeq,finished}; unread {session} -> {total};
//   read {session,peer}; deleteConv {session,conversationID}; users {session,ids} -> {users:[{id,nick,face,custom}]};
//   setSelf {session,nick,face,custom}; checkFriend {session,ids} -> {results:[{id,type 0..3}]};
//   file (raw body) -> {path:"im/file/<uuid>",uuid}; GET /im/file/<uuid> serves it back.
// The backend stand-in pushes room events with pushGroupText, system events with pushC2CCustom, sets profiles
// with setProfile and friendships with addFriend / removeFriend.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ImHub implements HttpHandler {
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final int ERR_INVALID_PARAMETERS = 6017;
    private static final int ERR_NOT_GROUP_MEMBER = 10007;
    private static final int ERR_MUTED = 10017;
    private static final int MAX_EVENTS = 2000;

    private static final class User {
        final String id;
        String nick = "";
        String face = "";
        final Map<String, String> custom = new LinkedHashMap<>();
        String session;
        final List<JSONObject> events = new ArrayList<>();
        long eventNo;
        final Map<String, Conv> convs = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>();

        User(String id) {
            this.id = id;
        }
    }

    private static final class Conv {
        final String peer;
        int unread;
        JSONObject last;

        Conv(String peer) {
            this.peer = peer;
        }
    }

    private static final class Fail extends Exception {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, List<JSONObject>> history = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> muted = new java.util.HashSet<>();
    private long msgSeq;

    // ---- calls for the backend stand-in ----

    /** A group text message from fromUserId (the backend's room events are JSON text), delivered to every member but the sender. */
    public synchronized void pushGroupText(String groupId, String fromUserId, String text) {
        JSONObject c = new JSONObject();
        c.put("type", 1);
        c.put("text", text);
        deliver(fromUserId, null, groupId, c, false);
    }

    /** A one-to-one custom message: kept in history and toUserId's conversation list, delivered if online. */
    public synchronized void pushC2CCustom(String toUserId, String fromUserId, String data) {
        deliver(fromUserId, toUserId, null, custom(data), false);
    }

    /** A one-to-one custom message for the receiver's online session only: no history, conversation or unread. */
    public synchronized void pushC2COnline(String toUserId, String fromUserId, String data) {
        deliver(fromUserId, toUserId, null, custom(data), true);
    }

    /** Sets what getUsersInfo answers; null arguments keep the current values. */
    public synchronized void setProfile(String userId, String nickname, String faceUrl, Map<String, String> custom) {
        User u = user(userId);
        if (nickname != null) u.nick = nickname;
        if (faceUrl != null) u.face = faceUrl;
        if (custom != null) u.custom.putAll(custom);
    }

    /** Makes two users friends both ways and tells both clients (onFriendListAdded). */
    public synchronized void addFriend(String a, String b) {
        User ua = user(a);
        User ub = user(b);
        if (ua.friends.add(b)) event(ua, friendEvent(b));
        if (ub.friends.add(a)) event(ub, friendEvent(a));
    }

    public synchronized void removeFriend(String a, String b) {
        // Unlike addFriend, no event is queued here, so neither client hears about the removal;
        // the real friendship listener is told through onFriendListDeleted.
        user(a).friends.remove(b);
        user(b).friends.remove(a);
    }

    /** Mutes or unmutes a member of a group (the backend's room mute): a muted member's group sends fail with 10017. */
    public synchronized void setMuted(String groupId, String userId, boolean on) {
        if (on) muted.add(groupId + "/" + userId);
        else muted.remove(groupId + "/" + userId);
    }

    /** Puts a user in a group, as the backend does with a room's owner when the room goes live. */
    public synchronized void addMember(String groupId, String userId) {
        groups.computeIfAbsent(groupId, g -> new LinkedHashSet<>()).add(userId);
    }

    public synchronized Set<String> groupMembers(String groupId) {
        Set<String> m = groups.get(groupId);
        return m == null ? new LinkedHashSet<>() : new LinkedHashSet<>(m);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int i = path.indexOf("/im/");
            String op = i < 0 ? "" : path.substring(i + 4);
            if (op.startsWith("file/") && "GET".equals(ex.getRequestMethod())) {
                byte[] data;
                synchronized (this) {
                    data = files.get(op.substring(5));
                }
                reply(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            JSONObject res;
            try {
                if ("file".equals(op)) {
                    String id = UUID.randomUUID().toString().replace("-", "");
                    synchronized (this) {
                        files.put(id, body);
                    }
                    res = new JSONObject();
                    res.put("path", "im/file/" + id);
                    res.put("uuid", id);
                } else {
                    JSONObject req = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                    synchronized (this) {
                        res = op(op, req);
                    }
                }
                res.put("code", 0);
            } catch (Fail f) {
                res = new JSONObject();
                res.put("code", f.code);
                res.put("desc", f.getMessage());
            } catch (RuntimeException e) {
                res = new JSONObject();
                res.put("code", ERR_INVALID_PARAMETERS);
                res.put("desc", String.valueOf(e));
            }
            reply(ex, 200, JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private JSONObject op(String op, JSONObject req) throws Fail {
        JSONObject res = new JSONObject();
        switch (op) {
            case "ping":
                return res;
            case "login": {
                String id = req.getString("user");
                String sig = req.getString("sig");
                // Any non-empty sig lets the user in here; the real IM service checks the UserSig
                // against the app's key and refuses a login whose signature does not verify.
                if (id == null || id.isEmpty() || sig == null || sig.isEmpty()) throw new Fail(ERR_INVALID_PARAMETERS, "user or sig empty");
                User u = user(id);
                String s = UUID.randomUUID().toString();
                sessions.put(s, id);
                u.session = s;
                u.events.clear();
                res.put("session", s);
                return res;
            }
            case "poll": {
                String s = req.getString("session");
                User u = users.get(sessions.get(s));
                if (u == null) throw new Fail(ERR_NOT_LOGGED_IN, "not logged in");
                if (!s.equals(u.session)) {
                    sessions.remove(s);
                    res.put("kicked", true);
                    return res;
                }
                long since = req.getLongValue("since");
                u.events.removeIf(e -> e.getLongValue("n") <= since);
                res.put("events", new ArrayList<>(u.events));
                res.put("last", u.events.isEmpty() ? since : u.events.get(u.events.size() - 1).getLongValue("n"));
                return res;
            }
            default:
                break;
        }
        User me = session(req);
        switch (op) {
            case "logout":
                for (Set<String> members : groups.values()) members.remove(me.id);
                sessions.remove(me.session);
                me.session = null;
                me.events.clear();
                return res;
            case "send": {
                String group = emptyToNull(req.getString("group"));
                String to = emptyToNull(req.getString("to"));
                if (group == null && to == null) throw new Fail(ERR_INVALID_PARAMETERS, "no receiver");
                if (group != null && !groups.containsKey(group) || group != null && !groups.get(group).contains(me.id)) {
                    throw new Fail(ERR_NOT_GROUP_MEMBER, "not a member of group " + group);
                }
                if (group != null && muted.contains(group + "/" + me.id)) throw new Fail(ERR_MUTED, "muted in group " + group);
                res.put("msg", deliver(me.id, to, group, req.getJSONObject("msg"), req.getBooleanValue("onlineOnly")));
                return res;
            }
            case "join":
                groups.computeIfAbsent(group(req), g -> new LinkedHashSet<>()).add(me.id);
                return res;
            case "quit": {
                Set<String> m = groups.get(group(req));
                if (m != null) m.remove(me.id);
                return res;
            }
            case "history": {
                List<JSONObject> all = history.getOrDefault(pair(me.id, req.getString("peer")), new ArrayList<>());
                long before = req.getLongValue("before");
                int count = Math.max(req.getIntValue("count"), 1);
                JSONArray out = new JSONArray();
                for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
                    JSONObject m = all.get(i);
                    if (before <= 0 || m.getLongValue("seq") < before) out.add(m);
                }
                res.put("msgs", out);
                return res;
            }
            case "conversations": {
                List<Conv> list = new ArrayList<>(me.convs.values());
                list.sort((a, b) -> Long.compare(b.last.getLongValue("seq"), a.last.getLongValue("seq")));
                int from = (int) Math.max(req.getLongValue("nextSeq"), 0);
                int to = Math.min(list.size(), from + Math.max(req.getIntValue("count"), 1));
                JSONArray out = new JSONArray();
                for (int i = from; i < to; i++) out.add(conv(list.get(i)));
                res.put("list", out);
                res.put("nextSeq", to);
                res.put("finished", to >= list.size());
                return res;
            }
            case "unread": {
                long total = 0;
                for (Conv c : me.convs.values()) total += c.unread;
                res.put("total", total);
                return res;
            }
            case "read": {
                Conv c = me.convs.get(req.getString("peer"));
                if (c != null && c.unread > 0) {
                    c.unread = 0;
                    event(me, convEvent(c, false));
                }
                return res;
            }
            case "deleteConv": {
                String id = req.getString("conversationID");
                me.convs.values().removeIf(c -> ("c2c_" + c.peer).equals(id));
                return res;
            }
            case "users": {
                JSONArray out = new JSONArray();
                JSONArray ids = req.getJSONArray("ids");
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    User u = users.get(ids.getString(i));
                    if (u == null) continue;
                    JSONObject j = new JSONObject();
                    j.put("id", u.id);
                    j.put("nick", u.nick);
                    j.put("face", u.face);
                    j.put("custom", new JSONObject(new LinkedHashMap<>(u.custom)));
                    out.add(j);
                }
                res.put("users", out);
                return res;
            }
            case "setSelf": {
                if (req.getString("nick") != null) me.nick = req.getString("nick");
                if (req.getString("face") != null) me.face = req.getString("face");
                JSONObject custom = req.getJSONObject("custom");
                if (custom != null) for (String k : custom.keySet()) me.custom.put(k, custom.getString(k));
                return res;
            }
            case "checkFriend": {
                JSONArray out = new JSONArray();
                JSONArray ids = req.getJSONArray("ids");
                for (int i = 0; ids != null && i < ids.size(); i++) {
                    String id = ids.getString(i);
                    User other = users.get(id);
                    boolean mine = me.friends.contains(id);
                    boolean theirs = other != null && other.friends.contains(me.id);
                    JSONObject j = new JSONObject();
                    j.put("id", id);
                    j.put("type", mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 0);
                    out.add(j);
                }
                res.put("results", out);
                return res;
            }
            default:
                throw new Fail(ERR_INVALID_PARAMETERS, "unknown operation " + op);
        }
    }

    // ---- state ----

    private User user(String id) {
        return users.computeIfAbsent(id, User::new);
    }

    private User session(JSONObject req) throws Fail {
        String s = req.getString("session");
        User u = s == null ? null : users.get(sessions.get(s));
        if (u == null || !s.equals(u.session)) throw new Fail(ERR_NOT_LOGGED_IN, "not logged in");
        return u;
    }

    private static String group(JSONObject req) throws Fail {
        String g = emptyToNull(req.getString("group"));
        if (g == null) throw new Fail(ERR_INVALID_PARAMETERS, "group is empty");
        return g;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static JSONObject custom(String data) {
        JSONObject c = new JSONObject();
        c.put("type", 2);
        c.put("data", (data == null ? "" : data).getBytes(StandardCharsets.UTF_8));
        return c;
    }

    private JSONObject deliver(String from, String to, String group, JSONObject content, boolean onlineOnly) {
        User sender = user(from);
        JSONObject m = new JSONObject();
        String id = content.getString("id");
        m.put("id", id == null || id.isEmpty() ? "s" + (msgSeq + 1) : id);
        m.put("seq", ++msgSeq);
        m.put("from", from);
        m.put("to", to);
        m.put("group", group);
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("nick", sender.nick);
        m.put("face", sender.face);
        for (String k : new String[]{"type", "text", "data", "url", "uuid", "dur", "w", "h", "size"}) {
            if (content.containsKey(k)) m.put(k, content.get(k));
        }
        if (group != null) {
            for (String member : groups.getOrDefault(group, new LinkedHashSet<>())) {
                if (!member.equals(from)) event(user(member), msgEvent(m));
            }
            return m;
        }
        User receiver = user(to);
        if (onlineOnly) {
            if (!from.equals(to)) event(receiver, msgEvent(m));
            return m;
        }
        history.computeIfAbsent(pair(from, to), k -> new ArrayList<>()).add(m);
        touch(receiver, from, m, !from.equals(to));
        if (!from.equals(to)) {
            event(receiver, msgEvent(m));
            touch(sender, to, m, false);
        }
        return m;
    }

    private void touch(User owner, String peer, JSONObject m, boolean unread) {
        Conv c = owner.convs.get(peer);
        boolean isNew = c == null;
        if (isNew) {
            c = new Conv(peer);
            owner.convs.put(peer, c);
        }
        c.last = m;
        if (unread) c.unread++;
        event(owner, convEvent(c, isNew));
    }

    private JSONObject conv(Conv c) {
        User peer = user(c.peer);
        JSONObject j = new JSONObject();
        j.put("id", "c2c_" + c.peer);
        j.put("peer", c.peer);
        j.put("name", peer.nick == null || peer.nick.isEmpty() ? c.peer : peer.nick);
        j.put("face", peer.face);
        j.put("unread", c.unread);
        j.put("last", c.last);
        return j;
    }

    private static JSONObject msgEvent(JSONObject m) {
        JSONObject e = new JSONObject();
        e.put("t", "msg");
        e.put("m", m);
        return e;
    }

    private JSONObject convEvent(Conv c, boolean isNew) {
        JSONObject e = new JSONObject();
        e.put("t", "conv");
        e.put("isNew", isNew);
        e.put("c", conv(c));
        return e;
    }

    private static JSONObject friendEvent(String friend) {
        JSONObject e = new JSONObject();
        e.put("t", "friend");
        JSONArray u = new JSONArray();
        u.add(friend);
        e.put("u", u);
        return e;
    }

    /** Queues an event for the user's current session; nothing is queued while the user is offline. */
    private void event(User u, JSONObject e) {
        if (u.session == null) return;
        e.put("n", ++u.eventNo);
        u.events.add(e);
        if (u.events.size() > MAX_EVENTS) u.events.remove(0);
    }
}
