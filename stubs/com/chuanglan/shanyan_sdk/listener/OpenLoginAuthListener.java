// Stand-in for the ShanYan one-key login SDK (not served): auth-page open result callback.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
