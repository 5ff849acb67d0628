/*
 * Adds or strips the account prefix on IM ids. The prefix is added only under the common debug
 * type and is removed from any id that starts with it. For example, "42" becomes "test42" and then
 * maps back to "42".
 */
package com.live.voice_room.bussness.chat.util

import com.live.voice_room.debug.DebugConstant
import com.live.voice_room.debug.util.DebugUtil

object ChatUtil {
    const val AccountPrefix: String = "test"

    fun transDebugUserAccount(userId: String): String {
        if (DebugUtil.getDebugType() == DebugConstant.commonDebug) {
            return AccountPrefix + userId
        }
        return userId
    }

    fun reduceUserAccount(userId: String): String {
        if (userId.startsWith(AccountPrefix)) {
            return userId.replace(AccountPrefix, "")
        }
        return userId
    }
}
