/*
 * Title bar for a voice live room that inflates its layout and sends clicks either to the host's
 * OnActionListener (back and close) or to dialogs (announcement, rank, noble entry, online count).
 * It owns no room state: initData reads everything from LiveRoomManager.instance.roomInfo, and the
 * update methods for incoming notices write into that shared object before redrawing, so other
 * readers see the same values. Call initData only after roomInfo is set, or only the attention
 * view is filled. Assign onActionListener before back or close can be tapped, because reading an
 * unset lateinit property throws.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.features.rank.LiveRankDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementEditDialog
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceViewPagerDialog
import com.live.voice_room.bussness.live.view.widget.AttentionView
import com.live.voice_room.common.data.GetCharmInfo
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

class LiveVoiceTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr){
    fun getOnActionListener(): OnActionListener = onActionListener
    fun setOnActionListener(v: OnActionListener) { onActionListener = v }
    /**
     * The JvmName renames keep the property's generated accessors from clashing with the explicit
     * getOnActionListener and setOnActionListener above, which have the same JVM signatures.
     */
    @get:JvmName("onActionListenerValue") @set:JvmName("onActionListenerSetValue")
    lateinit var onActionListener:OnActionListener

    interface OnActionListener{
        fun onBackgroundLive()
        fun onCloseLive(v:View)
    }

    init {
        initView()
    }

    private fun initView(){
        inflate(context,R.layout.widget_live_voice_title,this)
        // Fixes the ID text's compound drawables, such as the icon passed to setRedId, at 12dp by
        // 12dp.
        findViewById<RedNameTextView>(R.id.idTv).setCompoundDrawablesSize(
            ViewUtil.dip2px(12f),
            ViewUtil.dip2px(12f)
        )

        findViewById<ImageView>(R.id.backBtn).setClickNotDoubleListener{
            onActionListener.onBackgroundLive()
        }
        // Unlike the other buttons, close has no double-click guard, so each tap calls
        // onCloseLive, and the button itself is passed as the view.
        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            onActionListener.onCloseLive(findViewById(R.id.closeBtn))
        }
        findViewById<HTextView>(R.id.announcementTv).setClickNotDoubleListener {
            // The anchor gets the editing dialog, and everyone else gets the read-only dialog,
            // which is handed the announcement text view.
            if(LiveRoomManager.instance.isAnchor()){
                LiveVoiceAnnouncementEditDialog.showDialog(context)
            } else {
                LiveVoiceAnnouncementDialog.showDialog(context, findViewById(R.id.announcementTv))
            }
        }
        findViewById<HTextView>(R.id.rankTv).setClickNotDoubleListener {
            // The dialog opens only when isLoginToDialog returns true.
            if(UserUtil.isLoginToDialog()){
                LiveRankDialog.showDialog(context)
            }
        }
        findViewById<ImageView>(R.id.ll_noble).setClickNotDoubleListener {
            if(UserUtil.isLoginToDialog()){
                // The noble entry passes 1 to the same dialog that the online count opens with 0.
                LiveVoiceViewPagerDialog.showDialog(context, 1)
            }
        }
    }

    fun initData(){
        findViewById<AttentionView>(R.id.attentionView).initData(LiveRoomManager.instance.anchorId)

        // With no roomInfo, only the attention view above is updated.
        LiveRoomManager.instance.roomInfo?.let {
            findViewById<TextView>(R.id.liveTitleTv).isSelected = true
            findViewById<TextView>(R.id.liveTitleTv).text = it.roomName
            it.liveUserInfo?.let { liveUserInfo ->

                if(it.liveUserInfo!!.isLiangType){
                    findViewById<RedNameTextView>(R.id.idTv).setRedId("ID:"+liveUserInfo.numId, liveUserInfo.liangTypeIcon)
                } else {
                    findViewById<RedNameTextView>(R.id.idTv).setRedId("ID:"+liveUserInfo.numId,"")
                }
            }
            // The count never shows below 1: a totalPerson of 0 or -3 shows 1, and 25 shows 25.
            if(it.totalPerson<=0){
                findViewById<TextView>(R.id.peopleTotalTv).text = context.getString(R.string.online_count_format, 1)
            } else {
                findViewById<TextView>(R.id.peopleTotalTv).text = context.getString(R.string.online_count_format, it.totalPerson)
            }
            findViewById<TextView>(R.id.charmTv).text = Utils.getFormatNumber(it.liveUserInfo?.charmNum?:0)
            findViewById<HTextView>(R.id.classificationTv).text = it.roomTagName

            // The listener is attached, and replaced, on every initData call that has roomInfo, so
            // the count is not clickable before the first such call.
            findViewById<TextView>(R.id.peopleTotalTv).setClickNotDoubleListener {
                if(UserUtil.isLoginToDialog()){
                    LiveVoiceViewPagerDialog.showDialog(context, 0)
                }
            }
            // A missing charm level is treated as level 0 when choosing the medal drawable.
            val charmInfo = GetCharmInfo.get(it.liveUserInfo?.charmLevel ?: 0)
            findViewById<ImageView>(R.id.charmImg).setImageResource(charmInfo.medal)
        }
    }

    fun updateRoomTitle(){
        // If roomInfo is null, the title text is set to null.
        findViewById<TextView>(R.id.liveTitleTv).text = LiveRoomManager.instance.roomInfo?.roomName
    }

    fun updateAnchorCharm(charmNum:Int){
        // Negative values are ignored, which leaves the previous charm text.
        if(charmNum>=0){
            findViewById<TextView>(R.id.charmTv).text = Utils.getFormatNumber(charmNum)
        }
    }

    /**
     * Notice fields overwrite the shared roomInfo, and initData then redraws every field. Nothing
     * happens when roomInfo is null.
     */
    fun updateRoomInfo(roomInfoNotice: RoomInfoNotice){
        LiveRoomManager.instance.roomInfo?.let {
            it.totalPerson = roomInfoNotice.totalPerson
            it.popularity = roomInfoNotice.popularity
            it.roomName = roomInfoNotice.roomName
            it.liveUserInfo?.charmNum = roomInfoNotice.charmNum
            it.liveUserInfo?.charmLevel = roomInfoNotice.charmLevel
            initData()
        }
    }

    fun updateAnchorLiangNumInfo(){
        LiveRoomManager.instance.roomInfo?.let {
            it.liveUserInfo?.let { liveUserInfo ->
                if(it.liveUserInfo!!.isLiangType){
                    // This writes the same ID text as initData, but with an "ID " prefix in place
                    // of "ID:".
                    findViewById<RedNameTextView>(R.id.idTv).setRedId("ID "+liveUserInfo.numId, liveUserInfo.liangTypeIcon)
                } else {
                    findViewById<RedNameTextView>(R.id.idTv).setRedId("ID "+liveUserInfo.numId,"")
                }
            }
        }
    }

    fun audienceEnter(audienceEnterNotice: AudienceEnterNotice){
        LiveRoomManager.instance.roomInfo?.let {
            // Each enter notice adds one locally with no floor, and a later updateRoomInfo
            // replaces the total with the notice's value.
            it.totalPerson++
            findViewById<TextView>(R.id.peopleTotalTv).text = context.getString(R.string.online_count_format, it.totalPerson)
        }


    }
}
