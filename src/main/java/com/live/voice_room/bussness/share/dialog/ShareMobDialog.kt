/*
 * Shows a bottom dialog that shares the current live room to WeChat or QQ, copies a room link, or
 * opens a friend picker. On view creation it reads room data from LiveRoomManager and builds the
 * platform items. It then requests the share URL asynchronously and binds the items to a
 * horizontal list. A click goes through itemClick, which reports the share with signShare before
 * handing off to ShareUtils.shareWeb, the clipboard or SharePersonListDialog. The dialog is its
 * own UMShareListener, driving a loading dialog. It stays registered on EventBus from
 * onViewCreated to onDestroy so a ShareEven success event can close it.
 */
package com.live.voice_room.bussness.share.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ActivityManager
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.FileUtil
import com.privador.library.util.common.MD5Utils
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.chat.util.chat.ImageUtil
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.share.api.ShareApi
import com.live.voice_room.bussness.share.utils.ShareUtils
import com.live.voice_room.main.data.api.MainApi
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.dialog_share.*

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements UMShareListener so startShare can pass this as the share callback; shareURL,
 * apiRunning and errMsg are written by the network callback and read by the click handlers.
 */
class ShareMobDialog : BaseDialogFragment(), UMShareListener {

    companion object {
        /** 分享文本 */
        const val SHARE_TEXT = 1

        /** 分享图片 */
        const val SHARE_IMAGE = 2

        /** 分享网页 */
        const val SHARE_WEBPAGE = 4

        /**
         * Keys for actions that have no SHARE_MEDIA value; itemClick compares sharePlatformType
         * against these strings and against SHARE_MEDIA names.
         */
        const val SHARE_COPY_LINK = "SHARE_COPE"

        const val SHARE_FRIEND = "SHARE_FRIEND"

        /**
         * Builds a new instance on every call and shows it with the class's simple name as the
         * tag.
         */
        fun showDialog(context: Context){
            ShareMobDialog().show(context, ShareMobDialog::class.java.simpleName)
        }
    }

    private var itemList: List<SharePlatformItem> = arrayListOf()
    private var shareTitle: String? = null
    private var shareDescription: String? = null
    private var shareImgUrl: String? = null
    private var shareURL: String? = null
    private var shareNumId: Long? = null
    /**
     * Set true when getShareURL starts and false in either callback; shareURLNull uses it to
     * choose which message to show.
     */
    private var apiRunning = false
    private var errMsg: String? = null
    /**
     * When this points at an existing file, startShare passes the file to shareWeb instead of the
     * image URL; createSharePicture sets it to a cache path.
     */
    private var file: File? = null

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_share
    }

    override fun setDialogLayout() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun isBgTransparent(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.apply {
            windowAnimations = R.style.Animation_Bottom_Rising
        }
        // Registration here pairs with the unregister in onDestroy, so onDismiss receives
        // ShareEven only while the dialog exists.
        EventBus.getDefault().register(this)
        // iniData must run before initView because initView hands itemList to the adapter. The URL
        // request finishes later, so clicks made before it returns go through shareURLNull.
        iniData()
        getShareURL()
        initView()
    }

    /** 初始化view */
    private fun initView() {
        shareRecycleView.setHorizontalFadingEdgeEnabled(true)
        shareRecycleView.setFadingEdgeLength(120)
        shareRecycleView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val shareAdapter = object : BaseQuickAdapter<SharePlatformItem, BaseViewHolder>(R.layout.item_share_view) {

            override fun convert(holder: BaseViewHolder, item: SharePlatformItem) {
                val itemShareTextView = holder.getView<TextView>(R.id.itemShareTextView)
                itemShareTextView.text = item.itemText
                itemShareTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.itemImg, 0, 0)
                val layoutParam = itemShareTextView.layoutParams as RecyclerView.LayoutParams
                // Only the outer items get an extra 10dp margin. With the four items from iniData,
                // position 0 gets marginStart and position 3 gets marginEnd. With a single item,
                // only marginStart is set because the first branch wins.
                if (getItemPosition(item) == 0) {
                    layoutParam.marginStart = ViewUtil.dip2px(10f)
                    itemShareTextView.layoutParams = layoutParam
                }else if (getItemPosition(item) == data.size - 1) {
                    layoutParam.marginEnd = ViewUtil.dip2px(10f)
                    itemShareTextView.layoutParams = layoutParam
                }
            }

        }
        shareAdapter.setOnItemClickListener { _, _, position ->
            if (NotClickDoubleUtil.isFastDoubleClick(1000)) {
                return@setOnItemClickListener
            }
            val item = shareAdapter.getItem(position)
            // A null item ends the click with no action.
            val shareMobItem = item ?: return@setOnItemClickListener
            itemClick(shareMobItem.sharePlatformType, shareMobItem.shareType)
        }
        shareAdapter.setList(itemList)

        shareRecycleView.adapter = shareAdapter
    }

    /** 初始化要分享的数据 */
    private fun iniData() {
        // Without current anchor info, the title, image URL and id stay null; the description
        // always comes from resources.
        val infoDataInfo = LiveRoomManager.getInstance().currAnchorInfo
        shareTitle = infoDataInfo?.roomName
        shareImgUrl = infoDataInfo?.coverImg
        shareNumId = infoDataInfo?.id
        shareDescription = getString(R.string.share_to_app_description)
        val shareType = SHARE_WEBPAGE
        // WeChat is tagged SHARE_TEXT and the rest SHARE_WEBPAGE. itemClick reads shareType only
        // for the copy-link key.
        itemList = mutableListOf(
            SharePlatformItem(
                getString(R.string.share_wechat),
                R.mipmap.icon_share_wechat,
                SHARE_MEDIA.WEIXIN.name,
                SHARE_TEXT
            ),
            SharePlatformItem(
                getString(R.string.share_qq),
                R.mipmap.icon_share_qq,
                SHARE_MEDIA.QQ.name,
                shareType
            ),
            SharePlatformItem(
                getString(R.string.share_cope_link),
                R.mipmap.icon_share_link,
                SHARE_COPY_LINK,
                shareType
            ),
            SharePlatformItem(
                getString(R.string.share_friend),
                R.mipmap.icon_share_friend,
                SHARE_FRIEND,
                shareType
            )
        )
    }

    /**
     * Dispatches on the platform key; a key that matches no branch does nothing.
     */
    private fun itemClick(sharePlatformType: String, shareType: Int) {
        when {
            sharePlatformType == SHARE_MEDIA.WEIXIN.name -> { //微信好友
                startShare(SHARE_MEDIA.WEIXIN)
            }
            sharePlatformType == SHARE_MEDIA.WEIXIN_CIRCLE.name -> { //微信朋友圈
                startShare(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            sharePlatformType == SHARE_MEDIA.QQ.name -> { //QQ
                startShare(SHARE_MEDIA.QQ)
            }
            sharePlatformType == SHARE_MEDIA.QZONE.name -> { //QQ空间
                startShare(SHARE_MEDIA.QZONE)
            }
            sharePlatformType == SHARE_COPY_LINK -> { //复制链接
                // With no URL yet, the dialog stays open and shareURLNull has already shown a
                // message.
                if (shareURLNull()) {
                    return
                }
                // Only a SHARE_WEBPAGE item copies text; the report, the toast and dismiss still
                // run for other types.
                if (shareType == SHARE_WEBPAGE) { //网页
                    CommonUtil.copyText(context, getString(R.string.share_to_app_link_description,shareURL))
                }
                signShare()
                ToastUtil.showMsg(getString(R.string.copied))
                dismiss()
            }
            // Opens the friend picker and closes this dialog. This path makes no URL check.
            sharePlatformType == SHARE_FRIEND -> { //分享给好友
                signShare()
                SharePersonListDialog.showDialog(requireContext())
                dismiss()
            }
        }
    }

    /**
     * Checks run in order: platform app installed, then share URL present. Only after both pass
     * does signShare report the share and shareWeb start.
     */
    private fun startShare(sharePlatform: SHARE_MEDIA) {
        if (!UMShareAPI.get(context).isInstall(activity, sharePlatform)) {
            ToastUtil.showMsg(getString(R.string.share_not_install_app))
            return
        }
        if (shareURLNull()) {
            return
        }
        signShare()
        // Requires a top activity; the non-null assertion throws if ActivityManager reports none.
        val topActivity = ActivityManager.getInstance().topActivity!!
        // Both branches pass the URL with "?" appended, so a URL u is sent as u + "?".
        // shareDescription is always set by iniData before this runs.
        if (file != null && file!!.exists()) {
            ShareUtils.shareWeb(
                topActivity,
                shareTitle,
                shareDescription!!,
                file!!,
                shareURL!! + "?",
                sharePlatform,
                this
            )
        } else {
            ShareUtils.shareWeb(
                topActivity,
                shareTitle,
                shareDescription!!,
                shareImgUrl,
                shareURL!! + "?",
                sharePlatform,
                this
            )
        }
    }

    @SuppressLint("CheckResult")
    private fun createSharePicture() {
        // The file name is the MD5 of the image URL followed by the room id, plus ".jpg", so the
        // same cover and id map to one file. A null id appends the text "null".
        val cacheFilePath = File(FileUtil.getCacheDir(context), MD5Utils.getMD5String("$shareImgUrl${shareNumId}") + ".jpg")
        file = cacheFilePath
        // An existing file is reused without loading. Otherwise Glide loads the bitmap and
        // onResourceReady writes it to the path already stored in file.
        if (cacheFilePath.exists()) {
            return
        }
        Glide.with(requireContext())
            .asBitmap()
            .load(shareImgUrl)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    ImageUtil.storeBitmap(file, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }

            })
    }

    /**
     * Asks for the URL of the current room id. Both callbacks clear apiRunning; failure keeps the
     * error message for shareURLNull.
     */
    private fun getShareURL() {
        apiRunning = true
        ShareApi.getInstance().getShareURL(LiveRoomManager.getInstance().roomId.toString())
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<String>() {
                override fun onError(e: HttpErrorException?) {
                    apiRunning = false
                    errMsg = e?.message
                }

                override fun onSuccess(t: String?) {
                    apiRunning = false
                    // Parses the body as JSON and keeps its shareURL field; a body without that
                    // field leaves shareURL null, which shareURLNull treats as missing.
                    shareURL = JSONObject.parseObject(t).getString("shareURL")
                }
            })
    }

    /** 签到分享 */
    private fun signShare() {
        // Sends the report and ignores the outcome: both callbacks are empty, so a failed report
        // does not stop or change the share.
        MainApi.getInstance().signShare().subscribe(object : HttpObserver<Any?>() {
            override fun onError(e: HttpErrorException?) {
            }

            override fun onSuccess(t: Any?) {
            }
        })
    }

    /** 没有url */
    private fun shareURLNull():Boolean {
        // Null and empty URLs are treated alike. While the request runs it shows the pending
        // message; after it ends it shows the saved error message, or the pending message when
        // there is none.
        if (TextUtils.isEmpty(shareURL)) {
            if (apiRunning) {
                ToastUtil.showMsg(getString(R.string.share_url_running))
            } else {
                ToastUtil.showMsg(errMsg ?: getString(R.string.share_url_running))
            }
            return true
        }
        return false
    }


    override fun onStart(shareMedia: SHARE_MEDIA?) {
        // WeChat and WeChat Moments shares show no loading dialog; every other platform shows one,
        // which onResult, onError and onCancel hide.
        if (!(shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE)) {
            LoadingDialogManager.getInstance().showLoadingDialog()
        }
    }

    override fun onResult(shareMedia: SHARE_MEDIA?) {
        LoadingDialogManager.getInstance().hideLoadingDialog()
        // Only a result closes the dialog; onError and onCancel hide the loading dialog but leave
        // this one open for another try.
        dismiss()
    }

    override fun onError(shareMedia: SHARE_MEDIA?, throwable: Throwable?) {
        LoadingDialogManager.getInstance().hideLoadingDialog()
    }

    override fun onCancel(shareMedia: SHARE_MEDIA?) {
        LoadingDialogManager.getInstance().hideLoadingDialog()
    }

    /** 关闭 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismiss(shareEven: ShareEven) {
        // Events with isShareSuccess false are ignored and leave the dialog open.
        if (shareEven.isShareSuccess) {
            ToastUtil.showMsg(getString(R.string.share_success))
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Posted on the default EventBus and received by onDismiss while this dialog is registered.
     */
    data class ShareEven(
        var isShareSuccess: Boolean
    )

    /**
     * sharePlatformType holds a SHARE_MEDIA name, SHARE_COPY_LINK or SHARE_FRIEND, and itemClick
     * matches on it. shareType is one of the companion constants.
     */
    data class SharePlatformItem(
        val itemText: String,
        @DrawableRes val itemImg: Int,
        val sharePlatformType: String,
        val shareType: Int
    )

}
