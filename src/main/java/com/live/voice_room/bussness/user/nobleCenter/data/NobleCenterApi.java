/*
 * Gives one shared entry point for the noble-membership requests. Each public method fills a map
 * of string parameters and hands it to a single ApiRealCall, along with a relative path and a bean
 * class, then returns that call's Observable. Single-object results go through reqGet and list
 * results through reqGetList. getInstance builds the instance lazily, so callers cannot use the
 * private constructor.
 */
package com.live.voice_room.bussness.user.nobleCenter.data;

import com.privador.library.util.http.ApiRealCall;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType;
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleConfig;
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleIncome;
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class NobleCenterApi {

    /**
     * Declared volatile so that the double-checked locking in getInstance hands a fully
     * constructed instance to threads that skip the synchronized block.
     */
    private static volatile NobleCenterApi nobleCenterApi;
    private  String noble = "noble/config/type";
    private  String noble_income_list = "noble/income/list";
    private  String noble_config_open_list = "noble/config/open/list";
    private  String noble_my_record = "noble/my/record";
    private ApiRealCall apiRealCall;

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static NobleCenterApi getInstance() {
        if (nobleCenterApi == null) {
            synchronized (NobleCenterApi.class) {
                if (nobleCenterApi == null) {
                    nobleCenterApi = new NobleCenterApi();

                }
            }
        }
        return nobleCenterApi;
    }

    private NobleCenterApi() {
        // One ApiRealCall is created per instance and shared by every request method below.
        apiRealCall = new ApiRealCall();
    }


    /**
     * 贵族升级类型
     */
    public Observable<NobleType> noble(int type) {
        // The type argument is sent under the key "type", so the NobleType returned depends on what
        // the caller passes as type.
        HashMap<String,String> param=new HashMap();
        param.put("type",String.valueOf(type));
        return apiRealCall.reqGet(noble,param, NobleType.class);
    }

    public Observable<List<NobleIncome>> noble_income_list(Long id) {
        HashMap<String,String> param=new HashMap();
        // id must not be null, because id.toString() would throw a NullPointerException before any
        // request is built; for example 42L is sent as roomId "42".
        param.put("roomId",id.toString());
        return apiRealCall.reqGetList(noble_income_list,param,NobleIncome.class);
    }

    public Observable<List<NobleConfig>> noble_config_open_list() {
        // No parameters are needed, but an empty map is still passed to reqGetList.
        HashMap<String,String> param=new HashMap();
        return apiRealCall.reqGetList(noble_config_open_list,param,NobleConfig.class);
    }

    public Observable<NobleRecord> noble_my_record() {
        HashMap<String,String> param=new HashMap();
        return apiRealCall.reqGet(noble_my_record,param, NobleRecord.class);
    }
}
