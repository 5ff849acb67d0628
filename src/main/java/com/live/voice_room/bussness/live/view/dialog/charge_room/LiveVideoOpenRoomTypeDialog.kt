/*
 * Shows a bottom sheet where a host picks a room type (open or password) and a payment mode: free
 * (0), tickets (1) or timed (2). For the two paid modes the host also sets a diamond price, chosen
 * within 1 to 520,000, and a list of friends who get in free. The companion showDialog seeds the
 * fields before XPopup shows the view, and onCreate then wires the watchers, the click handlers
 * and the initial state. Before going live, confirming hands a new OpenRoomTypeVo to the onResult
 * callback. While live, it instead calls LiveApi and writes the result into
 * LiveChargeRoomManager.instance.mOpenRoomTypeVo.
 */
package com.live.voice_room.bussness.live.view.dialog.charge_room

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.language.SupportLanguageUtil
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.setTypeFaceDINExpBold
import com.privador.library.widget.shape.widget.HConstraintLayout
import com.privador.library.widget.shape.widget.HEditText
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.manager.LiveChargeRoomManager
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.util.Utils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

/**
 * 开房模式
 */
class LiveVideoOpenRoomTypeDialog(
    context: Context
) : BottomPopupView(context), View.OnClickListener {

    /**
     * Called only on the not-live confirm path, with the freshly built OpenRoomTypeVo; the live
     * path reports through the network calls instead.
     */
    private var onResult: (resultRoomData : OpenRoomTypeVo) -> Unit = {}
    //是否正在直播
    private var isLiving = false
    /**
     * Settings passed to showDialog, after copyData. When null, initData keeps the field defaults.
     * While live, this is the baseline that confirm compares against to decide what changed.
     */
    private var openRoomTypeVo : OpenRoomTypeVo ? = null
    //付费模式
    private var mChargeMode = 0
    /**
     * Only one key is kept for both free-friend lists, so it holds whichever picker returned last.
     */
    private var mFreeUserKey = 0L
    //默认档次--15分钟
    private var mChargeTime = OpenRoomTypeVo.defTimeModeData15
    //门票模式的钻石
    private var mTicketsDiamond = 10L
    //计时模式的钻石
    private var mTimeDiamond = 10L
    //房间模式类型  1开放 2加密
    private var mRoomType = OpenRoomTypeVo.ROOM_TYPE_OPEN
    /**
     * Ticket and timed lists are kept apart, so switching tabs keeps each selection. After
     * initData this may be the same list object as openRoomTypeVo.freeFriendList, so the picker's
     * clear/addAll edits that list too.
     */
    private var mTicketsFreePersonList: MutableList<Long> = mutableListOf()
    private var mTimeFreePersonList: MutableList<Long> = mutableListOf()

    /**
     * Layout that holds every view id looked up through findViewById below.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_video_open_room_type
    }

    /**
     * The order matters. The text watchers from initView must exist before initData calls setText
     * on the diamond fields, because those watchers are what sync the price labels and the +/−
     * icons.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initClick()
        initData()
    }

    companion object {
        /**
         * A null context returns without showing anything. The fields are assigned inside run
         * before show(), so they are in place when onCreate later reads them.
         * autoFocusEditText(false) stops the password field from opening the keyboard on show.
         */
        fun showDialog(
            context: Context?,
            openRoomTypeVo : OpenRoomTypeVo ?= null,
            isLiving: Boolean = false,
            onResult : (resultRoomData : OpenRoomTypeVo) -> Unit = {}
        ){
            if (context == null) return
            LiveVideoOpenRoomTypeDialog(context).run {
                this.isLiving = isLiving
                this.openRoomTypeVo = openRoomTypeVo?.copyData()
                this.onResult = onResult
                XPopup.Builder(context)
                    .autoFocusEditText(false)
                    .asCustom(this)
                    .show()
            }
        }
    }

    /**
     * Copies the saved settings into the fields. While live, it hides the controls a paid room may
     * not change and builds the summary title. It then pushes all fields through the setters and
     * edit texts so the views match.
     */
    private fun initData(){
        openRoomTypeVo?.let {
            mRoomType = it.roomMode
            mChargeMode = it.paymentMode
            mFreeUserKey = it.freeUserKey
            // The password is prefilled only for password rooms. This runs before setRoomType, so
            // the confirm button's enabled state reflects the prefilled text.
            if(it.roomMode == OpenRoomTypeVo.ROOM_TYPE_PSD && it.password.isNotEmpty()){
                findViewById<HEditText>(R.id.edit_psd).setText(it.password)
            }
            // With payment mode 0 the two prices keep their default of 10 and the lists stay
            // empty.
            when(it.paymentMode){
                1 -> {
                    mTicketsDiamond = it.ticketPrice
                    mTicketsFreePersonList = it.freeFriendList
                }
                2 -> {
                    mTimeDiamond = it.ticketPrice
                    mTimeFreePersonList = it.freeFriendList
                    mChargeTime = it.deductTime
                }
            }

            // The live title reads as the room type, then " | " and the payment mode for paid
            // rooms, for example "password room | tickets mode".
            if (isLiving) { //正在直播 设置文字
                val tempStr = StringBuilder()
                if (it.roomMode == OpenRoomTypeVo.ROOM_TYPE_PSD ){
                    tempStr.append(context.getString(R.string.str_psd_room))
                }else{
                    tempStr.append(context.getString(R.string.str_open_room))
                }
                // A paid room cannot switch room type or payment mode while live, so the type
                // toggle and all three mode tabs are hidden.
                if (it.paymentMode != 0){
                    tempStr.append(" | ")
                    findViewById<HTextView>(R.id.tv_change_type).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_charge_mode_text).visibility = View.GONE

                    findViewById<HTextView>(R.id.bg_mode_view).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_free_mode).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_tickets_mode).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.tv_record_time_mode).visibility = View.GONE
                }

                when(it.paymentMode){
                    1->{
                        tempStr.append(context.getString(R.string.str_tickets_mode))
                    }
                    // In timed mode the deduction interval and the price become read-only. The
                    // price is shown only as formatted text in tv_diamond_time_img_end.
                    2->{
                        tempStr.append(context.getString(R.string.str_time_mode))
                        findViewById<HTextView>(R.id.tv_charge_time).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_charge_text).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_every_text).text =String.format(context.getString(R.string.str_num_time_charge),it.deductTime.toString())

                        findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).visibility = View.GONE
                        findViewById<HEditText>(R.id.edit_diamond_time).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_diamond_time_img).visibility = View.GONE
                        findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_diamond_time_img_end).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_diamond_time_img_end).text = Utils.getFormatNumber2(it.ticketPrice.toString())
                    }
                }
                // setRoomType rewrites tv_room_type only when the live room is free, so this paid
                // summary survives the setRoomType call below.
                findViewById<AppCompatTextView>(R.id.tv_room_type).text = tempStr.toString()
            }
        }
        // Free-friend selection is offered only before going live; these four views are hidden
        // while live.
        val failData = !isLiving
        findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text).apply {
            visibility = if (failData) View.VISIBLE else View.GONE
        }
        findViewById<HTextView>(R.id.tv_free_person_num).apply {
            visibility = if (failData) View.VISIBLE else View.GONE
        }
        findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text_time).apply {
            visibility = if (failData) View.VISIBLE else View.GONE
        }
        findViewById<HTextView>(R.id.tv_free_person_num_time).apply {
            visibility = if (failData) View.VISIBLE else View.GONE
        }
        // Applies the type and mode through their setters so the labels, the tab highlight and the
        // confirm button state all follow the loaded values.
        setRoomType(mRoomType)
        setChargeMode(mChargeMode)
        findViewById<HTextView>(R.id.tv_free_person_num).setText(mTicketsFreePersonList.size.toString() + context.getString(R.string.people))
        findViewById<HTextView>(R.id.tv_free_person_num_time).setText(mTimeFreePersonList.size.toString() + context.getString(R.string.people))
        setChargeTime(mChargeTime)
        // setText fires the edit_diamond watcher, which clamps the value and calls
        // setTicketsDiamond to refresh the +/− icons; edit_diamond_time works the same way on the
        // next line.
        findViewById<HEditText>(R.id.edit_diamond).setText(mTicketsDiamond.toString())
        findViewById<HEditText>(R.id.edit_diamond_time).setText(mTimeDiamond.toString())
    }

    /**
     * oldPsd is true only while live in a room that was already password-protected. For that case
     * the toggle text offers unlocking when the password type is selected, and otherwise switching
     * to password. Not live, it offers the opposite of the current type.
     */
    private fun setRoomType(roomType: Int){
        mRoomType = roomType

        val oldPsd = isLiving && openRoomTypeVo?.roomMode == OpenRoomTypeVo.ROOM_TYPE_PSD
        val isPsd = roomType == OpenRoomTypeVo.ROOM_TYPE_PSD

        if (isLiving){
            openRoomTypeVo?.let {
                if (it.paymentMode == 0){
                    findViewById<AppCompatTextView>(R.id.tv_room_type).text =  if (isPsd) {
                        context.getString(R.string.str_psd_room)
                    }else{
                        context.getString(R.string.str_open_room)
                    }
                }
            } ?: run {
                findViewById<AppCompatTextView>(R.id.tv_room_type).text =  if (isPsd) {
                    context.getString(R.string.str_psd_room)
                }else{
                    context.getString(R.string.str_open_room)
                }
            }
        }else{
            findViewById<AppCompatTextView>(R.id.tv_room_type).text =  if (isPsd) {
                context.getString(R.string.str_psd_room)
            }else{
                context.getString(R.string.str_open_room)
            }
        }

        findViewById<HTextView>(R.id.tv_change_type).setText( if (oldPsd) {
            if (isPsd){
                context.getString(R.string.str_click_unlock)
            }else{
                context.getString(R.string.str_change_psd_room)
            }
        }else{
            if (isPsd){
                context.getString(R.string.str_change_open_room)
            }else{
                context.getString(R.string.str_change_psd_room)
            }
        })

        findViewById<AppCompatTextView>(R.id.tv_room_type_info).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_room_type_info).text =  if (isPsd) {
            context.getString(R.string.str_psd_enter_room)
        }else{
            context.getString(R.string.str_all_person_look)
        }
        // The password input is hidden while live in a paid room, so its password cannot be edited
        // from here.
        val isPayMode = isLiving && openRoomTypeVo != null && openRoomTypeVo?.paymentMode != 0
        findViewById<AppCompatTextView>(R.id.tv_room_psd_text).let {
            it.visibility = if (isPsd && !isPayMode) View.VISIBLE else View.GONE
        }
        findViewById<HEditText>(R.id.edit_psd).let {
            it.visibility = if (isPsd && !isPayMode) View.VISIBLE else View.GONE
        }

        //处理按钮点主状态
        if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_OPEN) {
            findViewById<HTextView>(R.id.tv_sure).alpha = 1.0f
            findViewById<HTextView>(R.id.tv_sure).isEnabled = true
        } else {
            val editPsd = findViewById<HEditText>(R.id.edit_psd).text.toString().trim()
            if (editPsd.isEmpty() || editPsd.length < 4) {
                findViewById<HTextView>(R.id.tv_sure).alpha = 0.3f
                findViewById<HTextView>(R.id.tv_sure).isEnabled = false
            }
        }
    }

    /**
     * Shows the ticket panel only for mode 1 and the timed panel only for mode 2; mode 0 shows
     * neither. The chosen tab gets the highlight background and white text, and the others lose
     * both.
     */
    private fun setChargeMode(chargeMode: Int){
        mChargeMode = chargeMode
        findViewById<HConstraintLayout>(R.id.tickets_view).let {
            it.visibility = if (chargeMode == 1) View.VISIBLE else View.GONE
        }
        findViewById<HConstraintLayout>(R.id.record_time_view).let {
            it.visibility = if (chargeMode == 2) View.VISIBLE else View.GONE
        }
        findViewById<AppCompatTextView>(R.id.tv_free_mode).let {
            it.setBackgroundResource(if (chargeMode == 0) R.drawable.shape_room_type_bg else 0)
            it.setTextColor(ContextCompat.getColor(context,
                if (chargeMode == 0) R.color.white  else R.color.live_pay_dialog_color8))
        }
        findViewById<AppCompatTextView>(R.id.tv_tickets_mode).let {
            it.setBackgroundResource(if (chargeMode == 1) R.drawable.shape_room_type_bg else 0)
            it.setTextColor(ContextCompat.getColor(context,
                if (chargeMode == 1) R.color.white  else R.color.live_pay_dialog_color8))
        }
        findViewById<AppCompatTextView>(R.id.tv_record_time_mode).let {
            it.setBackgroundResource(if (chargeMode == 2) R.drawable.shape_room_type_bg else 0)
            it.setTextColor(ContextCompat.getColor(context,
                if (chargeMode == 2) R.color.white  else R.color.live_pay_dialog_color8))
        }
    }

    /**
     * Click listener shared by every control registered in initClick, sorted by view id.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            // Toggles between the two room types. Leaving password mode also hides the keyboard
            // that may be open over edit_psd.
            R.id.tv_change_type -> {
                if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_OPEN){
                    setRoomType(OpenRoomTypeVo.ROOM_TYPE_PSD)
                }else{
                    setRoomType(OpenRoomTypeVo.ROOM_TYPE_OPEN)
                    CommonUtil.hiddenSoftInput(context, findViewById(R.id.edit_psd))
                }
            }
            // Tapping the tab that is already selected returns early, so the views are not redrawn
            // for nothing.
            R.id.tv_free_mode -> {
                if (mChargeMode == 0){
                    return
                }
                setChargeMode(0)
                if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_OPEN){
                    CommonUtil.hiddenSoftInput(context, findViewById(R.id.edit_psd))
                }
            }
            R.id.tv_tickets_mode -> {
                if (mChargeMode == 1){
                    return
                }
                setChargeMode(1)
            }
            R.id.tv_record_time_mode -> {
                if (mChargeMode == 2){
                    return
                }
                setChargeMode(2)
            }
            // Both "free for friends" labels open the same explanation popup, anchored to the
            // label that was tapped.
            R.id.tv_friend_limit_free_text_time, R.id.tv_friend_limit_free_text ->  {
                showFreeDescPop(v)
            }
            // The picker gets the current list. Its callback replaces the list contents in place,
            // stores the returned user key and updates the count label.
            R.id.tv_free_person_num_time ->{
                FreeFriendListDialog.showDialog(context,mTimeFreePersonList){personList, userKey ->
                    mFreeUserKey = userKey
                    mTimeFreePersonList.clear()
                    mTimeFreePersonList.addAll(personList)
                    findViewById<HTextView>(R.id.tv_free_person_num_time).setText(personList.size.toString() + context.getString(R.string.people))
                }
            }
            R.id.tv_free_person_num ->{
                FreeFriendListDialog.showDialog(context,mTicketsFreePersonList){personList, userKey ->
                    mFreeUserKey = userKey
                    mTicketsFreePersonList.clear()
                    mTicketsFreePersonList.addAll(personList)
                    findViewById<HTextView>(R.id.tv_free_person_num).setText(personList.size.toString() + context.getString(R.string.people))
                }
            }
            // Steps up by 10 and caps at 520000, for example 519995 → 520005 → 520000.
            // setEditDiamondText then fires the watcher, which updates the label and the icons.
            R.id.iv_add_diamond -> {
                if (mTicketsDiamond >= 520000L){
                    return
                }
                mTicketsDiamond += 10
                if (mTicketsDiamond >= 520000L) mTicketsDiamond =
                    520000L
                setEditDiamondText("$mTicketsDiamond")
            }
            R.id.iv_add_diamond_time -> {
                if (mTimeDiamond >= 520000L){
                    return
                }
                mTimeDiamond += 10
                if (mTimeDiamond >= 520000L) mTimeDiamond =
                    520000L
                setEditDiamondTimeText("$mTimeDiamond")
            }
            // Steps down by 10 with a floor of 1, for example 5 → −5 → 1. A value of 1 or below is
            // ignored.
            R.id.iv_reduce_diamond -> {
                if (mTicketsDiamond <= 1L){
                    return
                }
                mTicketsDiamond -= 10
                if (mTicketsDiamond < 1L) mTicketsDiamond =
                    1L
                setEditDiamondText("$mTicketsDiamond")
            }
            R.id.iv_reduce_diamond_time -> {
                if (mTimeDiamond <= 1L){
                    return
                }
                mTimeDiamond -= 10
                if (mTimeDiamond < 1L) mTimeDiamond =
                    1L
                setEditDiamondTimeText("$mTimeDiamond")
            }
            // Flips the deduction interval between the two OpenRoomTypeVo presets.
            R.id.tv_charge_time -> { //选择每计费一个时间档单位
                if (mChargeTime == OpenRoomTypeVo.defTimeModeData15){
                    setChargeTime(OpenRoomTypeVo.defTimeModeData30)
                }else{
                    setChargeTime(OpenRoomTypeVo.defTimeModeData15)
                }
            }
            // A password room with fewer than 4 characters is ignored here. This repeats the check
            // in updateValue so the live branches that skip updateValue are also guarded.
            R.id.tv_sure -> {
                val psd = findViewById<HEditText>(R.id.edit_psd).text.toString().trim()
                if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_PSD){
                    if (psd.isEmpty() || psd.length < 4) {
                        return
                    }
                }

                val newData = OpenRoomTypeVo()
                //判断是否正在直播
                if (isLiving && openRoomTypeVo != null){
                    // For a live paid room only the ticket price can change. Tickets mode sends
                    // the new price if it differs, and timed mode just closes. Any other edits are
                    // dropped.
                    when(openRoomTypeVo?.paymentMode){
                        1 ->{ //门票模式 票价变动则更新票价
                            if (openRoomTypeVo?.ticketPrice != mTicketsDiamond){
                                updatePaymentConfigPrice(mTicketsDiamond)
                            }else{
                                dismiss()
                            }
                            return
                        }
                        2->{ //计时模式 直接关闭
                            dismiss()
                            return
                        }
                    }

                    // For a live free room, a change of room type or payment mode is submitted
                    // through convertPaidRoom. That includes turning the room into a paid one.
                    if (openRoomTypeVo?.roomMode != mRoomType || openRoomTypeVo?.paymentMode != mChargeMode){ //房间模式变动 保存后直接调接口
                        if (updateValue(newData)){
                            convertPaidRoom(newData)
                        }
                        return
                    }

                    // With the type and mode unchanged, a password room is resubmitted only if the
                    // trimmed password differs. Otherwise nothing changed and the sheet closes.
                    if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_PSD){
                        if (psd != openRoomTypeVo?.password){
                            if (updateValue(newData)){
                                convertPaidRoom(newData)
                            }
                            return
                        }
                    }
                    dismiss()
                }else{
                    // Not live: no request is made. The built settings go straight to the caller,
                    // and the sheet closes only if validation passed.
                    if (updateValue(newData)){
                        onResult(newData)
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Fills newData from the fields and returns false when it is invalid. The password must be at
     * least 4 characters for a password room. A paid mode needs a price of at least 1, and the
     * price is 0 when its field was cleared. In free mode, ticketPrice, the list and deductTime
     * keep whatever OpenRoomTypeVo() starts with.
     */
    private fun updateValue(newData: OpenRoomTypeVo): Boolean{
        if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_PSD){
            val editPsd = findViewById<HEditText>(R.id.edit_psd).text.toString().trim()
            if (editPsd.isEmpty() || editPsd.length < 4) {
                return false
            }
            newData.password = editPsd
        }
        newData.roomMode = mRoomType
        newData.paymentMode = mChargeMode
        newData.freeUserKey = mFreeUserKey
        when(mChargeMode){
            1 ->{ //门票模式
                newData.ticketPrice = mTicketsDiamond
                // The field's list object itself is assigned, not a new list.
                newData.freeFriendList = mTicketsFreePersonList
            }
            2->{ //计时模式
                newData.ticketPrice = mTimeDiamond
                newData.freeFriendList = mTimeFreePersonList
                newData.deductTime = mChargeTime
            }
        }
        // For example, clearing the ticket field sets mTicketsDiamond to 0, so confirming in
        // tickets mode shows a toast and returns false.
        if (mChargeMode != 0 && newData.ticketPrice < 1){
            ToastUtil.showMsg(R.string.str_please_edit_ticket_price)
            return false
        }
        return true
    }

    /**
     * Sends the new settings for the current room, with the request bound to this view's
     * lifecycle. On error it toasts the message and the sheet stays open.
     */
    private fun convertPaidRoom(newData: OpenRoomTypeVo){
        LiveApi.instance.convertPaidRoom(LiveRoomManager.instance.infoRoomId,newData)
            ?.`as`(RxUtil.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<Any>(){
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                // Picks a single toast by priority: a payment-mode change first, then a room-type
                // change, then a changed password. It then stores newData as the room's current
                // settings and closes.
                override fun onSuccess(o: Any) {
                    val oldData = LiveChargeRoomManager.instance.mOpenRoomTypeVo
                    oldData?.let {
                        if (newData.paymentMode != it.paymentMode){
                            ToastUtil.showMsg(R.string.str_room_mode_modify)
                        }else{
                            if (newData.roomMode != it.roomMode){
                                if (newData.roomMode == OpenRoomTypeVo.ROOM_TYPE_PSD){
                                    ToastUtil.showMsg(R.string.str_room_encrypted)
                                }else{
                                    ToastUtil.showMsg(R.string.str_room_unlocked)
                                }
                            }else{
                                if (it.roomMode == OpenRoomTypeVo.ROOM_TYPE_PSD){
                                    if (newData.password != it.password){
                                        ToastUtil.showMsg(R.string.str_psd_modify_suc)
                                    }
                                }
                            }
                        }
                    }
                    LiveChargeRoomManager.instance.mOpenRoomTypeVo = newData
                    dismiss()
                }
            })
    }

    /**
     * Only the price is sent. On success only ticketPrice on the stored settings is updated, and
     * if that object is null nothing is stored.
     */
    private fun updatePaymentConfigPrice(ticketPrice: Long){
        LiveApi.instance.updatePaymentConfigPrice(LiveRoomManager.instance.infoRoomId,ticketPrice)
            ?.`as`(RxUtil.bindLifecycle(this))
            ?.subscribe(object : HttpObserver<Any>(){
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(o: Any) {
                    ToastUtil.showMsg(R.string.str_ticket_price_modify)
                    LiveChargeRoomManager.instance.mOpenRoomTypeVo?.ticketPrice = ticketPrice
                    dismiss()
                }
            })
    }

    /**
     * Stores the interval and shows it in tv_charge_time through the str_num_time format.
     */
    private fun setChargeTime(chargeTime: Int){
        mChargeTime = chargeTime
        findViewById<HTextView>(R.id.tv_charge_time).text = context.getString(R.string.str_num_time,mChargeTime.toString())
    }

    /**
     * Moves the cursor to the end after replacing the text. setText also fires the edit_diamond
     * watcher.
     */
    private fun setEditDiamondText(num: String){
        findViewById<HEditText>(R.id.edit_diamond).setText(num)
        findViewById<HEditText>(R.id.edit_diamond).setSelection(num.length)
    }

    private fun setEditDiamondTimeText(num: String){
        findViewById<HEditText>(R.id.edit_diamond_time).setText(num)
        findViewById<HEditText>(R.id.edit_diamond_time).setSelection(num.length)
    }

    /**
     * Clamps the ticket price to 1..520000 and greys out the + icon at the top and the − icon at
     * the bottom. It does not write back to edit_diamond; the watcher does that.
     */
    private fun setTicketsDiamond(ticketsDiamond: Long){
        mTicketsDiamond = ticketsDiamond
        if (mTicketsDiamond >= 520000L){
            mTicketsDiamond = 520000L
            findViewById<AppCompatImageView>(R.id.iv_add_diamond).setImageResource(R.mipmap.ic_add_disable)
        }else{
            findViewById<AppCompatImageView>(R.id.iv_add_diamond).setImageResource(R.mipmap.ic_add)
        }
        if (mTicketsDiamond <= 1L){
            mTicketsDiamond = 1L
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setImageResource(R.mipmap.ic_reduce_disable)
        }else{
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setImageResource(R.mipmap.ic_reduce)
        }
    }

    /**
     * Same clamping and icon rule as setTicketsDiamond, for the timed-mode price and its icons.
     */
    private fun setTimeDiamond(timeDiamond: Long){
        mTimeDiamond = timeDiamond
        if (mTimeDiamond >= 520000L){
            mTimeDiamond = 520000L
            findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).setImageResource(R.mipmap.ic_add_disable)
        }else{
            findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).setImageResource(R.mipmap.ic_add)
        }
        if (mTimeDiamond <= 1L){
            mTimeDiamond = 1L
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setImageResource(R.mipmap.ic_reduce_disable)
        }else{
            findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setImageResource(R.mipmap.ic_reduce)
        }
    }

    /**
     * Popup width is 280dp for English and 180dp otherwise, and height 98dp. A y offset of −105dp
     * moves it up from below the anchor to above it. Tapping the popup content closes it.
     */
    private fun showFreeDescPop(localShowView : View?){
        if(localShowView == null) return

        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_free_room_desc, null, false)
        val mPopupWindow = PopupWindow(contentView, ViewUtil.dip2px(if (SupportLanguageUtil.isEnglishLng(context)) 280f else 180f), ViewUtil.dip2px(98f))

        contentView.setClickNotDoubleListener {
            mPopupWindow.dismiss()
        }
        mPopupWindow.isTouchable = true
        mPopupWindow.isFocusable = true
        mPopupWindow.showAsDropDown(localShowView, ViewUtil.dip2px(5f), -ViewUtil.dip2px(105f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
    }

    /**
     * Wires the three text watchers that keep the state in step with typing.
     */
    private fun initView(){
        findViewById<HEditText>(R.id.edit_psd).addTextChangedListener(object : TextWatcherNew(){
            // An empty password field shows a plain 10sp hint. Once typing starts it switches to a
            // bold 16sp font with 0.4 letter spacing, and in password mode the confirm button
            // enables at 4 or more characters.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val emptyInput = s.isNullOrEmpty()
                if (emptyInput) {
                    findViewById<HEditText>(R.id.edit_psd).setTypeface(null)
                }else {
                    findViewById<HEditText>(R.id.edit_psd).setTypeFaceDINExpBold(context?.assets)
                }
                findViewById<HEditText>(R.id.edit_psd).letterSpacing = if (emptyInput) 0f else 0.4f
                findViewById<HEditText>(R.id.edit_psd).setTextSize(TypedValue.COMPLEX_UNIT_SP, if (emptyInput) 10f else 16f)

                if (mRoomType == OpenRoomTypeVo.ROOM_TYPE_PSD) { //处理按钮点主状态
                    findViewById<HTextView>(R.id.tv_sure).alpha = if (emptyInput) {0.3f} else {if (s!!.length < 4) 0.3f else 1f}
                    findViewById<HTextView>(R.id.tv_sure).isEnabled = if (emptyInput) {false} else {if (s!!.length < 4) false else true}
                }
            }
        })
        findViewById<HEditText>(R.id.edit_diamond).addTextChangedListener(object : TextWatcherNew(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty field sets the price to 0, shows the allowed range in the grey hint
                // style and greys out the − icon. The + icon is left as it was.
                if (s.isNullOrEmpty()) {
                    mTicketsDiamond = 0
                    findViewById<AppCompatTextView>(R.id.tv_diamond_img).apply {
                        this.text = "1\uff5e520,000"
                        setTextColor(ContextCompat.getColor(context, R.color.live_pay_dialog_color3))
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    }
                    findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setImageResource(R.mipmap.ic_reduce_disable)
                    return
                }
                val diamond = s.toString().toLong()
                // Out-of-range input is replaced with its bound, and that setText fires this
                // watcher again. For example, "600000" becomes "520000" on the second pass, which
                // then shows 520000 and disables +.
                if (diamond < 1L) {
                    setEditDiamondText("1")
                } else if (diamond > 520000L) {
                    setEditDiamondText("520000")
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_diamond_img).apply {
                        text = diamond.toString()
                        setTextColor(ContextCompat.getColor(context, R.color.live_pay_dialog_color4))
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                    setTicketsDiamond(diamond)
                }
            }
        })
        findViewById<HEditText>(R.id.edit_diamond_time).addTextChangedListener(object : TextWatcherNew(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors the edit_diamond watcher for the timed-mode price, its label and its
                // icons.
                if (s.isNullOrEmpty()) {
                    mTimeDiamond = 0
                    findViewById<AppCompatTextView>(R.id.tv_diamond_time_img).apply {
                        this.text = "1\uff5e520,000"
                        setTextColor(ContextCompat.getColor(context, R.color.live_pay_dialog_color3))
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    }
                    findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setImageResource(R.mipmap.ic_reduce_disable)
                    return
                }
                val diamond = s.toString().toLong()
                if (diamond < 1L) {
                    setEditDiamondTimeText("1")
                } else if (diamond > 520000L) {
                    setEditDiamondTimeText("520000")
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_diamond_time_img).apply {
                        text = diamond.toString()
                        setTextColor(ContextCompat.getColor(context, R.color.live_pay_dialog_color4))
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                    setTimeDiamond(diamond)
                }
            }
        })
    }

    /**
     * The double-tap-guarded listener is used for actions that open pickers or popups, toggle the
     * type, or submit. The mode tabs, the +/− buttons and the interval toggle use plain listeners,
     * so every rapid tap counts.
     */
    private fun initClick(){
        findViewById<HTextView>(R.id.tv_change_type).setClickNotDoubleListener(this)

        findViewById<AppCompatTextView>(R.id.tv_free_mode).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_tickets_mode).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_record_time_mode).setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.iv_add_diamond).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_add_diamond_time).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_reduce_diamond).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.iv_reduce_diamond_time).setOnClickListener(this)

        findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text).setClickNotDoubleListener(this)
        findViewById<AppCompatTextView>(R.id.tv_friend_limit_free_text_time).setClickNotDoubleListener(this)
        findViewById<HTextView>(R.id.tv_free_person_num).setClickNotDoubleListener(this)
        findViewById<HTextView>(R.id.tv_free_person_num_time).setClickNotDoubleListener(this)

        findViewById<HTextView>(R.id.tv_charge_time).setOnClickListener(this)
        findViewById<HTextView>(R.id.tv_sure).setClickNotDoubleListener(this)
    }

}
