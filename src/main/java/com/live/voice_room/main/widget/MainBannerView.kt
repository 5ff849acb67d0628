/*
 * A banner that loads each image with rounded corners and turns a tap on a banner into navigation.
 * A tap is ignored on a fast repeat or when the user is not logged in. Otherwise any "userid=*" or
 * "userId=*" placeholder is filled with the current user id, and the link then opens a browser or
 * web page, switches a MainActivity tab, or enters a live room. Links with room id -1 depend on
 * firstRoomId being set beforehand. getBannerData maps a header type to the value passed to
 * getData.
 */
package com.live.voice_room.main.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.glide.ImageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.common.widget.CommonBanner
import com.live.voice_room.main.data.bean.BannerBean
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil
import com.youth.banner.holder.BannerImageHolder

class MainBannerView : CommonBanner {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setRound(16F)
        setOnBannerClickListener(object : OnBannerClickListener {
            override fun onBannerClick(bannerData: BannerBean) {
                if (NotClickDoubleUtil.isFastDoubleClick() || !UserUtil.isLoginToDialog()) return
                var url = bannerData.linkUrl
                // The two spellings are replaced separately because matching is case-sensitive.
                if (url.contains("userid=*")) {
                    url = url.replace("userid=*", "userid=${UserUtil.getUserId()}")
                }
                if (url.contains("userId=*")) {
                    url = url.replace("userId=*", "userId=${UserUtil.getUserId()}")
                }
                // This check comes first, so a link with transferType 2 that contains "http"
                // anywhere goes to an external ACTION_VIEW handler instead of H5Activity.
                if (bannerData.transferType == 2 && url.contains("http")) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                } else if (url.startsWith("http")) {
                    H5Activity.start(context, url)
                } else if (url.startsWith("hihi:video")) {
                    //首页
                    (context as MainActivity).jumpTag(1)
                } else if (url.startsWith("hihi:audio")) {
                    //语音页
                    (context as MainActivity).jumpTag(0)
                } else if (url.startsWith("hihi:enterRoom")) {
                    var roomId = 0L
                    //进房后执行的动作，由 &ac= 参数决定
                    var action = 0
                    var actionStr: Any? = null

                    // If parsing throws, roomId stays 0 and no room is entered.
                    try {
                        if (url.contains("&ac=")) {
                            // The room id lies between the first "=" and the last "&ac=", and the
                            // action text follows "&ac=". For example,
                            // "hihi:enterRoom=123&ac=jinli" gives roomId 123 and action text
                            // "jinli".
                            roomId =
                                url.substring(url.indexOf("=") + 1, url.lastIndexOf("&ac=")).toLong()
                            actionStr = url.substring(url.lastIndexOf("&ac=") + 4)
                        } else {
                            roomId = url.substring(url.indexOf("=") + 1).toLong()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (actionStr != null) {
                        // Any action text not listed here leaves action at 0.
                        when (actionStr) {
                            "longhu" -> {
                                action = 1
                            }
                            "jinli" -> {
                                action = 2
                            }
                            "adLove" -> {
                                action = 3
                            }
                            "htMoon" -> {
                                action = 6
                            }
                        }
                    }
                    // A room id of -1 means enter firstRoomId, but only when that is positive. A
                    // room id of 0 or any other negative value does nothing.
                    if (roomId == -1L) {
                        if (firstRoomId > 0) {
                            LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                                this.roomId = firstRoomId//房间ID
                                this.action = action
                            })
                        }
                    } else if (roomId > 0) {
                        LiveStartHelperNew.enterLiveActivity(context, LiveStartConfigBuilder().apply {
                            this.roomId = roomId//房间ID
                            this.action = action
                        })
                    }
                }
            }
        })
    }

    /**
     * At its default of 0, taps on -1 room links do nothing until a caller assigns a room.
     */
    var firstRoomId = 0L

    override fun loadImg(holder: BannerImageHolder, data: String, position: Int, size: Int) {
        // This applies the CENTER_CROP set in the constructor to each holder before the image
        // loads with its loading and error drawables.
        holder.imageView.setScaleType(scaleType)
        ImageUtil.loadRoundImg(
            context,
            holder.imageView,
            data,
            0,
            R.drawable.img_loading_default_343_100,
            R.drawable.img_error_default_343_100
        )
    }

    /**
     * headerVideoType maps to 1, and every other type, headerVoiceType included, maps to 2.
     */
    fun getBannerData(type: Int) = getData(if (type == headerVideoType) 1 else 2)

    companion object {
        //首页
        const val headerVideoType = 1

        //语音
        const val headerVoiceType = 2

    }


}
