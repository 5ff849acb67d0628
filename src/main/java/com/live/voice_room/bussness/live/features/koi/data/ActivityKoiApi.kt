/*
 * Wraps three HTTP endpoints of a lottery activity: the configuration, a draw, and a list of
 * records. Each method puts its arguments into an ordered map of strings and passes it to the
 * shared caller in LiveApi.HolderInstance, together with the path and the result class. Results
 * arrive as RxJava Observables.
 */
package com.live.voice_room.bussness.live.features.koi.data

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiConfig
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiLottery
import com.live.voice_room.bussness.live.features.koi.data.bean.KoiRank
import io.reactivex.Observable
import java.util.LinkedHashMap

class ActivityKoiApi {
    companion object {
        /**
         * Reads through getInstance(), so both return the one object held in HolderInstance. The
         * JvmName renames the generated Java getter, which would otherwise clash with
         * getInstance().
         */
        @get:JvmName("instanceValue") val instance get() = getInstance()
        fun getInstance(): ActivityKoiApi = HolderInstance.instance
    }

    object HolderInstance {
        /**
         * These are vars, so reassigning the instance or a path affects every later call made
         * through them.
         */
        var instance = ActivityKoiApi()

        var config = "activity/jinli/once/config"
        var lottery = "activity/jinli/lottery"
        var record = "activity/jinli/user/record"
    }

    fun getConfig(scene: Int, roomId: Long): Observable<KoiConfig> {
        // LinkedHashMap keeps the insertion order, so parameters reach reqGet as scene then
        // roomId.
        val params = LinkedHashMap<String, String>()
        params["scene"] = scene.toString()
        params["roomId"] = roomId.toString()

        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.config, params, KoiConfig::class.java)
    }

    fun lottery(scene: Int, lotteryNum: Int, roomId: Long): Observable<KoiLottery> {
        val params = LinkedHashMap<String, String>()
        params["scene"] = scene.toString()
        params["lotteryNum"] = lotteryNum.toString()
        params["roomId"] = roomId.toString()

        // The draw is sent with reqPost, while config and record use GET requests.
        return LiveApi.HolderInstance.apiRealCall.reqPost(HolderInstance.lottery, params, KoiLottery::class.java)
    }

    fun record(queryTag: Int, scene: Int): Observable<MutableList<KoiRank>> {
        val params = LinkedHashMap<String, String>()
        params["queryTag"] = queryTag.toString()
        params["scene"] = scene.toString()

        // reqGetList returns a list of KoiRank objects rather than one object.
        return LiveApi.HolderInstance.apiRealCall.reqGetList(HolderInstance.record, params, KoiRank::class.java)
    }
}
