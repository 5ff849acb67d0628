/*
 * Hosts two PropShopFragment tabs, lucky-box at index 0 and goddess at index 1, with two text
 * views acting as tab switches. openAct passes the starting index as "key_data_type", and initView
 * reads it into selPos. getInitPos returns that value so the fragment's result callback knows
 * which tab the screen opened on. Any start value other than 0 opens the goddess tab.
 */
package com.live.voice_room.bussness.live.features.box.view.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.privador.library.ui.base.HTabActivity
import com.privador.library.util.common.CommonUtil
import com.privador.library.widget.setTypeFaceAlibabaPuHuiTi
import com.live.voice_room.R

class PropsShopActivity : HTabActivity()  {

    companion object {

        /**
         * position defaults to 0, the lucky-box tab; a null context does nothing.
         */
        fun openAct(context: Context?, position: Int = 0) {
            context ?: return
            val intent = Intent(context, PropsShopActivity::class.java)
            intent.putExtra("key_data_type", position)
            context.startActivity(intent)
        }
    }

    override fun isFontIconDark(): Boolean {
        return false
    }

    override fun getFragments(): MutableList<Fragment> {
        // The order matters: changeTab and the getInitPos checks in PropShopFragment both expect 0
        // for lucky-box and 1 for goddess.
        return arrayListOf<Fragment>(PropShopFragment.newInstance(PropShopFragment.PROP_LUCKY_BOX), PropShopFragment.newInstance(PropShopFragment.PROP_GODDESS))
    }

    override fun getFragmentLayoutId(): Int {
        return com.chunfeng.live.cavs.R.id.frameLayout
    }

    override fun setLayoutId(): Int {
        return R.layout.act_prop_shop
    }

    /**
     * Holds only the entry tab; tab clicks call changeTab without updating it.
     */
    private var selPos: Int = 0
    override fun initView() {
        selPos = intent?.getIntExtra("key_data_type", 0) ?: 0
        changeTab(selPos == 0)
        findViewById<AppCompatTextView>(R.id.tv_lucky_box_prop).setOnClickListener {
            // Tapping the tab that is already selected returns without switching.
            if (findViewById<AppCompatTextView>(R.id.tv_lucky_box_prop).isSelected)
                return@setOnClickListener
            changeTab(true)
        }
        findViewById<AppCompatTextView>(R.id.tv_goddess_prop).setOnClickListener {
            if (findViewById<AppCompatTextView>(R.id.tv_goddess_prop).isSelected)
                return@setOnClickListener
            changeTab(false)
        }
    }

    fun getInitPos(): Int {
        return selPos
    }

    /**
     * The selected tab text gets the custom typeface and the other is reset to the default; then
     * the matching fragment index is shown.
     */
    private fun changeTab(isSelLuckyBox: Boolean) {
        findViewById<AppCompatTextView>(R.id.tv_lucky_box_prop).isSelected = isSelLuckyBox


        findViewById<AppCompatTextView>(R.id.tv_goddess_prop).isSelected = !isSelLuckyBox
        if (isSelLuckyBox) {
            findViewById<AppCompatTextView>(R.id.tv_lucky_box_prop).setTypeFaceAlibabaPuHuiTi(assets)
            findViewById<AppCompatTextView>(R.id.tv_goddess_prop).typeface = null
        } else {
            findViewById<AppCompatTextView>(R.id.tv_goddess_prop).setTypeFaceAlibabaPuHuiTi(assets)
            findViewById<AppCompatTextView>(R.id.tv_lucky_box_prop).typeface = null
        }
        if (isSelLuckyBox) {
            setFragment(0)
        } else {
            setFragment(1)
        }
    }

    override fun onDestroy() {
        // Hides the soft keyboard before the activity is destroyed.
        CommonUtil.hiddenSoftInput(this)
        super.onDestroy()
    }
}
