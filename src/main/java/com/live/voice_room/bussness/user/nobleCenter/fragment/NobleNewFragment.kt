/*
 * Shows one noble tier's detail page: a header with the tier's open button and icon, and a
 * two-column grid of eighteen privilege cells. The cells' icons and texts start from the tier
 * number in the arguments and are then corrected from a server response. initView reads the Bundle
 * built by newInstance, builds the header, fills dataList and the adapter, and only then requests
 * the tier data, because the response handler writes dataList by fixed indices 0 to 17. The
 * response is kept in mNobleType, which setOpenNobleView and setPromotionNoticeType read to choose
 * the bottom bar's texts and the promotion cell's description.
 */
package com.live.voice_room.bussness.user.nobleCenter.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleItemViewVo
import com.live.voice_room.bussness.user.anchorCenter.data.bean.NobleType
import com.live.voice_room.bussness.user.nobleCenter.data.NobleCenterApi
import com.live.voice_room.bussness.user.nobleCenter.data.bean.NobleRecord
import com.live.voice_room.bussness.user.nobleCenter.dialog.MysteryMenDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleDynamicBgPreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleFeaturePreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleOpenNewDialog
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

/**
 * The type parameter is a wildcard HMvpPresenter, so the page's work is done in initView and the
 * response callback, with state held in the fields below.
 */
class NobleNewFragment : HFragment<HMvpPresenter<*>>() {

    /**
     * Tier numbers 1 to 5. The code compares them with < and >=, so a higher number unlocks every
     * cell a lower one unlocks, and the numeric order of these values matters.
     */
    companion object {
        const val TYPE_NOBLE1 = 1
        const val TYPE_NOBLE2 = 2
        const val TYPE_NOBLE3 = 3
        const val TYPE_NOBLE4 = 4
        const val TYPE_NOBLE5 = 5

        /**
         * Packs the arguments into a Bundle under fixed keys that initView reads back; nobleRecord
         * goes in as a Serializable and end_time under key_ext. With id left at 0, the open button
         * later uses the NobleOpenNewDialog overload that takes no target user.
         */
        fun newInstance(
            type: Int = 1,
            id: Long = 0,
            nickname: String? = null,
            head: String? = null,
            nobleRecord: NobleRecord?,
            end_time: Long
        ): NobleNewFragment {
            val fragment = NobleNewFragment()
            val args = Bundle()
            args.putInt("key_type", type)
            args.putLong("key_id", id)
            args.putString("key_text", nickname)
            args.putString("key_uri", head)
            args.putSerializable("key_data", nobleRecord)
            args.putLong("key_ext", end_time)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Tier shown on this page. It decides the header label and icon and which grid cells start
     * enabled. A value outside 1..5 matches no branch in initData, and the >= checks then treat it
     * by numeric order.
     */
    private var mType: Int = TYPE_NOBLE1
    /**
     * Target user id; 0 selects the NobleOpenNewDialog overload that takes only the tier.
     */
    private var mId: Long = 0L
    private var nickname: String? = ""
    private var head: String? = ""
    private var mNobleRecord: NobleRecord? = null
    /**
     * Latest tier data from loadData. It is null until the request succeeds; while null,
     * setOpenNobleView returns early and the dynamic background dialog receives null animations.
     */
    private var mNobleType: NobleType? = null
    /**
     * Expiry time from the arguments, shown by setOpenNobleView only in the renewal branch,
     * through Utils.longTimeToDate.
     */
    private var end_time: Long = 0
    override fun getLayoutId(): Int = R.layout.user_fragment_noble_new

    /**
     * Number of granted privileges, counted in onSuccess; it is reset to 0 on every success so
     * repeated responses do not add up.
     */
    private var hasPermissionCount = 0
    /**
     * Reads the arguments first, since initData, initRecycleView and loadData all read mType. The
     * list must be filled before loadData, because its callback indexes dataList directly.
     */
    override fun initView(views: View?) {
        val bundle = arguments
        if (bundle != null) {
            mType = bundle.getInt("key_type", TYPE_NOBLE1)
            mId = bundle.getLong("key_id")
            nickname = bundle.getString("key_text")
            head = bundle.getString("key_uri")
            mNobleRecord = bundle.getSerializable("key_data") as? NobleRecord
            end_time = bundle.getLong("key_ext", 0)
        }

        // For the targeted overload, a null nickname or head is replaced by an empty string.
        requireView().findViewById<View>(R.id.tv_open).setClickNotDoubleListener {
            if (mId == 0L) {
                NobleOpenNewDialog.showDialog(context, mType)
            } else {
                NobleOpenNewDialog.showDialog(context, mType, mId, nickname ?: "", head ?: "")
            }
        }

        initData()

        initRecycleView()

        loadData()
    }

    /**
     * Sets the static header: the car background through RTLUtils and, per tier, the open-button
     * label (noble_open2 followed by the tier name) and the icon. Tiers 4 and 5 also replace the
     * tv_info text; tiers 1 to 3 keep the layout's text.
     */
    private fun initData() {
        val context = requireContext()
        RTLUtils.setImageResource(
            context,
            requireView().findViewById<ImageView>(R.id.iv_car_bg),
            R.mipmap.noble_view_2
        )

        when (mType) {
            TYPE_NOBLE1 -> {
                view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                    ?.setImageResource(R.mipmap.noble_11)
            }
            TYPE_NOBLE2 -> {
                view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                    ?.setImageResource(R.mipmap.noble_22)
            }
            TYPE_NOBLE3 -> {
                view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                    ?.setImageResource(R.mipmap.noble_33)
            }
            TYPE_NOBLE4 -> {
                view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                    ?.setImageResource(R.mipmap.noble_44)
                view?.findViewById<AppCompatTextView>(R.id.tv_info)
                    ?.setText(getString(R.string.noble_txt_4))
            }
            TYPE_NOBLE5 -> {
                view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
                view?.findViewById<AppCompatImageView>(R.id.iv_icon)
                    ?.setImageResource(R.mipmap.noble_55)
                view?.findViewById<AppCompatTextView>(R.id.tv_info)
                    ?.setText(getString(R.string.noble_txt_3))
            }
        }
    }

    /**
     * Eighteen cells in a fixed order. The indices are shared with the click handler (4, 5, 6, 8,
     * 9, 14), with loadData's icon and text updates (0 to 17) and with setPromotionNoticeType (6),
     * so inserting or reordering an entry shifts all of them.
     */
    private val dataList: MutableList<NobleItemViewVo> = ArrayList(16)
    /**
     * Created in initRecycleView; before that it is null and the ?. calls on it do nothing.
     */
    private var mAdapter: BaseQuickAdapter<NobleItemViewVo, BaseViewHolder>? = null
    /**
     * Rebuilds dataList from scratch; clearing first keeps a second call from appending a
     * duplicate set. The first eight cells are always enabled. The rest are enabled from a minimum
     * tier and otherwise get the nn icon variant. Example: mType 3 enables cells 0 to 13 and
     * leaves cells 14 to 17 on their nn icons.
     */
    private fun initRecycleView() {
        dataList.clear()
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_1),
                R.mipmap.n1,
                getString(R.string.noble_t_11)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_2),
                R.mipmap.n2,
                getString(R.string.noble_t_22)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_3),
                R.mipmap.n3,
                getString(R.string.noble_t_33)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_4),
                R.mipmap.n4,
                getString(R.string.noble_t_44)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_5),
                R.mipmap.n5,
                getString(R.string.noble_t_55)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_6),
                R.mipmap.n6,
                getString(R.string.noble_t_66)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_7),
                R.mipmap.n7,
                getString(R.string.noble_t_77)
            )
        )
        dataList.add(
            NobleItemViewVo(
                true,
                getString(R.string.noble_t_8),
                R.mipmap.n8,
                getString(R.string.noble_t_88)
            )
        )
        // Cells 8 and 9 need tier 2; the same threshold guards their clicks below.
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE2, getString(R.string.noble_t_16),
                if (mType >= TYPE_NOBLE2) R.mipmap.n16 else R.mipmap.nn16,
                getString(R.string.noble_t_1616)
            )
        )
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE2,
                getString(R.string.noble_t_9),
                if (mType >= TYPE_NOBLE2) R.mipmap.n9 else R.mipmap.nn9,
                getString(R.string.noble_t_99)
            )
        )
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE3,
                getString(R.string.noble_t_10),
                if (mType >= TYPE_NOBLE3) R.mipmap.n10 else R.mipmap.nn10,
                getString(R.string.noble_t_1010)
            )
        )
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE3,
                getString(R.string.noble_t_11_),
                if (mType >= TYPE_NOBLE3) R.mipmap.n11 else R.mipmap.nn11,
                getString(R.string.noble_t_1111)
            )
        )
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE3,
                getString(R.string.noble_t_12),
                if (mType >= TYPE_NOBLE3) R.mipmap.n12 else R.mipmap.nn12,
                getString(R.string.noble_t_1212)
            )
        )
        // Starting text for cell 13, used until the server sends its quantity. Tiers 3, 4 and 5
        // pass the fixed counts 5, 10 and 20 into noble_t_1717_2; lower tiers use noble_t_1717_1.
        // onSuccess replaces this text.
        val str_thousand_msg = when (mType) {
            TYPE_NOBLE3 -> {
                getString(R.string.noble_t_1717_2, "5")
            }
            TYPE_NOBLE4 -> {
                getString(R.string.noble_t_1717_2, "10")
            }
            TYPE_NOBLE5 -> {
                getString(R.string.noble_t_1717_2, "20")
            }
            else -> {
                getString(R.string.noble_t_1717_1)
            }
        }
        // Cell 13 needs tier 3, like cells 10 to 12.
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE3,
                getString(R.string.str_thousand_msg),
                if (mType >= TYPE_NOBLE3) R.mipmap.n17 else R.mipmap.nn17,
                str_thousand_msg
            )
        )
        // Cells 14 to 16 need tier 4, and the click handler uses the same threshold for cell 14,
        // which opens MysteryMenDialog.
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE4,
                getString(R.string.str_hide_person),
                if (mType >= TYPE_NOBLE4) R.mipmap.n18 else R.mipmap.nn18,
                getString(R.string.str_switch_low_mode)
            )
        )
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE4,
                getString(R.string.noble_t_13),
                if (mType >= TYPE_NOBLE4) R.mipmap.n13 else R.mipmap.nn13,
                getString(R.string.noble_t_1313)
            )
        )
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE4,
                getString(R.string.noble_t_15),
                if (mType >= TYPE_NOBLE4) R.mipmap.n15 else R.mipmap.nn15,
                getString(R.string.noble_t_1515)
            )
        )
        // Cell 17 is the only one that needs tier 5.
        dataList.add(
            NobleItemViewVo(
                mType >= TYPE_NOBLE5,
                getString(R.string.noble_t_14),
                if (mType >= TYPE_NOBLE5) R.mipmap.n14 else R.mipmap.nn14,
                getString(R.string.noble_t_1414)
            )
        )

        // Two columns, so the eighteen cells fill nine rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerView_noble).layoutManager =
            GridLayoutManager(context, 2)

        // The adapter starts with no data, and setList below loads dataList. convert binds the
        // name, desc and icon, so an enabled cell looks different from a locked one only through
        // the icon chosen when the list was built.
        mAdapter = object : BaseQuickAdapter<NobleItemViewVo, BaseViewHolder>(
            R.layout.user_item_noble,
            null
        ) {
            override fun convert(holder: BaseViewHolder, item: NobleItemViewVo) {
                holder.setText(R.id.tv_noble_name, item.name)
                holder.setText(R.id.tv_noble_desc, item.desc)
                holder.setImageResource(R.id.iv_noble_icon, item.icon)
            }
        }.apply {
            // Ignores fast repeat taps and out-of-range positions, then acts only for positions 4,
            // 5, 6, 8, 9 and 14; tapping any other cell does nothing.
            setOnItemClickListener { _, _, position ->
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return@setOnItemClickListener
                }
                if (position >= dataList.size) {
                    return@setOnItemClickListener
                }
                // The numbers passed on are the feature types of NobleFeaturePreviewDialog
                when (position) {
                    4 -> {
                        showNoblePreviewDialog(NobleFeaturePreviewDialog.FeatureBubble)
                    }
                    5 -> {
                        showNoblePreviewDialog(NobleFeaturePreviewDialog.FeatureAvatar)
                    }
                    6 -> {
                        showNoblePreviewDialog(NobleFeaturePreviewDialog.FeaturePromotion)
                    }
                    // Cells 8, 9 and 14 repeat the tier thresholds used when the list was built,
                    // so a locked cell opens nothing. The background dialog gets mNobleType's
                    // backdropAnimations, which is null until loadData succeeds.
                    8 -> {
                        if (mType < TYPE_NOBLE2) {
                            return@setOnItemClickListener
                        }
                        NobleDynamicBgPreviewDialog.showDialog(
                            this@NobleNewFragment.childFragmentManager,
                            mType,
                            mNobleType?.backdropAnimations
                        )
                    }
                    9 -> {
                        if (mType < TYPE_NOBLE2) {
                            return@setOnItemClickListener
                        }
                        showNoblePreviewDialog(NobleFeaturePreviewDialog.FeatureCard)
                    }
                    14 -> {
                        if (mType < TYPE_NOBLE4) {
                            return@setOnItemClickListener
                        }
                        MysteryMenDialog.showDialog(
                            this@NobleNewFragment.context
                        )
                    }
                }
            }
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView_noble)?.apply {
            adapter = mAdapter
        }
        mAdapter?.setList(dataList)
    }

    /**
     * Shared helper for the preview cells. It passes the feature constant together with this
     * page's tier and uses the child fragment manager.
     */
    private fun showNoblePreviewDialog(type: Int) {
        NobleFeaturePreviewDialog.showDialog(
            childFragmentManager,
            type,
            mType
        )
    }

    override fun lazyData() {
    }

    /**
     * Requests the data of this page's tier through NobleCenterApi, wraps the stream with
     * RxUtil.bindLifecycle(this), and applies the result in onSuccess.
     */
    private fun loadData() {
        NobleCenterApi.getInstance().noble(mType)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<NobleType?>() {
                // A null error or one with code 1 is dropped silently. Any other code shows its
                // message as a toast and leaves the cells as initRecycleView built them.
                override fun onError(e: HttpErrorException?) {
                    if (e != null && e.code != 1) {
                        ToastUtil.showMsg(e.message)
                    }
                }

                // Stores the response before calling setOpenNobleView, which reads mNobleType and
                // returns at once if it is null.
                override fun onSuccess(nobleType: NobleType?) {
                    mNobleType = nobleType
                    hasPermissionCount = 0
                    setOpenNobleView(end_time)
                    // Only a non-null response updates the cells. With null, the lines after this
                    // block still run: they hide the car frame and show a count of 0 against 18.
                    if (nobleType != null) {
                        // Icons now follow the server flags (1 gives the full icon, anything else
                        // the nn variant) rather than mType, so they can differ from the
                        // thresholds used in initRecycleView. The index order must match the build
                        // order: 8 is backdrop, 9 card, 13 quantity, 14 mystery man.
                        dataList[0].icon =
                            if (nobleType.medalStatus == 1) R.mipmap.n1 else R.mipmap.nn1
                        dataList[1].icon =
                            if (nobleType.approachStatus == 1) R.mipmap.n2 else R.mipmap.nn2
                        dataList[2].icon =
                            if (nobleType.vipStatus == 1) R.mipmap.n3 else R.mipmap.nn3
                        dataList[3].icon =
                            if (nobleType.empiricStatus == 1) R.mipmap.n4 else R.mipmap.nn4
                        dataList[4].icon =
                            if (nobleType.bubbleStatus == 1) R.mipmap.n5 else R.mipmap.nn5
                        dataList[5].icon =
                            if (nobleType.headimgStatus == 1) R.mipmap.n6 else R.mipmap.nn6
                        dataList[6].icon =
                            if (nobleType.promotionNoticeStatus == 1) R.mipmap.n7 else R.mipmap.nn7
                        dataList[7].icon =
                            if (nobleType.rebateStatus == 1) R.mipmap.n8 else R.mipmap.nn8
                        dataList[8].icon =
                            if (nobleType.backdropStatus == 1) R.mipmap.n16 else R.mipmap.nn16
                        dataList[9].icon =
                            if (nobleType.cardStatus == 1) R.mipmap.n9 else R.mipmap.nn9
                        dataList[10].icon =
                            if (nobleType.defenseMuteStatus == 1) R.mipmap.n10 else R.mipmap.nn10
                        dataList[11].icon =
                            if (nobleType.defenseKickStatus == 1) R.mipmap.n11 else R.mipmap.nn11
                        dataList[12].icon =
                            if (nobleType.chatSpecialStatus == 1) R.mipmap.n12 else R.mipmap.nn12
                        dataList[13].icon =
                            if (nobleType.quantity > 0) R.mipmap.n17 else R.mipmap.nn17
                        dataList[14].icon =
                            if (nobleType.mysteryManStatus == 1) R.mipmap.n18 else R.mipmap.nn18
                        dataList[15].icon =
                            if (nobleType.carStatus == 1) R.mipmap.n13 else R.mipmap.nn13
                        dataList[16].icon =
                            if (nobleType.customizeLiangStatus == 1) R.mipmap.n15 else R.mipmap.nn15
                        dataList[17].icon =
                            if (nobleType.personalSeneschalStatus == 1) R.mipmap.n14 else R.mipmap.nn14
                        // Adds one for each of the seventeen status flags equal to 1, plus one
                        // more below when quantity is positive. The count therefore ranges from 0
                        // to 18, the same as dataList.size. Example: medal, vip and car at 1 with
                        // quantity 0 gives 3.
                        if (nobleType.medalStatus == 1) hasPermissionCount++
                        if (nobleType.approachStatus == 1) hasPermissionCount++
                        if (nobleType.vipStatus == 1) hasPermissionCount++
                        if (nobleType.empiricStatus == 1) hasPermissionCount++
                        if (nobleType.bubbleStatus == 1) hasPermissionCount++
                        if (nobleType.headimgStatus == 1) hasPermissionCount++
                        if (nobleType.backdropStatus == 1) hasPermissionCount++

                        if (nobleType.promotionNoticeStatus == 1) hasPermissionCount++
                        if (nobleType.rebateStatus == 1) hasPermissionCount++
                        if (nobleType.cardStatus == 1) hasPermissionCount++
                        if (nobleType.defenseMuteStatus == 1) hasPermissionCount++
                        if (nobleType.defenseKickStatus == 1) hasPermissionCount++
                        if (nobleType.chatSpecialStatus == 1) hasPermissionCount++
                        if (nobleType.mysteryManStatus == 1) hasPermissionCount++
                        if (nobleType.carStatus == 1) hasPermissionCount++
                        if (nobleType.personalSeneschalStatus == 1) hasPermissionCount++
                        if (nobleType.customizeLiangStatus == 1) hasPermissionCount++
                        if (nobleType.quantity > 0) {
                            // Cell 13's text now carries the server quantity; for example, 7
                            // becomes the argument to noble_t_1717_2. A quantity of zero or less
                            // falls back to noble_t_1717_1.
                            hasPermissionCount++
                            dataList[13].desc = getString(
                                R.string.noble_t_1717_2,
                                nobleType.quantity.toString()
                            )
                        } else {
                            dataList[13].desc = getString(R.string.noble_t_1717_1)
                        }

                        // Cell 3's text appends empiricRadio scaled by 100 plus the format_hundred
                        // string; in RTL layouts format_hundred comes first, after a space.
                        // Example: empiricRadio 0.15 passes 15.0 to Utils.getFormatNumber.
                        dataList[3].desc = if (RTLUtils.isRTL()) {
                            getString(R.string.noble_t_44) + " " + getString(R.string.format_hundred) + Utils.getFormatNumber(
                                nobleType.empiricRadio * 100
                            )
                        } else {
                            getString(R.string.noble_t_44) + Utils.getFormatNumber(nobleType.empiricRadio * 100) + getString(
                                R.string.format_hundred
                            )
                        }
                        // The car animation plays only when carAnimation is non-empty; the frame
                        // around it is shown or hidden after this block.
                        if (!TextUtils.isEmpty(nobleType.carAnimation)) {
                            requireView().findViewById<Mp4AlphaPlayView>(R.id.mp4AlphaPlayView)
                                .playAlphaMp4Anim(nobleType.carAnimation, Int.MAX_VALUE, false)
                        }

                        // Cell 7's text is noble_t_88 formatted with the formatted renewPrice,
                        // followed by the literal 100 and format_hundred, using the same RTL
                        // ordering as cell 3.
                        dataList[7].desc = if (RTLUtils.isRTL()) {
                            getString(R.string.noble_t_88).format(Utils.getFormatNumber(nobleType.renewPrice) as Any?) + " " + getString(
                                R.string.format_hundred
                            ) + "100"
                        } else {
                            getString(R.string.noble_t_88).format(Utils.getFormatNumber(nobleType.renewPrice) as Any?) + "100" + getString(
                                R.string.format_hundred
                            )
                        }
                        // Reloads the edited list into the adapter so the changed icons and texts
                        // are drawn.
                        mAdapter?.setList(dataList)
                    }

                    // TextUtils.isEmpty returns true for null, so a null response also hides the
                    // frame.
                    view?.findViewById<ConstraintLayout>(R.id.fl)?.visibility =
                        if (TextUtils.isEmpty(nobleType?.carAnimation)) View.GONE else View.VISIBLE
                    // Shows the granted count against the total number of cells, for example 12
                    // and 18.
                    requireView()
                        .findViewById<AppCompatTextView>(R.id.tv_txt1).text =
                        getString(R.string.noble_txt_1, hasPermissionCount, dataList.size)
                }
            }
            )
    }


    /**
     * Chooses the bottom bar by comparing UserUtil.getNobleType() with the tier in the response.
     * The method is public and can be called again, but it does nothing until mNobleType is set;
     * endTime is used only for the renewal due date.
     */
    fun setOpenNobleView(endTime: Long) {
        val nobleType = mNobleType ?: return
        val nobleTypeInt = UserUtil.getNobleType()
        val type = nobleType.type
        // The open button is shown in every branch; the branches below change only its label and
        // the views around it.
        view?.findViewById<HTextView>(R.id.tv_open)?.visibility = View.VISIBLE
        // Four cases: same tier with open type 3; same tier otherwise (renew view); user value
        // above the page tier (bar hidden); user value below it (price view). Example: user value
        // 2 on a tier 2 page with open type 1 gives the renew view, and user value 4 on a tier 2
        // page hides the bar.
        if (nobleTypeInt >= type) {
            // This case shows the same price lines, label and layout as the final else branch,
            // with the non-renewal promotion text.
            if (nobleTypeInt == type && UserUtil.getNobleOpenType() == 3) {
                view?.findViewById<TextView>(R.id.tv_info1)?.setTextColor(Color.WHITE)
                view?.findViewById<TextView>(R.id.tv_info1)?.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.noble_tt_1,
                        Utils.getFormatNumber(nobleType.moneyPrice),
                        nobleType.rebateDiamond
                    ), 0
                )
                view?.findViewById<TextView>(R.id.tv_info2)?.text = HtmlCompat.fromHtml(
                    getString(
                        R.string.noble_tt_2,
                        Utils.getFormatNumber(nobleType.renewPrice),
                        nobleType.renewRebateDiamond
                    ), 0
                )
                when (type) {
                    TYPE_NOBLE1 -> view?.findViewById<HTextView>(R.id.tv_open)
                        ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                    TYPE_NOBLE2 -> view?.findViewById<HTextView>(R.id.tv_open)
                        ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                    TYPE_NOBLE3 -> view?.findViewById<HTextView>(R.id.tv_open)
                        ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                    TYPE_NOBLE4 -> view?.findViewById<HTextView>(R.id.tv_open)
                        ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                    TYPE_NOBLE5 -> view?.findViewById<HTextView>(R.id.tv_open)
                        ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
                }
                view?.findViewById<AppCompatTextView>(R.id.iv_noble_this)?.visibility = View.GONE
                view?.findViewById<ConstraintLayout>(R.id.fl_bottom)?.visibility = View.VISIBLE
                setPromotionNoticeType(false)
            } else if (nobleTypeInt == type) {
                view?.findViewById<TextView>(R.id.tv_info1)?.setTextColor(Color.parseColor("#FFE8B881"))
                view?.findViewById<TextView>(R.id.tv_info1)
                    ?.setText(getString(R.string.i_am_noble))
                view?.findViewById<TextView>(R.id.tv_info2)
                    ?.setText(getString(R.string.due_today, Utils.longTimeToDate(endTime, true)))
                view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_tab_renew))
                view?.findViewById<AppCompatTextView>(R.id.iv_noble_this)?.visibility = View.VISIBLE
                view?.findViewById<ConstraintLayout>(R.id.fl_bottom)?.visibility = View.VISIBLE
                setPromotionNoticeType(true)
            } else {
                // The page tier is below the user's value: the bottom bar and marker are hidden,
                // but cell 6 still gets the non-renewal text.
                view?.findViewById<ConstraintLayout>(R.id.fl_bottom)?.visibility = View.GONE
                view?.findViewById<AppCompatTextView>(R.id.iv_noble_this)?.visibility = View.GONE
                setPromotionNoticeType(false)
            }

        } else {
            // The page tier is above the user's value. The bar shows the open price with
            // rebateDiamond and the renewal price with renewRebateDiamond; both strings are parsed
            // as HTML with flags 0.
            view?.findViewById<TextView>(R.id.tv_info1)?.setTextColor(Color.WHITE)
            view?.findViewById<TextView>(R.id.tv_info1)?.text = HtmlCompat.fromHtml(
                getString(
                    R.string.noble_tt_1,
                    Utils.getFormatNumber(nobleType.moneyPrice),
                    nobleType.rebateDiamond
                ), 0
            )
            view?.findViewById<TextView>(R.id.tv_info2)?.text = HtmlCompat.fromHtml(
                getString(
                    R.string.noble_tt_2,
                    Utils.getFormatNumber(nobleType.renewPrice),
                    nobleType.renewRebateDiamond
                ), 0
            )
            when (type) {
                TYPE_NOBLE1 -> view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_1))
                TYPE_NOBLE2 -> view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_2))
                TYPE_NOBLE3 -> view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_3))
                TYPE_NOBLE4 -> view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_4))
                TYPE_NOBLE5 -> view?.findViewById<HTextView>(R.id.tv_open)
                    ?.setText(getString(R.string.noble_open2) + getString(R.string.noble_5))
            }
            view?.findViewById<AppCompatTextView>(R.id.iv_noble_this)?.visibility = View.GONE
            view?.findViewById<ConstraintLayout>(R.id.fl_bottom)?.visibility = View.VISIBLE
            setPromotionNoticeType(false)
        }
    }


    /**
     * Picks cell 6's description from mNobleType: promotionNoticeRenewType when is_renew is true,
     * otherwise promotionNoticeType. Values 0 to 4 select a tip string; any other value, or a null
     * mNobleType, gives empty text.
     */
    private fun setPromotionNoticeType(is_renew: Boolean) {
        val str = if (is_renew) {
            when (mNobleType?.promotionNoticeRenewType) {
                0 -> getString(R.string.noble_renew_tip0)
                1 -> getString(R.string.noble_renew_tip1)
                2 -> getString(R.string.noble_renew_tip2)
                3 -> getString(R.string.noble_renew_tip3)
                4 -> getString(R.string.noble_renew_tip4)
                else -> ""
            }
        } else {
            when (mNobleType?.promotionNoticeType) {
                0 -> getString(R.string.noble_open_tip0)
                1 -> getString(R.string.noble_open_tip1)
                2 -> getString(R.string.noble_open_tip2)
                3 -> getString(R.string.noble_open_tip3)
                4 -> getString(R.string.noble_open_tip4)
                else -> ""
            }
        }
        // Writes the text into both dataList and the adapter's own data at index 6, so it is right
        // whether or not they are the same list, then redraws only that cell. Index 6 must exist,
        // so this has to run after initRecycleView.
        dataList[6].desc = str
        mAdapter?.data?.get(6)?.desc = str
        mAdapter?.notifyItemChanged(6)
    }

}
