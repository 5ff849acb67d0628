/*
 * Sends the account-security requests: checking a verification code, changing a password and
 * resetting a forgotten one. Each method fills a string map, posts it through ApiRealCall.reqPost
 * to a relative path, and returns the Observable typed as Object. getInstance lazily builds one
 * shared instance under a class lock, and its constructor creates the ApiRealCall that every
 * method uses. The two updatePwd overloads differ in argument count, and that count decides which
 * path is posted to.
 */
package com.live.voice_room.bussness.user.safeCenter.data;

import com.privador.library.util.http.ApiRealCall;

import io.reactivex.Observable;

import java.util.HashMap;

public class SafeCenterApi {

    private static SafeCenterApi safeCenterApi;
    private  String checkCode = "login/check/code";//修改密码/检查验证码
    private  String updatePwd = "user/update/pwd";//修改密码
    private  String updatePwd2 = "login/update/pwd";//找回密码

    private ApiRealCall apiRealCall;

    public static SafeCenterApi getInstance() {
        if (safeCenterApi == null) {
            synchronized (SafeCenterApi.class) {
                if (safeCenterApi == null) {
                    safeCenterApi = new SafeCenterApi();

                }
            }
        }
        return safeCenterApi;
    }

    private SafeCenterApi() {
        apiRealCall = new ApiRealCall();
    }

    /**
     * The countryCode argument is sent under the key isoNum, the same key the password reset uses.
     */
    public Observable<Object> check_code(String phoneNum, String countryCode, String code) {
        HashMap<String,String> param=new HashMap();
        param.put("phone",phoneNum);
        param.put("isoNum",countryCode);
        param.put("code",code);
        return apiRealCall.reqPost(checkCode,param, Object.class);
    }

    // 修改密码 passwordType 1 登录密码 2支付密码
    public Observable<Object> updatePwd(String oldPwd,String newPwd ,String passwordType) {
        HashMap<String,String> param=new HashMap();
        // oldPwd is optional: when it is null the key is left out rather than sent empty, and the
        // request still carries newPwd and type.
        if (oldPwd != null){
            param.put("oldPwd",oldPwd);
        }
        param.put("newPwd",newPwd);
        param.put("type",passwordType);
        return apiRealCall.reqPost(updatePwd,param, Object.class);
    }

    // 找回密码,登录界面点击 忘记密码输入 验证码后 进入重新设置密码的界面调用的
    public Observable<Object> updatePwd(String phone, String countryCode, String code, String passwordClear) {
        // Posts to updatePwd2, not updatePwd, and proves the account with phone, isoNum and a
        // verification code instead of an old password.
        HashMap<String,String> param=new HashMap();
        param.put("phone",phone);
        param.put("isoNum",countryCode);
        param.put("code",code);
        param.put("newPwd",passwordClear);

        return apiRealCall.reqPost(updatePwd2,param, Object.class);
    }


}
