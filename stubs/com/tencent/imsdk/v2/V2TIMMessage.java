// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;

    String msgID = "c" + UUID.randomUUID().toString().replace("-", "");
    long seq;
    String sender;
    String userID;
    String groupID;
    long timestamp;
    int elemType;
    boolean self;
    int status;
    String nickName;
    String faceUrl;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    V2TIMImageElem imageElem;
    V2TIMSoundElem soundElem;

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** The peer of a one-to-one message (the receiver for own messages); null for group messages. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** Server time in seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getElemType() {
        return elemType;
    }

    public boolean isSelf() {
        return self;
    }

    public int getStatus() {
        return status;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    /** The content part of the wire form (see stubserver.ImHub). */
    JSONObject toJson() {
        JSONObject j = new JSONObject();
        j.put("id", msgID);
        j.put("type", elemType);
        if (textElem != null) j.put("text", textElem.getText());
        if (customElem != null) j.put("data", customElem.getData());
        if (imageElem != null) {
            j.put("url", imageElem.url);
            j.put("uuid", imageElem.uuid);
            j.put("w", imageElem.width);
            j.put("h", imageElem.height);
            j.put("size", imageElem.size);
        }
        if (soundElem != null) {
            j.put("url", soundElem.url);
            j.put("uuid", soundElem.uuid);
            j.put("dur", soundElem.duration);
            j.put("size", soundElem.dataSize);
        }
        return j;
    }

    /** Takes over what the server assigned to a sent message. */
    void update(JSONObject j) {
        msgID = j.getString("id");
        seq = j.getLongValue("seq");
        timestamp = j.getLongValue("time");
        nickName = j.getString("nick");
        faceUrl = j.getString("face");
    }

    static V2TIMMessage fromJson(JSONObject j, String me) {
        V2TIMMessage m = new V2TIMMessage();
        m.update(j);
        m.sender = j.getString("from");
        m.groupID = j.getString("group");
        m.self = m.sender != null && m.sender.equals(me);
        if (m.groupID == null) m.userID = m.self ? j.getString("to") : m.sender;
        m.status = V2TIM_MSG_STATUS_SEND_SUCC;
        m.elemType = j.getIntValue("type");
        switch (m.elemType) {
            case V2TIM_ELEM_TYPE_TEXT:
                m.textElem = new V2TIMTextElem(j.getString("text"));
                break;
            case V2TIM_ELEM_TYPE_CUSTOM:
                byte[] data = j.getBytes("data");
                m.customElem = new V2TIMCustomElem(data == null ? new byte[0] : data);
                break;
            case V2TIM_ELEM_TYPE_IMAGE:
                m.imageElem = new V2TIMImageElem();
                m.imageElem.url = j.getString("url");
                m.imageElem.uuid = j.getString("uuid");
                m.imageElem.width = j.getIntValue("w");
                m.imageElem.height = j.getIntValue("h");
                m.imageElem.size = j.getLongValue("size");
                break;
            case V2TIM_ELEM_TYPE_SOUND:
                m.soundElem = new V2TIMSoundElem();
                m.soundElem.url = j.getString("url");
                m.soundElem.uuid = j.getString("uuid");
                m.soundElem.duration = j.getIntValue("dur");
                m.soundElem.dataSize = j.getLongValue("size");
                break;
            // Element types other than text, custom, image and sound, which the real SDK also
            // delivers (such as video, file or location), leave every elem null in this stub.
            default:
                break;
        }
        return m;
    }
}
