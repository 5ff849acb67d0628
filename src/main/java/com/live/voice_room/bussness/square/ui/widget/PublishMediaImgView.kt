/*
 * Shows up to four picked images in a two-column grid. While there are one to three images, a
 * trailing item with an empty path is drawn as an add tile. addImages and delImage both strip that
 * tile, change imgList, put the tile back when the count is 1..3 and hand the list to the adapter.
 * The host opens the picker and reacts to an emptied list through listener, and tapping a real
 * image opens a full-screen viewer over the images from getImages.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.lzy.imagepicker.bean.ImageItem
import kotlinx.android.synthetic.main.square_widget_publish_media_image.view.*

class PublishMediaImgView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        View.inflate(context, R.layout.square_widget_publish_media_image, this)
        initView()
    }

    // Must be assigned before the add tile is tapped or the last image is deleted, since both of
    // these call it and lateinit throws if it is unset.
    lateinit var listener: PublishMediaImageListener
    // Real images in display order, plus at most one empty-path add tile kept at the end.
    private val imgList = ArrayList<ImageItem>()

    private fun initView() {
        imgRv.layoutManager = GridLayoutManager(context, 2)

        imgRv.adapter = object :
            BaseQuickAdapter<ImageItem, BaseViewHolder>(R.layout.square_item_publish_img) {
            override fun convert(holder: BaseViewHolder, item: ImageItem) {

                val delImg = holder.getView<View>(R.id.delImg)
                val image = holder.getView<ImageView>(R.id.img)

                // Reset on every bind because holders are recycled; a holder last used for the add
                // tile would otherwise keep the delete icon hidden.
                delImg.visibility = View.VISIBLE

                if (item.path.isEmpty()) {
                    delImg.visibility = View.GONE
                    ImageUtil.loadImg(context, image, R.mipmap.ic_add_images)
                    holder.getView<View>(R.id.rootView).setOnClickListener {
                        listener.addImage()
                    }
                } else {
                    ImageUtil.loadRoundImg(
                        context,
                        image,
                        item.path,
                        ViewUtil.dip2px(16F)
                    )
                    delImg.setOnClickListener {
                        delImage(item.path)
                    }

                    holder.getView<View>(R.id.rootView).setOnClickListener {
                        showImageGary(image, item.path)
                    }
                }
            }
        }
    }

    /**
     * 添加图片
     */
    fun addImages(paths: List<ImageItem>?) {
        visibility = View.VISIBLE

        // Drop the add tile first so that new images land after the existing ones and the tile can
        // be re-added last.
        if (imgList.size > 0 && imgList[imgList.size - 1].path.isEmpty()) {
            imgList.removeAt(imgList.size - 1)
        }

        if (paths != null) {
            imgList.addAll(paths)
            // Only one item is removed, at index 3. Example: three images plus two new ones give
            // five; removing index 3 drops the first new one and leaves four, so no add tile
            // follows.
            if (imgList.size > 4) {
                imgList.removeAt(3)
            }
        }

        // 路径为空的条目用作添加按钮
        if (imgList.size in 1..3) {
            val imageItem = ImageItem()
            imageItem.path = ""
            imgList.add(imageItem)
        }

        (imgRv.adapter as BaseQuickAdapter<ImageItem, BaseViewHolder>).setList(imgList)
    }


    // Real images only, because the add tile is the item with an empty path.
    fun getImages() = imgList.filter {
        it.path.isNotEmpty()
    }

    private fun delImage(path: String) {
        if (imgList.size > 0 && imgList[imgList.size - 1].path.isEmpty()) {
            imgList.removeAt(imgList.size - 1)
        }

        // Returns right after the removal, since going on with the iteration over a list that was
        // just changed would throw ConcurrentModificationException.
        imgList.forEach {
            if (it.path == path) {
                imgList.remove(it)

                if (imgList.size in 1..3) {
                    val imageItem = ImageItem()
                    imageItem.path = ""
                    imgList.add(imageItem)
                }

                if (imgList.size <= 0) {
                    listener.delAllImage()
                }

                (imgRv.adapter as BaseQuickAdapter<ImageItem, BaseViewHolder>).setList(imgList)
                return
            }
        }
    }

    private fun showImageGary(imageView: ImageView, path: String) {
        val paths = ArrayList<String>()
        getImages().forEach {
            paths.add(it.path)
        }
        // The index is taken within the real-image list, so the viewer opens on the tapped picture
        // even though the grid also holds the add tile.
        showBigImage(context, imageView, paths, paths.indexOf(path))
    }

    interface PublishMediaImageListener {
        /**
         * 添加图片
         */
        fun addImage()

        /**
         * 删除所有图片
         */
        fun delAllImage()
    }

    // Clears the images and hides the view, so a later addImages starts from an empty list.
    fun hideView() {
        imgList.clear()
        visibility = View.GONE
    }

    private fun showBigImage(
        context: Context,
        imageView: ImageView,
        list: List<String>,
        position: Int
    ) {
        XPopup.Builder(context)
            .asImageViewer(
                imageView,
                position,
                list,
                null,
                SmartGlideImageLoader()
            )
            .isShowPlaceholder(false)
            .isShowSaveButton(false)
            .show()
    }
}
