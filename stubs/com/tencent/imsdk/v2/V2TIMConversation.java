// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    String conversationID;
    String userID;
    String showName;
    String faceUrl;
    int unreadCount;
    V2TIMMessage lastMessage;

    public String getConversationID() {
        return conversationID;
    }

    /** The peer of a one-to-one conversation (the stand-in keeps one-to-one conversations only). */
    public String getUserID() {
        return userID;
    }

    /** The group of a group conversation: null, as the stand-in keeps one-to-one conversations only. */
    public String getGroupID() {
        return null;
    }

    public int getType() {
        return V2TIM_C2C;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
