/*
 * Loads the signed-in user's profile into an edit screen, collects every change the user makes
 * into keyValues, and submits them in one update request. Text fields are edited in separate
 * screens that report back through UserEditBus events handled by onEvent, while gender is picked
 * in a dialog and photos in a draggable grid backed by items. Nothing but cancel works until
 * getUserInfo succeeds and sets userInfo. Saving runs uploadPhoto, which uploads any local image
 * paths through FileUploadUtil. It then calls updateUserInfo, which folds the resulting URL list
 * into keyValues and posts everything through UserUpdateApi.
 */
package com.live.voice_room.bussness.user.userInfo.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.privador.library.helper.PickerHelper
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.loading.LoadingDialogManager
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.BarView
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.app.Constant
import com.live.voice_room.bussness.user.userInfo.data.UserApi
import com.live.voice_room.bussness.user.userInfo.data.UserUpdateApi
import com.live.voice_room.bussness.user.userInfo.data.bean.Photo
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.CancelEditInfoTipsDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickGenderDialog
import com.live.voice_room.bussness.user.userInfo.dialog.PickImageDialog
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.common.listener.OnClickConfirmListener
import com.live.voice_room.common.widget.draggridview.DragAdapter
import com.live.voice_room.event.UserEditBus
import com.live.voice_room.util.DateUtil
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.seldalia.module_common_business.upload.FileUploadUtil
import com.seldalia.module_common_business.upload.OnUpdateListener
import kotlinx.android.synthetic.main.user_activity_edit_info.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both click interfaces itself, so every bar view and the photo grid route to onClick
 * and onItemClick below.
 */
class UserEditInfoActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener, AdapterView.OnItemClickListener {
    companion object {
        /**
         * Passes no extras; all initial values come from the server in getUserInfo.
         */
        fun start(context: Context) {
            val intent = Intent(context, UserEditInfoActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Photo slots shown by DragAdapter, which receives this same list, so every mutation must be
     * followed by notifyDataSetChanged. A slot whose imgUrl is null is an empty placeholder, and
     * the code keeps the list to at most 8 entries.
     */
    private val items = ArrayList<Photo>()
    private var dragAdapter: DragAdapter? = null           // 预览图adapter
    /**
     * Increased on every new Photo, so slot ids stay distinct even after deletions and reloads.
     */
    private var photoId = 0                                // 照片唯一标记
    /**
     * Read in onActivityResult to decide between replacePhoto and addNewPhoto for the slot at
     * opPosition.
     */
    private var op: Int = 1        // 点击照片进行的操作  1：换图  2：新增图片
    private var opPosition = 0                             // 操作图片的position

    private var userInfo: UserInfo? = null
    /**
     * Compared in updateUserInfo with the new comma-joined URL list so the photo field is sent
     * only when it changed.
     */
    private var loadedImgUrls: String? = null                   // 网络加载头像链接 用来检查是否需要更新头像
    private var emotionStatus: Array<String>? = null            // 情感状态
    private var job: String? = null     // 职业
    private var sign = ""               // 个性签名

    /**
     * Concatenation of every slot's imgUrl right after loading; a null URL is appended as the text
     * "null", the same way the cancel check builds its string, so the two stay comparable.
     */
    var oldImgs: String = ""
    /**
     * Pending edits keyed by the server field name; a non-empty map means unsaved changes. It is
     * sent as-is and cleared only on a successful update.
     */
    var keyValues: HashMap<String, String> = HashMap()

    override fun setLayoutId(): Int {
        return R.layout.user_activity_edit_info
    }

    override fun initView() {
        // Must be registered before any edit screen opens so its UserEditBus result reaches
        // onEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        // Order matters: a status value N from the server or the picker maps to entry N-1 here.
        emotionStatus = arrayOf(
            getString(R.string.secrecy),
            getString(R.string.single),
            getString(R.string.in_love),
            getString(R.string.married),
            getString(R.string.gay)
        )
        // Temporary empty slot so the grid has something to show; onSuccess clears it.
        items.add(Photo(photoId++))
        dgv_photos.setMinY(findViewById<TextView>(R.id.ll_title))
        dgv_photos.setMaxY(findViewById<TextView>(R.id.tv_tips))
        // Fully transparent selector, so tapping a grid cell shows no highlight.
        dgv_photos.selector = ColorDrawable(0)
        dragAdapter = DragAdapter(this, items)
        dgv_photos.setAdapter(dragAdapter)
        dgv_photos.onItemClickListener = this
        fl_cancel.setClickNotDoubleListener(this)
        tv_save.setClickNotDoubleListener(this)
        bv_nickname.setClickNotDoubleListener(this)
        bv_sex.setClickNotDoubleListener(this)
        bv_birthday.setClickNotDoubleListener(this)
        bv_emotion_state.setClickNotDoubleListener(this)
        bv_job.setClickNotDoubleListener(this)
        bv_person_sign.setClickNotDoubleListener(this)
        getUserInfo()
    }

    override fun onClick(v: View?) {
        // userInfo stays null until the profile loads, so edits cannot start against blank fields;
        // cancel is still allowed to close the screen.
        if(userInfo == null) {
            if (v === fl_cancel) {
                finish()
            }
            return
        }
        when {
            v === fl_cancel -> { // 取消按钮
                // Field edits alone are enough to ask for confirmation before discarding.
                if (keyValues.size != 0) {
                    CancelEditInfoTipsDialog.showDialog(this, object : OnClickConfirmListener {
                        override fun onConfirm(obj: Array<Any?>) {
                            finish()
                        }
                    })
                } else {
                    // Rebuilt the same way as oldImgs, so adding, replacing, deleting or
                    // reordering a photo all change the string. For example, one photo "a" plus a
                    // placeholder gives "anull".
                    var newImgs = ""
                    for (item in items) {
                        newImgs = newImgs + item.imgUrl
                    }
                    if (newImgs == oldImgs) {
                        finish()
                    } else {
                        CancelEditInfoTipsDialog.showDialog(this, object : OnClickConfirmListener {
                            override fun onConfirm(obj: Array<Any?>) {
                                finish()
                            }
                        })
                    }
                }
            }
            v === tv_save -> { // 保存按钮
                uploadPhoto() // 对编辑的信息进行更新 包括上传图片
            }
            v === bv_nickname -> { // 昵称
                val nickname = bv_nickname.rightText
                UserEditCommonActivity.start(
                    this,
                    1,
                    nickname
                )
            }
            v === bv_job -> { // 职业
                UserEditCommonActivity.start(
                    this,
                    2,
                    job ?: ""
                )
            }
            v === bv_person_sign -> { // 个性签名
                // When the bar shows the default sign text or nothing, the editor opens blank
                // instead of prefilled with the placeholder wording.
                if (bv_person_sign.rightText ==  getString(R.string.default_sign) || bv_person_sign.rightText
                        .isNullOrEmpty()
                ) {
                    UserEditSignActivity.start(
                        this,
                        ""
                    )
                } else {
                    UserEditSignActivity.start(
                        this,
                        sign
                    )
                }
            }
            v === bv_birthday -> { // 生日
                val birthday: String = bv_birthday.rightText
                UserEditBirthdayActivity.start(
                    this,
                    birthday
                )
            }
            v === bv_emotion_state -> { // 情感状态
                val emotionStatusRight: String = bv_emotion_state.rightText
                UserEditEmotionActivity.start(
                    this,
                    emotionStatusRight
                )
            }
            v === bv_sex -> { // 性别
                // Non-null here because of the early return above; this is the loaded value and is
                // not updated after a new pick.
                val sex = userInfo!!.sex
                PickGenderDialog.showDialog(this, sex, object : PickGenderDialog.OnActionListener {
                    override fun onCheck(gender: Int) {
                        // The three trailing spaces match the padding used when the profile is
                        // loaded.
                        findViewById<BarView>(R.id.bv_sex).setRightText(getString(Constant.ConstantMap.genderMap[gender]!!) + "   ")
                        keyValues["sex"] = gender.toString()
                    }

                })
            }
        }
    }

    //点击事件操作
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The tapped position can lie outside items after a deletion, so it is ignored.
        if (items.size <= position) {
            return
        }
        val photo: Photo = items.get(position)
        // An empty or whitespace-only URL marks the placeholder slot, which only offers adding a
        // picture.
        if (photo.imgUrl == null || photo.imgUrl!!.trim { it <= ' ' } == "") { // 未添加图片
            PickImageDialog.showDialogNotDelete(this, object : PickImageDialog.OnActionListener {
                override fun toDelete() {

                }

                override fun toAlbum() {
                    op = 2
                    opPosition = position
                    // 拍照和相册选择
                    PickerHelper.pickerImage(this@UserEditInfoActivity, true)
                    val intent = Intent(this@UserEditInfoActivity, ImageGridActivity::class.java)
                    // Request code 1 is the only one onActivityResult handles.
                    startActivityForResult(intent, 1)
                }

                override fun toShoot() {
                    op = 2
                    opPosition = position
                    // 拍照和相册选择
                    PickerHelper.pickerImage(this@UserEditInfoActivity, true)
                    ImagePicker.getInstance().isMultiMode = false
                    val takeIntent =
                        Intent(this@UserEditInfoActivity, ImageGridActivity::class.java)
                    takeIntent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 启用拍照
                    startActivityForResult(takeIntent, 1)
                }
            })
        } else {
            PickImageDialog.showDialog(this, object : PickImageDialog.OnActionListener {
                override fun toDelete() {
                    if (items.size <= position) {
                        return
                    }
                    // Keeps one empty slot when there is room. For example, with 8 filled slots,
                    // deleting index 2 leaves 7 photos, so a fresh placeholder is appended to
                    // bring the count back to 8. If the last slot was already empty, removing
                    // alone keeps the placeholder.
                    if (dragAdapter?.count != 8) {
                        items.removeAt(position)
                    } else {
                        val last: Photo = items.get(7)
                        if (last.imgUrl.isNullOrEmpty()) {
                            items.removeAt(position)
                        } else {
                            items.removeAt(position)
                            items.add(Photo(photoId++))
                        }
                    }
                    dragAdapter?.notifyDataSetChanged()
                }

                override fun toAlbum() {
                    op = 1
                    opPosition = position
                    // 拍照和相册选择
                    PickerHelper.pickerImage(this@UserEditInfoActivity, true)
                    ImagePicker.getInstance().isMultiMode = false
                    val intent = Intent(this@UserEditInfoActivity, ImageGridActivity::class.java)
                    startActivityForResult(intent, 1)
                }

                override fun toShoot() {
                    op = 1
                    opPosition = position
                    // 拍照和相册选择
                    PickerHelper.pickerImage(this@UserEditInfoActivity, true)
                    ImagePicker.getInstance().isMultiMode = false
                    val takeIntent =
                        Intent(this@UserEditInfoActivity, ImageGridActivity::class.java)
                    takeIntent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true) // 启用拍照
                    startActivityForResult(takeIntent, 1)
                }

            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 本次选择的图片集合
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 1) {
            val images: ArrayList<ImageItem> =
                data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
            if (images.size > 0) {
                val imageItem: ImageItem = images.get(0)
                when (op) {
                    1 -> {
                        replacePhoto(imageItem) // 去替换
                    }
                    2 -> {
                        addNewPhoto(imageItem) // 新增
                    }
                }
            }
        }
    }


    private fun replacePhoto(imageItem: ImageItem) { // 编辑替换图片
        // The list may have shrunk since the picker opened, so a stale position is ignored.
        if (opPosition > items.size - 1) {
            return
        }
        val photo: Photo = items.get(opPosition)
        photo.imgUrl = imageItem.path
        dragAdapter?.notifyDataSetChanged()
    }

    private fun addNewPhoto(imageItem: ImageItem) { // 新增图片
        if (opPosition > items.size - 1) {
            return
        }
        val photo: Photo = items.get(opPosition)
        photo.imgUrl = imageItem.path
        // After filling the slot, a new placeholder is appended while there is room. For example,
        // [a, P] with P filled by b becomes [a, b, P2]. At 8 entries no placeholder is added, so
        // the grid stays full. The following check drops an empty slot left just before the new
        // placeholder, so no second gap remains.
        if (items.size < 8) {
            items.add(Photo(photoId++))
            if (items.size > 1) {
                try {
                    if (items[items.size - 2].imgUrl == null) {
                        items.removeAt(items.size - 2)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        dragAdapter?.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UserEditBus) {
        if (event.eventCode == 1) { // 昵称
            findViewById<BarView>(R.id.bv_nickname).setRightText(event.content)
            keyValues["nickname"] = event.content
        } else if (event.eventCode == 2) { // 职业
            // The incoming text is compared before trimming, so a whitespace-only difference still
            // records an edit. An empty job shows the default job text but is sent as an empty
            // string.
            if (job != event.content) {
                job = event.content.trim { it <= ' ' }
                val jobString = job?.ifEmpty {
                    getString(R.string.default_job)
                } ?: job
                findViewById<BarView>(R.id.bv_job).setRightText(jobString)
                keyValues["jobs"] = job!!
                return
            }
        } else if (event.eventCode == 3) { // 情感状态
            if (findViewById<BarView>(R.id.bv_emotion_state).getRightText() != event.content) {
                findViewById<BarView>(R.id.bv_emotion_state).setRightText(event.content)
                // Finds the 1-based position of the chosen text among the five statuses,
                // defaulting to 1 when none matches. For example, text equal to emotionStatus[2]
                // gives i = 3.
                var i = 1
                var j = 1
                while (true) {
                    val k = j++
                    if (emotionStatus!![k - 1] == event.content) {
                        i = k
                    }
                    if (j > 5) {
                        break
                    }
                }
                keyValues["emotionStatus"] = i.toString() + ""
            }
        } else if (event.eventCode == 4) { // 个性签名
            // Same trimming rule as the job: an empty sign shows the default text and is sent as
            // an empty string.
            if (sign != event.content) {
                sign = event.content.trim { it <= ' ' }
                findViewById<BarView>(R.id.bv_person_sign).setRightText(
                    if (sign == "") getString(R.string.default_sign) else sign
                )
                keyValues["personalSign"] = sign
                return
            }
        } else if (event.eventCode == 5) { // 生日
            // The birthday is stored first, so a parse failure below still keeps it while age and
            // constellation are left out.
            if (findViewById<BarView>(R.id.bv_birthday).getRightText() != event.content) {
                findViewById<BarView>(R.id.bv_birthday).setRightText(event.content)
                keyValues["birthday"] = event.content
                try {
                    keyValues["age"] = "" + Utils.getAge2(event.content)
                    // Expects year-month-day separated by "-". For example, "1995-07-20" yields
                    // month 7 and day 20 for the constellation lookup. If the lookup returns null,
                    // the !! throws and is caught, leaving age set but no constellation.
                    val strings = event.content.split("-").toTypedArray()
                    val constellation =
                        DateUtil.constellationNumber(strings[1].toInt(), strings[2].toInt())
                    keyValues["constellation"] = constellation!!
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 用户资料接口
    fun getUserInfo() {
        UserApi.getInstance().getUserInfo(UserUtil.getUserId(), true, 1, 1).`as`(
            RxUtil.bindLifecycle(this)
        ).subscribe(object : HttpObserver<UserInfo>() {
            override fun onError(e: HttpErrorException) {
                // Errors with code 1 show no toast; any other error is toasted and leaves the
                // screen in its locked, unloaded state.
                if (e.code != 1) {
                    ToastUtil.showMsg(e.message)
                }
            }

            override fun onSuccess(info: UserInfo) {
                userInfo = info
                loadedImgUrls = info.headimgUrl
                findViewById<BarView>(R.id.bv_nickname).setRightText(if (info.nickname == null) "" else info.nickname)
                findViewById<TextView>(R.id.tv_vv_number).text =
                    info.numId.toString()
                // Throws if genderMap has no entry for the returned sex.
                findViewById<BarView>(R.id.bv_sex).setRightText(getString(Constant.ConstantMap.genderMap[info.sex]!!) + "   ")
                var birthdayS: String? = null
                // The numeric birthday is preferred over the string field when both exist.
                if (info.birthdayLong != null) {
                    birthdayS = CommonDateFormatUtil.getFormatYMD(info.birthdayLong.toLong())
                } else if (info.birthday != null) {
                    birthdayS = info.birthday
                }
                findViewById<BarView>(R.id.bv_birthday).setRightText(birthdayS)
                // emotionStatus is 1-based; a value outside 1..5 throws here.
                findViewById<BarView>(R.id.bv_emotion_state).setRightText(emotionStatus?.get(info.emotionStatus - 1))
                job =
                    if (info.jobs == null || info.jobs.trim { it <= ' ' } == "") "" else info.jobs
                findViewById<BarView>(R.id.bv_job).setRightText(if (job == "") getString(R.string.default_job) else job)
                sign =
                    if (info.personalSign == null || info.personalSign
                            .trim { it <= ' ' } == ""
                    ) ""
                    else info.personalSign
                findViewById<BarView>(R.id.bv_person_sign).setRightText(if (sign == "") getString(R.string.default_sign) else sign)
                // Drops the temporary placeholder added in initView before rebuilding from the
                // server.
                items.clear()
                // 获取图片
                val imgs: String? = info.headimgUrl
                // The photo field is a comma-separated URL list, and each URL becomes one slot. A
                // placeholder is added only when fewer than 8 slots result.
                if (imgs != null && imgs.trim { it <= ' ' } != "") {
                    val imgUrls: Array<String> =
                        imgs.split(",").toTypedArray()
                    for (url in imgUrls) {
                        val photo = Photo(photoId++)
                        photo.imgUrl = url
                        items.add(photo)
                    }
                }
                if (items.size < 8) {
                    items.add(Photo(photoId++))
                }
                dragAdapter?.notifyDataSetChanged()

                // Appends to oldImgs, which starts empty because getUserInfo runs only once from
                // initView.
                for (item in items) {
                    oldImgs += item.imgUrl
                }
            }
        })
    }

    private fun uploadPhoto() {
        // Stops only when there are no field edits and no slots at all.
        if (keyValues.size == 0 && items.size == 0) return
        // A single slot that is empty means no photos remain, so saving is refused.
        if (items.size == 1) {
            if (items[0].imgUrl.isNullOrEmpty()) {
                ToastUtil.showMsg(getString(R.string.at_least_one_image))
                return
            }
        }
        LoadingDialogManager.getInstance().showLoadingDialog()
        // 上传图片的集合
        val uploadLocalList = arrayListOf<String>()
        // Anything not starting with "http" counts as a local file path to upload, collected in
        // grid order.
        for (subItem in items) {
            subItem.imgUrl?.takeIf {
                !it.startsWith("http")
            }?.also {
                uploadLocalList.add(it)
            }
        }
        if (uploadLocalList.isNullOrEmpty()) {
            updateUserInfo()
        } else {
            // The upload callbacks hop to the UI thread before touching views, and do nothing once
            // the activity is destroyed.
            FileUploadUtil.updateFile(uploadLocalList,"himg/head/", UserUtil.getUserId(), object: OnUpdateListener{
                override fun onFailure(state: Int, reason: String) {
                    if(isDestroyed) return
                    runOnUiThread{
                        LoadingDialogManager.getInstance().hideLoadingDialog()
                        ToastUtil.showMsg(reason)
                    }
                }

                override fun onSuccess(srcList: MutableList<String>) {
                    if(isDestroyed) return
                    runOnUiThread{
                        // Assigns the returned URLs to the local slots in the same order they were
                        // collected. If fewer URLs come back, getOrNull leaves later slots null,
                        // and updateUserInfo then skips them.
                        var index = 0
                        items.forEach { t ->
                            t.imgUrl?.takeIf {
                                !it.startsWith("http")
                            }?.also {
                                t.imgUrl = srcList.getOrNull(index)
                                index ++
                            }
                        }

                        updateUserInfo()
                    }
                }

            })
        }
    }

    fun updateUserInfo() {
        val sbImgUrl: StringBuffer = StringBuffer()
        items.forEach { t ->
            t.imgUrl?.also {
                if(it.startsWith("http://")
                    || it.startsWith("https://")) {
                    sbImgUrl.append("$it,")
                }
            }
        }

        var imgs: String? = null
        if (sbImgUrl.isNotEmpty()) {
            val str: String = sbImgUrl.toString()
            imgs = str.substring(0, str.length - 1)
        }
        // The photo list is sent only when it differs from what was loaded. With no photo change
        // and no field edits, the screen closes without a request.
        if (imgs != null && loadedImgUrls != imgs) { // 头像需要更新
            keyValues["headimgUrl"] = imgs
        } else if (keyValues.size == 0) {
            LoadingDialogManager.getInstance().hideLoadingDialog()
            finish()
            return
        }

        UserUpdateApi.getInstance().updateUserInfo(UserUtil.getUserId(), keyValues).`as`(
            RxUtil.bindLifecycle(
                this
            )
        ).subscribe(object : HttpObserver<Any?>(HttpObserver.Builder("")) {
            // keyValues is kept on failure, so pressing save again retries the same edits.
            override fun onError(e: HttpErrorException) {
                LoadingDialogManager.getInstance().hideLoadingDialog()
            }

            override fun onSuccess(obj: Any?) {
                LoadingDialogManager.getInstance().hideLoadingDialog()
                // Only the photo list and nickname are mirrored into the local user cache; other
                // fields are sent to the server only.
                if (keyValues["headimgUrl"] != null) {
                    val url = keyValues["headimgUrl"]!!
                    UserUtil.setHeadImg(url)
                }
                if (keyValues["nickname"] != null) {
                    val nickname: String = keyValues["nickname"]!!
                    UserUtil.setNickname(nickname)
                }
                // Cleared before finishing, so the pending edits are not reused.
                keyValues.clear()
                ToastUtil.showMsg(getString(R.string.edit_success))
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
