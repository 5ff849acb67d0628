/*
 * Lists four runtime permissions (microphone, camera, fine location and reading external storage)
 * and shows for each one whether it is granted. Tapping any of these rows sends the user to the
 * system app-details page to change the permission. The status labels are refreshed in onResume
 * rather than once in initView. This means that after the user comes back from system settings,
 * the rows reflect whatever they changed there. Click handling and status checks share the same
 * row ids, tv_is_opened1 to tv_is_opened4, in the same order.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.core.app.ActivityCompat
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.widget.BarView
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R

class PrivateSetting : HActivity<HMvpPresenter<*>>(), View.OnClickListener {
    override fun setLayoutId(): Int {
        return R.layout.user_activity_private_setting
    }

    override fun initView() {
        findViewById<BarView>(R.id.tv_is_opened1).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.tv_is_opened2).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.tv_is_opened3).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.tv_is_opened4).setClickNotDoubleListener(this)
        findViewById<BarView>(R.id.tv_is_opened5).setClickNotDoubleListener(this)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PrivateSetting::class.java)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            // The four permission rows share one branch because the system page they open is the
            // same for every permission of this app, not a separate page per row.
            findViewById<BarView>(R.id.tv_is_opened1), findViewById<BarView>(R.id.tv_is_opened2), findViewById<BarView>(
                R.id.tv_is_opened3
            ), findViewById<BarView>(R.id.tv_is_opened4) -> {
                val localIntent = Intent()
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                // The action string together with a package URI built from this app's packageName
                // points the system at the details page for this app only.
                localIntent.data = Uri.fromParts("package", packageName, null)
                startActivity(localIntent)
            }
            findViewById<BarView>(R.id.tv_is_opened5) -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the settings page opened by
        // onClick, so the row labels track changes the user made outside the app.
        checkPublishPermission()
    }

    /**
     * Checks each permission with ActivityCompat and writes either the opened or the to_setting
     * label on its row. Rows 1 to 4 map to RECORD_AUDIO, CAMERA, ACCESS_FINE_LOCATION and
     * READ_EXTERNAL_STORAGE, in that order. Any result other than PERMISSION_GRANTED shows
     * to_setting, so a denied permission invites the user to open settings.
     */
    private fun checkPublishPermission() {
        val permissionAudio =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permissionAudio == PackageManager.PERMISSION_GRANTED) {
            findViewById<BarView>(R.id.tv_is_opened1).setRightText(getString(R.string.opened))
        } else {
            findViewById<BarView>(R.id.tv_is_opened1).setRightText(getString(R.string.to_setting))
        }

        val permissionCamera =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCamera == PackageManager.PERMISSION_GRANTED) {
            findViewById<BarView>(R.id.tv_is_opened2).setRightText(getString(R.string.opened))
        } else {
            findViewById<BarView>(R.id.tv_is_opened2).setRightText(getString(R.string.to_setting))
        }

        val permissionLocation =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionLocation == PackageManager.PERMISSION_GRANTED) {
            findViewById<BarView>(R.id.tv_is_opened3).setRightText(getString(R.string.opened))
        } else {
            findViewById<BarView>(R.id.tv_is_opened3).setRightText(getString(R.string.to_setting))
        }

        val permissionRead =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionRead == PackageManager.PERMISSION_GRANTED) {
            findViewById<BarView>(R.id.tv_is_opened4).setRightText(getString(R.string.opened))
        } else {
            findViewById<BarView>(R.id.tv_is_opened4).setRightText(getString(R.string.to_setting))
        }

    }
}
