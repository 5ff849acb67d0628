// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
// Every call goes to the server stand-in (stubserver.ImHub) at System property "live.server" + "im/...":
// JSON over HTTP on a background thread; callbacks and listener events run on the main looper.
// While logged in, a poller fetches new messages, conversation changes and friend additions every 500 ms.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    /** No server set, or the server can't be reached. */
    static final int ERR_NETWORK = 9520;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager FRIENDSHIP_MANAGER = new V2TIMFriendshipManager();

    private final List<V2TIMSDKListener> sdkListeners = new CopyOnWriteArrayList<>();
    private final List<V2TIMSimpleMsgListener> simpleMsgListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-io");
        t.setDaemon(true);
        return t;
    });
    private Handler main;
    private volatile String loginUser;
    private volatile String userSig;
    private volatile String session;
    private volatile int loginStatus = V2TIM_STATUS_LOGOUT;
    private Boolean connected;

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return FRIENDSHIP_MANAGER;
    }

    /** Checks that the server answers and reports it as onConnectSuccess / onConnectFailed. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        // The context, sdkAppID and config are ignored here, and true is returned before the
        // server has answered, unlike the real SDK, which sets itself up for the given app ID and
        // can return false when that fails.
        io.execute(() -> {
            try {
                request("ping", new JSONObject());
                setConnected(true, 0, null);
            } catch (ImException e) {
                setConnected(false, e.code, e.getMessage());
            }
        });
        return true;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        if (listener != null && !sdkListeners.contains(listener)) sdkListeners.add(listener);
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (listener != null && !simpleMsgListeners.contains(listener)) simpleMsgListeners.add(listener);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            post(() -> {
                if (callback != null) callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            });
            return;
        }
        if (session == null) loginStatus = V2TIM_STATUS_LOGINING;
        async(() -> {
            String old = session;
            if (old != null && userID.equals(loginUser)) return null;  // already logged in as this user
            if (old != null && !userID.equals(loginUser)) quietLogout(old);
            try {
                JSONObject b = new JSONObject();
                b.put("user", userID);
                b.put("sig", userSig);
                String s = request("login", b).getString("session");
                synchronized (this) {
                    loginUser = userID;
                    this.userSig = userSig;
                    session = s;
                    loginStatus = V2TIM_STATUS_LOGINED;
                }
                setConnected(true, 0, null);
                startPoller(s);
                return null;
            } catch (ImException e) {
                synchronized (this) {
                    if (session == null || session.equals(old)) {
                        session = null;
                        loginUser = null;
                        loginStatus = V2TIM_STATUS_LOGOUT;
                    }
                }
                throw e;
            }
        }, wrap(callback));
    }

    public void logout(V2TIMCallback callback) {
        final String s;
        synchronized (this) {
            s = session;
            session = null;
            loginUser = null;
            userSig = null;
            loginStatus = V2TIM_STATUS_LOGOUT;
        }
        async(() -> {
            if (s != null) quietLogout(s);
            return null;
        }, wrap(callback));
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        async(() -> {
            JSONObject b = withSession();
            b.put("nick", info.nickname);
            b.put("face", info.faceUrl);
            JSONObject custom = new JSONObject();
            for (Map.Entry<String, byte[]> e : info.customInfo.entrySet()) {
                custom.put(e.getKey(), new String(e.getValue(), StandardCharsets.UTF_8));
            }
            b.put("custom", custom);
            request("setSelf", b);
            return null;
        }, wrap(callback));
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        async(() -> {
            JSONObject b = withSession();
            b.put("ids", userIDList);
            JSONArray arr = request("users", b).getJSONArray("users");
            List<V2TIMUserFullInfo> list = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                JSONObject u = arr.getJSONObject(i);
                V2TIMUserFullInfo info = new V2TIMUserFullInfo();
                info.userID = u.getString("id");
                info.nickname = u.getString("nick");
                info.faceUrl = u.getString("face");
                JSONObject custom = u.getJSONObject("custom");
                if (custom != null) {
                    for (String k : custom.keySet()) {
                        info.customInfo.put(k, custom.getString(k).getBytes(StandardCharsets.UTF_8));
                    }
                }
                list.add(info);
            }
            return list;
        }, callback);
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        // The message argument is dropped in this stub; the real SDK passes it along with the join
        // request.
        groupCall("join", groupID, callback);
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        groupCall("quit", groupID, callback);
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return MESSAGE_MANAGER.send(MESSAGE_MANAGER.createTextMessage(text), userID, null, false, callback);
    }

    public String sendC2CCustomMessage(byte[] customData, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        return MESSAGE_MANAGER.send(MESSAGE_MANAGER.createCustomMessage(customData), userID, null, false, callback);
    }

    /**
     * Both group send methods ignore priority here, while the real SDK takes it into account for
     * group messages.
     */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return MESSAGE_MANAGER.send(MESSAGE_MANAGER.createTextMessage(text), null, groupID, false, callback);
    }

    public String sendGroupCustomMessage(byte[] customData, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        return MESSAGE_MANAGER.send(MESSAGE_MANAGER.createCustomMessage(customData), null, groupID, false, callback);
    }

    private void groupCall(String op, String groupID, V2TIMCallback callback) {
        async(() -> {
            if (groupID == null || groupID.isEmpty()) throw new ImException(ERR_INVALID_PARAMETERS, "groupID is empty");
            JSONObject b = withSession();
            b.put("group", groupID);
            request(op, b);
            return null;
        }, wrap(callback));
    }

    // ---- plumbing shared with the other managers ----

    static final class ImException extends Exception {
        final int code;

        ImException(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Call<T> {
        T run() throws ImException;
    }

    void post(Runnable r) {
        synchronized (this) {
            if (main == null) main = new Handler(Looper.getMainLooper());
        }
        main.post(r);
    }

    <T> void async(Call<T> call, V2TIMValueCallback<T> callback) {
        io.execute(() -> {
            try {
                T value = call.run();
                post(() -> {
                    if (callback != null) callback.onSuccess(value);
                });
            } catch (ImException e) {
                post(() -> {
                    if (callback != null) callback.onError(e.code, e.getMessage());
                });
            } catch (RuntimeException e) {
                post(() -> {
                    if (callback != null) callback.onError(ERR_INVALID_PARAMETERS, String.valueOf(e));
                });
            }
        });
    }

    static V2TIMValueCallback<Object> wrap(V2TIMCallback callback) {
        return new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                if (callback != null) callback.onError(code, desc);
            }
        };
    }

    JSONObject withSession() throws ImException {
        String s = session;
        if (s == null) throw new ImException(ERR_NOT_LOGGED_IN, "not logged in");
        JSONObject b = new JSONObject();
        b.put("session", s);
        return b;
    }

    private static String url(String path) throws ImException {
        String base = System.getProperty("live.server");
        if (base == null || base.isEmpty()) throw new ImException(ERR_NETWORK, "network unavailable: live.server is not set");
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    private static byte[] exchange(String url, String method, byte[] body, String type) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return readAll(in);
            }
        } finally {
            c.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    JSONObject request(String op, JSONObject body) throws ImException {
        String u = url("im/" + op);
        byte[] answer;
        try {
            answer = exchange(u, "POST", JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (IOException e) {
            throw new ImException(ERR_NETWORK, "network unavailable: " + e.getMessage());
        }
        JSONObject r = JSON.parseObject(new String(answer, StandardCharsets.UTF_8));
        int code = r.getIntValue("code");
        if (code != 0) throw new ImException(code, r.getString("desc"));
        return r;
    }

    /** Sends a local file to the server; returns {url, uuid}. */
    String[] upload(String path) throws ImException {
        File f = new File(path);
        if (!f.isFile()) throw new ImException(ERR_INVALID_PARAMETERS, "file not found: " + path);
        try (InputStream in = new FileInputStream(f)) {
            byte[] answer = exchange(url("im/file"), "POST", readAll(in), "application/octet-stream");
            JSONObject r = JSON.parseObject(new String(answer, StandardCharsets.UTF_8));
            return new String[]{url(r.getString("path")), r.getString("uuid")};
        } catch (IOException e) {
            throw new ImException(ERR_NETWORK, "network unavailable: " + e.getMessage());
        }
    }

    void download(String url, String localPath, String path, long size, V2TIMDownloadCallback callback) {
        io.execute(() -> {
            try {
                byte[] data;
                if (localPath != null && new File(localPath).isFile()) {
                    try (InputStream in = new FileInputStream(localPath)) {
                        data = readAll(in);
                    }
                } else {
                    if (url == null) throw new IOException("nothing to download");
                    data = exchange(url, "GET", null, null);
                }
                File target = new File(path);
                if (target.getParentFile() != null) target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    out.write(data);
                }
                // Progress is reported only once, at the full size, just before onSuccess; the
                // real SDK reports progress as the download goes on.
                post(() -> {
                    callback.onProgress(new V2TIMElem.V2ProgressInfo(data.length, data.length));
                    callback.onSuccess();
                });
            } catch (IOException e) {
                post(() -> callback.onError(ERR_NETWORK, "download failed: " + e.getMessage()));
            }
        });
    }

    private void quietLogout(String s) {
        try {
            JSONObject b = new JSONObject();
            b.put("session", s);
            request("logout", b);
        } catch (ImException ignored) {
            // the local logout stands even if the server can't be told
        }
    }

    private void setConnected(boolean ok, int code, String desc) {
        synchronized (this) {
            if (connected != null && connected == ok) return;
            connected = ok;
        }
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) {
                if (ok) l.onConnectSuccess();
                else l.onConnectFailed(code, desc);
            }
        });
    }

    private void startPoller(final String first) {
        Thread t = new Thread(() -> {
            String s = first;
            long since = 0;
            while (s.equals(session)) {
                try {
                    JSONObject b = new JSONObject();
                    b.put("session", s);
                    b.put("since", since);
                    JSONObject r = request("poll", b);
                    setConnected(true, 0, null);
                    if (r.getBooleanValue("kicked")) {
                        kicked(s);
                        break;
                    }
                    JSONArray events = r.getJSONArray("events");
                    if (events != null && !events.isEmpty() && s.equals(session)) {
                        since = r.getLongValue("last");
                        dispatch(events);
                    }
                } catch (ImException e) {
                    if (e.code == ERR_NOT_LOGGED_IN) {
                        // The server forgot the session (restarted): log in again with the same credentials.
                        String renewed = relogin(s);
                        if (renewed == null) break;
                        s = renewed;
                        since = 0;
                    } else {
                        setConnected(false, e.code, e.getMessage());
                    }
                } catch (RuntimeException e) {
                    android.util.Log.e("V2TIMManager", "poll failed", e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }, "im-poll");
        t.setDaemon(true);
        t.start();
    }

    private String relogin(String old) {
        // On the io thread, after any login or logout queued before it: a session that was replaced meanwhile is left alone.
        try {
            return io.submit(() -> {
                String user = loginUser;
                String sig = userSig;
                if (user == null || sig == null || !old.equals(session)) return null;
                try {
                    JSONObject b = new JSONObject();
                    b.put("user", user);
                    b.put("sig", sig);
                    String s = request("login", b).getString("session");
                    synchronized (this) {
                        if (!old.equals(session)) return null;
                        session = s;
                    }
                    return s;
                } catch (ImException e) {
                    return old;
                }
            }).get();
        } catch (InterruptedException | java.util.concurrent.ExecutionException e) {
            return null;
        }
    }

    private void kicked(String s) {
        synchronized (this) {
            if (!s.equals(session)) return;
            session = null;
            loginUser = null;
            userSig = null;
            loginStatus = V2TIM_STATUS_LOGOUT;
        }
        post(() -> {
            for (V2TIMSDKListener l : sdkListeners) l.onKickedOffline();
        });
    }

    private void dispatch(JSONArray events) {
        String me = loginUser;
        // Several changes of one conversation in a batch are reported once, in their latest state.
        Map<String, V2TIMConversation> added = new LinkedHashMap<>();
        Map<String, V2TIMConversation> changed = new LinkedHashMap<>();
        List<V2TIMFriendInfo> friends = new ArrayList<>();
        for (int i = 0; i < events.size(); i++) {
            JSONObject e = events.getJSONObject(i);
            String t = e.getString("t");
            if ("msg".equals(t)) {
                V2TIMMessage m = V2TIMMessage.fromJson(e.getJSONObject("m"), me);
                post(() -> deliver(m));
            } else if ("conv".equals(t)) {
                V2TIMConversation c = V2TIMConversationManager.fromJson(e.getJSONObject("c"), me);
                if (e.getBooleanValue("isNew") || added.containsKey(c.conversationID)) {
                    changed.remove(c.conversationID);
                    added.put(c.conversationID, c);
                } else {
                    changed.put(c.conversationID, c);
                }
            } else if ("friend".equals(t)) {
                JSONArray ids = e.getJSONArray("u");
                for (int k = 0; k < ids.size(); k++) {
                    V2TIMFriendInfo f = new V2TIMFriendInfo();
                    f.userID = ids.getString(k);
                    friends.add(f);
                }
            }
        }
        if (!added.isEmpty()) post(() -> CONVERSATION_MANAGER.fireNew(new ArrayList<>(added.values())));
        if (!changed.isEmpty()) post(() -> CONVERSATION_MANAGER.fireChanged(new ArrayList<>(changed.values())));
        if (!friends.isEmpty()) post(() -> FRIENDSHIP_MANAGER.fireAdded(friends));
    }

    private void deliver(V2TIMMessage m) {
        for (V2TIMSimpleMsgListener l : simpleMsgListeners) {
            if (m.groupID != null) {
                V2TIMGroupMemberInfo member = new V2TIMGroupMemberInfo();
                member.userID = m.sender;
                if (m.textElem != null) l.onRecvGroupTextMessage(m.msgID, m.groupID, member, m.textElem.getText());
                if (m.customElem != null) l.onRecvGroupCustomMessage(m.msgID, m.groupID, member, m.customElem.getData());
            } else {
                V2TIMUserInfo user = new V2TIMUserInfo();
                user.userID = m.sender;
                if (m.textElem != null) l.onRecvC2CTextMessage(m.msgID, user, m.textElem.getText());
                if (m.customElem != null) l.onRecvC2CCustomMessage(m.msgID, user, m.customElem.getData());
            }
        }
        MESSAGE_MANAGER.fireNewMessage(m);
    }
}
