/*
 * A PIN entry screen that runs the password flows for juvenile mode: setting a password when
 * turning the mode on (enter, then confirm), checking it to turn the mode off, changing it (old,
 * then new), and setting a new one after verification. The current step is kept in type.
 * afterTextChanged acts once four characters are in the field: it either moves to the next step
 * through updateUI or calls the server through JuvenileApi. oldEditData carries the first entry,
 * or the checked old password, into the later request. On success the UserUtil flags are updated,
 * a JuvenileModeBean is posted on EventBus, and the screen either starts MainActivity or shows a
 * toast and finishes.
 */
package com.live.voice_room.bussness.juvenile.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.juvenile.data.api.JuvenileApi
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.util.UserUtil

import kotlinx.android.synthetic.main.juvenile_activity_set_pass_layout.*

import org.greenrobot.eventbus.EventBus

/**
 * @Description:  未成年设置、修改、关闭密码
 */
class JuvenileModePassActivity : HActivity<HMvpPresenter<*>>(), View.OnClickListener, TextWatcher {

    companion object {
        /**
         * The extra becomes the first step through updateUI in initView. A value outside 1–6 falls
         * back to 0, which no branch in updateUI or afterTextChanged handles.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, JuvenileModePassActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun setLayoutId(): Int = R.layout.juvenile_activity_set_pass_layout
    //1 开启时首次设置密码 2 开启时确认密码 3 关闭时验证密码 4 修改密码输入原密码 5 输入新密码 6 忘记密码后重新设置
    private var type: Int = 0
    /**
     * In step 1 this holds the first entry, which step 2 compares against. In steps 3 and 4 it
     * holds the password that checkPwd sends, and setJuvenileModePwd later sends it again as the
     * old password when the step 5 entry is submitted.
     */
    private var oldEditData = ""
    override fun initView() {
        // updateUI also sets type, so the step is in place before any text change is handled.
        updateUI(intent.getIntExtra("type", 0))

        inputPwdEdit.addTextChangedListener(this)

        // Opening the keyboard is deferred with delayTime(500) rather than done during setup.
        delayTime(500){
            CommonUtil.openSoftInput(this, inputPwdEdit)
        }

        modifyPwdTv.setClickNotDoubleListener(this)
        forgetPwdTv.setClickNotDoubleListener(this)
        findPwdLL.setClickNotDoubleListener(this)

        passwordLL.setClickNotDoubleListener(this)

        // The first underline starts highlighted, which matches the length-0 state that
        // afterTextChanged produces.
        passLine1.isSelected = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            modifyPwdTv.id -> {
                // This opens a new instance of this screen at step 4 instead of switching the
                // current one in place.
                start(this, 4)
            }
            forgetPwdTv.id, findPwdLL.id -> {
                VerifyCodeActivity.start(this)
            }
            passwordLL.id -> {
                CommonUtil.showSoftInput(this,inputPwdEdit)
            }
            else -> {

            }
        }
    }

    /**
     * 更新UI
     */
    private fun updateUI(type: Int) {
        // Storing the step here lets afterTextChanged and checkPwd branch on it when the next
        // input or response arrives.
        this.type = type
        when (type) {
            1 -> {
                //开启时：第一次输入密码（开启时设置密码）
                setPwdTitleTv.text = getString(R.string.str_please_edit_pwd)
                setPwdSubtitleTv.text = getString(R.string.str_juvenile_set_pwd)
            }
            2 -> {
                //开启时：第二次输入密码（开启时设置密码）
                setPwdTitleTv.text = getString(R.string.str_juvenile_confirm_pwd)
                setPwdSubtitleTv.text = getString(R.string.str_juvenile_again_confirm_pwd)
            }
            3 -> {
                //关闭时：第一次输入密码
                setPwdTitleTv.text = getString(R.string.str_juvenile_verify_pwd)
                setPwdSubtitleTv.text = getString(R.string.str_juvenile_close_verify)

                // Only step 3 shows the management row. Steps 4–6 hide it, and steps 1 and 2 leave
                // its layout visibility unchanged.
                pwdManageLL.visibility = View.VISIBLE
            }
            4 -> {
                //修改密码 -> 输入原密码

                setPwdTitleTv.text = getString(R.string.modify_password)
                setPwdSubtitleTv.text = getString(R.string.str_juvenile_old_pwd)

                pwdManageLL.visibility = View.GONE

                findPwdLL.visibility = View.VISIBLE
            }
            5 -> {
                //修改密码 -> 输入新密码
                setPwdTitleTv.text = getString(R.string.str_please_edit_pwd)
                setPwdSubtitleTv.text = getString(R.string.str_juvenile_set_pwd)
                pwdManageLL.visibility = View.GONE

                findPwdLL.visibility = View.GONE
            }
            6->{
                //忘记密码 -> 重新设置密码
                setPwdTitleTv.text = getString(R.string.forget_password_reset)
                setPwdSubtitleTv.text = getString(R.string.str_juvenile_set_pwd)
                pwdManageLL.visibility = View.GONE

                findPwdLL.visibility = View.GONE
            }
        }
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is ignored, so none of the indicators change.
        s ?: return
        val sLength = s.length
        // Each dot shows once the text reaches its position. For example, with length 2, passIv1
        // and passIv2 are visible and passIv3 and passIv4 are invisible.
        passIv1.visibility = if (sLength > 0) View.VISIBLE else View.INVISIBLE
        passIv2.visibility = if (sLength > 1) View.VISIBLE else View.INVISIBLE
        passIv3.visibility = if (sLength > 2) View.VISIBLE else View.INVISIBLE
        passIv4.visibility = if (sLength > 3) View.VISIBLE else View.INVISIBLE

        // Exactly one underline is selected, marking the next position to fill. At length 4 or
        // more, none is selected.
        passLine1.isSelected = sLength == 0
        passLine2.isSelected = sLength == 1
        passLine3.isSelected = sLength == 2
        passLine4.isSelected = sLength == 3

        // This branch runs on every change that leaves at least four characters in the field.
        if(sLength>3){
            when (type) {
                1 -> {
                    // The entry is saved before clearing. setText("") calls this method again with
                    // length 0, which resets the dots. Because type is already 2 by then, no step
                    // logic runs on the empty text.
                    oldEditData = inputPwdEdit.editTextStr
                    updateUI(2)

                    inputPwdEdit.setText("")
                }
                2 -> {
                    // On a mismatch only a toast is shown. The field is not cleared, and
                    // oldEditData keeps the first entry.
                    if (oldEditData == inputPwdEdit.editTextStr) {
                        // API type 1 means turning the mode on, according to setJuvenileModePwd's
                        // doc comment. The default isOpenMode then leads to MainActivity on
                        // success.
                        setJuvenileModePwd(1)
                    } else {
                        ToastUtil.showMsg(getString(R.string.two_password_error))
                    }
                }
                3 -> {
                    // Steps 3 and 4 both save the entry and check it. checkPwd's success handler
                    // then tells them apart by type.
                    oldEditData = inputPwdEdit.editTextStr

                    checkPwd()
                }
                4 -> {
                    oldEditData = inputPwdEdit.editTextStr

                    checkPwd()
                }
                5 -> {
                    //修改密码
                    setJuvenileModePwd(2, false)
                }
                6->{
                    // The reset path sends API type 1 but passes isOpenMode false, so it never
                    // opens MainActivity.
                    setJuvenileModePwd(1, false)
                }
            }
        }
    }

    /**
     * type修改类型：1 开启  2修改
     * isOpenMode 是否开启未成年模式，默认true开启。显示主页。否则提示重置成功并关闭页面
     */
    @SuppressLint("CheckResult")
    private fun setJuvenileModePwd(type: Int, isOpenMode: Boolean = true) {
        // Both the saved oldEditData and the current field text are sent. The subscription is
        // bound to this activity's lifecycle.
        JuvenileApi.getInstance().updatePwd(type, oldEditData, inputPwdEdit.editTextStr)
                .`as`(RxUtil.bindLifecycle<JuvenileModeBean>(this))
                .subscribe(object : HttpObserver<JuvenileModeBean>() {
                    override fun onSuccess(t: JuvenileModeBean) {
                        // Every successful update records that a password now exists, whatever the
                        // returned status.
                        UserUtil.isExistJuvenileModePassword(true)

                        if(isOpenMode){
                            // A returned status of 1 marks the mode open, and any other value
                            // marks it closed. The bean is posted on EventBus in both cases.
                            if (t.status == 1) {
                                UserUtil.isOpenJuvenileMode(true)
                                EventBus.getDefault().post(t)

                                ToastUtil.showMsg(R.string.str_juvenile_mode_been_open)

                            } else {
                                UserUtil.isOpenJuvenileMode(false)
                                EventBus.getDefault().post(t)

                                ToastUtil.showMsg(R.string.str_juvenile_mode_been_close)
                            }
                            // Restriction type 2 stores descValue as the night period. Type 3
                            // parses descValue to a Long as the duration. Other types are ignored.
                            t.restrictions.forEach {
                                when (it.type) {
                                    2 -> {
                                        UserUtil.setJuvenileModeNightTime(it.descValue)
                                    }
                                    3 -> {
                                        UserUtil.setJuvenileModeDuration(it.descValue.toLong())
                                    }
                                }
                            }

                            // MainActivity is started, but this activity is not finished here.
                            MainActivity.start(this@JuvenileModePassActivity)
                        }else{
                            ToastUtil.showMsg(getString(R.string.reset_pwd_succeed))
                            finish()
                        }
                    }

                    override fun onError(e: HttpErrorException) {
                        ToastUtil.showMsg(e.message)
                    }
                })
    }

    /////////////////////////////////////////////////////
    //关闭未成年模式、修改密码时校验密码

    @SuppressLint("CheckResult")
    private fun checkPwd() {
        JuvenileApi.getInstance().checkPwd(oldEditData)
                .`as`(RxUtil.bindLifecycle<Any>(this))
                .subscribe(object : HttpObserver<Any?>() {

                    // In step 3, a correct password turns the mode off through
                    // updateJuvenileMode(2). Otherwise (step 4), the screen moves to step 5 with
                    // an empty field.
                    override fun onSuccess(t: Any?) {
                        if(type==3){
                            //输入密码成功
                            updateJuvenileMode(2)
                        }else{
                            updateUI(5)

                            inputPwdEdit.setText("")
                        }
                    }

                    override fun onError(e: HttpErrorException) {
                        ToastUtil.showMsg(e.message)

                        // Clearing the field after a failure resets the indicators so the user can
                        // retry.
                        inputPwdEdit.setText("")
                    }
                })
    }


    @SuppressLint("CheckResult")
    private fun updateJuvenileMode(status: Int) {
        JuvenileApi.getInstance().updateJuvenileMode(status)
                .`as`(RxUtil.bindLifecycle<JuvenileModeBean>(this))
                .subscribe(object : HttpObserver<JuvenileModeBean?>() {
                    override fun onSuccess(t: JuvenileModeBean?) {
                        // The status 2 path builds its own bean with status 2 and never reads t,
                        // so a null response body still works. The other path dereferences t with
                        // !!.
                        if (status == 2) {
                            UserUtil.isOpenJuvenileMode(false)

                            val juvenileModeBean = JuvenileModeBean()
                            juvenileModeBean.status =2
                            EventBus.getDefault().post(juvenileModeBean)

                            ToastUtil.showMsg(R.string.str_juvenile_mode_been_close)
                        } else {
                            if (t!!.status == 1) {
                                UserUtil.isOpenJuvenileMode(true)
                                EventBus.getDefault().post(t)

                                ToastUtil.showMsg(R.string.str_juvenile_mode_been_open)

                            } else {
                                UserUtil.isOpenJuvenileMode(false)
                                EventBus.getDefault().post(t)

                                ToastUtil.showMsg(R.string.str_juvenile_mode_been_close)
                            }
                        }

                        // Restrictions from the response are applied whenever they are present, on
                        // either status path.
                        t?.restrictions?.forEach {
                            when (it.type) {
                                2 -> {
                                    //未成年模式夜间时段
                                    UserUtil.setJuvenileModeNightTime(it.descValue)
                                }
                                3 -> {
                                    //未成年模式时长
                                    UserUtil.setJuvenileModeDuration(it.descValue.toLong())
                                }
                            }
                        }

                        // MainActivity is started after both outcomes, and this activity stays
                        // open.
                        MainActivity.start(this@JuvenileModePassActivity)
                    }

                    override fun onError(e: HttpErrorException) {
                        ToastUtil.showMsg(e.message)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On an OK result for request code 8782, the screen switches to step 6. It clears the
        // field and shows the keyboard after the same delayTime(500) used at startup.
        if (requestCode == 8782 && resultCode == Activity.RESULT_OK) {
            //验证成功
            updateUI(6)
            inputPwdEdit.setText("")

            delayTime(500) {
                CommonUtil.showSoftInput(this, inputPwdEdit)
            }
        }
    }
}
