/*
 * Builds the chat input bar: a text field, a send button that widens in once text is typed, a
 * hold-to-talk voice button, picture and gift buttons, and an emoticon panel hosted in
 * frameLayout. The host supplies an OnInputListener, which receives sent text, recorded audio and
 * record status changes, and whose fragment decides half-screen mode and the panel height. A
 * keyboard-height listener registered in init moves this view's bottom constraint in its parent
 * ConstraintLayout, so the bar rests on the keyboard or the panel. The flags faceImg.isActivated,
 * voiceImg.isActivated and isOpenSoftWindow coordinate keyboard, panel and voice modes. A
 * back-press callback is enabled while the panel is opened, and both it and the keyboard listener
 * are removed on detach.
 */
package com.live.voice_room.bussness.chat.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.EmulatorUtil
import com.privador.library.util.common.Keyboard4Utils
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.util.chat.MessageInfoUtil
import com.live.voice_room.bussness.chat.util.emoticons.EmoticonsUtil
import com.live.voice_room.bussness.chat.util.emoticons.parse.HtmlUtils
import com.live.voice_room.bussness.chat.util.record.AudioPlayer
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.chat.view.fragment.EmoticonsTabFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import kotlinx.android.synthetic.main.chat_widget_input_view.view.*
import org.greenrobot.eventbus.EventBus

/**
 * The context must be non-null and an HActivity, because init casts it for the back dispatcher and
 * the keyboard listener. The parent must be a ConstraintLayout, because the bottom margin is
 * always set through a ConstraintSet cloned from parent.
 */
class InputView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context!!, attrs, defStyleAttr) {
    /**
     * The laid-out width of sendBtn, read once after the first layout. It stays 0 until then, and
     * the send button animations fall back to 55dp while it is 0.
     */
    private var sendBtnWidth = 0
    /**
     * True when the current recording should be discarded. It is set on press, changed while
     * sliding, and recomputed on release from how far the finger moved up.
     */
    private var mAudioCancel = false
    /**
     * Touch y at ACTION_DOWN in the button's coordinates. Moving up by more than 100px from it
     * means cancel.
     */
    private var mStartRecordY = 0f
    private var onInputListener: OnInputListener? = null
    /**
     * Panel height in pixels: 220dp by default, and 185dp once a half-screen listener is set.
     * Every panel animation runs between 0 and this value, and each hide restores the panel to it.
     */
    private var emoticonsViewHeight = ViewUtil.dip2px(getContext(), 220f)
    /**
     * The largest keyboard height reported so far. It is kept after the keyboard closes and used
     * to place the bar when the panel takes the keyboard's place.
     */
    private var softWindowHeight = 0
    /**
     * The most recent keyboard height reported by the listener, 0 when the keyboard is closed.
     */
    private var lastKeyboardHeight = 0
    /**
     * Whether the keyboard is taken to be open. It is set by the height listener and cleared by
     * every path that hides the keyboard, and onClickFace and onWindowFocusChanged read it to
     * decide how to place the bar.
     */
    private var isOpenSoftWindow = false
    /**
     * Created the first time the panel opens and kept afterwards, so showEmoticonsFragment
     * installs it only once.
     */
    private var emoticonsFragment: EmoticonsTabFragment? = null
    private var isShowGiftImg = true
    /**
     * Back handler that closes the emoticon panel instead of leaving the screen. onClickFace
     * enables it when the panel opens and hideFaceView disables it.
     */
    internal val mBackPressedCallback: OnBackPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isShowFaceView()) {
                    hideFaceView()
                } else {
                    // Disabling here lets this and later back presses reach the other handlers.
                    mBackPressedCallback.isEnabled = false
                    (context as HActivity<*>).onBackPressedDispatcher.onBackPressed()
                }
            }
        }
    }

    init {
        init()
    }

    private fun init() {
        // Inflating first makes the synthetic view references used below available.
        inflate(context, R.layout.chat_widget_input_view, this)
        (context as HActivity<*>).onBackPressedDispatcher.addCallback(mBackPressedCallback)
        // The callback is registered disabled, so back presses go to the other handlers until the
        // panel opens.
        mBackPressedCallback.isEnabled = false

        // The send button's natural width is only known after layout, so it is read in a post; the
        // button is then hidden until text is entered.
        sendBtn.post {
            sendBtnWidth = sendBtn.width
            sendBtn.visibility = GONE
        }
        // Tapping the field while the panel is active switches back to the keyboard. In
        // full-screen mode on a real device, only the face icon is reset, and the height listener
        // hides the panel once the keyboard is tall enough. In half-screen mode or on an emulator,
        // the panel is hidden at once. Returning false lets the EditText still handle the touch.
        inputEt.setOnTouchListener { _, _ ->
            if (faceImg.isActivated) {
                faceImg.isActivated = false
                faceImg.setImageResource(R.mipmap.ic_chat_face)
                if (onInputListener?.getFragment()?.isHalfScreenView() != true && !EmulatorUtil.partDevicesIsEmulator(
                        context
                    )
                ) {
                    return@setOnTouchListener false
                }

                frameLayout.visibility = GONE
                onInputListener?.recyclerScrollToEnd()
            } else if (onInputListener?.getFragment()?.isHalfScreenView() != true && !EmulatorUtil.partDevicesIsEmulator(
                    context
                )
            ) {
                return@setOnTouchListener false
            } else {
                onInputListener?.recyclerScrollToEnd()
            }
            false
        }
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming makes whitespace-only text count as empty. The button animates only on
                // a change between empty and non-empty, which is detected from its current
                // visibility.
                val inputValue = s?.trim()
                if (!inputValue.isNullOrEmpty() && sendBtn.visibility == GONE) {
                    // The button grows from 40dp to the measured width (or 55dp if not measured
                    // yet) over 200ms, with the layout width rewritten on each frame.
                    val fromWidth = ViewUtil.dip2px(40f)
                    val toWidth = if (sendBtnWidth <= 0) ViewUtil.dip2px(55f) else sendBtnWidth
                    val animator =
                        ObjectAnimator.ofInt(*IntArray(2).apply {
                            this[0] = fromWidth
                            this[1] = toWidth
                        }).setDuration(200)
                    animator.addUpdateListener { animator ->
                        val layoutParams = sendBtn.layoutParams as FrameLayout.LayoutParams
                        layoutParams.width = animator.animatedValue as Int
                        sendBtn.layoutParams = layoutParams
                    }
                    animator.start()
                    sendBtn.visibility = VISIBLE
                } else if (inputValue.isNullOrEmpty() && sendBtn.visibility == VISIBLE) {
                    // The button shrinks back to 40dp and is hidden only when the animation ends,
                    // so it stays visible while it collapses.
                    val fromWidth = if (sendBtnWidth <= 0) ViewUtil.dip2px(55f) else sendBtnWidth
                    val toWidth = ViewUtil.dip2px(40f)
                    val animator =
                        ObjectAnimator.ofInt(*IntArray(2).apply {
                            this[0] = fromWidth
                            this[1] = toWidth
                        }).setDuration(200)
                    animator.addUpdateListener { animator ->
                        val layoutParams = sendBtn.layoutParams as FrameLayout.LayoutParams
                        layoutParams.width = animator.animatedValue as Int
                        sendBtn.layoutParams = layoutParams
                    }
                    animator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            sendBtn.visibility = GONE
                        }
                    })
                    animator.start()

                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // Voice mode is toggled only after RECORD_AUDIO has been granted through
        // checkAudioPermission.
        voiceImg.setClickNotDoubleListener {
            checkAudioPermission()
        }
        // An open panel is closed before the listener's picture action runs.
        pictureImg.setClickNotDoubleListener {
            if (faceImg.isActivated) {
                hideFaceView()
            }
            onClickPicture()
        }
        // The activated state is flipped first, and onClickFace acts on the new state to open or
        // close the panel.
        faceImg.setClickNotDoubleListener {
            faceImg.isActivated = !faceImg.isActivated
            onClickFace(faceImg.isActivated)
        }
        sendBtn.setClickNotDoubleListener {
            onClickSend()
        }
        // Hold-to-talk: pressing starts recording, moving up more than 100px marks it cancelled,
        // and releasing stops it. recordComplete reads mAudioCancel to decide whether to send.
        mSendAudioButton.setOnTouchListener { _, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_START)
                    // This starts as true, and the release branch recomputes it from the final
                    // finger position, so a plain press and release is still sent.
                    mAudioCancel = true
                    mStartRecordY = motionEvent.y
                    mSendAudioButton.text = context.getString(R.string.release_finish)

                    AudioPlayer.getInstance().startRecord { result ->
                        recordComplete(result)
                    }
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Example: pressing at y=300 and releasing at y=180 gives -120, below -100, so
                    // the recording is discarded. Releasing at y=250 gives -50, so it is kept.
                    mAudioCancel = motionEvent.y - mStartRecordY < -100f
                    // Stopping runs 300ms after the release, so recording continues that long
                    // before the player stops and the label is reset.
                    mSendAudioButton.postDelayed({
                        onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_STOP)
                        AudioPlayer.getInstance().stopRecord()
                        mSendAudioButton.text = context.getString(R.string.hold_down_speak)
                    }, 300)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Above the threshold, cancel is reported. Below it, START is reported again
                    // only if the gesture was cancelling; because mAudioCancel starts true, the
                    // first move below the threshold also reports START.
                    if (motionEvent.y - mStartRecordY < -100f) {
                        mAudioCancel = true
                        onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_CANCEL)
                    } else {
                        if (mAudioCancel) {
                            onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_START)
                        }
                        mAudioCancel = false
                    }
                    mSendAudioButton.text = context.getString(R.string.release_finish)
                }
            }
            // Returning false leaves the touch to the button's own handling.
            return@setOnTouchListener false
        }
        ImageUtil.loadImg(context, giftImg, R.mipmap.gift_btn2)
        // The keyboard and the panel are closed before the gift action is handed to the listener.
        giftImg.setClickNotDoubleListener {
            onTouchCloseDialog()
            onInputListener?.clickGift()
        }

        // Called with the keyboard height in pixels, 0 when the keyboard is closed. Half-screen
        // mode skips all repositioning. Otherwise the bar's bottom margin in the parent is set so
        // the bar sits on the keyboard, or on the part of the keyboard taller than the active
        // panel.
        Keyboard4Utils.registerKeyboardHeightListener(context as Activity) {
            if (onInputListener?.getFragment()?.isHalfScreenView() == true) {
                return@registerKeyboardHeightListener
            }
            // The maximum is kept, so softWindowHeight survives the keyboard closing.
            if (softWindowHeight < it) {
                softWindowHeight = it
            }
            // The keyboard counts as open whenever a non-zero height is reported.
            isOpenSoftWindow = it > 0
            lastKeyboardHeight = it
            val constraintSet = ConstraintSet()
            constraintSet.clone(parent as ConstraintLayout)
            // A visible panel while face is not active means the field was tapped. Once the
            // keyboard is at least as tall as the panel, the panel is hidden and the bar is raised
            // by the full keyboard height. Example: with a 660px panel and an 800px keyboard, 140
            // >= 0, so the margin becomes 800. A shorter keyboard leaves the panel and the cloned
            // margin unchanged.
            if (frameLayout.visibility == VISIBLE && !faceImg.isActivated) {
                val margin = it - emoticonsViewHeight
                if (margin >= 0) {
                    frameLayout.visibility = GONE
                    constraintSet.connect(this.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, it)
                }
                onInputListener?.recyclerScrollToEnd()
            } else if (faceImg.isActivated) {
                if (it >= emoticonsViewHeight) {
                    onInputListener?.recyclerScrollToEnd()
                    constraintSet.connect(
                        this.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, it - emoticonsViewHeight
                    )
                } else if (it < emoticonsViewHeight) {
                    constraintSet.connect(this.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
                }
                constraintSet.applyTo(parent as ConstraintLayout)
                return@registerKeyboardHeightListener
            } else {
                // With no panel, the margin equals the keyboard height, and it returns to 0 when
                // the keyboard closes.
                constraintSet.connect(this.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, it)
                onInputListener?.recyclerScrollToEnd()
            }
            constraintSet.applyTo(parent as ConstraintLayout)
        }
    }

    /**
     * Besides storing the listener, this sets the panel height (185dp in half-screen mode,
     * otherwise the 220dp default) and hides the panel. Until it is called, half-screen checks
     * elsewhere see a null listener and treat the view as full-screen.
     */
    fun setOnInputListener(onInputListener: OnInputListener) {
        this.onInputListener = onInputListener
        if (onInputListener.getFragment()?.isHalfScreenView() == true) {
            emoticonsViewHeight = ViewUtil.dip2px(185f)
        }
        frameLayout.visibility = GONE
        val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = emoticonsViewHeight
        frameLayout.layoutParams = layoutParams
    }

    /**
     * Request id 999 marks this request, and onPermissionSuccess ignores results with any other
     * id.
     */
    private fun checkAudioPermission() {
        val activity = context as? HActivity<*> ?: return
        activity.requestPermission(999,
            Array(1) {
                android.Manifest.permission.RECORD_AUDIO
            },
            object : HActivity.OnRequestPermissionListener {
                override fun onPermissionSuccess(requestId: Int) {
                    if (requestId == 999) {
                        // 模拟器软麦占用，不可开启，提示麦位已被占用
                        if (EmulatorUtil.partDevicesIsEmulator(context) && (LiveRoomManager.getInstance()
                                .isAnchor() || LiveVoiceLinkerManager.getInstance().isLinker())
                        ) {
                            EventBus.getDefault()
                                .post(ChatFragment.ChatMessageToast(context.getString(R.string.chat_micro_occupied)))
                        } else {
                            toggleAudio()
                        }
                    }
                }

                // When isProhibitPermission is true, only a toast is posted. Otherwise a dialog
                // offers two buttons, and any index other than 0 (the cancel button, added first)
                // opens the app's settings page.
                override fun onPermissionFailure(requestId: Int, isProhibitPermission: Boolean) {
                    if (isProhibitPermission) {
                        EventBus.getDefault()
                            .post(ChatFragment.ChatMessageToast(context.getString(R.string.record_permission_failure)))
                    } else {
                        TipsDialog.Builder().setTips(activity.getString(R.string.request_permission_fail))
                            .addBtn(activity.getString(R.string.cancel))
                            .addBtn(activity.getString(R.string.to_setting))
                            .create(activity).setOnBtnClickListener {
                                if (it != 0) {
                                    AppUtil.launchAppDetailsSettings(activity)
                                }
                            }
                    }
                }
            })
    }

    /**
     * Any open panel is closed, then voice mode is flipped, and onClickVoice acts on the new
     * state.
     */
    private fun toggleAudio() {
        if (faceImg.isActivated) {
            hideFaceView()
        }
        voiceImg.isActivated = !voiceImg.isActivated
        onClickVoice(voiceImg.isActivated)
    }

    /**
     * Hides the keyboard and any open panel. It returns true only when the panel was open and has
     * now been closed.
     */
    fun onTouchCloseDialog(): Boolean {
        isOpenSoftWindow = false
        CommonUtil.hiddenSoftInput(context, inputEt)
        if (faceImg.isActivated) {
            hideFaceView()
            return true
        }
        return false
    }

    /**
     * When the window loses focus with the keyboard open, the keyboard is hidden and, 100ms later,
     * the bar's bottom margin is reset to 0 directly rather than through the height listener.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        if (!hasWindowFocus) {
            if (isOpenSoftWindow) {
                isOpenSoftWindow = false
                CommonUtil.hiddenSoftInput(context, inputEt)
                postDelayed({
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(parent as ConstraintLayout)
                    constraintSet.connect(this.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
                    constraintSet.applyTo(parent as ConstraintLayout)
                }, 100)
            }
        }
        super.onWindowFocusChanged(hasWindowFocus)
    }

    /**
     * Completion callback of AudioPlayer.startRecord. The checks run in order: a failed recording,
     * then a cancelled one, then a duration below 1000. Only a recording that passes all three is
     * sent, as an audio message built from the player's path and duration; for example, a duration
     * of 800 reports TOO_SHORT.
     */
    private fun recordComplete(result: Boolean) {
        val duration = AudioPlayer.getInstance().duration
        if (!result) {
            EventBus.getDefault().post(ChatFragment.ChatMessageToast(context.getString(R.string.record_failure_try)))
            onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_FAILED)
            return
        }

        if (mAudioCancel) {
            onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_CANCEL)
            return
        }

        if (duration < 1000) {
            onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_TOO_SHORT)
            EventBus.getDefault().post(ChatFragment.ChatMessageToast(context.getString(R.string.record_time_little)))
            return
        }

        onInputListener?.onRecordStatusChanged(OnInputListener.RECORD_STOP)
        onInputListener?.sendMessage(
            MessageInfoUtil.buildAudioMessage(
                AudioPlayer.getInstance().path, duration
            )
        )
    }

    /**
     * 点击语音键
     */
    private fun onClickVoice(isActivated: Boolean) {
        // Entering voice mode clears the text, which also collapses the send button through the
        // text watcher; it also hides the keyboard and panel and shows the hold-to-talk button.
        // Leaving voice mode reopens the keyboard and scrolls the list to the end 120ms later.
        if (isActivated) {
            inputEt.setText("")
            isOpenSoftWindow = false
            CommonUtil.hiddenSoftInput(context, inputEt)
            voiceImg.setImageResource(R.mipmap.ic_chat_input)
            mSendAudioButton.visibility = VISIBLE
            if (faceImg.isActivated) {
                hideFaceView()
            }
        } else {
            voiceImg.setImageResource(R.mipmap.ic_chat_voice)
            mSendAudioButton.visibility = GONE
            CommonUtil.openSoftInput(context, inputEt)
            postDelayed({ onInputListener?.recyclerScrollToEnd() }, 120)
        }
    }

    /**
     * 选中图片
     */
    private fun onClickPicture() {
        onInputListener?.sendImgMessageClick()
    }

    /**
     * 点击表情
     */
    private fun onClickFace(isActivated: Boolean) {
        // Opening the panel leaves voice mode first. With no keyboard open, the panel height
        // animates from 0 to emoticonsViewHeight and the list scrolls on each frame. With the
        // keyboard open in full-screen mode, the bar moves to the largest keyboard height minus
        // the panel height, for example 800 - 660 = 140px.
        if (isActivated) {
            if (voiceImg.isActivated) {
                voiceImg.isActivated = false
                voiceImg.setImageResource(R.mipmap.ic_chat_voice)
                mSendAudioButton.visibility = GONE
            }
            faceImg.setImageResource(R.mipmap.ic_chat_input)
            if (!isOpenSoftWindow) {
                val animator =
                    ObjectAnimator.ofInt(*IntArray(2).apply {
                        this[0] = 0
                        this[1] = emoticonsViewHeight
                    }).setDuration(200)
                animator.addUpdateListener { animator ->
                    val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.height = animator.animatedValue as Int
                    frameLayout.layoutParams = layoutParams
                    onInputListener?.recyclerScrollToEnd()
                }
                animator.start()
                frameLayout.visibility = VISIBLE
            } else {
                if (onInputListener?.getFragment()?.isHalfScreenView() == false) {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(parent as ConstraintLayout)
                    val margin = softWindowHeight - emoticonsViewHeight
                    constraintSet.connect(this.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, margin)
                    constraintSet.applyTo(parent as ConstraintLayout)
                }
                frameLayout.visibility = VISIBLE
            }
            showEmoticonsFragment()
            onInputListener?.recyclerScrollToEnd()
            // The keyboard is hidden after the panel is placed. With faceImg active, the following
            // height callback of 0 falls below the panel height, so the bar margin becomes 0.
            mBackPressedCallback.isEnabled = true
            isOpenSoftWindow = false
            CommonUtil.hiddenSoftInput(context, inputEt)
        } else {
            // Closing via the face button in full-screen mode on a real device only opens the
            // keyboard, and the height listener later hides the panel. Otherwise the panel
            // collapses to 0 and, when the animation ends, is hidden, gets its height back and the
            // keyboard opens.
            faceImg.setImageResource(R.mipmap.ic_chat_face)
            if (onInputListener?.getFragment()?.isHalfScreenView() != true && !EmulatorUtil.partDevicesIsEmulator(
                    context
                )
            ) {
                CommonUtil.openSoftInput(context, inputEt)
                return
            }
            val animator = ObjectAnimator.ofInt(*IntArray(2).apply {
                this[0] = emoticonsViewHeight
                this[1] = 0
            }).setDuration(200)
            animator.addUpdateListener { animator ->
                val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = animator.animatedValue as Int
                frameLayout.layoutParams = layoutParams
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onInputListener?.recyclerScrollToEnd()
                    frameLayout.visibility = GONE
                    CommonUtil.openSoftInput(context, inputEt)
                    val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.height = emoticonsViewHeight
                    frameLayout.layoutParams = layoutParams
                }
            })
            animator.start()
        }
    }

    /**
     * The panel collapses over 200ms, is then hidden, and gets its full height back so the next
     * opening starts at the right size. The face state and the back callback are reset at once,
     * not after the animation.
     */
    internal fun hideFaceView() {
        val animator =
            ObjectAnimator.ofInt(*IntArray(2).apply {
                this[0] = emoticonsViewHeight
                this[1] = 0
            }).setDuration(200)
        animator.addUpdateListener { animator ->
            val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
            layoutParams.height = animator.animatedValue as Int
            frameLayout.layoutParams = layoutParams
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                frameLayout.visibility = GONE
                val layoutParams = frameLayout.layoutParams as LinearLayout.LayoutParams
                layoutParams.height = emoticonsViewHeight
                frameLayout.layoutParams = layoutParams
            }
        })
        animator.start()
        faceImg.isActivated = false
        faceImg.setImageResource(R.mipmap.ic_chat_face)
        mBackPressedCallback.isEnabled = false
    }

    /**
     * This stays true during hideFaceView's collapse, because visibility changes only when that
     * animation ends.
     */
    fun isShowFaceView(): Boolean {
        return frameLayout.visibility == VISIBLE
    }

    /**
     * 显示表情切换栏
     */
    private fun showEmoticonsFragment() {
        // The fragment is created once, and later openings reuse the one already placed in
        // frameLayout.
        if (emoticonsFragment != null) {
            return
        }
        val emoticonsFragment = EmoticonsTabFragment()
        emoticonsFragment.setOnActionListener(object : EmoticonsTabFragment.OnActionListener {
            override fun onDeleteEmoticons() {
                delEmoticons()
            }

            override fun onClickEmoticons(item: EmoticonsUtil.Emoticons) {
                // Text is capped at 100 characters, and an emoticon whose name would pass the cap
                // is ignored. Example: 95 characters plus a 6-character name gives 101, so nothing
                // is inserted.
                if (inputEt.text.toString().length + item.getName().length > 100) {
                    return
                }
                // The name is inserted at the cursor when the field has focus, otherwise at the
                // end. The whole text is then re-parsed into spans, and the cursor is set to the
                // index read before insertion plus the name's length.
                val index = inputEt.selectionStart
                if (inputEt.hasFocus()) {
                    inputEt.text?.insert(index, item.getName())
                } else {
                    inputEt.text?.insert(inputEt.text.toString().length, item.getName())
                }

                inputEt.setText(
                    HtmlUtils.addSmileysToMessage(inputEt.text.toString(), false), TextView.BufferType.SPANNABLE
                )
                inputEt.requestFocus()
                inputEt.setSelection(index + item.getName().length)
            }
        })
        // Installed through the chat fragment's child fragment manager. With no listener or
        // fragment, nothing is installed, but the field is still set. commitAllowingStateLoss lets
        // the commit go through even after the state has been saved.
        val ft = onInputListener?.getFragment()?.childFragmentManager?.beginTransaction()
        ft?.replace(com.chunfeng.live.cavs.R.id.frameLayout, emoticonsFragment)?.commitAllowingStateLoss()
        this.emoticonsFragment = emoticonsFragment
    }

    /**
     * 点击发送
     */
    private fun onClickSend() {
        // Whitespace-only input is not sent and posts a toast instead. A sent message clears the
        // field, hides the keyboard and collapses the panel.
        val inputValue = inputEt.text.toString().trim()
        if (inputValue.isNotEmpty()) {
            val messageInfo = MessageInfoUtil.buildTextMessage(inputValue)
            onInputListener?.sendMessage(messageInfo)
            inputEt.setText("")
            isOpenSoftWindow = false
            CommonUtil.hiddenSoftInput(context, inputEt)
            hideFaceView()
        } else {
            EventBus.getDefault().post(ChatFragment.ChatMessageToast(context.getString(R.string.send_empty)))
        }
    }

    /**
     * 删除表情
     */
    private fun delEmoticons() {
        // Deletes backwards from the cursor, or from the end when the field lacks focus. If the
        // character before that point is ']', everything from the last '[' up to it is removed as
        // one emoticon name. Example: 'hi[smile]' with the cursor at 9 deletes indexes 2 to 9,
        // leaving 'hi'.
        val str = inputEt.text.toString()
        val index: Int
        index = if (inputEt.hasFocus()) {
            inputEt.selectionStart
        } else {
            str.length
        }
        if (!TextUtils.isEmpty(str) && index > 0) {
            val effect = str.substring(0, index)
            if (effect.substring(index - 1, index) == "]") {
                val start = effect.lastIndexOf("[")
                // a "]" without a preceding "[" is plain text, remove just that character
                inputEt.text?.delete(if (start >= 0) start else index - 1, index)
            } else {
                inputEt.text?.delete(index - 1, index)
            }
        }
    }

    /**
     * Hides the gift button and clears isShowGiftImg.
     */
    fun dismissGiftBtn() {
        isShowGiftImg = false
        giftImg.visibility = GONE
    }

    /**
     * Unregisters the keyboard listener and removes the back callback, both of which init
     * registered against the hosting activity.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Keyboard4Utils.unregisterKeyboardHeightListener(context as Activity)
        mBackPressedCallback.remove()
    }

    /**
     * Host contract: the view calls back for sending, scrolling, picture, gift and record status.
     * It reads getFragment() for the half-screen flag and the child fragment manager, and a null
     * fragment counts as not half-screen.
     */
    interface OnInputListener {
        fun sendImgMessageClick()

        fun sendMessage(messageInfo: MessageInfo)

        fun getFragment(): ChatFragment?

        fun recyclerScrollToEnd()

        fun clickGift()

        /**
         * Codes passed to onRecordStatusChanged: START on press and on sliding back down, CANCEL
         * on sliding up or a cancelled result, STOP on release and again before a successful send,
         * and TOO_SHORT and FAILED from recordComplete.
         */
        companion object {
            const val RECORD_START = 1
            const val RECORD_STOP = 2
            const val RECORD_CANCEL = 3
            const val RECORD_TOO_SHORT = 4
            const val RECORD_FAILED = 5
        }

        fun onRecordStatusChanged(status: Int)
    }
}
