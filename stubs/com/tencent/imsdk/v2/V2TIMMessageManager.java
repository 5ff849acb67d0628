// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds text, custom, image and sound messages, sends them, fetches one-to-one history and marks
 * it read, each network step running on V2TIMManager's async helper with its request calls;
 * listeners added here are handed each incoming message through fireNewMessage.
 */
public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        m.customElem = new V2TIMCustomElem(data == null ? new byte[0] : data);
        return m;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE;
        m.imageElem = new V2TIMImageElem();
        m.imageElem.path = imagePath;
        m.imageElem.size = new File(imagePath).length();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, o);
        m.imageElem.width = Math.max(o.outWidth, 0);
        m.imageElem.height = Math.max(o.outHeight, 0);
        return m;
    }

    /** duration in seconds. */
    public V2TIMMessage createSoundMessage(String soundPath, int duration) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_SOUND;
        m.soundElem = new V2TIMSoundElem();
        m.soundElem.path = soundPath;
        m.soundElem.duration = duration;
        m.soundElem.dataSize = new File(soundPath).length();
        return m;
    }

    /**
     * priority and offlinePushInfo are ignored here, unlike the IM SDK, which uses them for
     * delivery priority and offline push.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        return send(message, receiver, groupID, onlineUserOnly, callback);
    }

    String send(V2TIMMessage m, String receiver, String groupID, boolean onlineUserOnly, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        boolean toGroup = groupID != null && !groupID.isEmpty();
        m.self = true;
        m.sender = im.getLoginUser();
        m.groupID = toGroup ? groupID : null;
        m.userID = toGroup ? null : receiver;
        m.status = V2TIMMessage.V2TIM_MSG_STATUS_SENDING;
        im.async(() -> {
            try {
                JSONObject b = im.withSession();
                if (!toGroup && (receiver == null || receiver.isEmpty())) {
                    throw new V2TIMManager.ImException(V2TIMManager.ERR_INVALID_PARAMETERS, "no receiver");
                }
                boolean uploaded = false;
                if (m.imageElem != null && m.imageElem.url == null) {
                    String[] up = im.upload(m.imageElem.path);
                    m.imageElem.url = up[0];
                    m.imageElem.uuid = up[1];
                    uploaded = true;
                }
                if (m.soundElem != null && m.soundElem.url == null) {
                    String[] up = im.upload(m.soundElem.path);
                    m.soundElem.url = up[0];
                    m.soundElem.uuid = up[1];
                    uploaded = true;
                }
                // onProgress fires once, with 100, after every upload is done, whereas the IM SDK
                // reports upload progress in steps.
                if (uploaded && callback instanceof V2TIMSendCallback) {
                    im.post(() -> ((V2TIMSendCallback<V2TIMMessage>) callback).onProgress(100));
                }
                b.put("to", m.userID);
                b.put("group", m.groupID);
                b.put("onlineOnly", onlineUserOnly);
                b.put("msg", m.toJson());
                m.update(im.request("send", b).getJSONObject("msg"));
                m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
                return m;
            } catch (V2TIMManager.ImException e) {
                m.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL;
                throw e;
            }
        }, callback);
        return m.msgID;
    }

    /** Newest first: count messages older than lastMsg (or the newest when lastMsg is null). */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.async(() -> {
            JSONObject b = im.withSession();
            b.put("peer", userID);
            b.put("count", count);
            b.put("before", lastMsg == null ? 0 : lastMsg.seq);
            JSONArray arr = im.request("history", b).getJSONArray("msgs");
            String me = im.getLoginUser();
            List<V2TIMMessage> list = new ArrayList<>();
            for (int i = 0; i < arr.size(); i++) list.add(V2TIMMessage.fromJson(arr.getJSONObject(i), me));
            return list;
        }, callback);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        im.async(() -> {
            JSONObject b = im.withSession();
            b.put("peer", userID);
            im.request("read", b);
            return null;
        }, V2TIMManager.wrap(callback));
    }

    void fireNewMessage(V2TIMMessage m) {
        for (V2TIMAdvancedMsgListener l : listeners) l.onRecvNewMessage(m);
    }
}
