/*
 * A custom layout that shows the outcome of a pairing round in a voice room. It pairs linked users
 * whose seat choices point at each other and ranks the pairs by combined hearts. Paired users go
 * into one grid and unpaired users into a second section. showResult reads the linkers from
 * LiveVoiceMarryManager, resets their isFilter flags, matches and sorts them, then calls
 * showSuccessView before showFailureView. That order matters because showSuccessView may move
 * every unpaired user into the pair grid and empty the failure list. Only the anchor sees the stop
 * button.
 */
package com.live.voice_room.bussness.live.view.widget.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.refresh.GridSpacingItemDecoration
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.util.LiveVoiceMarryHelper
import com.live.voice_room.bussness.live.util.listener.ApiCallBack
import com.live.voice_room.util.Utils
import kotlinx.android.synthetic.main.widget_live_voice_marry_result.view.*

class VoiceMarryResult @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Holds pair rows (type 0) and, in the three-pair case, one extra row of leftover users (type
    // 1) added by showSuccessView.
    private var successAdapter: BaseMultiItemQuickAdapter<TestItemSuccessBean, BaseViewHolder>? = null
    // Feeds the separate unpaired section that showFailureView shows or hides.
    private var failureAdapter: BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>? = null
    init {
        inflate(context, R.layout.widget_live_voice_marry_result, this)
        //关闭按钮
        stopBtn.visibility=if(LiveRoomManager.getInstance().isAnchor) View.VISIBLE else View.GONE
        // Calls marryReplaceProcess with the room id and 5. On success it clears mvp info and the
        // linker list, then notifies the linker listener so it sees the emptied list, then sets
        // marryNoneState. Errors are ignored, so the panel stays as it is.
        stopBtn.setClickNotDoubleListener {
            LiveVoiceMarryHelper.marryReplaceProcess(LiveRoomManager.getInstance().roomId,5,object:
                ApiCallBack {
                override fun onSuccess(data: Any?) {
                    LiveVoiceMarryManager.getInstance().cleanMvpInfo()
                    LiveVoiceLinkerManager.getInstance().getLinerList().clear()
                    LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onChanger()
                    LiveVoiceMarryManager.getInstance().setCurrState(LiveVoiceMarryManager.marryNoneState);
                }

                override fun onError(errCode: Int, errMsg: String?) {

                }
            })
        }
        successAdapter = SuccessAdapter()
        successRv.setAdapter(successAdapter)
        failureAdapter = object:BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>(R.layout.item_live_voice_failure, null){
            override fun convert(holder: BaseViewHolder, item: VoiceLianmaiBean) {
                holder.getView<VoiceMarryItem>(R.id.itemView).setData(item, false)
            }
        }
        unsuccessfulRv.setAdapter(failureAdapter)

        // In right-to-left layouts the two divider lines get mirrored 66.5dp margins.
        if(RTLUtils.isRTL()){
            (view_line_right.layoutParams as LayoutParams).marginEnd=ViewUtil.dip2px(66.5f)
            (view_line_left.layoutParams as LayoutParams).marginStart=ViewUtil.dip2px(66.5f)
        }
    }

    // type is returned as itemType. For type 0, list holds exactly the two paired users. For type
    // 1, it holds the leftover users and totalHeart is 0. totalHeart is the sort key for pairs.
    data class TestItemSuccessBean(var list:List<VoiceLianmaiBean>?,var totalHeart:Int,var type:Int):MultiItemEntity{
        override val itemType: Int get() {
           return type;
        }
    }

    inner class SuccessAdapter:BaseMultiItemQuickAdapter<TestItemSuccessBean,BaseViewHolder>(null){
        init {
            addItemType(0,R.layout.item_live_voice_marry_success)
            addItemType(1,R.layout.widget_live_voice_marry_unsuccessful_result_small)
        }

        /**
         * Type 0 reads list[0] and list[1] without checks, so every type 0 bean must carry two
         * users; showResult builds them that way.
         */
        override fun convert(holder: BaseViewHolder, item: TestItemSuccessBean) {
            if (item.itemType == 0) {
                val list = item.list;
                val leftUserViewView: VoiceMarryItem = holder.getView(R.id.leftUserView)
                leftUserViewView.setData(list!![0])
                val loveTvLeft: TextView = holder.getView<TextView>(R.id.loveTvLeft)
                loveTvLeft.setVisibility(View.VISIBLE)
                loveTvLeft.text=Utils.getFormatNumber(context,list!![0].heartRate)
                val rightUserViewView: VoiceMarryItem = holder.getView(R.id.rightUserView)
                rightUserViewView.setData(list!![1])
                val loveTvRight: TextView = holder.getView<TextView>(R.id.loveTvRight)
                loveTvRight.setVisibility(View.VISIBLE)
                loveTvRight.text=Utils.getFormatNumber(context,list!![1].heartRate)
                val animLayout: FrameLayout = holder.getView(com.chunfeng.live.cavs.R.id.animLayout)
                // Cleared so a recycled holder drops views left from its previous binding.
                animLayout.removeAllViews()
            } else if (item.itemType==1){
                val failureRv: RecyclerView = holder.getView(R.id.failureRv)
                // The span count equals the number of leftover users, which keeps them on one row.
                // GridLayoutManager rejects a span count below 1, so this row is only built from a
                // non-empty list.
                failureRv.setLayoutManager(GridLayoutManager(context, item.list!!.size))
                // Removing the old decoration first keeps spacing from stacking each time a holder
                // is rebound.
                if(failureRv.itemDecorationCount>0){  failureRv.removeItemDecorationAt(0) }
                failureRv.addItemDecoration(
                    GridSpacingItemDecoration.newBuilder()
                        .horizontalSpacing(ViewUtil.dip2px(12f))
                        .verticalSpacing(12)
                        .build()
                )
                // A fresh adapter per binding, filled with this row's users.
                val adapter=  object:BaseQuickAdapter<VoiceLianmaiBean, BaseViewHolder>(R.layout.item_live_voice_failure, null){
                    override fun convert(holder: BaseViewHolder, item: VoiceLianmaiBean) {
                        holder.getView<VoiceMarryItem>(R.id.itemView).setData(item, false)
                    }
                }
                failureRv.setAdapter(adapter)
                adapter.setList(item.list);
            }
        }
    }

    /**
     * 展示结果
     */
     fun showResult() {
        setVisibility( View.VISIBLE)

        var  successBeanList=ArrayList<TestItemSuccessBean>()
        var failureList=ArrayList<VoiceLianmaiBean>()

        // sortBy below reorders this returned list itself, and isFilter is written on its
        // elements.
        var allLinkerList=LiveVoiceMarryManager.getInstance().getAllLinkerAndMvpList();

        // isFilter marks a user already taken as an earlier user's partner. Resetting it lets
        // repeated calls start fresh.
        for( item in allLinkerList){
            item.isFilter=false
        }

        // Sorting by seat first puts the lower seat on the left of each pair and orders the
        // leftovers.
        if(allLinkerList.size>0){
            if(allLinkerList.size>0){
                allLinkerList.sortBy {
                    it.seatNum
                }
            }
        }
        // A match needs mutual picks: j.optSeatNum == k.seatNum and j.seatNum == k.optSeatNum.
        // Example: seat 2 picks 5 and seat 5 picks 2. When jitem is seat 2, pair (2,5) is added
        // with their summed hearts and seat 5 is flagged. When the loop reaches seat 5, its flag
        // skips both matching and the failure list. A seat 3 that picks 5 without a return pick
        // ends up unpaired.
        for( jitem in allLinkerList){
            var isSuccess=false;
            for( kitem in allLinkerList){
                if(!jitem.isFilter && jitem!=kitem){
                    if(jitem.optSeatNum== kitem.seatNum && jitem.seatNum==kitem.optSeatNum){//可以配对了
                        isSuccess=true;
                        successBeanList.add(TestItemSuccessBean(mutableListOf(jitem,kitem),jitem.heartRate+kitem.heartRate,0))
                        kitem.isFilter=true;
                        break;
                    }
                }
            }

            if(!isSuccess && !jitem.isFilter){//单身
                failureList.add(jitem)
            }
        }

        // Pairs are ordered by combined hearts, highest first.
        if(successBeanList.size>0){
            successBeanList.sortByDescending {
                it.totalHeart
            }
        }

        if(failureList.size>0){
            failureList.sortBy {
                it.seatNum
            }

            // After the ascending sort, a last seat of 9 is moved to the front; for example, seats
            // 1, 4, 9 become 9, 1, 4.
            if(failureList.last().seatNum==9){
                var l=failureList.removeLast()
                failureList.add(0,l)
            }
        }

        // showSuccessView may clear failureList, which showFailureView then treats as "no unpaired
        // users".
        showSuccessView(successBeanList,failureList)
        showFailureView(successBeanList,failureList)
    }

    private fun showSuccessView(successBeanList:MutableList<TestItemSuccessBean>,failureList:MutableList<VoiceLianmaiBean>) {
        // Insert at index 0 after removing the old one, so there is only ever one spacing
        // decoration.
        if(successRv.itemDecorationCount>0){ successRv.removeItemDecorationAt(0) }
        successRv.addItemDecoration(
            GridSpacingItemDecoration.newBuilder()
                .horizontalSpacing(ViewUtil.dip2px(0f))
                .verticalSpacing(26)
                .build()
            ,0)

        // With 0 or 1 pairs the grid uses one column, and with 2 or 4 it uses two. With 3 pairs
        // and leftovers, the leftovers become a type 1 row in the fourth cell beside the third
        // pair. With 3 pairs and no leftovers, the first pair spans both columns. Other sizes keep
        // the previous layout manager.
        when(successBeanList.size){
            0->{
                successRv.layoutManager= GridLayoutManager(context,1)
            }
            1->{
                successRv.layoutManager= GridLayoutManager(context,1)
            }
            2->{
                successRv.layoutManager= GridLayoutManager(context,2)
            }
            3->{
                //有无人员失单
                if(failureList.size>0){
                    successRv.layoutManager= GridLayoutManager(context,2)
                    if(failureList.size>=1){
                        // A copy is needed because failureList is cleared next and the row must
                        // keep its users.
                        var filList=ArrayList<VoiceLianmaiBean>()
                        filList.addAll(failureList);
                        successBeanList.add(TestItemSuccessBean(filList,0,1))
                    }
                    failureList.clear()
                }else{
                    successRv.layoutManager= GridLayoutManager(context,2).apply {
                        spanSizeLookup = object:GridLayoutManager.SpanSizeLookup(){
                            override fun getSpanSize(position: Int): Int {
                                return if( position==0) 2 else 1
                            }
                        }
                    }
                }
            }
            4->{
                successRv.layoutManager= GridLayoutManager(context,2)
            }
        }
        // Set after any type 1 row was appended, so the grid gets the final list.
        successAdapter?.setList(successBeanList)
    }

    private fun showFailureView(successBeanList:MutableList<TestItemSuccessBean>,failureList:MutableList<VoiceLianmaiBean>) {
        // An empty list (including one cleared by showSuccessView) hides the unpaired section.
        if(  failureList.size==0){
            unSuccessfulView.setVisibility(View.GONE)
            unsuccessfulRv.setLayoutManager(GridLayoutManager(context, 1))
        }else{
            unSuccessfulView.setVisibility(View.VISIBLE)

            // When pairs exist, all unpaired users share one row, with one column each.
            if(successBeanList.size>0){
                if(unsuccessfulRv.itemDecorationCount>0){ unsuccessfulRv.removeItemDecorationAt(0) }
                unsuccessfulRv.addItemDecoration(
                    GridSpacingItemDecoration.newBuilder()
                        .horizontalSpacing(ViewUtil.dip2px(10f))
                        .verticalSpacing(10)
                        .build()
                )
                unsuccessfulRv.setLayoutManager(GridLayoutManager(context, failureList.size))
            }else{
                if(unsuccessfulRv.itemDecorationCount>0){ unsuccessfulRv.removeItemDecorationAt(0) }
                unsuccessfulRv.addItemDecoration(
                    GridSpacingItemDecoration.newBuilder()
                        .horizontalSpacing(ViewUtil.dip2px(20f))
                        .verticalSpacing(ViewUtil.dip2px(8f))
                        .build()
                )
                // Without pairs, rows hold at most 5 users; for example, 7 unpaired users give a
                // row of 5 and a row of 2.
                val gridColum=if( failureList.size<=5)  failureList.size else 5
                unsuccessfulRv.setLayoutManager(GridLayoutManager(context, gridColum))
            }
        }
        // Filled even when the list is empty, so stale users from a previous round are dropped.
        failureAdapter?.setList(failureList)
    }

}
