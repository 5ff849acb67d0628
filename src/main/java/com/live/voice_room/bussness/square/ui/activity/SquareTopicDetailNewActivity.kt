/*
 * Hosts a SquareChildFragment filtered by the type, dataType, sexType and label id passed in the
 * intent, under an app bar header that shows the label name and an item count. The fragment
 * reports each loaded list through a listener that updates the count. Scrolling the app bar fades
 * the title bar in. A back press first lets the video manager leave full screen before the
 * activity closes.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.widget.RelativeLayout
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.square_activity_topic_detail_new.*
import kotlin.math.abs

class SquareTopicDetailNewActivity : HActivity<HMvpPresenter<*>>() {
    /**
     * These fields are read from extras in initView, where a missing value gives 0, while start
     * defaults dataType to 1.
     */
    private var mType = 0
    private var dataType = 0
    private var sexType = 0
    private var labelId = 0
    private var mLabelName = ""
    /**
     * Assigned in initView before the listener is set and the transaction adds it.
     */
    private lateinit var squareChildFragment: SquareChildFragment
    override fun setLayoutId(): Int {
        return R.layout.square_activity_topic_detail_new
    }

    companion object {
        fun start(
            context: Context?,
            type: Int = 0,
            dataType: Int = 1,
            sexType: Int = 0,
            labelId: Int,
            labelName: String?
        ) {
            // A null context is ignored. FLAG_ACTIVITY_NEW_TASK lets callers that are not
            // activities start it.
            if (context != null) {
                val intent = Intent(
                    context,
                    SquareTopicDetailNewActivity::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("type", type)
                intent.putExtra("dataType", dataType)
                intent.putExtra("sexType", sexType)
                intent.putExtra("labelId", labelId)
                intent.putExtra("labelName", labelName)
                context.startActivity(intent)
            }

        }

        fun start(context: Context, labelId: Int, labelName: String?) {
            // Passes 0 as type by position and keeps the dataType 1 and sexType 0 defaults.
            start(context, 0, labelId = labelId, labelName = labelName)
        }
    }

    override fun initView() {
        mType = intent.getIntExtra("type", 0)
        dataType = intent.getIntExtra("dataType", 0)
        sexType = intent.getIntExtra("sexType", 0)
        labelId = intent.getIntExtra("labelId", 0)
        mLabelName = intent.getStringExtra("labelName") ?: ""

        squareChildFragment =
            SquareChildFragment.newInstance(dataType, mType, sexType, labelId)
        squareChildFragment.setOnSquareChildListener(object :
            SquareChildFragment.OnSquareChildListener {
            override fun onHttpDataResult(squareList: SquareList?) {
                // A null list shows a count of 0.
                tv_number.text = getString(R.string.square_num, squareList?.totalCount ?: 0)

            }
        })


        // commitAllowingStateLoss commits even after state has been saved, at the cost of the
        // transaction not being restored.
        supportFragmentManager.beginTransaction()
            .add(R.id.square_layout, squareChildFragment)
            .commitAllowingStateLoss()

        tv_label.text = "# " + mLabelName

        // The count reads 0 until the fragment reports its first result.
        tv_number.text = getString(R.string.square_num, 0)
        // Fade the title bar in over the first 100dp of scrolling
        appbar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            var calAlpha = abs(verticalOffset).toFloat() / ViewUtil.dip2px(100f).toFloat()
            // Alpha is the scrolled distance over 100dp in pixels, capped at 1. For example, with
            // 100dp at 300px, an offset of -150 gives 0.5.
            if (calAlpha >= 1.0f) {
                calAlpha = 1.0f
            }
            getTitleBar().setAlpha(calAlpha)

        }
        getTitleBar().setTitle(mLabelName)
        // Starts fully transparent so the title appears only as the header scrolls away.
        getTitleBar().setAlpha(0f)

        // Moves the back button below the status bar by setting its top margin to the status bar
        // height.
        val ivLayoutParams = iv_back.layoutParams as? RelativeLayout.LayoutParams
        ivLayoutParams?.topMargin =
            ViewUtil.getStatusBarHeight(this)
        iv_back.layoutParams = ivLayoutParams


        iv_back.setOnClickListener {
            finish()
        }

        iv_post.setClickNotDoubleListener {
            // Opens the publish screen only when UserUtil.isLoginToDialog returns true.
            if (UserUtil.isLoginToDialog()) {
                SquarePublishActivity.startActivity(this)
            }
        }

    }


    override fun onBackPressed() {
        // When the video manager reports it handled the back press, the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

}
