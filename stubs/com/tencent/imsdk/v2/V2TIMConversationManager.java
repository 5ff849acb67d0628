// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMConversationManager() {
    }

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** Newest first; nextSeq 0 starts at the top, the result's nextSeq continues. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.async(() -> {
            JSONObject b = im.withSession();
            b.put("nextSeq", nextSeq);
            b.put("count", count);
            JSONObject r = im.request("conversations", b);
            V2TIMConversationResult result = new V2TIMConversationResult();
            result.nextSeq = r.getLongValue("nextSeq");
            result.finished = r.getBooleanValue("finished");
            JSONArray arr = r.getJSONArray("list");
            String me = im.getLoginUser();
            for (int i = 0; i < arr.size(); i++) result.conversationList.add(fromJson(arr.getJSONObject(i), me));
            return result;
        }, callback);
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.async(() -> im.request("unread", im.withSession()).getLong("total"), callback);
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.async(() -> {
            JSONObject b = im.withSession();
            b.put("conversationID", conversationID);
            im.request("deleteConv", b);
            return null;
        }, V2TIMManager.wrap(callback));
    }

    /**
     * Every entry becomes a one-to-one conversation and no group fields are read, while the real
     * SDK's list also holds group conversations.
     */
    static V2TIMConversation fromJson(JSONObject j, String me) {
        V2TIMConversation c = new V2TIMConversation();
        c.conversationID = j.getString("id");
        c.userID = j.getString("peer");
        c.showName = j.getString("name");
        c.faceUrl = j.getString("face");
        c.unreadCount = j.getIntValue("unread");
        JSONObject last = j.getJSONObject("last");
        c.lastMessage = last == null ? null : V2TIMMessage.fromJson(last, me);
        return c;
    }

    void fireNew(List<V2TIMConversation> list) {
        for (V2TIMConversationListener l : listeners) l.onNewConversation(list);
    }

    void fireChanged(List<V2TIMConversation> list) {
        for (V2TIMConversationListener l : listeners) l.onConversationChanged(list);
    }
}
