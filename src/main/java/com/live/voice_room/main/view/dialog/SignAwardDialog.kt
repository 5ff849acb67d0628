/*
 * Shows a bottom popup for a sign-in reward held in a SignVo. It has a coin count, a close button,
 * and a link button that opens the reward URL in H5Activity, or in an external viewer when
 * transferType is 2, and then closes. onCreate reads mSignVo, and showDialog sets it before the
 * popup is shown. startPagBg and startPagFlower each load a PAG asset into its own frame container
 * and play it; onCreate calls neither of them.
 */
package com.live.voice_room.main.view.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.main.data.bean.SignVo
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import org.libpag.PAGComposition
import org.libpag.PAGFile
import org.libpag.PAGView

class SignAwardDialog(context: Context) : BottomPopupView(context) {

    /**
     * Set only by showDialog. When it is null, the coin count reads "0" and the link button just
     * closes the popup.
     */
    private var mSignVo: SignVo? = null


    override fun getImplLayoutId(): Int = R.layout.dialog_sign_award

    override fun onCreate() {
        super.onCreate()

        // Makes the content container visible 200 ms after onCreate.
        findViewById<ConstraintLayout>(R.id.cons_content)?.postDelayed({
            findViewById<ConstraintLayout>(R.id.cons_content)?.visibility = View.VISIBLE
        }, (200))

        val tvCoinNum: AppCompatTextView = findViewById(R.id.tv_fun_coin)
        tvCoinNum.text = context.getString(R.string.str_fun_coin_num, mSignVo?.diamondFun?.toString() ?: "0")

        val ivClose: AppCompatImageView = findViewById(R.id.iv_close)
        ivClose.setClickNotDoubleListener {
            dismiss()
        }

        val tvLookMoreAward: HTextView = findViewById(R.id.tv_look_more_award)
        tvLookMoreAward.setClickNotDoubleListener {
            // A null SignVo or a null link leaves url empty, so a tap only dismisses.
            var url = mSignVo?.linkUrl ?: ""
            context?.let {
                if (!url.isNullOrEmpty()) {
                    // Both spellings are checked, and the replace is case-sensitive, so only exact
                    // "userid=*" or "userId=*" gets the id. Example: "a?userId=*" with userId 42
                    // becomes "a?userId=42".
                    if (url.contains("userid=*")) {
                        url = url.replace("userid=*", "userid=${UserUtil.userId}", false)
                    }
                    if (url.contains("userId=*")) {
                        url = url.replace("userId=*", "userId=${UserUtil.userId}", false)
                    }

                    // transferType 2: 浏览器跳转，其他: H5
                    if (mSignVo?.transferType != 2) {
                        H5Activity.start(context, url)
                    } else if (url.startsWith("http")) {
                        val uri = Uri.parse(url)
                        // ACTION_VIEW lets the system choose which app shows the link.
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        context.startActivity(intent)
                    }
                }
            }
            // Runs after either path, and also when the URL is empty.
            dismiss()
        }
    }



    private fun startPagBg(){
        val pagView = PAGView(context)
        pagView.addListener(object : PAGView.PAGViewListener {
            override fun onAnimationStart(view: PAGView?) {

            }

            override fun onAnimationEnd(view: PAGView?) {

            }

            override fun onAnimationCancel(view: PAGView?) {

            }

            override fun onAnimationRepeat(view: PAGView?) {

            }

            override fun onAnimationUpdate(view: PAGView?) {
                // Once progress passes 0.9 it jumps back to 0.3 and flushes, so after the first
                // pass the animation keeps cycling through the 0.3–0.9 stretch instead of
                // replaying its opening.
                val mProgress = view?.progress ?: 0.0
                if (mProgress > 0.9f) {
                    view?.progress = 0.3;
                    view?.flush();
                }
            }
        })
        pagView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.pagPlayView).addView(pagView)
        val pagFile: PAGFile = PAGFile.Load(context?.assets, "pag/pag_sign_bg.pag")
        val pagComposition = PAGComposition.Make(pagFile.width(), pagFile.height())

        // PAG times are in microseconds: the file is shifted to start 3 s early and is given a
        // length of 6 s.
        pagFile.setStartTime(-3 * 1000 * 1000L)
        pagFile.setDuration(6 * 1000 * 1000L)
        pagComposition.addLayer(pagFile)
        pagView.setComposition(pagFile)
        // In PAGView a repeat count of 0 means it loops without end; together with the update
        // listener above, this keeps the middle stretch playing.
        pagView.setRepeatCount(0)
        pagView.play()
    }

    private fun startPagFlower(){
        val pagView = PAGView(context)
        pagView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        findViewById<FrameLayout>(R.id.pagPlayViewFlower).addView(pagView)
        val pagFile: PAGFile = PAGFile.Load(context?.assets, "pag/pag_sign_flower.pag")
        pagView.setComposition(pagFile)
        // Plays the flower animation a single time.
        pagView.setRepeatCount(1)
        pagView.play()
    }

    companion object {
        fun showDialog(context: Context?, signVo: SignVo?) {
            // Shows nothing if either argument is null.
            if (context == null || signVo == null) {
                return
            }

            val mWindow = SignAwardDialog(context)
            mWindow.mSignVo = signVo

            // offsetY moves the popup up by 220 dp, converted to pixels, and the popup opens with
            // no animation.
            XPopup.Builder(context)
                .offsetY(-ViewUtil.dip2px(220f))
                .popupAnimation(PopupAnimation.NoAnimation)
                .asCustom(mWindow).show()
        }
    }
}
