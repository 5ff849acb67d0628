/*
 * Drives the pre-broadcast setup screen for a voice live room: the host picks a title, a room
 * label and a cover, agrees to the live protocol and chooses whether fans are notified, then
 * starts the broadcast through the live API. Room data and the notify-fans flag are read from and
 * written to the shared LiveRoomManager singleton, so values set elsewhere show up here. The host
 * must call setListener, then initData once room info exists; it must route picker results to
 * pickImages and cover review results to reviewCover. The cover moves from picker, to file upload,
 * to a review request, to reviewCover, and its shape must match the room mode before starting. A
 * three-step guide overlay chains from showCoverGuideView through dismiss callbacks.
 */
package com.live.voice_room.bussness.live.view.widget.prepare

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.helper.PickerHelper
import com.privador.library.ui.common.H5Activity
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.CustomLinkMovementMethod
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HFrameLayout
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.util.DialogHelper
import com.live.voice_room.bussness.live.view.dialog.AnchorBanTipDialog
import com.live.voice_room.bussness.live.view.fragment.LivePrepareFragment
import com.live.voice_room.bussness.live.view.widget.guide.GuideOpenVoiceLiveStep2Component
import com.live.voice_room.bussness.live.view.widget.guide.GuideOpenVoiceLiveStep3Component
import com.live.voice_room.bussness.live.view.widget.guide.GuideOpenVoiceLiveStep4Component
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.data.UserUploadPhotoApi
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.Label
import com.live.voice_room.util.UserUtil
import com.lzy.imagepicker.ui.ImageGridActivity
import com.seldalia.module_common_business.upload.FileUploadUtil
import com.seldalia.module_common_business.upload.OnUpdateListener

/**
 * The non-null assertion on context makes construction throw when no context is given; the view is
 * its own click listener for every control registered in init.
 */
class LiveVoicePrepareView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context!!, attrs, defStyleAttr), View.OnClickListener {
    /*** 是否个人房 ***/
    private var isIndividualModel: Boolean = false
    /**
     * Label value sent as the room tag when starting; stays 0 until labels load and handlerTabList
     * or a label tap sets it.
     */
    private var selectTagId: Int = 0
    /**
     * Crop size handed to the image picker: 1000x480 for the wide cover, switched to 1000x1000 by
     * updateStartModel for individual rooms.
     */
    private var cropWidth = 1000
    private var cropHeight = 480
    /**
     * Set when the user skips any guide step; each guide's dismiss callback checks it before
     * showing the next step.
     */
    private var isSkipGuide = false
    private var mGuideCover: Guide? = null
    private var mGuideVoiceType: Guide? = null
    private var mGuideStartLive: Guide? = null
    /**
     * True from a successful cover upload until reviewCover resets it; while true, starting is
     * refused and initData leaves the review status text alone.
     */
    private var isUpdateCover = false
    /**
     * Written by loadCover from the loaded bitmap's width and height, and checked against the room
     * mode before starting.
     */
    private var isCoverSquare = false
    /**
     * Local path of the last uploaded cover, preferred by initData when reloading the image;
     * cleared when review finishes.
     */
    private var coverPath = ""

    /** 当前已审核通过的封面 **/
    private var currPassCover: String? = null

    /** 当前上传修改封面  **/
    private var currUploadCover: String? = null

    /** 封面审核，是否第一次 ***/
    private var isCoverReviewFirst = false

    /**
     * Assigned in init before the label request is sent, so the label callbacks always find it
     * set.
     */
    lateinit var adapter: BaseQuickAdapter<Label, BaseViewHolder>
    private var labelList = mutableListOf<Label>()

    /**
     * Receives cancel and started-room events; invoked with safe calls, so a missing listener
     * silently drops them.
     */
    var onActionListener: OnActionListener? = null

    /**
     * Kotlin runs initializers in declaration order, so properties declared below this block, such
     * as onUpdateCoverListener, are initialized only after it returns.
     */
    init {
        init(context!!)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.widget_live_voice_prepare, this)
        // Top padding equals the status bar height so the top bar is not drawn under it.
        findViewById<FrameLayout>(R.id.topLayout)!!.setPaddingRelative(0, ViewUtil.getStatusBarHeight(context),0,0)
        // Each of these controls is routed to onClick below, which tells them apart by view id.
        findViewById<HTextView>(R.id.liveStartTv)!!.setClickNotDoubleListener(this)
        findViewById<ImageView>(R.id.coverImg)!!.setClickNotDoubleListener(this)
        findViewById<TextView>(R.id.backgroundTv)!!.setClickNotDoubleListener(this)
        findViewById<ImageView>(R.id.cancelImg)!!.setClickNotDoubleListener(this)
        findViewById<AppCompatImageView>(R.id.iv_notify_fans)!!.setClickNotDoubleListener(this)
        findViewById<AppCompatTextView>(R.id.tv_notify_fans)!!.setClickNotDoubleListener(this)

        // The protocol checkbox keeps its checked state in UserUtil, so a choice made once is
        // restored the next time the screen opens.
        findViewById<TextView>(R.id.protocolBox)!!.setSelected(UserUtil.isCheckLiveProtocol)
        findViewById<TextView>(R.id.protocolBox)!!.setOnClickListener {
            findViewById<TextView>(R.id.protocolBox)!!.setSelected(!findViewById<TextView>(R.id.protocolBox)!!.isSelected())
            UserUtil.isCheckLiveProtocol = findViewById<TextView>(R.id.protocolBox)!!.isSelected()
        }
        //同意直播协议
        val protocolInfo =
            context.getString(R.string.live_management_protocol)
        // The span range is found with indexOf, so the link covers the first place protocolInfo
        // occurs in the joined text; normally that place begins right after startInfo.
        val startInfo = context.getString(R.string.live_means)
        val tvInfo = startInfo + protocolInfo
        val sbString = SpannableString(tvInfo)
        // Tapping the protocol words opens the protocol web page; updateDrawState turns off the
        // default link underline.
        sbString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    H5Activity.start(
                        context,
                        com.live.voice_room.app.Constant.H5LinkUrl.liveProtocol
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, tvInfo.indexOf(protocolInfo), tvInfo.indexOf(protocolInfo) + protocolInfo.length,
            SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Colours the same protocol range white, so the link stands apart from the lead-in text.
        sbString.setSpan(
            ForegroundColorSpan(Color.parseColor("#ffffff")),
            tvInfo.indexOf(protocolInfo),
            tvInfo.indexOf(protocolInfo) + protocolInfo.length,
            SPAN_INCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.protocolBox)!!.text = sbString
        // A link movement method is needed for the ClickableSpan to receive taps at all.
        findViewById<TextView>(R.id.protocolBox)!!.movementMethod = CustomLinkMovementMethod.getInstance()

        // Labels are shown in a grid of 3 columns for right-to-left layouts and 4 columns
        // otherwise.
        findViewById<RecyclerView>(R.id.classificationRecycler)!!.layoutManager = GridLayoutManager(context,if(RTLUtils.isRTL()) 3 else 4)
        adapter = object :
            BaseQuickAdapter<Label, BaseViewHolder>(R.layout.item_live_voice_classification) {
            // A tap clears every label's flag, marks the tapped one, records its value as
            // selectTagId and redraws the whole list, so exactly one label stays marked.
            override fun convert(holder: BaseViewHolder, item: Label) {
                val tv = holder.getView<TextView>(R.id.tv)
                tv.setSelected(!item.isSelected)
                tv.text = item.name
                tv.setOnClickListener {
                    data.forEach {
                        it.isSelected = false
                    }
                    selectTagId = item.value
                    item.isSelected = true
                    toggleBg()
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.classificationRecycler).adapter = adapter
        // Labels arrive asynchronously; handlerTabList applies the room's saved tag when they do.
        getLabel()
    }

    /**
     *
     * @param isIndividual Boolean 是否个人房
     * @param isImUpdate Boolean 是否im 更新
     */
    fun updateStartModel(isIndividual: Boolean, isImUpdate: Boolean = false) {
        val params =
            findViewById<HFrameLayout>(R.id.imgLayout)!!.layoutParams as ConstraintLayout.LayoutParams
        val ivParams = findViewById<ImageView>(R.id.coverImg)!!.layoutParams as FrameLayout.LayoutParams
        if (isIndividual != isIndividualModel) {
            if (isIndividual) {
                params.width = ViewUtil.dip2px(120f).toInt()
                params.height = ViewUtil.dip2px(120f).toInt()
                ivParams.width = ViewUtil.dip2px(120F).toInt()
                ivParams.height = ViewUtil.dip2px(120F).toInt()
                findViewById<EditText>(R.id.titleEt)!!.visibility = View.VISIBLE
                findViewById<EditText>(R.id.consortiaTitleEt)!!.visibility = View.GONE
                cropWidth = 1000
                cropHeight = 1000
            } else {
                params.width = ViewUtil.dip2px(209f).toInt()
                params.height = ViewUtil.dip2px(100f).toInt()
                ivParams.width = ViewUtil.dip2px(209F).toInt()
                ivParams.height = ViewUtil.dip2px(100F).toInt()
                findViewById<EditText>(R.id.titleEt)!!.visibility = View.GONE
                findViewById<EditText>(R.id.consortiaTitleEt)!!.visibility = View.VISIBLE
                cropWidth = 1000
                cropHeight = 480
            }

            // On an IM-driven switch the old cover no longer fits the new shape, so the image, the
            // status text and the approved cover are reset.
            if (isImUpdate) {
                findViewById<HTextView>(R.id.coverReviewStatusTv)!!.text =
                    context.getString(R.string.add_cover)
                findViewById<ImageView>(R.id.coverImg)!!.setImageDrawable(null)
                currPassCover = null
            }

            isIndividualModel = isIndividual
        }
    }

    /**
     * 设置通知粉丝状态
     * @param isNotifyFansStatus Boolean
     */
    private fun setNotifyFansStatus(isNotifyFansStatus: Boolean) {
        // The flag is kept in the LiveRoomManager singleton, where startLive reads it to build the
        // remind argument.
        LiveRoomManager.getInstance().isNotifyFansStatus = isNotifyFansStatus
        findViewById<AppCompatImageView>(R.id.iv_notify_fans).setImageResource(
            if (isNotifyFansStatus) R.mipmap.ic_notify_fans else R.mipmap.ic_un_notify_fans
        )
    }

    private fun toggleBg() {
    }

    /**
     * Picks the label to mark. It uses the room's roomTag, or the first label when there is no
     * room info or roomTag is 0 or below. Example: labels valued 3, 5 and 7 with roomTag 5 mark 5
     * and set selectTagId to 5. With roomTag 9 nothing is marked and selectTagId keeps its
     * previous value. Both the label response and initData call it, so the later call decides; an
     * empty list leaves the adapter untouched.
     */
    private fun handlerTabList() {
        val select = if (LiveRoomManager.getInstance().roomInfo != null) (LiveRoomManager.getInstance().roomInfo!!.roomTag) else 0
        if (labelList.isNotEmpty()) {
            var value = select
            if (value <= 0) {
                value = labelList[0].value
                selectTagId = value
            }
            labelList.forEach {
                if (it.value == value) {
                    it.isSelected = true
                    selectTagId = it.value
                } else {
                    it.isSelected = false
                }
            }
            adapter.setList(labelList)
        }
        toggleBg()

    }

    /** 获取直播间标签 **/
    private fun getLabel() {
        MainApi.getInstance().label()
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<List<Label>?>() {
                override fun onError(e: HttpErrorException?) {
                    ToastUtil.showMsg(e?.message)
                }

                override fun onSuccess(t: List<Label>?) {
                    if (t==null){
                        return
                    }
                    var index = 0
                    // When any label has value 0, the first element of the response is skipped.
                    // Example: values 0, 1, 2 become 1, 2.
                    if (t.find { it.value == 0 } != null) {
                        index = 1
                    }
                    labelList.clear()
                    labelList.addAll(t.subList(index, t.size))
                    handlerTabList()
                }

            })
    }

    /**
     * Loads the stored room into the form. roomAttribution 1 selects individual mode, and both
     * title fields receive the room name. The status text reads "in review" only when there is no
     * approved cover and auditStatus is 0; while an upload is pending, the status text is kept.
     * The cover is reloaded only when no approved cover has been recorded yet.
     */
    fun initData() {
        val roomInfo = LiveRoomManager.getInstance().roomInfo
        roomInfo?.apply {
            updateStartModel(roomAttribution == 1)
            findViewById<EditText>(R.id.titleEt)!!.setText(roomName)
            findViewById<EditText>(R.id.consortiaTitleEt)!!.setText(roomName)

            if (coverImg.isNotEmpty() || auditCoverImg.isNotEmpty()) {
                if (!isUpdateCover) {
                    if (coverImg.isEmpty() && auditStatus==0){
                        findViewById<HTextView>(R.id.coverReviewStatusTv)!!.text =
                            context.getString(R.string.cover_in_review)
                    }else{
                        findViewById<HTextView>(R.id.coverReviewStatusTv)!!.text =
                            context.getString(R.string.change_cover)
                    }
                }
                if (currPassCover == null) {
                    // Order of preference is the pending local upload, then the approved cover,
                    // then the audited one. Example: coverPath empty and coverImg empty give
                    // auditCoverImg.
                    val imageUrl = coverPath.ifEmpty { coverImg.ifEmpty { auditCoverImg } }
                    loadCover(imageUrl)
                }
            }
        }
        handlerTabList()
        setNotifyFansStatus(LiveRoomManager.getInstance().isNotifyFansStatus)
    }

    /*** 获取标题 ***/
    private fun getTitle(): String = if (isIndividualModel) {
        findViewById<EditText>(R.id.titleEt)!!.text.toString().trim()
    } else {
        findViewById<EditText>(R.id.consortiaTitleEt)!!.text.toString().trim()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.coverImg -> pickImg()
            R.id.cancelImg -> onActionListener?.cancelLive()
            // The tip is shown only when turning notification on, before the flag is flipped.
            R.id.iv_notify_fans, R.id.tv_notify_fans -> {
                if (!LiveRoomManager.getInstance().isNotifyFansStatus) {
                    //设置为通知粉丝
                    ToastUtil.showMsgCenter(R.string.str_notify_fans_tips)
                }
                setNotifyFansStatus(!LiveRoomManager.getInstance().isNotifyFansStatus)
            }

            // Checks run in a fixed order and the first failure shows a toast and returns:
            // protocol agreed, title present, cover shown, no cover in review, then cover shape
            // matching the mode.
            R.id.liveStartTv -> {
                if (!findViewById<TextView>(R.id.protocolBox)!!.isSelected()) {
                    ToastUtil.showMsg(
                        context.getString(R.string.agreement_live_protocol_label)
                    )
                    return
                }
                if (getTitle().isEmpty()) {
                    ToastUtil.showMsg(context.getString(R.string.input_live_name))
                    return
                }
                if (findViewById<ImageView>(R.id.coverImg)!!.drawable == null) {
                    ToastUtil.showMsg(context.getString(R.string.change_cover_label))
                    return
                }
                if (isUpdateCover) {
                    ToastUtil.showMsg(context.getString(R.string.cover_reviewing))
                    return
                }
                // Individual rooms need a square cover and other rooms a non-square one, judged by
                // the last bitmap loadCover saw.
                if (isIndividualModel && !isCoverSquare) {
                    ToastUtil.showMsg(context.getString(R.string.load_cover_err))
                    return
                }
                if (!isIndividualModel && isCoverSquare) {
                    ToastUtil.showMsg(context.getString(R.string.load_cover_err))
                    return
                }
                // Password rooms with notification on ask for confirmation first. Button index 1
                // starts the live; any other button turns notification off without starting, so
                // the user must tap start again. The cast needs an AppCompatActivity context.
                val isPsdRoom = LiveRoomManager.getInstance().roomInfo?.isPasswordRoom ?: false
                if (LiveRoomManager.getInstance().isNotifyFansStatus && isPsdRoom) {
                    TipsDialog.Builder()
                        .setTitle(context.getString(R.string.prompt))
                        .setTips(context.getString(R.string.str_notify_fans_again_tips))
                        .addBtn(context.getString(R.string.cancel))
                        .addBtn(context.getString(R.string.determine))
                        .create((context as AppCompatActivity).supportFragmentManager)
                        .setOnBtnClickListener {
                            if (it == 1) {
                                startLive()
                            } else {
                                setNotifyFansStatus(false)
                            }
                        }
                } else {
                    startLive()
                }
            }

        }
    }

    var onUpdateCoverListener: LivePrepareFragment.OnUpdateCoverListener? = null

    fun setListener(onActionListener: OnActionListener, onUpdateCoverListener:LivePrepareFragment.OnUpdateCoverListener ) {
        this.onActionListener = onActionListener
        this.onUpdateCoverListener = onUpdateCoverListener
    }

    /** 更换封面图片  */

    object Constant {
        /**
         * Request code for the picker activity. The result reaches the hosting Activity, which has
         * to pass the chosen path to pickImages.
         */
        const val PickImgRequestCode = 999
    }

    fun pickImages(imgPath: String) {
        uploadCoverToServer(imgPath)
    }

    /**
     * The crop size is set on the picker helper before the grid picker is launched, so the crop
     * follows the current mode.
     */
    private fun pickImg() {
        PickerHelper.pickerCorpImage(
            context as Activity, cropWidth, cropHeight
        )
        val intent = Intent(context, ImageGridActivity::class.java)
        (context as Activity).startActivityForResult(intent, Constant.PickImgRequestCode)
    }

    /**
     * Uploads one file to the live image folder under the current user id and reports through the
     * given listener.
     */
    private fun uploadCover(imgPath: String, observer: OnUpdateListener) {
        val list = listOf(imgPath)
        FileUploadUtil.updateFile(list, "himg/img/live/", UserUtil.userId, observer)
    }

    /**
     * 上传封面到服务器
     * @param imgPath String
     */
    private fun uploadCoverToServer(imgPath: String) {
        // Two-stage upload: the file upload first, then a review request with the file's URL. The
        // callback body is posted to the main looper so the request and the UI work run on the
        // main thread. An empty result list sends an empty URL. The roomInfo non-null assertion
        // throws when no room is loaded.
        uploadCover(imgPath, object : OnUpdateListener {
            override fun onSuccess(srcList: MutableList<String>) {
                val imgUrl = srcList.firstOrNull() ?: ""
                Handler(Looper.getMainLooper()).post {
                    UserUploadPhotoApi.getInstance()
                        .uploadCoverToServer(
                            imgUrl,
                            2,
                            LiveRoomManager.getInstance().roomInfo!!.roomAttribution
                        )
                        ?.`as`(RxUtil.bindLifecycle())
                        ?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                            override fun onError(e: HttpErrorException) {
                                ToastUtil.showMsg(e.message)
                                LoadingDialogManager.getInstance().hideLoadingDialog()
                                // Sub-code 3 on the review request is answered with the
                                // verification dialog, the same one start errors with sub-code 5
                                // lead to.
                                if (e.subCode== 3){
                                    verifiedDialog()
                                }
                            }

                            // Marks the cover as in review locally, then passes the same local
                            // path and URL to the fragment's listener.
                            override fun onSuccess(any: Any?) {
                                updateCover(imgPath, imgUrl)
                                onUpdateCoverListener?.updateCover(imgPath,imgUrl)
                            }
                        })
                }
            }

            // Shown on the main thread as well, since the upload callback may arrive on another
            // thread.
            override fun onFailure(state: Int, reason: String) {
                Handler(Looper.getMainLooper()).post {
                    ToastUtil.showMsg(reason)
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                }

            }
        })

    }

    /**
     * 更新封面
     * @param imgPath String
     * @param imgUrl String
     */
    fun updateCover(imgPath: String,imgUrl: String){
        currUploadCover = imgUrl
        isUpdateCover = true
        coverPath = imgPath
        findViewById<HTextView>(R.id.coverReviewStatusTv)!!.text =
            context.getString(R.string.cover_in_review)
        if (LiveRoomManager.getInstance().roomInfo?.coverImg!!.isEmpty()
            && LiveRoomManager.getInstance().roomInfo?.auditCoverImg!!.isEmpty()
        ) {
            isCoverReviewFirst = true
        }
        loadCover(coverPath)
    }

    /**
     * 封面审核
     * @param status 1:通过 2:拒绝
     * @param uploadCoverImg String 服务器封面
     */
    fun reviewCover(status:Int,uploadCoverImg:String,msg:String){
        when(status){
            1->{
                ToastUtil.showMsg(context.getString(R.string.str_voice_live_cover_success))
                reviewUpdateParam()
                currPassCover = uploadCoverImg
                loadCover(uploadCoverImg)
            }
            2->{
                if (findViewById<ImageView>(R.id.coverImg)!!.drawable != null) {
                    ToastUtil.showMsg(msg)
                }
                if (currPassCover != null) {
                    reviewUpdateParam()
                    currUploadCover = ""
                    loadCover(currPassCover!!)
                } else if (currUploadCover == uploadCoverImg) {
                    reviewUpdateParam()
                    currUploadCover = ""
                    findViewById<ImageView>(R.id.coverImg)!!.setImageDrawable(null)
                }
            }
        }
    }

    /**
     * Leaves the in-review state: start is allowed again, initData stops preferring the local
     * path, and the status text offers a change.
     */
    private fun reviewUpdateParam() {
        isUpdateCover = false
        coverPath = ""
        findViewById<HTextView>(R.id.coverReviewStatusTv)!!.text = context.getString(R.string.change_cover)
    }

    /**
     * 点击开启直播
     */
    private fun startLive() {
        val info = LiveRoomManager.getInstance().roomInfo

        if (info != null && (info.coverImg.isNotEmpty() || info.auditCoverImg.isNotEmpty() || !TextUtils.isEmpty(currUploadCover)) && (info.coverImg.isNotEmpty() || info.auditCoverImg.isEmpty() || info.auditStatus != 2) || isUpdateCover
        ) {
            //有封面 封面获取正确
            LoadingDialogManager.getInstance().showLoadingDialog()
            val headImgOld = if (info!!.coverImg.isEmpty()) {
                if (info.auditCoverImg.isEmpty()) currUploadCover!! else {
                    info.auditCoverImg
                }
            } else {
                info.coverImg
            }
            startLive(headImgOld)
        } else {
            ToastUtil.showMsg(context.getString(R.string.change_cover_label))
        }
    }

    /***
     * 核实成功，开启直播
     */
    internal fun startLive(headImg: String) {
        LoadingDialogManager.getInstance().showLoadingDialog()
        val mRemind = if (LiveRoomManager.getInstance().isNotifyFansStatus) 1 else 2
        LiveApi
            .getInstance().liveVoiceStart(2, headImg, getTitle(), selectTagId, null, mRemind)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<LiveRoomInfo>() {
                override fun onError(e: HttpErrorException) {
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    when(e.subCode){
                        5->{
                            verifiedDialog()
                        }
                        6->{
                            AnchorBanTipDialog.show(context)
                        }
                        else->
                            ToastUtil.showMsg(e.message)
                    }
                }
                override fun onSuccess(t: LiveRoomInfo) {
                    // Disabling the start button after success keeps a second tap from sending
                    // another start request.
                    findViewById<HTextView>(R.id.liveStartTv)!!.setEnabled(false)
                    if (LiveRoomManager.getInstance().isAnchor) {
                        t.asyncAnchorInfo()
                    }
                    LoadingDialogManager.getInstance().hideLoadingDialog()
                    onActionListener?.startLive(t)
                }
            })
    }
    /**
     * Button 1 opens the certification screen; any other choice cancels the live through the
     * listener. The cast needs an AppCompatActivity context.
     */
    internal fun verifiedDialog() {
        DialogHelper.notVerifiedDialog((context as AppCompatActivity).supportFragmentManager) { position ->
            if (position == 1) {
                //跳转到认证界面
                CertificationEditorActivity.start(context)
            } else {
                onActionListener?.cancelLive()
            }
        }
    }

    interface OnActionListener {
        fun cancelLive()
        fun startLive(roomInfo: LiveRoomInfo)
    }

    /**
     * First guide step. It returns when the target is missing or the context is not an
     * AppCompatActivity. The tip is placed at the target's bottom edge in screen coordinates, read
     * at call time, so layout must already be done. Dismissing it opens the voice-type step unless
     * the user skipped.
     */
    fun showCoverGuideView() {
        findViewById<View>(R.id.guide_cover) ?: return
        if (context is AppCompatActivity) {
            val guideBuilder = GuideBuilder()
            guideBuilder.setTargetView(findViewById<View>(R.id.guide_cover))
            guideBuilder.setAlpha(150)
            guideBuilder.setHighTargetCorner(ViewUtil.dip2px(8f))
            guideBuilder.setHighTargetPaddingTop(ViewUtil.dip2px(8f))
            guideBuilder.setOnVisibilityChangedListener(object :
                GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {}

                override fun onDismiss() {
                    if (!isSkipGuide) {
                        showVoiceTypeGuideView()
                    }
                }
            })
            val local = IntArray(2)
            findViewById<View>(R.id.guide_cover).getLocationOnScreen(local)
            guideBuilder.addComponent(
                GuideOpenVoiceLiveStep2Component(local[1] + findViewById<View>(R.id.guide_cover).height) { skip: Boolean ->
                    if (skip) {
                        isSkipGuide = true
                    }
                    // Both the skip and the next actions dismiss this step; only skip stops the
                    // chain through isSkipGuide.
                    mGuideCover?.dismiss()
                }
            )
            mGuideCover = guideBuilder.createGuide()
            mGuideCover?.show(context as AppCompatActivity)
        }

    }

    /**
     * Second guide step, placed at the label area's top edge; dismissing it opens the final step
     * unless the user skipped.
     */
    private fun showVoiceTypeGuideView() {
        findViewById<View>(R.id.guide_voice_type) ?: return
        if (context is AppCompatActivity) {
            val guideBuilder = GuideBuilder()
            guideBuilder.setTargetView(findViewById<View>(R.id.guide_voice_type))
            guideBuilder.setAlpha(150)
            guideBuilder.setHighTargetCorner(ViewUtil.dip2px(8f))
            guideBuilder.setHighTargetPaddingTop(ViewUtil.dip2px(5f))
            guideBuilder.setHighTargetPaddingBottom(ViewUtil.dip2px(5f))
            guideBuilder.setHighTargetPaddingLeft(ViewUtil.dip2px(3f))
            guideBuilder.setHighTargetPaddingRight(ViewUtil.dip2px(3f))
            guideBuilder.setOnVisibilityChangedListener(object :
                GuideBuilder.OnVisibilityChangedListener {
                override fun onShown() {}

                override fun onDismiss() {
                    if (!isSkipGuide) {
                        showStartLiveGuideView()
                    }
                }
            })
            val local = IntArray(2)
            findViewById<View>(R.id.guide_voice_type).getLocationOnScreen(local)
            guideBuilder.addComponent(
                GuideOpenVoiceLiveStep3Component(local[1]
                ) { skip: Boolean ->
                    if (skip) {
                        isSkipGuide = true
                    }
                    mGuideVoiceType?.dismiss()
                }
            )
            mGuideVoiceType = guideBuilder.createGuide()
            mGuideVoiceType?.show(context as AppCompatActivity)
        }
    }

    /**
     * Last guide step, with no dismiss listener, so the chain ends here.
     */
    private fun showStartLiveGuideView() {
        findViewById<HTextView>(R.id.liveStartTv) ?: return
        if (context is AppCompatActivity) {
            val guideBuilder = GuideBuilder()
            guideBuilder.setTargetView(findViewById<HTextView>(R.id.liveStartTv))
            guideBuilder.setAlpha(150)
            guideBuilder.setHighTargetCorner(ViewUtil.dip2px(25f))
            val local = IntArray(2)
            findViewById<HTextView>(R.id.liveStartTv).getLocationOnScreen(local)
            guideBuilder.addComponent(GuideOpenVoiceLiveStep4Component(local[1]))
            mGuideStartLive = guideBuilder.createGuide()
            mGuideStartLive?.show(context as AppCompatActivity)
        }
    }
    /**
     * Loads the image as a bitmap and records whether it is square. It is shown, center-cropped
     * with 16 dp corners, only when its shape fits the room: square for roomAttribution 1,
     * non-square otherwise. Example: a 1000x480 image in an individual room clears the cover and
     * resets the status text. With no room info nothing is shown, though isCoverSquare is still
     * updated.
     */
    private fun loadCover(imageUrl: String) {
        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onResourceReady(
                    resource: Bitmap, transition: Transition<in Bitmap>?
                ) {
                    LogUtil.i("加载封面尺寸： " + resource.width + "   " + resource.height)
                    isCoverSquare = resource.width == resource.height
                    val info = LiveRoomManager.getInstance().roomInfo
                    if (info != null) {
                        val isVoice = info.roomAttribution == 1
                        if ((isVoice && isCoverSquare) || (!isVoice && !isCoverSquare)) {
                            Glide.with(context)
                                .load(resource)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(), RoundedCorners(ViewUtil.dip2px(16f))
                                        )
                                    )
                                )
                                .into(findViewById<ImageView>(R.id.coverImg))
                        } else {
                            findViewById<HTextView>(R.id.coverReviewStatusTv)!!.text =
                                context.getString(R.string.add_cover)
                            findViewById<ImageView>(R.id.coverImg)!!.setImageDrawable(null)
                        }
                    }
                }
            })
    }

}
