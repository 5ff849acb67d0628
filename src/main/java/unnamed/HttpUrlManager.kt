/*
 * Builds the API and H5 base URLs anew on each read. A live.server system property overrides the
 * API URL. Debug builds choose between two servers by the debug type, and release builds get a
 * fixed address.
 */
package unnamed

import com.live.voice_room.BuildConfig
import com.live.voice_room.debug.DebugConstant
import com.live.voice_room.debug.util.DebugUtil

object HttpUrlManager {
    /**
     * 获取baseurl
     */
    val httpBaseUrl: String
        get() {
            // This is checked before the build type, so the property redirects the API in debug
            // and release builds alike; the H5 URL has no such override.
            System.getProperty("live.server")?.let { return it }
            if (BuildConfig.DEBUG) {
                return if (DebugUtil.getDebugType() == DebugConstant.commonDebug) {//开发常用服务器
                    "https://dev.appserver.example/EYliveAPP/"
                } else {
                    "https://api.backupserver.example/hhapi/"//开发 备用服务器
                }
            } else {
                return "https://dev.appserver.example/EYliveAPP/"//正式服务器地址
            }
        }

    /**
     * 跳转h5的baseurl
     */
    val h5BaseUrl: String
        get() {
            if (BuildConfig.DEBUG) {
                return if (DebugUtil.getDebugType() == DebugConstant.commonDebug) {//开发常用服务器
                    "https://dev.appserver.example/h/ey-h5/"
                } else {
                    "https://static.backupserver.example/scatteredh5/"//开发 备用服务器
                }
            } else {
                return "https://dev.appserver.example/h/ey-h5/"//正式服务器地址
            }
        }
}
