/*
 * Shows a bottom-anchored dialog that hosts FriendApplyListFragment in its container and closes
 * from a back image. showDialog picks a FragmentManager from the context. The overridden hooks set
 * the layout, a transparent background and a 438 dp height. onViewCreated then places the window,
 * sets the rising animation, inserts the fragment and wires the back button.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.view.fragment.FriendApplyListFragment

/**
 * Description：好友申请列表
 */
class FriendApplyListDialog  : BaseDialogFragment() {
    companion object {
        //日志
        private val TAG: String = FriendApplyListDialog::class.java.simpleName
        fun getTAG() = TAG
        /**
         * A context that is neither a FragmentActivity nor a Fragment shows nothing.
         */
        fun showDialog(context: Context){
            val mDialogFragment = FriendApplyListDialog()
            if (context is FragmentActivity){
                mDialogFragment.show((context).supportFragmentManager, getTAG())
            }else if (context is Fragment){
                mDialogFragment.show((context).childFragmentManager, getTAG())
            }
        }
    }


    override fun getImplLayoutId(): Int {
        return R.layout.chat_dialog_friend_apply_list
    }

    override fun isBgTransparent(): Boolean {
        return true
    }

    override fun setDialogLayout() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(438f))
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        // replace swaps out whatever is in the container, so only one list fragment sits there;
        // commitAllowingStateLoss lets the commit go through even after the state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.friendApplyDialogLayout, FriendApplyListFragment()).commitAllowingStateLoss()
        requireView().findViewById<ImageView>(R.id.backImg).setOnClickListener { dismiss() }
    }

}
