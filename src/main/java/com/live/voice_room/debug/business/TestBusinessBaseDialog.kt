/*
 * A base for the business test dialogs, shown as a bottom sheet with a three-column grid of
 * TestItemBean entries. Subclasses override getItemList to supply the entries and onItemList to
 * handle a click. The base class never calls initDefaultRv, so a subclass must call it once the
 * view has been inflated, because rv comes from that layout.
 */
package com.live.voice_room.debug.business

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

import kotlinx.android.synthetic.main.test_dialog_business_main.*

/**
 * 描述：模拟数据
 */
open class TestBusinessBaseDialog : BaseDialogFragment() {
    override fun getImplLayoutId(): Int {
        return R.layout.test_dialog_business_main
    }

    override fun setDialogLayout() {
        // The height is the real screen height minus the status bar minus 52dp. For example, 2400
        // px minus 80 px minus 156 px (52dp at 3x density) gives 2164 px.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,ViewUtil.getRealScreenHeight() - ViewUtil.getStatusBarHeight()- ViewUtil.dip2px(52f))
    }

    override fun isBgTransparent(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pins the window to the bottom and applies Animation_Bottom_Rising, so the sheet rises
        // from the bottom edge.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
    }

    fun initDefaultRv() {
        val adapter = object : BaseQuickAdapter<DebugBusinessMainActivity.TestItemBean, BaseViewHolder>(
            R.layout.test_activity_business_main_item
        ) {
            override fun convert(holder: BaseViewHolder, item: DebugBusinessMainActivity.TestItemBean) {
                holder.setText(R.id.itemTv, item.name)
            }
        }
        adapter.setList(getItemList())
        adapter.addChildClickViewIds(R.id.itemTv)
        adapter.setOnItemChildClickListener { baseAdapter, clickedView, position ->
            val item = baseAdapter.data[position] as DebugBusinessMainActivity.TestItemBean
            onItemList(item.id)
        }
        rv.layoutManager = GridLayoutManager(context, 3)
        rv.adapter = adapter
    }

    // The default list is empty, so without an override the grid shows nothing.
    open fun getItemList(): List<DebugBusinessMainActivity.TestItemBean> {
        return emptyList()
    }

    /** position 为点击项的 id **/
    open fun onItemList(position: Int) {

    }
}
