/*
 * Shows a bottom-anchored dialog with two swipeable pages, conversations and friends, switched by
 * a row of text tabs. onViewCreated builds the title navigator, creates the page fragments, gives
 * them to the ViewPager2 adapter, then binds the indicator to the pager so tabs and pages stay in
 * step. The dialog registers on the default EventBus when its view is created and unregisters in
 * onDestroy. While it is registered, a ChatDialog.ChatDialogDismiss event closes it. On destroy it
 * also calls ChatConversationManager's getAllUnreadMessage.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.adapter.FragmentViewPager2Adapter
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.manager.ChatConversationManager
import com.live.voice_room.bussness.chat.view.fragment.ChatFriendPageFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatTabDialog : BaseDialogFragment() {
    companion object {
        //日志
        private val TAG: String = ChatTabDialog::class.java.simpleName
        fun getTAG() = TAG
        /**
         * Shows a new instance under TAG; a context that is neither a FragmentActivity nor a
         * Fragment shows nothing.
         */
        fun showDialog(context: Context){
            val mDialogFragment = ChatTabDialog()
            if (context is FragmentActivity){
                mDialogFragment.show((context).supportFragmentManager, getTAG())
            }else if ((context as Any) is Fragment){
                mDialogFragment.show((context as Any as Fragment).childFragmentManager, getTAG())
            }
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.chat_dialog_tab
    }

    override fun isBgTransparent(): Boolean {
        return true
    }

    override fun setDialogLayout() {
        // Full screen width, with the height fixed at 438 dp converted to pixels.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(438f))
    }
    private fun getFragments(): List<Fragment> {
        // Page 0, the conversation list, is created with no arguments.
        val conversationFragment = ChatConversationFragmentDialog().apply {

        }
        val friendFragment = ChatFriendPageFragment().apply {
            // Page 1 gets the value 1 under the key "type" in its arguments.
            val bundle = Bundle()
            bundle.putInt("type",1)
            arguments = bundle
        }
        return listOf(conversationFragment, friendFragment)
    }
    /**
     * Assigned in onViewCreated before the adapter is built; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragments: List<Fragment>
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        // Paired with the unregister in onDestroy, so the dismiss subscription lasts until the
        // dialog is destroyed.
        EventBus.getDefault().register(this)
        // 你的 Tab 标题
        val titles = listOf( context?.getString(R.string.main_message),  context?.getString(R.string.friend))

        // 创建 CommonNavigator
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Two titles for two fragments, so tab index i maps to page i; if context is null,
            // both titles are null.
            override fun getCount(): Int = titles.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                return ColorTransitionPagerTitleView(context).apply {
                    text = titles[index]
                    normalColor = ContextCompat.getColor(context, R.color.color_text_white_trans_60)
                    selectedColor = ContextCompat.getColor(context, R.color.color_text_white)
                    textSize = 18f
                    setOnClickListener {
                        // Tapping a tab moves the pager to the same index, looking the pager up
                        // again on each click.
                        requireView().findViewById<ViewPager2>(R.id.viewPagerChat).currentItem = index
                    }
                }
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                // No underline indicator; the selection shows only through the title colour
                // transition.
                return null
            }
        }
        // Off, so each tab keeps its own text width instead of splitting the row evenly.
        commonNavigator.isAdjustMode = false
        fragments = getFragments()
        //绑定 MagicIndicator 和 ViewPager2
        requireView().findViewById<ViewPager2>(R.id.viewPagerChat).apply {
            // This dialog is passed as the host of the page fragments.
            adapter = FragmentViewPager2Adapter(fragments, this@ChatTabDialog)
        }

        // indicator 是 MagicIndicator 的 ID
        requireView().findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        requireView().findViewById<MagicIndicator>(R.id.indicator).let {
            // Runs after the navigator is set, so pager scrolls and selections update the tab
            // titles.
            ViewPager2Helper.bind(
                it,
                requireView().findViewById(R.id.viewPagerChat)
            )
        }
        // With only two pages, a limit of 2 keeps both pages alive off screen.
        requireView().findViewById<ViewPager2>(R.id.viewPagerChat).offscreenPageLimit = 2
    }
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Called after unregistering and before super.onDestroy.
        ChatConversationManager.getInstance().getAllUnreadMessage()
        super.onDestroy()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismiss(dismiss: ChatDialog.ChatDialogDismiss) {
        dismissAllowingStateLoss()
    }


}
