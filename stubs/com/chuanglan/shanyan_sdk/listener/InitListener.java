// Stand-in for the ShanYan one-key login SDK (not served): init result callback.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
