/*
 * A compound view that inflates its network-warning layout into itself and offers two calls
 * showing a poor or very poor signal notice for about one second. Each call makes the view visible
 * and sets the row's selected flag, icon and text. It then queues a hide on the view's own message
 * queue.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privador.library.widget.shape.widget.HLinearLayout
import com.live.voice_room.R

class LiveNetworkStateView : ConstraintLayout {

    constructor(context: Context?) : this(context, null)

    constructor(
        context: Context?,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context!!, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.widget_live_network_state, this)
    }

    fun showPoolNetwork() {
        visibility = View.VISIBLE
        findViewById<HLinearLayout>(R.id.netWorkLayout).isSelected = false
        findViewById<ImageView>(R.id.signalImg).setImageResource(R.mipmap.ic_live_network_bad)
        findViewById<TextView>(R.id.signalTv).text = context.getString(R.string.network_bad)
        // INVISIBLE keeps the layout space. Each call queues its own hide, so a hide queued by an
        // earlier call can end a later notice before its full second.
        postDelayed({visibility = View.INVISIBLE},1000)
    }

    fun showVeryPoolNetwork() {
        visibility = View.VISIBLE
        findViewById<HLinearLayout>(R.id.netWorkLayout).isSelected = true
        findViewById<ImageView>(R.id.signalImg).setImageResource(R.mipmap.ic_live_network_so_bad)
        findViewById<TextView>(R.id.signalTv).text = context.getString(R.string.network_very_bad)
        postDelayed({visibility = View.INVISIBLE},1000)
    }
}
