/*
 * Sends user images to the server: a deprecated upload of a local file and a form post registering
 * a room cover image. Both calls share the single ApiRealCall in HolderInstance and return its
 * Observable as is.
 */
package com.live.voice_room.bussness.user.userInfo.data

import com.privador.library.util.http.ApiRealCall
import io.reactivex.Observable
import java.io.File

class UserUploadPhotoApi {

    private val uploadURL: String = "recourse/upload"
    private val uploadCoverImgURL: String = "room/uploadCoverImg"
    private val uploadLogURL = "recourse/upload/log"

    /**
     * Both members are var, so reassigning either changes what every caller gets.
     */
    object HolderInstance { //单例
        var instance: UserUploadPhotoApi = UserUploadPhotoApi()
        var apiRealCall: ApiRealCall = ApiRealCall()
    }

    //单例类通过此方法获得
    companion object {

        @JvmStatic
        fun getInstance(): UserUploadPhotoApi {
            return HolderInstance.instance
        }
    }

    @Deprecated(
        message = "上传图片修改为客户端上传到云服务器，不使用接口上传"
    )
    fun uploadPhoto(filepath: String): Observable<String> {
        val file = File(filepath)
        return HolderInstance.apiRealCall.upFileLoad(uploadURL, file)
    }

    fun uploadCoverToServer(coverImg: String, roomType: Int, attribution: Int): Observable<Any> {
        // roomType and attribution are sent as decimal strings because the map is String to
        // String.
        return HolderInstance.apiRealCall.reqPost(uploadCoverImgURL, mutableMapOf<String, String>().apply {
            put("coverImg", coverImg)
            put("roomType", roomType.toString())
            put("attribution", attribution.toString())
        }, Any::class.java)

    }

}
