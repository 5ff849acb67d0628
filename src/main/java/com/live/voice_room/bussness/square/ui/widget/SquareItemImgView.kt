/*
 * Shows the images of a square item from a comma-separated URL string. The layout is picked once,
 * from the view's styled attribute listType: value 2 inflates a details layout that fills iv_img_1
 * to iv_img_4 in order, and any other value uses a layout where a third image goes to iv_img_3
 * when there are exactly three, but to iv_img_4 and iv_img_5 with the fourth when there are four
 * or more. A single image always uses the separate iv_img_one. Each thumbnail's click opens an
 * XPopup image viewer at its index over the shared imgList, and getPosView maps viewer pages back
 * to thumbnails using the same slot rules.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HImageView
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader

class SquareItemImgView : ConstraintLayout {

    /**
     * This one list instance is shared by every OpenImg listener. bindData clears and refills it
     * in place, so the listeners see new images without being registered again.
     */
    private val imgList = mutableListOf<String>()

    /**
     * The 16dp corner radius, converted to pixels once per view.
     */
    private val imgRound = ViewUtil.dip2px(16f)

    private var listType = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SquareItemImgView)
        // Attribute index 0 of the SquareItemImgView styleable; it defaults to 0 (the non-details
        // layout) when not set.
        listType = typeArray.getInt(0, 0)
        typeArray.recycle()

        if (listType == 2) {
            inflate(context, R.layout.square_widget_item_img_details, this)
        }else{
            inflate(context, R.layout.square_widget_item_img, this)
        }

        // iv_img_one and iv_img_1 both open index 0, because at most one of them is visible at a
        // time.
        findViewById<HImageView>(R.id.iv_img_one).setClickNotDoubleListener(OpenImg(imgList, 0))
        findViewById<HImageView>(R.id.iv_img_1).setClickNotDoubleListener(OpenImg(imgList, 0))
        findViewById<HImageView>(R.id.iv_img_2).setClickNotDoubleListener(OpenImg(imgList, 1))
        findViewById<HImageView>(R.id.iv_img_3).setClickNotDoubleListener(OpenImg(imgList, 2))
        if (listType == 2) {
            findViewById<HImageView>(R.id.iv_img_4).setClickNotDoubleListener(OpenImg(imgList, 3))
        } else {
            // In this layout iv_img_4 holds the third image when there are four or more, so it
            // opens index 2, the same as iv_img_3.
            findViewById<HImageView>(R.id.iv_img_4).setClickNotDoubleListener(OpenImg(imgList, 2))
            findViewById<HImageView>(R.id.iv_img_5).setClickNotDoubleListener(OpenImg(imgList, 3))
        }
    }

    fun bindData(imgUrl: String?, imgExt: String? = "") {
        // A null or empty string returns early and leaves the previous images and visibility as
        // they were.
        if (imgUrl.isNullOrEmpty()) return

        // Empty pieces are dropped, so "a,,b," yields [a, b].
        val imgs = imgUrl.split(Regex(",")).filter {
            !TextUtils.isEmpty(it)
        }

        imgList.clear()
        imgList.addAll(imgs)
        setShowImgView(imgs.size)
        when (imgs.size) {
            // This happens when the string contains only commas; setShowImgView has already hidden
            // every slot.
            0 -> {}
            1 -> findViewById<HImageView>(R.id.iv_img_one).run {
                visibility = View.VISIBLE
                loadImg(this, imgs[0], imgRound)
            }

            2 -> {
                loadImg(findViewById(R.id.iv_img_1), imgs[0], imgRound)
                loadImg(findViewById(R.id.iv_img_2), imgs[1], imgRound)
            }

            3 -> {
                loadImg(findViewById(R.id.iv_img_1), imgs[0], imgRound)
                loadImg(findViewById(R.id.iv_img_2), imgs[1], imgRound)
                loadImg(findViewById(R.id.iv_img_3), imgs[2], imgRound)
            }

            else -> {
                loadImg(findViewById(R.id.iv_img_1), imgs[0], imgRound)
                loadImg(findViewById(R.id.iv_img_2), imgs[1], imgRound)
                if (listType == 2) {
                    loadImg(findViewById(R.id.iv_img_3), imgs[2], imgRound)
                    loadImg(findViewById(R.id.iv_img_4), imgs[3], imgRound)
                } else {
                    loadImg(findViewById(R.id.iv_img_4), imgs[2], imgRound)
                    loadImg(findViewById(R.id.iv_img_5), imgs[3], imgRound)
                }
            }
        }
    }

    private fun loadImg(imageView: AppCompatImageView, imgUrl: String, round: Int) {
        ImageUtil.loadRoundImg2(
            context,
            imageView,
            imgUrl,
            R.drawable.img_square_default_100_100_r16,
            R.drawable.img_square_error_default_100_100_r16,
            round
        )
    }

    /**
     * Visibility must match the slots bindData loads. In the non-details layout, three images show
     * iv_img_1, iv_img_2 and iv_img_3; four or more show iv_img_1, iv_img_2, iv_img_4 and iv_img_5
     * with iv_img_3 gone.
     */
    private fun setShowImgView(imgSize: Int) {
        findViewById<HImageView>(R.id.iv_img_one).visibility =
            if (imgSize == 1) View.VISIBLE else View.GONE
        findViewById<HImageView>(R.id.iv_img_1).visibility =
            if (imgSize > 1) View.VISIBLE else View.GONE
        findViewById<HImageView>(R.id.iv_img_2).visibility =
            if (imgSize > 1) View.VISIBLE else View.GONE
        if (listType == 2) {
            findViewById<HImageView>(R.id.iv_img_3).visibility =
                if (imgSize > 2) View.VISIBLE else View.GONE
            findViewById<HImageView>(R.id.iv_img_4).visibility =
                if (imgSize > 3) View.VISIBLE else View.GONE
        } else {
            findViewById<HImageView>(R.id.iv_img_3).visibility =
                if (imgSize == 3) View.VISIBLE else View.GONE
            findViewById<HImageView>(R.id.iv_img_4).visibility =
                if (imgSize > 3) View.VISIBLE else View.GONE
            findViewById<HImageView>(R.id.iv_img_5).visibility =
                if (imgSize > 3) View.VISIBLE else View.GONE
        }
    }

    /**
     * Mirrors bindData's slot choice: the list size decides index 0 (single image or grid) and
     * index 2 (iv_img_3 or iv_img_4). It returns null for any index of 4 or more, since those have
     * no thumbnail.
     */
    fun getPosView(imgList: List<Any>, position: Int): AppCompatImageView? {
        val posView: AppCompatImageView? = when (position) {
            0 -> if (imgList.size == 1) findViewById(R.id.iv_img_one) else findViewById(R.id.iv_img_1)
            1 -> findViewById<HImageView>(R.id.iv_img_2)
            2 -> {
                if (listType == 2) {
                    findViewById(R.id.iv_img_3)
                } else {
                    if (imgList.size == 3) findViewById<HImageView>(R.id.iv_img_3) else findViewById(R.id.iv_img_4)
                }
            }
            3 -> {
                if (listType == 2) {
                    findViewById(R.id.iv_img_4)
                } else {
                    findViewById(R.id.iv_img_5)
                }
            }
            else -> null
        }
        return posView
    }

    /**
     * The index is fixed when the listener is created in the constructor, while imgs is the live
     * shared list.
     */
    inner class OpenImg(var imgs: List<Any>, var position: Int) : View.OnClickListener {

        override fun onClick(view: View) {
            showBigImage(view as ImageView)
        }

        private fun showBigImage(imageView: ImageView) {
            // This blocks a tap before any bind, or a tap on a slot whose index is past the
            // current image count.
            if (imgs.isEmpty() || position >= imgs.size) return

            XPopup.Builder(context)
                .asImageViewer(
                    imageView, position, imgs,
                    { popupView, position ->
                        val selImgView = getPosView(imgs, position)
                        if (null == selImgView) return@asImageViewer
                        popupView.updateSrcView(selImgView)
                    },
                    SmartGlideImageLoader()
                )
                .isShowPlaceholder(false)
                .isShowSaveButton(false)
                .show()
        }
    }
}
