/*
 * Shows a bottom popup where the user picks one content type and one gender filter for the square
 * feed and then confirms. defaultType and defaultGender hold the current choice. updateTypeUI and
 * updateGenderUI move the selected highlight from the old value's view to the new one and store
 * the new value. showDialog puts the starting choice in mDataType and mSexType, which onCreate
 * applies on top of the "all" views it selects first. Only the confirm button reports the choice
 * to the listener and dismisses; closing any other way reports nothing.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class SquareFilterDialog(context: Context, private val squareFilterListener: SquareFilterListener) : BottomPopupView(context), View.OnClickListener {
    /**
     * This is the choice sent on confirm. It starts at 0, which onCreate pairs with the
     * already-selected "all" type view.
     */
    private var defaultType = 0//0表示全部,1表示图片,2表示语音,3表示视频
    private var defaultGender = 0
    /**
     * The starting selection passed in through showDialog; onCreate reads it once.
     */
    private var mDataType = 0//0表示全部,1表示图片,2表示语音,3表示视频
    private var mSexType = 0

    companion object {
        /**
         * Both filters default to 0, the same as the starting defaultType and defaultGender, so
         * when no arguments are given onCreate moves no highlight.
         */
        fun showDialog(context: Context, dataType: Int = 0, sexType: Int = 0, squareFilterListener: SquareFilterListener) {
            val dialog = SquareFilterDialog(context, squareFilterListener)
            dialog.mDataType = dataType
            dialog.mSexType = sexType
            XPopup.Builder(context)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show()
        }
    }

    interface SquareFilterListener {
        fun onFilterData(type: Int, gender: Int)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.square_dialog_filter_type
    }

    override fun onCreate() {
        super.onCreate()
        // Both "all" views are selected before the moves below, so updateTypeUI and updateGenderUI
        // can clear the view matching 0 when the passed-in value differs. For example, dataType =
        // DATA_TYPE_VIDEO clears the view whose constant equals 0, selects the video view and sets
        // defaultType to that constant.
        findViewById<AppCompatTextView>(R.id.squareFilterAllTv).isSelected = true
        findViewById<AppCompatTextView>(R.id.filterGenderAllTv).isSelected = true
        updateTypeUI(defaultType, mDataType)
        updateGenderUI(defaultGender, mSexType)
        findViewById<AppCompatTextView>(R.id.squareFilterAllTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.squareFilterVoiceTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.squareFilterVideoTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.squareFilterImgTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.squareFilterTextTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.squareFilterGiftTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.squareFilterRewardTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.filterGenderAllTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.filterGenderManTv).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.filterGenderWomanTv).setOnClickListener(this)
        // The confirm button uses the double-click guard, so one tap reports the filter once.
        findViewById<AppCompatTextView>(R.id.squareFilterConfirmTv).setClickNotDoubleListener(this)
    }

    /**
     * Type and gender clicks only move the highlight and store the value; nothing reaches the
     * listener until confirm.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.squareFilterAllTv -> updateTypeUI(defaultType, SquareItem.DATA_TYPE_ALL)//全部
            R.id.squareFilterImgTv -> updateTypeUI(defaultType, SquareItem.DATA_TYPE_IMG)
            R.id.squareFilterVoiceTv -> {
                updateTypeUI(defaultType, SquareItem.DATA_TYPE_VOICE)
                defaultType = SquareItem.DATA_TYPE_VOICE
            }
            R.id.squareFilterGiftTv -> updateTypeUI(defaultType, SquareItem.DATA_TYPE_GIFT)
            R.id.squareFilterVideoTv -> updateTypeUI(defaultType, SquareItem.DATA_TYPE_VIDEO)
            R.id.squareFilterTextTv -> updateTypeUI(defaultType, SquareItem.DATA_TYPE_TEXT)
            R.id.squareFilterRewardTv -> updateTypeUI(defaultType, SquareItem.DATA_TYPE_REWARD)
            R.id.filterGenderAllTv -> updateGenderUI(defaultGender, SquareItem.DATA_GENDER_ALL)
            R.id.filterGenderManTv -> updateGenderUI(defaultGender, SquareItem.DATA_GENDER_MAN)
            R.id.filterGenderWomanTv -> updateGenderUI(defaultGender, SquareItem.DATA_GENDER_WOMAN)
            R.id.squareFilterConfirmTv -> {
                // Sends the stored pair rather than reading the views, so every change must go
                // through the update methods.
                squareFilterListener.onFilterData(defaultType, defaultGender)
                dismiss()
            }
        }
    }

    /**
     * Picking the current value again returns early with no change. Otherwise the new value is
     * stored first, then the old value's view is cleared and the new one selected. A value that
     * matches no constant is still stored but leaves no type view selected.
     */
    private fun updateTypeUI(oldType: Int, newTye: Int) {
        if (oldType == newTye) {
            return
        }
        defaultType = newTye
        when (oldType) {
            SquareItem.DATA_TYPE_ALL -> findViewById<AppCompatTextView>(R.id.squareFilterAllTv).isSelected = false
            SquareItem.DATA_TYPE_IMG -> findViewById<AppCompatTextView>(R.id.squareFilterImgTv).isSelected = false
            SquareItem.DATA_TYPE_VOICE -> findViewById<AppCompatTextView>(R.id.squareFilterVoiceTv).isSelected = false
            SquareItem.DATA_TYPE_VIDEO -> findViewById<AppCompatTextView>(R.id.squareFilterVideoTv).isSelected = false
            SquareItem.DATA_TYPE_TEXT -> findViewById<AppCompatTextView>(R.id.squareFilterTextTv).isSelected = false
            SquareItem.DATA_TYPE_GIFT -> findViewById<AppCompatTextView>(R.id.squareFilterGiftTv).isSelected = false
            SquareItem.DATA_TYPE_REWARD -> findViewById<AppCompatTextView>(R.id.squareFilterRewardTv).isSelected = false
        }
        when (newTye) {
            SquareItem.DATA_TYPE_ALL -> findViewById<AppCompatTextView>(R.id.squareFilterAllTv).isSelected = true
            SquareItem.DATA_TYPE_IMG -> findViewById<AppCompatTextView>(R.id.squareFilterImgTv).isSelected = true
            SquareItem.DATA_TYPE_VOICE -> findViewById<AppCompatTextView>(R.id.squareFilterVoiceTv).isSelected = true
            SquareItem.DATA_TYPE_VIDEO -> findViewById<AppCompatTextView>(R.id.squareFilterVideoTv).isSelected = true
            SquareItem.DATA_TYPE_TEXT -> findViewById<AppCompatTextView>(R.id.squareFilterTextTv).isSelected = true
            SquareItem.DATA_TYPE_GIFT -> findViewById<AppCompatTextView>(R.id.squareFilterGiftTv).isSelected = true
            SquareItem.DATA_TYPE_REWARD -> findViewById<AppCompatTextView>(R.id.squareFilterRewardTv).isSelected = true
        }
    }

    /**
     * Follows the same steps as updateTypeUI for the three gender values, keeping defaultGender
     * and the highlighted gender view in step.
     */
    private fun updateGenderUI(oldType: Int, newTye: Int) {
        if (oldType == newTye) {
            return
        }
        defaultGender = newTye
        when (oldType) {
            SquareItem.DATA_GENDER_ALL -> findViewById<AppCompatTextView>(R.id.filterGenderAllTv).isSelected = false
            SquareItem.DATA_GENDER_WOMAN -> findViewById<AppCompatTextView>(R.id.filterGenderWomanTv).isSelected = false
            SquareItem.DATA_GENDER_MAN -> findViewById<AppCompatTextView>(R.id.filterGenderManTv).isSelected = false
        }
        when (newTye) {
            SquareItem.DATA_GENDER_ALL -> findViewById<AppCompatTextView>(R.id.filterGenderAllTv).isSelected = true
            SquareItem.DATA_GENDER_WOMAN -> findViewById<AppCompatTextView>(R.id.filterGenderWomanTv).isSelected = true
            SquareItem.DATA_GENDER_MAN -> findViewById<AppCompatTextView>(R.id.filterGenderManTv).isSelected = true
        }
    }

}
