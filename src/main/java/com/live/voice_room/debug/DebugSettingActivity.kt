/*
 * Shows a debug screen that lists boolean switches, each tied to a SharedPreUtils key. The list is
 * built once in initView from the values stored at that moment, and a key with no stored value
 * reads as false. Toggling a switch writes the new value straight to that switch's key.
 * clearAllKey removes the stored keys again.
 */
package com.live.voice_room.debug

import android.content.Context
import android.content.Intent
import android.widget.Switch

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.SharedPreUtils
import com.live.voice_room.R

class DebugSettingActivity : HActivity<HMvpPresenter<*>>() {

    companion object{
        /**
         * Preference key for the screenshot switch; it is the valueKey of the single list entry,
         * so clearAllKey resets exactly what that switch writes.
         */
        const val Debug_Key_Enable_Screenshot="Debug_Key_Enable_Screenshot"

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, DebugSettingActivity::class.java))
        }

        /**
         * Removes only Debug_Key_Enable_Screenshot; any key added to getDebugSetList must also be
         * removed here to be cleared.
         */
        fun clearAllKey(){
            SharedPreUtils.getInstance().removeKey(Debug_Key_Enable_Screenshot)
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.test_activity_debug_setting
    }

    override fun initView() {
        val adapter = object : BaseQuickAdapter<DebugSetBean, BaseViewHolder>(R.layout.test_activity_debug_setting_item) {
            override fun convert(holder: BaseViewHolder, item: DebugSetBean) {
                holder.setText(com.chunfeng.live.cavs.R.id.titleTv, item.titleHint)
                val switchView = holder.getView<Switch>(R.id.switchView)
                // The checked state comes from the value captured when the list was built, not
                // from a fresh read on each bind.
                switchView.isChecked=item.value

                // Each toggle is stored at once under the item's own valueKey; there is no
                // separate save step.
                switchView.setOnCheckedChangeListener { _, isChecked ->
                    SharedPreUtils.getInstance().putBoolean(item.valueKey, isChecked)
                }
            }
        }.apply {
            setList(getDebugSetList())
        }

        findViewById<RecyclerView>(R.id.rv).adapter = adapter
    }

    private fun getDebugSetList(): MutableList<DebugSetBean> {
        return mutableListOf(
            DebugSetBean(1, "允许1V1通话截图",Debug_Key_Enable_Screenshot,getKeyValue(Debug_Key_Enable_Screenshot)),
        )
    }

    /**
     * Returns defaultResult (false unless given) for unset keys, so switches start off until
     * turned on.
     */
    private fun getKeyValue(key:String,defaultResult:Boolean=false):Boolean{
        return SharedPreUtils.getInstance().getBoolean(key,defaultResult)
    }

    data class DebugSetBean(var id:Int,var titleHint:String,var valueKey:String,var value:Boolean)
}
