// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMFriendshipManager {
    private final List<V2TIMFriendshipListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMFriendshipManager() {
    }

    public void addFriendListener(V2TIMFriendshipListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    /** Friendships are set by the server stand-in (ImHub.addFriend); checkType is not needed for the answer. */
    public void checkFriend(List<String> userIDList, int checkType, V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.async(() -> {
            JSONObject b = im.withSession();
            b.put("ids", userIDList);
            JSONArray arr = im.request("checkFriend", b).getJSONArray("results");
            List<V2TIMFriendCheckResult> list = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) {
                JSONObject j = arr.getJSONObject(i);
                V2TIMFriendCheckResult r = new V2TIMFriendCheckResult();
                r.userID = j.getString("id");
                r.resultType = j.getIntValue("type");
                list.add(r);
            }
            return list;
        }, callback);
    }

    void fireAdded(List<V2TIMFriendInfo> users) {
        for (V2TIMFriendshipListener l : listeners) l.onFriendListAdded(users);
    }
}
