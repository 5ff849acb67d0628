/*
 * Draws one bitmap onto a mutable ARGB_8888 copy of another, at a spot chosen by a DISPLAY_ code
 * plus margins. It also builds a Uri for a file, through a FileProvider on API 24 and up.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object PictureUtils {
    /**
     * These are the gravity codes read by compoundPicture; START and TOP both give the top-left
     * spot.
     */
    const val DISPLAY_START = 1 //左
    const val DISPLAY_END = 2 //右
    const val DISPLAY_TOP = 3 //上
    const val DISPLAY_CENTER = 4 //中间
    const val DISPLAY_BOTTOM = 5 //下
    const val DISPLAY_TOP_CENTER = 6 //上中
    const val DISPLAY_BOTTOM_CENTER = 7 //下中
    const val DISPLAY_BOTTOM_START = 8 //左下
    const val DISPLAY_BOTTOM_END = 9 //右下

    /**
     * 将两张图片合成一张图片，合并失败时返回null
     *
     * @param mainPic 底图
     * @param secondPic 正面图片
     * @param gravity display位置
     * @param horizontalMargin 左右间距
     * @param verticalMargin 上下间距
     */
    fun compoundPicture(
        mainPic: Bitmap?,
        secondPic: Bitmap?,
        gravity: Int,
        horizontalMargin: Float,
        verticalMargin: Float
    ): Bitmap? {
        if (mainPic == null || secondPic == null) {
            return null
        }
        //获取底图宽数据
        val mainWidth = mainPic.width
        //获取底图高数据
        val mainHeight = mainPic.height
        //获取二维码宽数据
        val qrCodeWidth = secondPic.width
        //获取二维码高数据
        val qrCodeHeight = secondPic.height
        // Any gravity value the when below does not match keeps this top-left position, offset by
        // the margins.
        var secondBitmapLeft = horizontalMargin //图片横坐标
        var secondBitmapTop = verticalMargin //图片纵坐标
        when (gravity) {
            DISPLAY_START, DISPLAY_TOP -> {
                secondBitmapLeft = horizontalMargin
                secondBitmapTop = verticalMargin
            }
            DISPLAY_END -> {
                // For a 1080-wide base, a 300-wide overlay and a margin of 20, left = 1080 - 300 -
                // 20 = 760.
                secondBitmapLeft = (mainWidth - qrCodeWidth - horizontalMargin).toFloat()
                secondBitmapTop = verticalMargin
            }
            DISPLAY_BOTTOM -> {
                secondBitmapLeft = horizontalMargin
                secondBitmapTop = (mainHeight - qrCodeHeight - verticalMargin).toFloat()
            }
            DISPLAY_CENTER -> {
                // Integer division rounds odd sizes down: base 1081 and overlay 301 give 540 - 150
                // = 390. Margins are ignored on a centered axis.
                secondBitmapLeft = (mainWidth / 2 - qrCodeWidth / 2).toFloat()
                secondBitmapTop = (mainHeight / 2 - qrCodeHeight / 2).toFloat()
            }
            DISPLAY_BOTTOM_START -> {
                secondBitmapLeft = horizontalMargin
                secondBitmapTop = (mainHeight - qrCodeHeight - verticalMargin).toFloat()
            }
            DISPLAY_BOTTOM_END -> {
                secondBitmapLeft = (mainWidth - qrCodeWidth - horizontalMargin).toFloat()
                secondBitmapTop = (mainHeight - qrCodeHeight - verticalMargin).toFloat()
            }
            DISPLAY_TOP_CENTER -> {
                secondBitmapLeft = (mainWidth / 2 - qrCodeWidth / 2).toFloat()
                secondBitmapTop = verticalMargin
            }
            DISPLAY_BOTTOM_CENTER -> {
                secondBitmapLeft = (mainWidth / 2 - qrCodeWidth / 2).toFloat()
                secondBitmapTop = (mainHeight - qrCodeHeight - verticalMargin).toFloat()
            }
        }
        val mainBitmapWidth = mainPic.width
        val mainBitmapHeight = mainPic.height
        val secondBitmapWidth = secondPic.width
        val secondBitmapHeight = secondPic.height
        // A zero-sized bitmap gives null instead of a composite.
        if ((mainBitmapWidth == 0) || (mainBitmapHeight == 0) || (secondBitmapWidth == 0) || (secondBitmapHeight == 0)) {
            return null
        }
        //底层图片，bitmap必须是可变的，才可以进行canvas操作
        val mainBitmapCopy = mainPic.copy(Bitmap.Config.ARGB_8888, true)
        return try {
            //生成Canvas画笔，依附于bitmapCopy
            val canvas = Canvas(mainBitmapCopy)
            //开始绘制二维码图片
            canvas.drawBitmap(secondPic, secondBitmapLeft, secondBitmapTop, null)
            //完成绘制
            canvas.save()
            canvas.restore()
            mainBitmapCopy
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    fun getUri(context: Context, file: File): Uri {
        val photoURI: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider the app declares, or getUriForFile throws.
            val authority = context.packageName + ".fileprovider"
            photoURI = FileProvider.getUriForFile(context, authority, file)
        } else {
            photoURI = Uri.fromFile(file)
        }
        return photoURI
    }
}
