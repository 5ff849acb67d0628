/*
 * Asks the Sophix manager to query and load a new patch after installing a status callback. The
 * callback logs each load code, saves codes 9 and 12 to the private "update_patch" preferences
 * under "patchCode", and posts a BuglyEntity event only for code 12.
 */
package com.live.voice_room.flavors

import android.content.Context
import android.util.Log
import com.privador.library.util.common.LogUtil
import com.live.voice_room.app.MyApp
import com.live.voice_room.main.data.bean.BuglyEntity
import com.taobao.sophix.SophixManager
import org.greenrobot.eventbus.EventBus

object FlavorsLoadMethod {


    /**
     *  在线修复补丁
     */
    fun queryPatch() {
        // The stub is set in the same chain before queryAndLoadNewPatch, so the load started there
        // reports to this callback.
        SophixManager.getInstance().setPatchLoadStatusStub { _, code, _, _ ->
            LogUtil.i("Sophix", "code 2:$code")
            Log.i("Sophix", "code2:$code")

            // 记录补丁状态码 9 和 12
            if (code == 12) {
                MyApp.mContext.getSharedPreferences("update_patch", Context.MODE_PRIVATE).edit()
                        .putInt("patchCode", code).apply()
            } else if (code == 9) {
                MyApp.mContext.getSharedPreferences("update_patch", Context.MODE_PRIVATE).edit()
                        .putInt("patchCode", code).apply()
            }

            // Code 9 is only stored; only code 12 also notifies EventBus subscribers.
            if (code == 12) {
                EventBus.getDefault().post(BuglyEntity(2, ""))
            }
        }.queryAndLoadNewPatch()
    }

}
