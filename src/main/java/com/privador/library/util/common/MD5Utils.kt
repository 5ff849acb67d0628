package com.privador.library.util.common

import java.security.MessageDigest

object MD5Utils {
    /** Lower-case hex MD5 of the UTF-8 text. */
    @JvmStatic
    fun getMD5String(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
