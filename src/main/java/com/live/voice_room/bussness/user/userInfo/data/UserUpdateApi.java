package com.live.voice_room.bussness.user.userInfo.data;

import com.privador.library.util.http.ApiRealCall;

import io.reactivex.Observable;

import java.util.HashMap;

public class UserUpdateApi {
    private static UserUpdateApi userUpdateApi;
    private  String updateInfoURL = "user/update";//更新用户信息
    private ApiRealCall apiRealCall;

    public static UserUpdateApi getInstance() {
        if (userUpdateApi == null) {
            synchronized (UserUpdateApi.class) {
                if (userUpdateApi == null) {
                    userUpdateApi = new UserUpdateApi();

                }
            }
        }
        return userUpdateApi;
    }

    private UserUpdateApi() {
        apiRealCall = new ApiRealCall();
    }

    public Observable<Object> updateUserInfoSex(long userId, HashMap<String,String> param){
        //headimgUrl (照片网络路径) 1,2,3..... a.	逗号分割
        //nickname 用户昵称 string
        //gender	 性别 1.	男 2.	女
        //personalSign	个性签名
        param.put("id", String.valueOf(userId));
        // Same request as updateUserInfo except for this extra flag, sent as "0". The caller's map
        // is changed: "id" is added or overwritten.
        param.put("isUpdateIMUserInfo", "0");
        return apiRealCall.reqPost(updateInfoURL,param, Object.class);
    }
    public Observable<Object> updateUserInfo(long userId, HashMap<String,String> param){
        //headimgUrl (照片网络路径) 1,2,3..... a.	逗号分割
        //nickname 用户昵称 string
        //gender	 性别 1.	男 2.	女
        //personalSign	个性签名
        param.put("id", String.valueOf(userId));

        // No flag is sent here; the caller's map still gains the "id" entry before the request.
        return apiRealCall.reqPost(updateInfoURL,param, Object.class);
    }


}
