/*
 * Builds request parameters for the decoration endpoints and sends them through the ApiRealCall
 * held by PayApi's holder, returning RxJava Observables parsed into the bean types. The class is a
 * lazily created singleton reached through getInstance or instance. Its methods keep no state
 * between calls, so they can be called in any order.
 */
package com.live.voice_room.bussness.user.personalized.data

import com.privador.library.util.http.ApiRealCall
import com.live.voice_room.bussness.personalized.data.bean.PersonalizedMadel
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedWear
import com.seldalia.module_common_business.pay.data.PayApi
import io.reactivex.Observable
import java.util.LinkedHashMap

class PersonalizedApi {

    companion object {

        /**
         * Relative endpoint paths: the owner list comes back as a flat list, while the notOwner
         * list is paged.
         */
        const val haveApi = "decoration/owner/list"
        const val notHaveApi = "decoration/notOwner/list"
        const val saveApi = "decoration/wear/save"
        const val getAllWearApi = "decoration/wear/info"
        const val getAllMedalApi = "decoration/medal/all"


        /**
         * 实例化
         */
        fun getInstance() = instance
        /**
         * JvmName renames this getter for Java, because its default name getInstance would clash
         * with the getInstance function above.
         */
        @get:JvmName("instanceValue")
        val instance: PersonalizedApi
            get() = HolderInstance.instance
    }

    /**
     * A Kotlin object is initialised on first access, so the singleton is created only when
     * instance is first read.
     */
    object HolderInstance {
        val instance = PersonalizedApi()

        val apiRealCall = ApiRealCall()
    }

    /**
     * 获取已拥有的个性化数据
     */
    fun getHaveList(type: Int): Observable<MutableList<PersonalizedBean>> {
        // LinkedHashMap keeps the query keys in insertion order.
        val params: MutableMap<String, String> = LinkedHashMap()
        params["type"] = type.toString()

        // reqGetList parses the response into a list of PersonalizedBean, while reqGet below
        // parses a single object.
        return PayApi.HolderInstance.apiRealCall.reqGetList(haveApi, params, PersonalizedBean::class.java)
    }

    /**
     * 获取未拥有的个性化数据
     */
    fun getNotHaveList(
        type: Int,
        pageNo: Int,
        pageSize: Int,
    ): Observable<PersonalizedPage> {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["type"] = type.toString()
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = pageSize.toString()
        // The paged response carries its items in PersonalizedPage.result.
        return PayApi.HolderInstance.apiRealCall.reqGet(notHaveApi, params, PersonalizedPage::class.java)
    }

    /**
     * 保存佩戴
     */
    fun save(
        type: Int,
        ids: String?,
        updateStatus: Int,
    ): Observable<Any> {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["type"] = type.toString()
        // ids is left out entirely when it is null or empty, so the request then carries only type
        // and updateStatus.
        if (!ids.isNullOrEmpty()) {
            params["ids"] = ids
        }
        params["updateStatus"] = updateStatus.toString()
        // The body is parsed as Any, so callers only learn whether the call succeeded or failed.
        return PayApi.HolderInstance.apiRealCall.reqPost(saveApi, params, Any::class.java)
    }

    /**
     * 获取所有佩戴数据
     */
    fun getAllWear(
        userId: Long,
        roomId: Long = 0,
    ): Observable<PersonalizedWear> {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["userId"] = userId.toString()
        // roomId defaults to 0, and any value of 0 or below is omitted; for example, getAllWear(5)
        // sends only userId=5.
        if (roomId > 0) {
            params["roomId"] = roomId.toString()
        }
        return PayApi.HolderInstance.apiRealCall.reqGet(getAllWearApi, params, PersonalizedWear::class.java)
    }
    fun getAllMadel(): Observable<List<PersonalizedMadel>> {
        val params: MutableMap<String, String> = LinkedHashMap()
        // This request sends an empty parameter map.
        return PayApi.HolderInstance.apiRealCall.reqGetList(getAllMedalApi, params, PersonalizedMadel::class.java)
    }
}
