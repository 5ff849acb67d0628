package com.live.voice_room.bussness.chat.util.chat

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageUtil {

    /**
     * Writes the bitmap to file as a JPEG, creating the parent folder. Gives false when there is
     * no file or writing fails.
     */
    fun storeBitmap(file: File?, bitmap: Bitmap): Boolean {
        if (file == null) return false
        return try {
            file.parentFile?.let { if (!it.exists()) it.mkdirs() }
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
