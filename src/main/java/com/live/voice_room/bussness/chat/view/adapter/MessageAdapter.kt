/*
 * Binds chat messages to row layouts chosen by message type: text with smileys or an inline remote
 * icon, images scaled to fit, voice clips with tap-to-play, and custom JSON payloads for shared
 * rooms and gifts. convert runs shared row setup through BaseItem, branches on msgType to fill the
 * type-specific views, and then shows or hides the send-failure indicator, which hands the item to
 * onActionListener for a resend. Voice clips are fetched by getSound, which writes the local file
 * path into the item's dataPath; playback reads that field when the row is tapped. Image rows keep
 * their source URL or path in the view's tag, and showBigImage opens it in a full-screen viewer.
 */
package com.live.voice_room.bussness.chat.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setSpanAny
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.ChatConstant
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.util.emoticons.parse.HtmlUtils
import com.live.voice_room.bussness.chat.util.record.AudioPlayer
import com.live.voice_room.bussness.chat.view.dialog.ChatCopyDialog
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.common.widget.span.ImageSpanNew
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.SmartGlideImageLoader
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMSoundElem

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * Multi-type adapter: each item's type key picks one of the layouts registered in init, and
 * holders are reused across items, so convert resets listeners, tags and visibility that an
 * earlier binding may have left.
 */
@Suppress("DEPRECATION")
class MessageAdapter : BaseMultiItemQuickAdapter<MessageInfo, BaseViewHolder>() {

    /**
     * 200dp in pixels, used by getImageParams as the length of an image's longer side.
     */
    private val imageMaxSize = ViewUtil.dip2px(200f)
    /**
     * Set by the host screen; while it is null, tapping the failure indicator does nothing.
     */
    var onActionListener : OnActionListener ?= null

    init {
        addItemType(MessageInfo.MSG_TYPE_TEXT, R.layout.chat_item_message_text)
        addItemType(MessageInfo.MSG_TYPE_IMAGE, R.layout.chat_item_message_image)
        addItemType(MessageInfo.MSG_TYPE_AUDIO, R.layout.chat_item_message_voice)
        addItemType(MessageInfo.ITEM_TYPE_SHARE, R.layout.chat_item_message_custom_share_live)
        addItemType(MessageInfo.ITEM_TYPE_GIFT, R.layout.chat_item_message_custom_gift)
        addItemType(ChatConstant.ChatCustomMessageType.unKnownRoomChat, R.layout.chat_item_message_unknown)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: MessageInfo) {

        // messageFailure and msgContentView are fetched for every row, so every registered layout
        // must contain both ids.
        BaseItem.layoutInit(context,holder, item)
        val messageFailure = holder.getView<View>(R.id.messageFailure)
        // Set for gift rows so that the failure indicator stays hidden at the end of convert.
        var isGiftMessage = false
        val msgContentView = holder.getView<View>(R.id.msgContentView)
        when (item.msgType) {
            MessageInfo.MSG_TYPE_TEXT -> {
                // Cleared because a recycled holder may still carry the voice row's click
                // listener.
                msgContentView.setOnClickListener (null)
                val contentTv = holder.getView<TextView>(R.id.contentTv)
                contentTv.setTextColor(ContextCompat.getColor(context,if (item.isSelf) R.color.color_main_bg_1 else R.color.color_text_white))
                val message = item.extra.toString()
                val iconStart = message.contains("[http") && message.contains("]")
                if (iconStart) {
                    isGiftMessage = true
                    val giftIcon : String = message.substring(message.indexOf("[") + 1,message.indexOf("]"))
                    val messageTrans = message.replaceRange(message.indexOf("["),message.indexOf("]") + 1," & ").toString()
                    val spanStr = SpannableString(messageTrans)
                    // A 20dp square face icon is the placeholder that ImageSpanNew draws until
                    // giftIcon is loaded.
                    val drawable = ContextCompat.getDrawable(context, R.mipmap.ghql_icon_face)!!
                    drawable.setBounds(0,0, ViewUtil.dip2px(20f), ViewUtil.dip2px(20f))
                    val imgSpan = ImageSpanNew(context, contentTv, giftIcon, drawable)
                    // The image span covers the single character at the last "&" in messageTrans.
                    spanStr.setSpanAny(imgSpan, messageTrans.lastIndexOf("&"), messageTrans.lastIndexOf("&") + 1)
                    contentTv.setText(spanStr, TextView.BufferType.SPANNABLE)
                    // Loading starts only after the spannable is set on contentTv.
                    imgSpan.loadImg()
                    // Returning false leaves the long press unconsumed, so gift text offers no
                    // copy dialog.
                    contentTv.setOnLongClickListener { false }
                } else {
                    // Plain text goes through smiley parsing; a long press opens the copy dialog
                    // with the raw extra text and consumes the event.
                    contentTv.setText(HtmlUtils.addSmileysToMessage(message,false), TextView.BufferType.SPANNABLE)
                    contentTv.setOnLongClickListener {
                        ChatCopyDialog.start(context,item.extra.toString())
                        true }
                }
            }
            MessageInfo.MSG_TYPE_IMAGE -> {
                msgContentView.setOnClickListener (null)
                val contentImage = holder.getView<ImageView>(R.id.contentImg)
                val layoutParams = contentImage.layoutParams
                // getImageParams edits this same params object; assigning it back makes the view
                // lay out again at the new size.
                contentImage.layoutParams = getImageParams(layoutParams, item)
                val timMessage = item.timMessage
                val imageEle = timMessage.imageElem
                // Clearing the tag and drawable stops a recycled row from showing, or opening on
                // tap, the previous message's image.
                contentImage.tag = null
                contentImage.setImageDrawable(null)
                // Own messages prefer the local dataPath and fall back to the first imageList
                // entry; other senders' messages only use the first entry. If neither is present,
                // the tag stays null and taps are ignored.
                if (item.isSelf) {
                    if (item.dataPath.isNullOrEmpty()) {
                        val imgs = imageEle.imageList
                        if (imgs != null && imgs.size > 0) {
                            contentImage.tag = imgs[0].url
                            ImageUtil.loadImg(context, contentImage, imgs[0].url)
                        }
                    } else {
                        contentImage.tag = item.dataPath
                        ImageUtil.loadImg(context, contentImage, item.dataPath)
                    }
                } else {
                    val imgs = imageEle.imageList
                    if (imgs != null && imgs.size > 0) {
                        contentImage.tag = imgs[0].url
                        ImageUtil.loadImg(context, contentImage, imgs[0].url)
                    }
                }
                contentImage.setOnClickListener {
                    if (contentImage.tag != null) {
                        showBigImage(context, contentImage, mutableListOf(contentImage.tag.toString()))
                    }
                }
            }
            MessageInfo.MSG_TYPE_AUDIO -> {
                // New params on every bind, so alignment rules and margins from an earlier binding
                // do not pile up.
                val audioLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                audioLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                val timMessage = item.timMessage
                val soundElemEle = timMessage.soundElem
                var duration = soundElemEle.duration
                // A zero duration is shown and sized as 1 second.
                if (duration == 0) { duration = 1 }
                // The download is asynchronous and does not rebind the row; dataPath is checked
                // again when the row is tapped.
                if (TextUtils.isEmpty(item.dataPath)) {
                    this.getSound(item, soundElemEle)
                }
                val audioLayout = holder.getView<LinearLayout>(R.id.audioLayout)
                val audioPlayImg = holder.getView<ImageView>(R.id.audioPlayImg)
                val audioTimeTv = holder.getView<TextView>(R.id.audioTimeTv)
                val audioUnreadTv = holder.getView<TextView>(R.id.audioUnreadTv)

                audioTimeTv.setTextColor(ContextCompat.getColor(context,if (item.isSelf) R.color.color_main_bg_1 else R.color.color_text_white))
                audioTimeTv.text = "$duration\""
                // Own clips align to the end, with the icon turned 180 degrees and moved to the
                // last child. Other senders' clips align to the start, with the icon as the first
                // child and the unread badge shown while customInt is 0.
                if (item.isSelf) {
                    audioLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                    // The 24 here is in raw pixels, not dp.
                    audioLayoutParams.marginEnd = 24
                    audioPlayImg.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_main_bg_1))
                    audioPlayImg.setImageResource(R.mipmap.voice_msg_playing_3)
                    audioPlayImg.rotation = 180f
                    audioLayout.removeView(audioPlayImg)
                    audioLayout.addView(audioPlayImg)
                    audioUnreadTv.visibility = View.GONE
                } else {
                    audioLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    audioLayoutParams.marginStart = 24
                    audioPlayImg.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_text_white))
                    audioPlayImg.setImageResource(R.mipmap.voice_msg_playing_3)
                    audioPlayImg.rotation = 0f
                    audioLayout.removeView(audioPlayImg)
                    audioLayout.addView(audioPlayImg, 0)
                    if (item.customInt == 0) {
                        audioUnreadTv.visibility = View.VISIBLE
                    } else {
                        audioUnreadTv.visibility = View.GONE
                    }
                }
                audioLayout.layoutParams = audioLayoutParams
                var msgLayoutParams: ViewGroup.LayoutParams = msgContentView.layoutParams
                // Width is 80dp plus 2dp per second. A 10 s clip gives 100dp; past 70 s the width
                // exceeds 220dp and is replaced by a zero-width, weight-1 param that fills the
                // remaining space.
                msgLayoutParams.width = ViewUtil.dip2px(80f) + ViewUtil.dip2px(duration * 2f)
                (msgLayoutParams as? LinearLayout.LayoutParams)?.weight = 0f
                if (msgLayoutParams.width > ViewUtil.dip2px(220f)) { msgLayoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }
                msgContentView.layoutParams = msgLayoutParams

                msgContentView.setOnClickListener {
                    // A tap while any clip is playing only stops it; a second tap is needed to
                    // play this one.
                    if (AudioPlayer.getInstance().isPlaying) {
                        AudioPlayer.getInstance().stopPlay()
                        return@setOnClickListener
                    }
                    // The file is not downloaded yet, so a toast event is posted to the chat
                    // screen instead.
                    if (TextUtils.isEmpty(item.dataPath)) {
                        EventBus.getDefault().post(ChatFragment.ChatMessageToast(context.getString(R.string.voice_file_download_not_complete)))
                        return@setOnClickListener
                    } else {
                        audioPlayImg.setImageResource(R.drawable.play_voice_message)
                        if (item.isSelf) {
                            audioPlayImg.rotation = 180f
                        } else {
                            audioPlayImg.rotation = 0f
                        }
                        // The cast requires play_voice_message to be an animation-list drawable.
                        val animationDrawable: AnimationDrawable = audioPlayImg.drawable as AnimationDrawable
                        animationDrawable.start()
                        // customInt 1 marks the clip as played, so its unread badge stays hidden
                        // on later binds.
                        item.customInt = 1
                        audioUnreadTv.visibility = View.GONE
                        // The completion callback posts to the view's thread to stop the animation
                        // and restore the static icon and its rotation.
                        AudioPlayer.getInstance().startPlay(item.dataPath) {
                            audioPlayImg.post {
                                animationDrawable.stop()
                                audioPlayImg.setImageResource(R.mipmap.voice_msg_playing_3)
                                if (item.isSelf) {
                                    audioPlayImg.rotation = 180f
                                } else {
                                    audioPlayImg.rotation = 0f
                                }
                            }
                        }
                    }
                }
            }
            MessageInfo.MSG_TYPE_CUSTOM -> {
                // With no custom data, this hides the failure indicator and returns from convert.
                val customDataStr = item.timMessage?.customElem?.data ?: run {
                    messageFailure.visibility = View.GONE
                    messageFailure.setOnClickListener(null)
                    return
                }
                // If parsing fails, customData stays null and the when below takes its else
                // branch.
                var customData: CustomMessage<String>? = null
                try {
                    // The custom element's bytes are decoded as UTF-8 into a CustomMessage whose
                    // c_data is itself a JSON string, parsed again per c_type.
                    customData = JSONObject.parseObject(String(customDataStr, charset = Charsets.UTF_8), object : TypeReference<CustomMessage<String>>(){})
                } catch (e: Exception) {
                    msgContentView.setBackgroundResource(R.color.gray17)
                    e.printStackTrace()
                }
                when (customData?.c_type) {
                    ChatConstant.ChatCustomMessageType.shareLiveRoomChat -> {
                        //分享广播/房间
                        val shareLiveItem = JSON.parseObject(customData.c_data as String, ShareCustomMessage::class.java)
                        val videoLiveLayout = holder.getView<View>(R.id.videoLiveLayout)
                        val voiceLiveLayout = holder.getView<View>(R.id.voiceLiveLayout)
                        // Only the video room layout is used; the voice layout is hidden.
                        videoLiveLayout.visibility = View.VISIBLE
                        voiceLiveLayout.visibility = View.GONE

                        ImageUtil.loadRoundImg(context, holder.getView(R.id.videoCoverImg), shareLiveItem.roomCover, ViewUtil.dip2px(16f))
                        holder.setText(R.id.videoNameTv, shareLiveItem.roomTitle)
                        holder.setText(R.id.videoRoomIdTv, "ID：${shareLiveItem.roomId}")

                        msgContentView.setClickNotDoubleListener {
                            // The room opens only when shareInstruct contains the enterRoom
                            // instruction; otherwise the tap does nothing.
                            if (shareLiveItem.shareInstruct.contains("hihi:enterRoom")) {
                                val builder = LiveStartConfigBuilder().apply {
                                    setRoomId(shareLiveItem.roomId)
                                }
                                LiveStartHelperNew.enterLiveActivity(context, builder)
                            }
                        }
                    }

                    ChatConstant.ChatCustomMessageType.customGiftChat -> {
                        // Marks a gift row so the send-failure indicator is not shown.
                        isGiftMessage = true
                        val customGiftChat = JSON.parseObject(customData.c_data as String, GiftCustomMessage::class.java)
                        val giftInfoTv = holder.getView<TextView>(R.id.giftInfoTv)
                        // The format string takes the gift name and the count as text.
                        giftInfoTv.text = context.getString(R.string.gift_chat_format_custom, customGiftChat.giftName, customGiftChat.giftNum.toString())
                        val giftImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.giftImg)
                        ImageUtil.loadImg(context, giftImg, customGiftChat.giftIcon)
                        val msgContentView = holder.getView<View>(R.id.msgContentView)
                        // The gift bubble background depends on which side the message is on.
                        msgContentView.setBackgroundResource(if (item.isSelf) { R.drawable.ic_chat_gift_bg_right }else { R.drawable.ic_chat_gift_bg_left})
                    }
                    else -> {
                        // Unknown c_type values, and payloads that failed to parse, get the
                        // generic bubble background.
                        msgContentView.setBackgroundResource(R.drawable.chat_other_bg)
                    }
                }
            }
        }
        when {
            // The indicator appears only for failed, non-gift sends; tapping it passes the item to
            // onTrySend.
            item.status == MessageInfo.STATUS_SEND_FAIL && !isGiftMessage -> {
                messageFailure.visibility = View.VISIBLE
                messageFailure.setOnClickListener {
                    onActionListener?.onTrySend(item)
                }
            }
            else -> {
                // Reset for every other case, because a recycled holder may still show a previous
                // row's failure state.
                messageFailure.visibility = View.GONE
                messageFailure.setOnClickListener(null)
            }
        }
    }

    /**
     * Scales the longer side to imageMaxSize and keeps the aspect ratio with integer division. An
     * 800x400 image gets width imageMaxSize and height imageMaxSize/2. If either dimension is 0,
     * params are returned unchanged.
     */
    private fun getImageParams(params: ViewGroup.LayoutParams, msg: MessageInfo): ViewGroup.LayoutParams {
        if (msg.imgWidth == 0 || msg.imgHeight == 0) { return params }
        if (msg.imgWidth > msg.imgHeight) {
            params.width = imageMaxSize
            params.height = imageMaxSize * msg.imgHeight / msg.imgWidth
        } else {
            params.width = imageMaxSize * msg.imgWidth / msg.imgHeight
            params.height = imageMaxSize
        }
        return params
    }

    /**
     * The local path is the record download directory plus the sound uuid. An existing file sets
     * dataPath at once; otherwise dataPath is set only when the download succeeds. Errors are
     * ignored, so dataPath stays empty and the next bind tries again.
     */
    private fun getSound(msgInfo: MessageInfo , soundElemEle: V2TIMSoundElem) {
        val path: String = ChatConstant.ChatConfig.recordDownloadPath + soundElemEle.uuid
        val file = File(path)
        if (!file.exists()) {
            soundElemEle.downloadSound(path, object : V2TIMDownloadCallback {
                override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo) {}
                override fun onError(code: Int, desc: String) {}
                override fun onSuccess() { msgInfo.dataPath = path }
            })
        } else {
            msgInfo.dataPath = path
        }
    }

    /**
     * Opens a viewer over a list of one source, starting at index 0 from imageView, on a dark
     * background colour.
     */
    private fun showBigImage(context: Context, imageView: ImageView, list: List<String>) {
        XPopup.Builder(context)
            .asImageViewer(imageView,0, list,false,true, -1, -1, -1,false, Color.rgb(32, 36, 46), null, SmartGlideImageLoader(), null)
            .show()
    }

    /**
     * Implemented by the host to resend a message whose status is STATUS_SEND_FAIL.
     */
    interface OnActionListener {
        fun onTrySend(item: MessageInfo)
    }
}
