// Stand-in for the ShanYan one-key login SDK (not served): number verification callback.
package com.chuanglan.shanyan_sdk.listener;

public interface AuthenticationExecuteListener {
    void authenticationRespond(int code, String result);
}
