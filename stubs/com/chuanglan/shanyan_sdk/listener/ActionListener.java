// Stand-in for the ShanYan one-key login SDK (not served): auth-page action callback (privacy checkbox, login button).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int type, int code, String message);
}
