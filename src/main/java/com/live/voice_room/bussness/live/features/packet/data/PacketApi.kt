/*
 * Builds the red-packet and room-member requests for the live room. getInstance returns the single
 * PacketApi held in HolderInstance, which also holds the endpoint paths. Each method packs its
 * arguments as strings into a parameter map and passes path, map and result class to the shared
 * apiRealCall, returning the Observable it gives back. Every path except personList is a var, so
 * reassigning one changes every later request to it.
 */
package com.live.voice_room.bussness.live.features.packet.data

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.features.packet.data.bean.PacketMutileResultBean
import com.live.voice_room.bussness.live.features.packet.data.bean.PacketOneResultBean

import io.reactivex.Observable

class PacketApi {
    
    object HolderInstance {
        /**
         * Created once, when HolderInstance is first accessed.
         */
        var instance = PacketApi()
        
        var openOne = "redPacket/open/one"
        var openMutile = "redPacket/open/page"
        var acceptAll = "redPacket/open/all"
        var config = "redPacket/get/config"
        //房间内人员列表
        const val personList = "room/person/list"
    }
    
    companion object {
        fun getInstance () = HolderInstance.instance
    }
    
    fun openOnePacket (type: Int): Observable<PacketOneResultBean> {
        val params = mutableMapOf<String, String>()
        // A negative type leaves the parameter out, so for example -1 sends an empty map.
        if (type >= 0) {
            params["type"] = type.toString()    //0：普通红包, 1、礼物红包 	；接口免传使用
        }
        // Every request in this class is a GET through apiRealCall, parsed into the given class.
        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.openOne, params, PacketOneResultBean::class.java)
    }

    fun openMutilePacket (pageSize: Int): Observable<PacketMutileResultBean> {
        val params = mutableMapOf<String, String>()
        params["pageSize"] = pageSize.toString()
        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.openMutile, params, PacketMutileResultBean::class.java)
    }

    fun acceptAllPacket(): Observable<Any> {
        val params = mutableMapOf<String, String>()
        // No parameters are sent, and the response is parsed as a plain Any.
        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.acceptAll, params, Any::class.java)
    }

    //读取红包配置参数
    /**
     * type  config包含的字段
            0 红包领取次数表示个数
            1 表示红包领取时限
            3 表示礼物红包添加时间
            4 表示红包回弹像素点数目
     */
    fun config(type: String): Observable<PacketConfig> {
        val params = mutableMapOf<String, String>()
        // The type string goes out unchecked, so it should be one of the codes listed above.
        params["type"] = type

        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.config, params, PacketConfig::class.java)
    }

    
    //房间内人员列表
    fun personList(query: String, roomId: Long, type: Int, userVerifiedType: Int, page: Int, size: Int): Observable<LivePersonList> {
        // All six values are sent even when empty, so an empty query still appears as a parameter.
        val params = mutableMapOf<String, String>(
                "query" to query,
                "roomId" to roomId.toString(),
                "type" to type.toString(), //0：全部 1:游客；接口免传使用
                "userVerifiedType" to userVerifiedType.toString(),//1 正常用户   2 幻影用户
                "page" to page.toString(),
                "size" to size.toString()
        )
        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.personList, params, LivePersonList::class.java)
    }
    
    fun personList2(roomId: Long, type: Int, page: Int, size: Int): Observable<LivePersonList> {
        // This uses the same endpoint as personList but sends no query and fixes userVerifiedType
        // at 1.
        val params: MutableMap<String, String> = mutableMapOf(
                "roomId" to roomId.toString(),
                "type" to type.toString(),   //0：全部 1:游客；接口免传使用
                "userVerifiedType" to 1.toString(),   //1 正常用户   2 幻影用户  ;接口免传使用
                "page" to page.toString(),
                "size" to size.toString()
        )
        return LiveApi.HolderInstance.apiRealCall.reqGet(HolderInstance.personList, params, LivePersonList::class.java)
    }

    
    
}
