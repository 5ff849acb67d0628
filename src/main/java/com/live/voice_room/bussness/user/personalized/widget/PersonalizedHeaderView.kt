/*
 * Shows the items a user has equipped in one of four sections of an inflated layout: avatar frame,
 * car, medals or chat bubble. initView picks the section by type. Callers then push data through
 * the set methods. The avatar and bubble setters restyle existing views, and setCarData rebuilds
 * the car container's children. The medal setters keep medalSrcList in step with three fixed image
 * slots and a remaining-count label, and medal taps reach the listener with the tapped item.
 */
package com.live.voice_room.bussness.user.personalized.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.NobleHeaderImageView
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.user_view_personalized_dress_header.view.*

//个性装扮中展示佩戴信息列表的HeaderView
class PersonalizedHeaderView : ConstraintLayout {
    // Section type set by initView: 1 avatar, 2 car, 3 medal, 4 bubble.
    private var currType = 1
    // Player for the current animated car, kept so the next setCarData call can stop it before
    // clearing the container.
    private var carMp4View: Mp4AlphaPlayView? = null
    // Equipped medals in display order; index i drives slot medalImg(i+1).
    private val medalSrcList = mutableListOf<PersonalizedBean>()
    fun setListener(v: OnActionListener?) { listener = v }
    // Renames the generated setter on the JVM so it does not clash with the explicit setListener
    // function, which has the same signature.
    @set:JvmName("listenerSetValue")
    var listener: OnActionListener? = null

    constructor(context: Context) : super(context)
    // Only this constructor inflates the layout, and the synthetic view references such as
    // avatarView resolve through the inflated children.
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.user_view_personalized_dress_header, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Makes only the matching section visible; any other value changes nothing. Types 1 and 2 also
    // fill defaults: the user's own head image with no frame, and the empty-car text.
    fun initView(currType: Int) {
        this.currType = currType
        when (currType) {
            1 -> {
                avatarView.visibility = View.VISIBLE
                setAvatarData(null,UserUtil.getHeadImg())
            }

            2 -> {
                carLayout.visibility = View.VISIBLE
                setCarData(null)
            }

            3 -> {
                medalLayout.visibility = View.VISIBLE
            }
            4 -> {
                bubbleLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 获取当前佩戴的勋章列表
     */
    fun getMedalData(): MutableList<PersonalizedBean> {
        // Returns the same list the view mutates, so later add or remove calls show through the
        // caller's reference.
        return medalSrcList
    }

    /**
     * 设置头像框数据
     */
    fun setAvatarData(item:PersonalizedBean?,headUrl:String?) {
        // A frame is shown when either file is non-empty. Inside apply, item still names the
        // parameter, because the new local is not yet in scope.
        if(item!=null&&(item.animationFile.length>0||item.iconFile.length>0)) {
            var item=HeadimgInfo().apply {
                expiredTime=item.validEndTime
                icon=item.animationFile
                imgUrl=item.iconFile
            }
            avatarView.setNobleType(item,headUrl)
        } else {
            avatarView.setNobleType(null,headUrl)
        }
    }
    /**
     * 设置头像框数据
     */
    fun setPreviewAvatarData(item:PersonalizedBean?,headUrl:String?) {
        if(item!=null&&(item.animationFile.length>0||item.iconFile.length>0)) {
            var item=HeadimgInfo().apply {
                // The preview uses a fixed constant instead of the item's validEndTime.
                expiredTime=99999999999999999
                icon=item.animationFile
                imgUrl=item.iconFile
            }
            avatarView.setNobleType(item,headUrl)
        } else {
            avatarView.setNobleType(null,headUrl)
        }
    }

    /**
     * 设置座驾数据
     */
    fun setCarData(car: String?) {
        // Stops and drops the previous child first, so only one car view is in the container at a
        // time.
        carMp4View?.stopPlay()
        carLayout.removeAllViews()
        if (car == null || car.isEmpty()) {
            val emptyTv = AppCompatTextView(context).apply {
                this.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.gravity = Gravity.CENTER
                }
                this.setTextColor(ContextCompat.getColor(context, R.color.color_text_white_trans_40))
                this.textSize = 14f
                this.text = context.getString(R.string.str_empty_use_car)
            }
            carLayout.addView(emptyTv)
        } else if (ImageUtil.isMp4AnimUrl(car)) {
            // Reached for MP4 animation URLs; a string that matches neither check leaves the
            // container empty.
            carMp4View = Mp4AlphaPlayView(context)
            this.carLayout?.addView(this.carMp4View)
            this.carMp4View?.playAlphaMp4Anim(car, Int.MAX_VALUE, false, null, true)
        } else if (ImageUtil.isImgLinkerUrl(car)) {
            val imgView = ImageView(context).apply {
                this.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.gravity = Gravity.CENTER
                }
                this.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            ImageUtil.loadImg(context, imgView, car, 0)
            carLayout.addView(imgView)
        }
    }

    /**
     * 设置勋章数据
     */
    fun setMedalData(medalPath: List<PersonalizedBean>?) {
        // Rebuilds from scratch. Each item goes through the single-item overload, which refreshes
        // the label and slots every time. A null or empty list shows all three add placeholders
        // and a count of 3.
        this.medalSrcList.clear()
        if (medalPath != null && medalPath.isNotEmpty()) {
            medalPath.forEach {
                setMedalData(it, true)
            }
        } else {
            findViewById<TextView>(R.id.medalNumTv).text =
                context.getString(R.string.format_medal_num, 3.toString())
            findViewById<ImageView>(R.id.medalImg1).apply {
                this.setBackgroundResource(R.mipmap.ic_medal_add)
                this.setImageResource(0)
            }
            findViewById<ImageView>(R.id.medalImg2).apply {
                this.setBackgroundResource(R.mipmap.ic_medal_add)
                this.setImageResource(0)
            }
            findViewById<ImageView>(R.id.medalImg3).apply {
                this.setBackgroundResource(R.mipmap.ic_medal_add)
                this.setImageResource(0)
            }
        }
    }

    /**
     * 暴露外部接口,添加或移除勋章
     */
    fun setMedalData(medalPath: PersonalizedBean, isAdd: Boolean) {
        if (isAdd) {
            this.medalSrcList.add(medalPath)
        } else {
            this.medalSrcList.remove(medalPath)
        }
        // The label shows slots left, clamped at zero: 1 medal gives 2, and 4 medals give 0.
        if (3 - this.medalSrcList.size < 0) {
            findViewById<TextView>(R.id.medalNumTv).text =
                context.getString(R.string.format_medal_num, 0.toString())
        } else {
            findViewById<TextView>(R.id.medalNumTv).text =
                context.getString(R.string.format_medal_num, (3 - this.medalSrcList.size).toString())
        }

        val imgList = listOf<ImageView>(
            findViewById(R.id.medalImg1),
            findViewById(R.id.medalImg2),
            findViewById(R.id.medalImg3)
        )
        // Only the first three medals get slots; extra ones stay in the list but are not drawn.
        for (i in 0..imgList.size - 1) {
            if (this.medalSrcList.size > i) {
                imgList[i].setBackgroundResource(0)
                ImageUtil.loadImg(
                    context,
                    imgList[i], this.medalSrcList[i].iconFile
                )
                imgList[i].setOnClickListener { view ->
                    if (i < this.medalSrcList.size) {
                        listener?.medalItemClick(this.medalSrcList[i])
                    }
                }
            } else {
                imgList[i].setBackgroundResource(R.mipmap.ic_medal_add)
                imgList[i].setImageResource(0)
            }
        }
    }
    fun setBubble(personalized:PersonalizedBean) {
        // An empty animation file falls back to the default bubble art; otherwise the file is
        // loaded as a nine-patch background.
        if(personalized.animationFile.length==0) {
            bubbleLayout.setBackgroundResource(R.mipmap.ic_bubble_default_big)
        } else {
            ImageUtil.loadNinePatchBackground(context,bubbleLayout,personalized.animationFile,0)
        }
    }

    interface OnActionListener {
        fun medalItemClick(item: PersonalizedBean)

    }

    // Removes the car view, including any animation player, when the header leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        carLayout?.removeAllViews()
    }
}
