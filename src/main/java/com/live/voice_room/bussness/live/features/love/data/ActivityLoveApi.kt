/*
 * Wraps the love activity endpoints as Rx observables: paged records, the gift list, a lottery
 * post and a prop count. Each method builds a string parameter map and delegates to the shared
 * LiveApi call object with the expected result class. The paths live in HolderInstance, which also
 * holds the instance that getInstance and the instance property return.
 */
package com.live.voice_room.bussness.live.features.love.data

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.love.data.bean.LoveGift
import com.live.voice_room.bussness.live.features.love.data.bean.LoveLottery
import com.live.voice_room.bussness.live.features.love.data.bean.LoveRecord
import io.reactivex.Observable
import java.util.HashMap
import java.util.LinkedHashMap

class ActivityLoveApi {
    fun recordList(pageNo: Int, pageSize: Int): Observable<LoveRecord> {
        // LinkedHashMap keeps pageNo before pageSize in insertion order.
        val map = LinkedHashMap<String, String>()
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize.toString()
        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.record, map, LoveRecord::class.java)
    }

    fun loveGiftList(): Observable<List<LoveGift>> {
        // No parameters are sent for the gift list.
        val params = HashMap<String, String>()
        return LiveApi.HolderInstance.apiRealCall
            .reqGetList(HolderInstance.activity_love_all, params, LoveGift::class.java)
    }

    fun loveLottery(activityConfigId: Int, lotteryNum: Int, roomId: Long): Observable<LoveLottery> {
        val params = HashMap<String, String>()
        params.put("activityConfigId", activityConfigId.toString())
        params.put("lotteryNum", lotteryNum.toString())
        params.put("roomId", roomId.toString())
        return LiveApi.HolderInstance.apiRealCall
            .reqPost(HolderInstance.activity_love_lottery, params, LoveLottery::class.java)
    }

    fun activityLovePropNum(type: Int): Observable<String> {
        val params = HashMap<String, String>()
        params["type"] = type.toString()
        return LiveApi.HolderInstance.apiRealCall
            .reqGet(HolderInstance.activityLovePropNum, params, String::class.java)
            .retry(2)
    }

    object HolderInstance {
        /**
         * Unlike the other paths, record is a var and can be reassigned at runtime.
         */
        var record = "activity/love/user/record"
        const val activity_love_all = "activity/love/all"
        const val activity_love_lottery = "activity/love/lottery"
        const val activityLovePropNum = "gift/lotteryPropNum"
        var instance: ActivityLoveApi = ActivityLoveApi()
    }

    companion object {
        fun getInstance() = instance
        /**
         * The JVM name keeps this property's getter from clashing with getInstance.
         */
        @get:JvmName("instanceValue")
        val instance: ActivityLoveApi
            get() = HolderInstance.instance
    }
}
