package com.privador.library.helper

import android.app.Activity
import com.privador.library.util.glide.GlideLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.view.CropImageView

object PickerHelper {
    /**
     * @param isCorp 是否裁剪
     */
    @JvmStatic
    fun pickerImage(activity: Activity, isCorp: Boolean) {
        // Uses an 800 x 800 crop box whether or not cropping is on.
        pickerImage(activity, 1, isCorp)
    }

    /** 单张图片裁剪  */
    fun pickerCorpImage(activity: Activity, focusWidth: Int, focusHeight: Int) {
        // Picks a single image, always cropped to the caller's size, with Gif off.
        picker(activity, 1, true, true, focusWidth, focusHeight, false)
    }

    /**
     * @param maxCount 最大选取图片数量
     * @param isCorp   是否裁剪
     */
    fun pickerImage(activity: Activity, maxCount: Int, isCorp: Boolean) {
        picker(activity, maxCount, true, isCorp, 800, 800, false)
    }

    /**
     * @param maxCount 选择数量
     */
    fun pickerImage(activity: Activity, maxCount: Int) {
        // Sizes of 0 are passed because cropping is off here; Gif is enabled.
        picker(activity, maxCount, true, false, 0, 0, true)
    }

    /**
     * @param maxCount    最大选取图片数量
     * @param showImage   第一个item是否展示相机
     * @param isCorp      是否裁剪
     * @param focusWidth  裁剪的宽度
     * @param focusHeight 裁剪的高度
     * @param showGif     是否开启 Gif
     */
    private fun picker(
        activity: Activity,
        maxCount: Int,
        showImage: Boolean,
        isCorp: Boolean,
        focusWidth: Int,
        focusHeight: Int,
        showGif: Boolean
    ): ImagePicker {
        // The instance is shared, so every field below is set on each call. A field left out would
        // keep the previous caller's value.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.run {
            imageLoader = GlideLoader(activity) // 设置图片加载器
            isShowCamera = showImage // 第一个是否为相机
            isCrop = isCorp // 裁剪
            isSaveRectangle = true
            selectLimit = maxCount // 最大选取的图片的数量
            style = CropImageView.Style.RECTANGLE // 裁剪的方式 矩形
            this.focusWidth = focusWidth // 裁剪的宽度
            this.focusHeight = focusHeight // 裁剪的高度
            // Output size equals the crop box, so an 800 x 800 crop saves 800 x 800 pixels.
            outPutX = focusWidth
            outPutY = focusHeight
            // A maxCount of 1 gives single mode.
            isMultiMode = maxCount > 1 // 是多选 否单选
            setShowGif(showGif)
        }
        return imagePicker
    }
}
