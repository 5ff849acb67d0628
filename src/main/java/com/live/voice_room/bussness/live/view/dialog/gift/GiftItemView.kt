/*
 * A grid picker that fetches the gift list from LiveApi, shows it four per row or shows a tappable
 * empty view instead, and reports the chosen gift to a GiftFuncListener. The init block inflates
 * the layout and builds the adapter, and getGifts then fills giftInfoList, picks the selected
 * index, and hands the list to both the listener and the adapter. selGiftPos is shared state: the
 * click handler, the row binding and the fetch all read or write it. The listener must be set
 * before getGifts or binding for its callbacks to fire.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.annotation.SuppressLint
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
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.common.CommonDateFormatUtil

class GiftItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Remembered so that tapping the empty view retries the fetch with the same preselected gift
     * id.
     */
    private var gift_id: Int = 0
    /**
     * This same list object is passed to the listener, so the listener sees it change on each
     * successful fetch.
     */
    val giftInfoList by lazy {
        mutableListOf<GiftInfo>()
    }
    var mGiftFuncListener: GiftFuncListener? = null
    fun getRecycleView() = findViewById<RecyclerView>(R.id.recycle_view)

    /**
     * Index into giftInfoList of the highlighted gift. It starts at 0, so the first gift is
     * selected by default, and a fetch does not reset it.
     */
    private var selGiftPos = 0
    private var giftAdapter: BaseQuickAdapter<GiftInfo, BaseViewHolder>? = null
    private fun initView() {
        // Four columns per row.
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = GridLayoutManager(context, 4)
        val layoutId = R.layout.item_live_gift
        giftAdapter = object: BaseQuickAdapter<GiftInfo, BaseViewHolder>(layoutId) {
            @SuppressLint("ResourceType")
            override fun convert(holder: BaseViewHolder, bean: GiftInfo) {
                holder.setText(R.id.tv_name, bean.giftName)
                val tvName = holder.getView<TextView>(R.id.tv_name)
                val tvCost = holder.getView<TextView>(R.id.tv_cost)
                tvCost.text = String.format(context.getString(R.string.str_num_diamond), "${bean.diamondNum}")
                holder.setVisible(R.id.tv_vip, bean.isvip != 0)
                val ivImg = holder.getView<ImageView>(R.id.iv_img)
                ImageUtil.loadImg(context, ivImg, bean.iconUrl, R.color.color_373443)
                // Only the row whose position equals selGiftPos gets the highlight background, the
                // icon animation and the currCheckGiftImageView callback. That callback runs again
                // each time the row is rebound.
                val isSelectItem = (selGiftPos == holder.adapterPosition)
                tvCost.setTextColor(ContextCompat.getColor(context, if (isSelectItem) R.color.color_text_white else R.color.color_text_white_trans_60))
                tvName.isSelected = isSelectItem
                if (isSelectItem) {
                    holder.itemView.setBackgroundResource(R.drawable.gift_selected_bg)
                    GiftItemAnimUtil.anim(ivImg)
                    mGiftFuncListener?.currCheckGiftImageView(holder, bean)
                }else{
                    holder.itemView.background = null
                    GiftItemAnimUtil.stopAnim(ivImg)
                }
                holder.setVisible(R.id.tv_combo, bean.batterEffect !=  0)
                holder.setVisible(R.id.tv_combo2, !TextUtils.isEmpty(bean.giftLable))
                holder.setText(R.id.tv_combo2, bean.giftLable)

                // Rows are recycled, so the price and its icon are restored and the free count hidden on
                // every bind before the type 90 branch overrides them.
                if (tvCost.getTag(R.id.tv_cost) == null) tvCost.setTag(R.id.tv_cost, tvCost.compoundDrawablesRelative)
                // The four relative drawables (start, top, end, bottom) are stored once per view
                // on its first bind. This happens before the type 90 branch can clear them, so the
                // tag always holds the layout's original price icons.
                val costIcons = tvCost.getTag(R.id.tv_cost) as Array<*>
                tvCost.setCompoundDrawablesRelative(costIcons[0] as Drawable?, costIcons[1] as Drawable?, costIcons[2] as Drawable?, costIcons[3] as Drawable?)
                holder.setVisible(R.id.tv_cost, true)
                holder.setGone(R.id.tv_number_item, true)
                // type 90 is a free gift: show its countdown and remaining count instead of the price
                if (bean.giftType == 90) {
                    // Runs on every bind of a free row, not only the first.
                    mGiftFuncListener?.freeGift(holder.adapterPosition, bean)
                    tvCost.setCompoundDrawablesRelative(null, null, null, null)
                    holder.setVisible(R.id.tv_cost, bean.freeCountDownTime > 0)
                    if (bean.freeCountDownTime > 0)
                      // The countdown is multiplied by 1000 before formatting, so a value of 90 is
                      // passed as 90000.
                      holder.setText(R.id.tv_cost, CommonDateFormatUtil.getHMSFormat(bean.freeCountDownTime * 1000, false))
                    holder.setVisible(R.id.tv_number_item, bean.freeGiftNum > 0)
                    holder.setText(R.id.tv_number_item, "${bean.freeGiftNum}")
                }
            }
        }
        // Stores the clicked position as the new selection, then reports the gift to the listener.
        giftAdapter?.setOnItemClickListener { adapter, view, position ->
            selGiftPos = position
            val item = adapter.data[position] as GiftInfo
            mGiftFuncListener?.onItemClick(position, item)
        }
        findViewById<RecyclerView>(R.id.recycle_view).adapter = giftAdapter
        // Retries the fetch using the last requested gift id.
        findViewById<AppCompatTextView>(R.id.tv_empty_view).setClickNotDoubleListener {
            getGifts(gift_id)
        }
    }

    fun getGiftAdapter() = giftAdapter

    /**
     * The default of 0 means no gift is preselected by id, and the current selGiftPos is kept.
     */
    fun getGifts(gift_id: Int = 0) {
        this.gift_id = gift_id
        LiveApi.getInstance().getGifts(1)?.`as`(RxUtil.bindLifecycle())
                ?.subscribe(object : HttpObserver<List<GiftInfo>?>(){
                    override fun onSuccess(data: List<GiftInfo>?) {
                        giftInfoList.clear()
                        data?.run {
                            if (this.isNotEmpty()) {
                                // Type 90 gifts are kept only when the top activity is
                                // LiveNewActivity. Everywhere else they are filtered out before
                                // display.
                                if (ActivityManager.getInstance().getTopActivity() is LiveNewActivity)
                                    giftInfoList.addAll(data)
                                else {
                                    giftInfoList.addAll(data.filter {
                                        it.giftType != 90
                                    })
                                }
                            }
                        }
                        // Null data, empty data and a list that is empty after filtering all show
                        // the empty view.
                        showEmptyView(giftInfoList.isEmpty())
                        if (gift_id != 0)
                            // If more than one gift matches, the last match wins: matches at
                            // indices 2 and 5 leave selGiftPos at 5. If nothing matches, the
                            // previous index stays.
                            giftInfoList.forEachIndexed { index, giftInfo ->
                                if (giftInfo.giftId == gift_id) selGiftPos =  index
                            }

                        mGiftFuncListener?.setGiftInfoList(giftInfoList)
                        giftAdapter?.setList(giftInfoList)
                        // The kept index can be past the end of a shorter new list. For example,
                        // index 7 with 5 gifts reports nothing rather than throwing.
                        if (giftInfoList.isNotEmpty() && giftInfoList.size > selGiftPos)
                            mGiftFuncListener?.onItemClick(selGiftPos, giftInfoList[selGiftPos])
                    }

                    override fun onError(httpErrorException: HttpErrorException) {
                        // On failure the empty view and its retry tap are shown. The listener gets
                        // a fresh empty list, while giftInfoList and the adapter keep their old
                        // contents.
                        showEmptyView(true)
                        mGiftFuncListener?.setGiftInfoList(mutableListOf())
                    }
                })
    }

    private fun showEmptyView(isShow: Boolean) {
        // The grid and the empty view are always set to opposite visibility.
        findViewById<RecyclerView>(R.id.recycle_view).visibility = if (isShow) View.GONE else View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_empty_view).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Callbacks the host uses to follow selection, free gift rows and list changes.
     */
    interface GiftFuncListener{
        fun freeGift(freePosition: Int, bean: GiftInfo)
        fun currCheckGiftImageView(holder: BaseViewHolder, bean: GiftInfo)
        fun setGiftInfoList(infoList: MutableList<GiftInfo>)
        fun onItemClick(position: Int, bean: GiftInfo)
    }

    init {
        // The layout must be inflated before initView, because initView finds its child views by
        // id.
        View.inflate(context, R.layout.widget_gift_item_view, this)
        initView()
    }
}
