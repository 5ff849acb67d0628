/*
 * Shows a gender choice screen and passes the user's pick to the hosting activity through
 * LoginFragmentListener. onAttach takes the activity as the listener, initView routes taps on four
 * views to onClick, and onDestroy drops the listener again. A man tap sends "1", a lady tap sends
 * "2", and close asks the host to remove this fragment by its tag.
 */
package com.live.voice_room.bussness.login.fragment

import android.content.Context
import android.view.View

import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.login.data.LoginFragmentListener

/**
 * 性别选择
 */
class SelectSexFragment :
    HFragment<HMvpPresenter<*>>(), View.OnClickListener {

    var mListener: LoginFragmentListener? = null

    override fun getLayoutId() = R.layout.login_activity_select_sex_new

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A context that does not implement LoginFragmentListener makes this cast throw
        // ClassCastException.
        mListener = context as LoginFragmentListener?
    }

    override fun initView(views: View?) {

        view!!.findViewById<View>(R.id.tv_man).setClickNotDoubleListener(this)
        view!!.findViewById<View>(R.id.tv_lady).setClickNotDoubleListener(this)
        view!!.findViewById<View>(R.id.tv_close).setClickNotDoubleListener(this)
        view!!.findViewById<View>(R.id.layout_select_sex).setClickNotDoubleListener(this)
    }

    override fun lazyData() {
    }



    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_man ->mListener?.updateUserInfoSex("1")
            R.id.tv_lady -> mListener?.updateUserInfoSex("2")
            // The template turns a null tag into the text "null".
            R.id.tv_close -> mListener?.closeFragment("$tag")
        }
    }

    override fun onDestroy() {
        // Cleared before super, so later ?. calls on the listener do nothing.
        mListener = null
        super.onDestroy()
    }
}
