/*
 * Lets JavaScript in an H5Activity web page call native code. Each @JavascriptInterface method
 * reads or writes a SharedPreUtils value, saves an image, opens a browser, or closes the page and
 * announces an action code. Most navigation actions post a JsDataVo on the "js_interface"
 * LiveDataBus key. openRechargeAct posts 1111 on the companion jsLiveData instead, so listeners
 * must watch both.
 */
package com.privador.library.ui.common.web

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface

import androidx.lifecycle.MutableLiveData

import com.privador.library.R
import com.privador.library.ui.common.H5Activity
import com.privador.library.util.common.LiveDataBus
import com.privador.library.util.common.SharedPreUtils
import com.privador.library.util.common.ToastUtil
import com.lzy.imagepicker.util.BitmapUtil

import java.util.UUID

class JsInterface(private val activity : H5Activity?) {

	companion object {

		/**
		 * Shared by all instances; only openRechargeAct writes to it, always with 1111.
		 */
		val jsLiveData = MutableLiveData<Int>()

	}

	@JavascriptInterface
	fun saveQrCodeImg(base64: String?) {

		if (TextUtils.isEmpty(base64)) return

		val bitmap = BitmapUtil.convertStr2Bitmaph5(base64)

		// The decoded bitmap is written under this sub-path, and an empty returned path counts as
		// failure.
		val imgPath = BitmapUtil.saveImageToGallery(activity, bitmap, "/vLive/localData/img")

		if (!TextUtils.isEmpty(imgPath)) ToastUtil.showMsgBottomBgBlack(R.string.str_save_suc)
		else ToastUtil.showMsgBottomBgBlack(R.string.str_save_fail)

	}

	@JavascriptInterface
	fun closeH5Page() {
		activity?.finish()
	}


	@JavascriptInterface
	fun openBrowser(url:String?) {
		if (!url.isNullOrEmpty()&&activity!=null){
		val uri = Uri.parse(url)
		val intent = Intent(Intent.ACTION_VIEW, uri)
		activity.startActivity(intent)
		}

	}

	@JavascriptInterface
	fun openRechargeAct() {
		activity?.finish()
		jsLiveData.postValue(1111)
	}

	@JavascriptInterface
	fun openUserCenter(userId: String?) {
		if (userId.isNullOrEmpty()) return
		// A non-numeric id makes toLong throw NumberFormatException, which this method does not
		// catch.
		sendLiveData(1113, userId.toLong())
	}

	@JavascriptInterface
	fun openLiveRoom(roomId: String?) {
		if (roomId.isNullOrEmpty()) return
		sendLiveData(1112, roomId.toLong())
	}

	@JavascriptInterface
	fun openLiveRoomType(roomId: String?, type: Int) {
		if (roomId.isNullOrEmpty()) return
		// type becomes JsDataVo.roomType; every other sender leaves it at the default 1.
		sendLiveData(1119, roomId.toLong(), type)
	}

	@JavascriptInterface
	fun openOnlyRechargeAct() {
		activity?.finish()
		sendLiveData(1116)
	}

	@JavascriptInterface
	fun openVideoHomePage() {
		activity?.finish()
		sendLiveData(1117)
	}

	@JavascriptInterface
	fun hideSignView() {
		sendLiveData(1118)
	}

	@JavascriptInterface
	fun showLoginDialog() {
		sendLiveData(1114)
		activity?.finish()
	}

	@JavascriptInterface
	fun openLoginPage() {
		sendLiveData(1115)
		activity?.finish()
	}

	@JavascriptInterface
	fun getUserToken(): String {
		return SharedPreUtils.getInstance().getString("token")
	}

	@JavascriptInterface
	fun getDeviceId(): String {
		// When nothing is stored, a new random UUID is returned on each call and is not saved, so
		// repeated calls can return different ids.
		return SharedPreUtils.getInstance().getString("deviceId")
				?: UUID.randomUUID().toString()
	}

	@JavascriptInterface
	fun isFirstGoH5StartAct(): Boolean {
		return SharedPreUtils.getInstance()
			.getBoolean("h5FirstStartAct", true)
	}

	@JavascriptInterface
	fun setFirstGoH5StartAct(isFirst: Boolean) {
		SharedPreUtils.getInstance()
			.putBoolean("h5FirstStartAct", isFirst)
	}


	/**
	 * The codes are 1112 room, 1113 user centre, 1114 login dialog, 1115 login page, 1116
	 * recharge, 1117 video home, 1118 hide sign view and 1119 room with type. mId stays 0 when the
	 * action carries no id.
	 */
	private fun sendLiveData(type: Int, mId: Long = 0, roomType: Int = 1) {
		LiveDataBus.sInstance.with("js_interface", JsDataVo::class.java)
			.postValue(JsDataVo(mType = type, mId, roomType))
	}


}
