/*
 * Builds a square post from text with an optional topic, one kind of media (images, one voice clip
 * or one video) and an optional paid-visibility amount. Each picker or recorder hands its result
 * to publishMediaControlView; the media buttons are then locked with setBtnEnable(false) and only
 * unlocked when the media view reports a deletion. After every text or media change,
 * checkIsPublishState updates publishTv's selected state. The presenter reads the draft back
 * through the getter overrides when publish is tapped, and its dataValid decides whether leaving
 * needs confirmation. Topic chips, currCheckLabelBean and the topic text in inputLayout are
 * updated together by the chip, dialog and key-delete handlers.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.helper.PickerHelper
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.AppUtil
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.Keyboard4Utils
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.square.SquareConstance
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.presenter.PublishPresenter
import com.live.voice_room.bussness.square.presenter.control.PublishControl
import com.live.voice_room.bussness.square.ui.dialog.PublishRecordVoiceNewDialog
import com.live.voice_room.bussness.square.ui.dialog.PublishSetMoneyDialog
import com.live.voice_room.bussness.square.ui.dialog.PublishTopicDialog
import com.live.voice_room.bussness.square.ui.widget.PublishEditText
import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.live.voice_room.bussness.square.ui.widget.VideoRecordActivity
import com.live.voice_room.common.widget.span.ImageSpan
import com.live.voice_room.util.UserUtil
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.VideoGridActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import java.util.ArrayList
import kotlinx.android.synthetic.main.square_activity_publish.*

class SquarePublishActivity : HActivity<PublishControl.IPublishPresenter>(), PublishControl.IPublishView {
    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SquarePublishActivity::class.java))
        }

        /**
         * Values for currPublishType. Text is the default, and the voice, image and video handlers
         * switch to their own value.
         */
        const val PublishTypeTxt = 4
        const val PublishTypeImage = 1
        const val PublishTypeVoice = 2
        const val PublishTypeVideo = 3
    }

    // The view interface exposes this to the presenter. It is set before a picker or recorder
    // opens and is not reset to text here, even after delMedia.
    override var currPublishType = PublishTypeTxt
    // The topic returned by getLabelBean, or null when no chip is chosen.
    private var currCheckLabelBean: LabelBean? = null
    // Backing list of the chip row: showSysLabel puts system labels at the front and addTopic
    // appends custom ones.
    var topicList = mutableListOf<LabelBean>()
    // Holds only system labels and is handed to PublishTopicDialog.
    private var sysList = mutableListOf<LabelBean>()
    protected override fun createPresenter(): PublishControl.IPublishPresenter = PublishPresenter()
    override fun setLayoutId(): Int = R.layout.square_activity_publish
    // Assigned in initTopicRv, which initView calls before any listener that calls setList on it
    // can fire.
    private lateinit var topicAdapter: BaseQuickAdapter<LabelBean, BaseViewHolder>
    override fun initView() {
        setSwipeBackEnable(false)
        initTopicRv()
        rootView.setOnClickListener {
            CommonUtil.hiddenSoftInput(this@SquarePublishActivity)
        }
        closeImg.setOnClickListener {
            // Confirmation is shown only when the presenter reports draft data. Button 0 is cancel
            // and button 1 is exit.
            if (presenter?.dataValid() == true) {
                TipsDialog.Builder().setTips(getString(R.string.exit_publish_page))
                    .addBtn(getString(R.string.cancel))
                    .addBtn(getString(R.string.exit))
                    .create(this)
                    .setOnBtnClickListener { pos ->
                        if (pos == 1) {
                            finish()
                        }
                    }
            } else {
                finish()
            }
        }
        recordVoiceBtn.setOnClickListener {
            // Recording voice is refused while a live room is active.
            if (LiveRoomManager.instance.isLiveRoom()) {
                ToastUtil.showMsg(getString(R.string.live_not_publish_dynamic))
                return@setOnClickListener
            }

            requestPermission(1, arrayOf(Manifest.permission.RECORD_AUDIO), object : HActivity.OnRequestPermissionListener {
                override fun onPermissionSuccess(requestId: Int) {
                    // The type is switched only once the permission is granted, just before the
                    // recorder dialog opens.
                    currPublishType = PublishTypeVoice
                    recordVoiceDialog = PublishRecordVoiceNewDialog.showDialog(this@SquarePublishActivity, object : PublishRecordVoiceNewDialog.OnRecordVoiceListener {
                        // A finished recording is shown in the media view and locks the other
                        // media buttons.
                        override fun ok(audioItem: PublishMediaVoiceView.AudioItem) {
                            publishMediaControlView.showVoiceData(audioItem)
                            setBtnEnable(false)
                            checkIsPublishState()
                        }
                    })
                }

                override fun onPermissionFailure(requestId: Int, isProhibitPermission: Boolean) {
                    // When isProhibitPermission is true, only a toast is shown. Otherwise a dialog
                    // offers settings, and any button other than index 0 opens the app details
                    // page.
                    if (isProhibitPermission) {
                        ToastUtil.showMsg(getString(R.string.lack_permission_cannot_live))
                    } else {
                        val dialog = TipsDialog.Builder().setTips(getString(R.string.request_permission_fail))
                            .addBtn(getString(R.string.cancel))
                            .addBtn(getString(R.string.to_setting))
                            .create(this@SquarePublishActivity)
                        dialog.setOnBtnClickListener { pos ->
                            if (pos != 0) {
                                AppUtil.launchAppDetailsSettings(this@SquarePublishActivity)
                            }
                        }
                    }
                }
            })
        }
        imageBtn.setOnClickListener {
            currPublishType = PublishTypeImage
            openImagePicker()
        }
        recordVideoBtn.setOnClickListener {
            if (LiveRoomManager.instance.isLiveRoom()) {
                ToastUtil.showMsg(getString(R.string.live_not_publish_dynamic))
                return@setOnClickListener
            }
            // Request code 2 routes the picked item to the video branch of onActivityResult.
            currPublishType = PublishTypeVideo

            PickerHelper.pickerImage(this@SquarePublishActivity, false)

            val intent = Intent(this, VideoGridActivity::class.java)
            startActivityForResult(intent, 2)

        }
        // The tag holds the chosen amount as an Int, where 0 means none is set. getMoneyVisible
        // parses it back through toString().toInt().
        payLayout.tag = 0
        payLayout.setOnClickListener {
            if (!checkPay()) return@setOnClickListener
            PublishSetMoneyDialog.showDialog(this@SquarePublishActivity, object : PublishSetMoneyDialog.OnSetPayListener {
                override fun ok(money: Int) {
                    // The amount is stored even when it is 0, and then the else branch turns paid
                    // visibility off.
                    payLayout.tag = money
                    if (money > 0) {
                        payBox.isChecked = true
                        payLayout.isSelected = true
                        // Example: for money 50 the message contains " 50". idx points at "50",
                        // and the span covers idx-1, which is the inserted space, so the diamond
                        // icon replaces that space. When idx is 0 or 1, no icon is drawn.
                        val msg = getString(R.string.format_set_paid_money, " $money")
                        val imgSpan = ImageSpan(this@SquarePublishActivity, R.mipmap.sq_diamond_square, ViewUtil.dip2px(20F), ViewUtil.dip2px(20F), 0)
                        val spanMsg = SpannableString(msg)
                        val idx = msg.indexOf(money.toString())
                        if (idx > 1) spanMsg.setSpan(imgSpan, idx - 1, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        isPayTv.text = spanMsg
                    } else {
                        payBox.isChecked = false
                        payLayout.isSelected = false
                        isPayTv.text = getString(R.string.paid_visiable)
                    }
                }
            })
        }
        payBox.setOnClickListener {
            // By the time the listener runs, the click has already toggled the box, so a user who
            // fails checkPay has it forced back off.
            if (!checkPay()) {
                payBox.isChecked = false
                return@setOnClickListener
            }
            payLayout.isSelected = payBox.isChecked
            // Checking the box with no amount yet opens the amount dialog. Unchecking keeps the
            // tag, but getMoneyVisible then returns 0.
            if (payLayout.tag.toString() == "0") {
                payLayout.performClick()
            }
        }
        customTopicTv.setOnClickListener {
            PublishTopicDialog.showDialog(this@SquarePublishActivity, object : PublishTopicDialog.OnTopicListener {
                override fun addTopic(labelBean: LabelBean) {
                    var isExist = false
                    // Every item is unchecked first, then the loop checks the first name match and
                    // stops there. A new name is appended as checked.
                    for (item in topicList) item.check = false
                    for (item in topicList) {
                        item.check = false
                        if (item.labelName == labelBean.labelName) {
                            item.check = true
                            isExist = true
                            break
                        }
                    }
                    if (!isExist) {
                        labelBean.check = true
                        topicList.add(labelBean)
                    }
                    // This is the dialog's bean, even when a list item with the same name was the
                    // one checked.
                    currCheckLabelBean = labelBean
                    // Puts the topic name into the input, replacing any earlier topic.
                    inputLayout.replaceOrAddTopic(labelBean.labelName)
                    topicAdapter.setList(topicList)
                }
            }, sysList)
        }

        publishMediaControlView.listener = (object : PublishMediaControlView.PublishMediaListener {
            // Tapping add in the media view reopens the image picker, which is capped by the
            // images already shown.
            override fun addImage() {
                openImagePicker()
            }

            override fun delMedia() {
                // Any media deletion unlocks all three media buttons.
                setBtnEnable(true)
                checkIsPublishState()
            }

        })

        publishTv.setOnClickListener {
            // Fast repeat taps are ignored, and audio playback stops before the presenter reads
            // the draft through the getters.
            if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener
            publishMediaControlView.stopAudio()
            presenter?.onPublish()
        }
        inputLayout.listener = (object : PublishEditText.OnInputListener {
            // Deleting the topic text from the input unchecks every chip and clears the chosen
            // topic.
            override fun keyDelTopic() {
                for (bean in topicList) {
                    bean.check = false
                }
                currCheckLabelBean = null
                topicAdapter.setList(topicList)
            }

            override fun textChange() {
                checkIsPublishState()
            }

        })
        // Starts with the media buttons unlocked and the publish state computed for an empty
        // draft.
        setBtnEnable(true)
        checkIsPublishState()


        Keyboard4Utils.registerKeyboardHeightListener(this) {
            // Moves bottomView's bottom constraint up by the reported keyboard height so the bar
            // sits above the keyboard.
            val mConstraintSet = ConstraintSet()
            mConstraintSet.clone((bottomView.parent as ConstraintLayout))
            mConstraintSet.connect(bottomView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, it)
            mConstraintSet.applyTo((bottomView.parent as ConstraintLayout))
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // On focus loss the keyboard is hidden, and 100 ms later the bar's bottom constraint is
        // reset to 0. This undoes the keyboard listener's offset.
        if (!hasFocus) {
            CommonUtil.hiddenSoftInput(this)
            bottomView.postDelayed({
                val mConstraintSet = ConstraintSet()
                mConstraintSet.clone((bottomView.parent as ConstraintLayout))
                mConstraintSet.connect(bottomView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                mConstraintSet.applyTo((bottomView.parent as ConstraintLayout))
            }, 100)
        }
        super.onWindowFocusChanged(hasFocus)
    }

    // Selects publishTv only when the draft has no text, images, audio or video, so selected marks
    // the empty state. The paid amount and topic choice are not checked.
    fun checkIsPublishState() {
        if (getTxt().isNotEmpty()) {
            publishTv.isSelected = false
        } else if (getImage().isNotEmpty()) {
            publishTv.isSelected = false

        } else if (getAudio() != null) {
            publishTv.isSelected = false

        } else if (getVideo() != null) {
            publishTv.isSelected = false

        } else {
            publishTv.isSelected = true
        }
    }

    private fun checkPay(): Boolean {
        // Only verified status 2 may use paid visibility. Anyone else sees a centred toast and
        // gets false, which blocks both pay controls.
        if (UserUtil.getUserVerifiedStatus() == 2) {
            return true
        }
        ToastUtil.showMsgCenter(R.string.publish_pay_info)

        return false
    }

    override fun getContext(): Context {
        return this
    }

    private fun openImagePicker() {
        // The picker limit is the remaining room. For example, if 3 images are shown, it allows
        // MAX_PUBLISH_IMAGE_SIZE minus 3. At the cap, a toast is shown instead.
        val selectLength = publishMediaControlView.getImageList().size
        if (selectLength >= SquareConstance.MAX_PUBLISH_IMAGE_SIZE) {
            ToastUtil.showMsg(getString(R.string.max_publish_img))
            return
        }

        PickerHelper.pickerImage(this@SquarePublishActivity, SquareConstance.MAX_PUBLISH_IMAGE_SIZE - selectLength)

        // Sets multi-select on the shared picker instance before the grid opens with request code
        // 1.
        ImagePicker.getInstance().isMultiMode = true

        val intent = Intent(this, ImageGridActivity::class.java)
        startActivityForResult(intent, 1)


    }

    private fun initTopicRv() {
        val lm = LinearLayoutManager(this)
        lm.orientation = LinearLayoutManager.HORIZONTAL
        topicRv.layoutManager = lm
        topicAdapter = object : BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.square_item_publish_topic_set) {
            override fun convert(holder: BaseViewHolder, item: LabelBean) {
                val topicTv = holder.getView<TextView>(R.id.topicTv)
                topicTv.text = "#${item.labelName}"
                // The chip is selected when the item is NOT checked, so the styling is inverted
                // relative to check.
                topicTv.isSelected = !item.check
                topicTv.setOnClickListener {
                    // Tapping the checked chip clears the topic from both the list and the input.
                    // Tapping another chip unchecks every item in the adapter data first, so only
                    // that one is checked.
                    if (item.check) {
                        item.check = false
                        currCheckLabelBean = null
                        inputLayout.replaceOrAddTopic(null)
                    } else {
                        for (it in data) it.check = false
                        item.check = true
                        currCheckLabelBean = item
                        inputLayout.replaceOrAddTopic(item.labelName)
                    }
                    // Every row is rebound because other chips' check flags may have changed.
                    notifyDataSetChanged()
                }
            }
        }
        topicRv.adapter = topicAdapter
    }


    // Adds system labels at the front of the chip row and to sysList. Each call appends again, so
    // repeated calls duplicate them.
    override fun showSysLabel(labelBeans: List<LabelBean>) {
        sysList.addAll(labelBeans)
        topicList.addAll(0, labelBeans)
        topicAdapter.setList(topicList)
    }


    // Enables or disables the voice, image and video buttons together, dimming them to 20% alpha
    // when disabled. It is called with false after any media is added and with true after a
    // deletion.
    fun setBtnEnable(isEnable: Boolean) {
        recordVoiceBtn.isEnabled = isEnable
        recordVoiceBtn.alpha = if (isEnable) {
            1F
        } else {
            0.2F
        }
        imageBtn.isEnabled = isEnable
        imageBtn.alpha = if (isEnable) {
            1F
        } else {
            0.2F
        }

        recordVideoBtn.isEnabled = isEnable
        recordVideoBtn.alpha = if (isEnable) {
            1F
        } else {
            0.2F
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the picker's RESULT_CODE_ITEMS result is handled, and the items are read from the
        // "extra_result_items" extra.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 1) {
                val images: ArrayList<ImageItem> = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                // An empty image result changes nothing. A non-empty one is added to any images
                // already shown.
                if (images.size > 0) {
                    setBtnEnable(false)
                    publishMediaControlView.addImages(images)
                    checkIsPublishState()
                }
            } else if (data != null && requestCode == 2) {
                val images: ArrayList<ImageItem> = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                // Only the first picked item is used as the video. An empty result opens
                // VideoRecordActivity instead.
                if (images.size > 0) {
                    setBtnEnable(false)
                    publishMediaControlView.addVideo(images[0])
                    checkIsPublishState()
                } else {
                    VideoRecordActivity.startActivity(this)
                }

            }


        }
    }

    override fun getTxt(): String = inputLayout.getInputValue()

    override fun getLabelBean(): LabelBean? {
        return currCheckLabelBean
    }

    override fun getImage(): List<ImageItem> = publishMediaControlView.getImageList()

    override fun getVideo(): ImageItem? = publishMediaControlView.getVideoData()

    override fun getAudio(): PublishMediaVoiceView.AudioItem? = publishMediaControlView.getVoiceData()

    // Returns 0 unless the pay box is checked. For example, a tag of 50 with the box checked gives
    // 50.
    override fun getMoneyVisible(): Int = if (payBox.isChecked) {
        payLayout.tag.toString().toInt()
    } else {
        0
    }

    override fun onPause() {
        super.onPause()
        // Pauses video playback and any recording in progress when the activity goes to the
        // background.
        GSYVideoManager.onPause()
        recordVoiceDialog?.pauseRecordVoice()
    }

    override fun onResume() {
        super.onResume()
    }

    var recordVoiceDialog: PublishRecordVoiceNewDialog? = null
    override fun onDestroy() {
        // Releases the keyboard listener, the video players and audio playback before
        // super.onDestroy. After that, a showing record dialog is dismissed and the reference is
        // cleared.
        Keyboard4Utils.unregisterKeyboardHeightListener(this)
        GSYVideoManager.releaseAllVideos()
        publishMediaControlView.stopAudio()
        super.onDestroy()
        if (recordVoiceDialog?.isShow() == true) {
            recordVoiceDialog?.dismiss()
        }
        recordVoiceDialog = null

    }

    override fun onBackPressed() {
        // When a video is full screen, back exits full screen and does nothing else.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Uses the same confirmation as the close button, except that leaving goes through
        // super.onBackPressed.
        if (presenter?.dataValid() == true) {
            TipsDialog.Builder().setTips(getString(R.string.exit_publish_page))
                .addBtn(getString(R.string.cancel))
                .addBtn(getString(R.string.exit))
                .create(this)
                .setOnBtnClickListener { pos ->
                    if (pos == 1) {
                        super.onBackPressed()
                    }
                }
        } else {
            super.onBackPressed()
        }
    }
}
