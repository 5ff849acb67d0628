/*
 * Centered popup that shows a sample avatar image and closes when the image is tapped.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.user_dialog_example_image.view.*

/**
 *描述　：头像示例Dialog
 */
class ExampleImageDialog(context: Context):CenterPopupView(context){

    companion object{
        fun showDialog(context: Context){
            // A tap outside the popup closes it too.
            XPopup.Builder(context)
                .dismissOnTouchOutside(true)
                .asCustom(ExampleImageDialog(context)).show()
        }
    }

    // Lets the popup be as wide as the screen.
    override fun getMaxWidth(): Int {
        return ViewUtil.getScreenWidth()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.user_dialog_example_image
    }

    override fun onCreate() {
        super.onCreate()
        defaultIv.setOnClickListener {
            dismiss()
        }
    }
}
