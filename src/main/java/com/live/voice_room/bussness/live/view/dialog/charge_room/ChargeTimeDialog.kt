/*
 * Asks whether to keep watching a room charged per period, and reports the answer once through a
 * callback. It works like the ticket dialog: showDialog sets price, deductTime, isSwitchRoom and
 * callback before showing, and onViewCreated builds the texts from them. It also declares
 * DismissChargeDialog, the EventBus event that both charge dialogs listen for while their views
 * exist. Posting it with dismiss true closes whichever one is open without calling its callback.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A per-minute paid room: shows the price for each period and asks whether to go on watching.
 * The callback gets true on confirm and false on refuse.
 */
class ChargeTimeDialog : BaseDialogFragment() {

    /**
     * Closes any open paid-room dialog.
     */
    data class DismissChargeDialog(var dismiss: Boolean)

    private var price = 0L
    /**
     * Length of one charge period, shown after the price; 0 until showDialog sets it.
     */
    private var deductTime = 0
    private var isSwitchRoom = false
    private var callback: ((Boolean) -> Unit)? = null
    /**
     * Set by the first button tap so the callback fires at most once.
     */
    private var answered = false

    override fun getImplLayoutId(): Int = R.layout.dialog_charge_room

    override fun setDialogLayout() {
        dialog?.window?.setLayout(ViewUtil.dip2px(300f), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isBgTransparent(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Not cancelable, so only the buttons or the dismiss event end the dialog.
        isCancelable = false
        // Registered here and unregistered in onDestroyView, so the event is only handled while
        // the view is alive.
        EventBus.getDefault().register(this)
        view.findViewById<TextView>(R.id.titleTv).text = getString(R.string.charge_room_title)
        // Joins two formatted resource strings with " / "; for example price 10 and deductTime 5
        // give the price text for 10, then the period text for 5.
        view.findViewById<TextView>(R.id.contentTv).text =
            getString(R.string.price_diamond_format, price.toString()) + " / " +
                    getString(R.string.str_num_time_charge, deductTime.toString())
        val cancelBtn = view.findViewById<TextView>(R.id.cancelBtn)
        // During a room switch, refusing reads as going to the next room rather than cancelling.
        cancelBtn.text = getString(if (isSwitchRoom) R.string.next_room_tip else R.string.cancel)
        cancelBtn.setClickNotDoubleListener { answer(false) }
        val determineBtn = view.findViewById<TextView>(R.id.determineBtn)
        determineBtn.text = getString(R.string.continue_watch)
        determineBtn.setClickNotDoubleListener { answer(true) }
    }

    private fun answer(confirm: Boolean) {
        if (answered) return
        answered = true
        // Dismisses with state loss allowed so a late tap does not throw, then reports the answer.
        dismissAllowingStateLoss()
        callback?.invoke(confirm)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismissChargeDialog(event: DismissChargeDialog) {
        // A false flag is ignored; a true one closes the dialog without going through answer, so
        // the callback is not called.
        if (event.dismiss) dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        /**
         * price in diamonds per deductTime minutes; isSwitchRoom: opened while swiping between
         * rooms, so refusing moves on to the next room.
         */
        fun showDialog(context: Context?, price: Long, deductTime: Int, isSwitchRoom: Boolean, callback: (Boolean) -> Unit) {
            // With no context nothing is shown and the callback never runs.
            if (context == null) return
            val dialog = ChargeTimeDialog()
            dialog.price = price
            dialog.deductTime = deductTime
            dialog.isSwitchRoom = isSwitchRoom
            dialog.callback = callback
            dialog.show(context, ChargeTimeDialog::class.java.simpleName)
        }
    }
}
