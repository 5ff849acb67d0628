/*
 * Shows package items in a four-column grid loaded from LiveApi, and reports to a
 * PacketFuncListener which item is selected. refreshPackage fetches the list and fills
 * packageInfoList. It then switches between the grid and an empty-view text, hands the list to the
 * listener and auto-selects the item at selPacketPos. The adapter decides how each row looks from
 * selPacketPos, which refreshPackage resets to 0, clicks overwrite and setSelectPos sets from
 * outside. Outside LiveNewActivity only items with actionType 0 are kept.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ActivityManager
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

class PacketItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var packageAdapter: BaseQuickAdapter<PackageInfo, BaseViewHolder>? = null
    /**
     * Cleared and refilled only in refreshPackage's success path. The same instance goes to the
     * listener and out through getPacketInfoList, so anyone holding it sees later refreshes.
     */
    private val packageInfoList: MutableList<PackageInfo> = ArrayList()
    var mPacketFuncListener: PacketFuncListener? = null
    /**
     * Adapter position of the highlighted item, reset to 0 by each refreshPackage call. Nothing
     * range-checks it here, so a value past the list end highlights no row.
     */
    private var selPacketPos = 0

    init {
        inflate(context, R.layout.widget_gift_item_view, this)
        initView()
    }

    private fun initView() {
        // Four cells per row.
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = GridLayoutManager(context, 4)
        packageAdapter = object :
            BaseQuickAdapter<PackageInfo, BaseViewHolder>(R.layout.item_live_gift) {
            override fun convert(holder: BaseViewHolder, bean: PackageInfo) {
                holder.setText(com.chunfeng.live.cavs.R.id.tv_name, bean.giftName)
                val tvName = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_name)
                val tvCost = holder.getView<TextView>(R.id.tv_cost)
                // The first time this TextView is bound, its price icons are stored as laid out,
                // before the actionType 3 branch can clear them. The else branch restores them
                // from this tag.
                if (tvCost.getTag(R.id.tv_cost) == null) tvCost.setTag(R.id.tv_cost, tvCost.compoundDrawablesRelative)
                //actionType为3时显示有效天数
                if (bean.actionType == 3) {
                    val validDay = bean.validDay
                    // In RTL the day count is formatted by RTLUtils. Otherwise the number is
                    // followed by the str_day text, so validDay 7 gives "7" plus that string.
                    tvCost.text = if (RTLUtils.isRTL()) {
                        RTLUtils.formatNumDay(validDay)
                    } else {
                        validDay.toString() + context.getString(R.string.str_day)
                    }
                    // Rows that show days carry no price icon.
                    tvCost.setCompoundDrawablesRelative(null, null, null, null)
                } else {
                    // A recycled row may have lost its price icon in the branch above.
                    val costIcons = tvCost.getTag(R.id.tv_cost) as Array<*>
                    tvCost.setCompoundDrawablesRelative(costIcons[0] as Drawable?, costIcons[1] as Drawable?, costIcons[2] as Drawable?, costIcons[3] as Drawable?)
                    val string = context.getString(R.string.str_num_diamond)
                    // str_num_diamond is a format pattern that takes the diamond count, as a
                    // string, as its single argument.
                    tvCost.text = String.format(string, bean.diamondNum.toString())
                }
                holder.setVisible(
                    R.id.tv_vip, bean.isvip != 0
                )
                val ivImg = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_img)
                ImageUtil.loadImg(
                    context, ivImg, bean.iconUrl, R.color.color_373443
                )
                // Selection is decided only when the row is bound, by comparing with selPacketPos.
                // A row's highlight and animation therefore change only when the adapter rebinds
                // it.
                val isSelectItem = selPacketPos == holder.adapterPosition
                tvCost.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isSelectItem) R.color.color_text_white
                        else R.color.color_text_white_trans_60
                    )
                )
                tvName.isSelected = isSelectItem
                if (isSelectItem) {
                    holder.itemView.setBackgroundResource(R.drawable.gift_selected_bg)
                    GiftItemAnimUtil.anim(ivImg)
                    // Runs every time the selected row is bound, so the listener can get this call
                    // more than once for the same item, for example after setList or when the row
                    // scrolls back into view.
                    mPacketFuncListener?.currCheckGiftImageView(
                        holder, bean
                    )
                } else {
                    holder.itemView.background = null
                    // Unselected rows stop the animation, so a recycled holder does not keep the
                    // animation of a row selected earlier.
                    GiftItemAnimUtil.stopAnim(ivImg)
                }
                holder.setVisible(
                    R.id.tv_combo, bean.batterEffect != 0
                )
                //礼物标签
                holder.setVisible(
                    R.id.tv_combo2, !TextUtils.isEmpty(bean.giftLable)
                )
                // Set even when hidden, so a recycled row never keeps an older label.
                holder.setText(R.id.tv_combo2, bean.giftLable)

                //礼物数量
                holder.setText(R.id.tv_number_item, bean.giftQuantity.toString())
                holder.setVisible(R.id.tv_number_item, true)
            }
        }
        // Stores the new index and forwards the click. The adapter is not notified here, so
        // rebinding rows to move the highlight is left to whoever handles onItemClick.
        packageAdapter?.setOnItemClickListener { adapter, view, position ->
                selPacketPos = position
                val clickData = adapter.data[position] as PackageInfo
                mPacketFuncListener?.onItemClick(position, clickData)
        }
        findViewById<RecyclerView>(R.id.recycle_view).adapter = packageAdapter
        // Tapping the empty text retries the load.
        findViewById<AppCompatTextView>(R.id.tv_empty_view).setClickNotDoubleListener {
                refreshPackage()
        }
    }

    fun getRecycleView() = findViewById<RecyclerView>(R.id.recycle_view)

    /**
     * The JvmName keeps this property's getter from clashing on the JVM with the
     * getPacketAdapter() function, which has the same signature.
     */
    @get:JvmName("packetAdapterValue") val packetAdapter get() = getPacketAdapter()
    fun getPacketAdapter() = packageAdapter

    fun getPacketInfoList() = packageInfoList

    /**
     * Only stores the index; rows show the new selection once the adapter rebinds them.
     */
    fun setSelectPos(newSelPos: Int) {
        this.selPacketPos = newSelPos
    }

    fun refreshPackage() {
        // Reset before the request, so the success path auto-selects the first item.
        selPacketPos = 0
        LiveApi.getInstance().package_list(
            0
        )?.`as`(RxUtil.bindLifecycle())?.subscribe(
            object : HttpObserver<List<PackageInfo>>() {
                override fun onError(e: HttpErrorException) {
                    // On failure the grid is hidden and the listener gets a new empty list, while
                    // packageInfoList and the adapter keep what they held before.
                    showEmptyView(true)
                    mPacketFuncListener?.setPacketInfoList(ArrayList())
                }

                override fun onSuccess(giftInfos: List<PackageInfo>?) {
                    packageInfoList.clear()
                    if (!giftInfos.isNullOrEmpty()) {
                        // The top activity decides filtering. LiveNewActivity gets every item, and
                        // any other screen gets only actionType 0 items.
                        if (ActivityManager.getInstance().topActivity !is LiveNewActivity) {
                            packageInfoList.addAll(giftInfos.filter { it.actionType == 0 })
                        } else {
                            packageInfoList.addAll(giftInfos)
                        }
                    }
                    // A null or empty response, or a filter that removes everything, shows the
                    // retry text instead of the grid.
                    showEmptyView(packageInfoList.isNullOrEmpty())
                    mPacketFuncListener?.setPacketInfoList(packageInfoList)
                    // The listener is given the list before the adapter, so it already holds the
                    // new data when rows are bound.
                    packageAdapter?.setList(packageInfoList)
                    // Guards against selPacketPos having been moved past the new list's end, for
                    // example by setSelectPos or a tap while the request was running. With items
                    // present and the index in range, the owner gets the same onItemClick as a
                    // tap.
                    if (!packageInfoList.isNullOrEmpty() && packageInfoList.size > selPacketPos) {
                        mPacketFuncListener?.onItemClick(selPacketPos, packageInfoList[selPacketPos])
                    }
                }

            }
        )
    }

    private fun showEmptyView(isShow: Boolean) {
        findViewById<RecyclerView>(R.id.recycle_view).visibility =
            if (isShow) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_empty_view).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Owner callbacks. onItemClick follows taps and successful loads, setPacketInfoList follows
     * every load result, and currCheckGiftImageView follows each bind of the selected row.
     */
    interface PacketFuncListener {
        fun onItemClick(
            position: Int, bean: PackageInfo
        )

        fun setPacketInfoList(
            list: List<PackageInfo>, // 数据背包列表
        )

        fun currCheckGiftImageView(
            holder: BaseViewHolder, bean: PackageInfo
        )
    }

}
