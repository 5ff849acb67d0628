/*
 * Lets the user pick one of five emotional-status labels as a single choice and reports the pick
 * when the screen closes. initView collects the five text views in a fixed order, preselects the
 * one whose label equals the "value" extra, and routes clicks on unselected items into choose.
 * choose updates the views' isSelected flags and records the chosen index in choosePosition, which
 * finish reads to post a UserEditBus with code 3 and the chosen label's text.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.event.UserEditBus
import org.greenrobot.eventbus.EventBus

class UserEditEmotionActivity : HActivity<HMvpPresenter<*>>() {

    private val viewList = mutableListOf<TextView>()
    /**
     * Index into viewList of the selected label; it stays -1 until choose runs from initView.
     */
    private var choosePosition = -1
    companion object {
        fun start(context: Context, value: String) {
            context.startActivity(Intent(context, UserEditEmotionActivity::class.java)
                    .putExtra("value", value)
            )
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.user_activity_edit_emotion
    }

    override fun initView() {
        viewList.add(findViewById<HTextView>(R.id.secrecyTv))
        viewList.add(findViewById<HTextView>(R.id.singleTv))
        viewList.add(findViewById<HTextView>(R.id.loveTv))
        viewList.add(findViewById<HTextView>(R.id.marriedTv))
        viewList.add(findViewById<HTextView>(R.id.gayTv))
        choose(intent.getStringExtra("value") ?: "")

        viewList.forEach {
            it.setOnClickListener { view ->
                if (!view.isSelected) {
                    choose((view as TextView).text.toString())
                }
            }
        }
    }

    /**
     * Matching is by displayed text, so the "value" extra has to equal one of the labels exactly.
     */
    private fun choose(emotionState: String) {
        viewList.forEach {
            if (it.text.toString() == emotionState) {
                it.isSelected = true
                choosePosition = viewList.indexOf(it)
            } else {
                it.isSelected = false
            }
        }
        // If no label matched, such as with an empty or unknown extra, the first view becomes the
        // selection, so finish has a valid index.
        if (choosePosition == -1) {
            choosePosition = 0
            viewList[0].isSelected = true
        }
    }

    override fun finish() {
        // Fires on every exit path, including back, because it is sent from finish.
        EventBus.getDefault().post(UserEditBus(3, viewList[choosePosition].text.toString()))
        super.finish()
    }
}
