/*
 * Full-screen popup that shows every wealth, charm and platform level side by side, one icon per
 * level. onCreate sets the back button to dismiss the popup, then fills three TextViews in turn.
 * Each fill writes a heading, adds one "*" placeholder per list entry, and covers each placeholder
 * with a level span. showDialog opens the popup with dragging turned off.
 */
package com.live.voice_room.debug.business.asset

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.common.data.GetCharmInfo
import com.live.voice_room.common.data.GetPlatformInfo
import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.span.CharmLevelSpan
import com.live.voice_room.common.widget.span.PlatformLevelSpan
import com.live.voice_room.common.widget.span.WealthLevelSpan
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView

/**
 * 资产等级列表
 */
class AssetLevelDialog(context: Context) : FullScreenPopupView(context) {

    companion object {

        /**
         * Dragging is off so the full-screen list can only be closed by the back button.
         */
        fun showDialog(context: Context) {
            XPopup.Builder(context)
                .enableDrag(false)
                .asCustom(AssetLevelDialog(context))
                .show()
        }
    }

    override fun getImplLayoutId() = R.layout.test_dialog_business_asset_level

    override fun onCreate() {
        super.onCreate()
        findViewById<HTextView>(R.id.backTv).setOnClickListener { dismiss() }

        showWealthLevelList()
        showCharmLevelList()
        showPlatformLevelList()

    }

    /**
     * 展示财富等级列表
     */
    private fun showWealthLevelList() {
        val wealthList = GetWealthInfo.list
        val levelStr = "财富等级：\n"
        val levelSpan = StringBuilder(levelStr)
        // The heading's length is where the first placeholder sits: "财富等级：\n" is 6 chars, so with
        // 3 levels the placeholders are at offsets 6, 7 and 8.
        val levelSpace = levelSpan.length
        for (wealthInfo in wealthList) {
            levelSpan.append("*")
        }
        // The text is fixed here; the span loop below runs once per placeholder because both
        // counts come from the same list size.
        val textSpan = SpannableString(levelSpan)
        val wealthCount = wealthList.size
        for (i in 0 until wealthCount) {
            // Levels are looked up as i + 1, so a list of n entries shows levels 1 to n.
            val levelSpan = WealthLevelSpan(context, GetWealthInfo.get(i + 1))
            // Each span covers exactly one placeholder character, [levelSpace + i, levelSpace + i
            // + 1), and draws in its place.
            textSpan.setSpan(levelSpan, levelSpace + i, levelSpace + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.wealthTv).text = textSpan
    }

    /**
     * 展示魅力等级列表
     */
    private fun showCharmLevelList() {
        val charmList = GetCharmInfo.list
        val levelStr = "魅力等级：\n"
        val levelSpan = StringBuilder(levelStr)
        val levelSpace = levelSpan.length
        for (charmInfo in charmList) {
            levelSpan.append("*")
        }
        val textSpan = SpannableString(levelSpan)
        val wealthCount = charmList.size
        for (i in 0 until wealthCount) {
            // Charm levels are looked up from index i, so n entries show levels 0 to n - 1, unlike
            // the wealth and platform lists.
            val levelSpan = CharmLevelSpan(context, GetCharmInfo.get(i), true)
            textSpan.setSpan(levelSpan, levelSpace + i, levelSpace + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.charmTv).text = textSpan
    }

    /**
     * 展示平台等级列表
     */
    private fun showPlatformLevelList() {
        val charmList = GetPlatformInfo.list
        val levelStr = "平台等级：\n"
        val levelSpan = StringBuilder(levelStr)
        val levelSpace = levelSpan.length
        for (platformInfo in charmList) {
            levelSpan.append("*")
        }
        val textSpan = SpannableString(levelSpan)
        val wealthCount = charmList.size
        for (i in 0 until wealthCount) {
            // As with wealth, levels 1 to n are shown for n entries.
            val levelSpan = PlatformLevelSpan(context, GetPlatformInfo.get(i + 1), true)
            textSpan.setSpan(levelSpan, levelSpace + i, levelSpace + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.platformTv).text = textSpan
    }
}
