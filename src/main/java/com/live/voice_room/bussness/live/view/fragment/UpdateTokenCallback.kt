/*
 * Callback for a token request that renews the engine token on success and asks the fragment to
 * fetch again after 2000 ms on failure.
 */
package com.live.voice_room.bussness.live.view.fragment

import android.os.Handler
import android.os.Looper
import com.privador.library.util.common.LogUtil
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.bean.AgoraToken

/**
 * Desc 刷新token的回调，失败时延时重试
 */
internal class UpdateTokenCallback(private val fragment: LiveBaseFragment<*>) : (AgoraToken?, String?) -> Unit {
    /**
     * A null token triggers a retry on the calling thread's looper, which must exist. Retries
     * repeat every 2000 ms until a token arrives, reusing the fragment's requestToken flag.
     */
    override fun invoke(token: AgoraToken?, error: String?) {
        LogUtil.live("renewToken() token = " + token?.swToken)
        if (token != null) {
            LiveEngine.getInstance().renewToken(token.swToken)
        } else {
            Handler(Looper.myLooper()!!).postDelayed({
                fragment.updateToken()
            }, 2000)
        }
    }
}
