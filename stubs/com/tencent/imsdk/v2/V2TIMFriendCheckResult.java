// Stand-in for the Tencent IM SDK (V2TIM): a working replacement with only the members this app calls.
package com.tencent.imsdk.v2;

public class V2TIMFriendCheckResult {
    String userID;
    int resultType;

    public String getUserID() {
        return userID;
    }

    /** 0 no relation, 1 in my list, 2 in the other's list, 3 both ways. */
    public int getResultType() {
        return resultType;
    }
}
