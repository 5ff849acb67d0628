/*
 * Shows a paged list of props that can be bought with diamonds for one business type, and runs the
 * purchase flow for them. initPageRefreshView sets up the texts and the list request from
 * bussType, and lazyData loads the first page. Each row's buy action stores its position in
 * clickPos and its prop in mPropVo, then calls payProp, which checks the balance and asks for
 * confirmation. A confirmed purchase goes to payPropHttp, which saves the new balance, posts an
 * ActivityCoinBus event, updates the clicked row's remaining count and shows a result dialog that
 * may open an activity dialog and then closes the host activity. bussType must be set through
 * newInstance before the view is built.
 */
package com.live.voice_room.bussness.live.features.box.view.activity

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ActivityManager
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.refresh.page.HPageRefreshRecyclerLayout
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.bussness.live.data.bean.PropBusVo
import com.live.voice_room.bussness.live.features.box.data.ActivityKoiApi
import com.live.voice_room.bussness.live.features.box.data.bean.PropExchangeVo
import com.live.voice_room.bussness.live.features.box.data.bean.PropVo
import com.live.voice_room.bussness.live.features.box.view.PropPayDialog
import com.live.voice_room.bussness.live.features.box.view.PropPayResultDialog
import com.live.voice_room.bussness.live.features.box.view.widget.PropItemView
import com.live.voice_room.bussness.live.features.koi.KoiMainDialog
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.event.ActivityCoinBus
import com.live.voice_room.util.UserUtil
import org.greenrobot.eventbus.EventBus

class PropShopFragment : HFragment<HMvpPresenter<*>>()  {

    companion object {

        /**
         * bussType value for the lucky-box list; it is sent as the request parameter, and
         * ActivityCoinBus maps it to 1.
         */
        const val PROP_LUCKY_BOX = 3

        /**
         * bussType value for the goddess list; it selects the goddess texts, and the result
         * callback checks it before showing LoveNewMainDialog.
         */
        const val PROP_GODDESS = 4

        /**
         * Sets bussType as a plain property on the new instance, so it is in place before initView
         * reads it.
         */
        fun newInstance(bussType: Int): PropShopFragment {
            val instance = PropShopFragment()
            instance.bussType = bussType
            return instance
        }

    }

    /**
     * Prop from the last row whose buy action fired; payPropHttp passes it on to the result
     * dialog.
     */
    private var mPropVo: PropVo? = null

    var bussType = PROP_LUCKY_BOX//3 抽宝箱 4-女神

    /**
     * Adapter position of the last row whose buy action fired, or -1 before any click; payPropHttp
     * updates that row only when the position is within the adapter data.
     */
    var clickPos = -1


    override fun getLayoutId(): Int {
        return R.layout.fragment_prop_shop
    }

    override fun initView(views: View) {

        initPageRefreshView()
    }

    /**
     * Starts the first page load, and does nothing if the fragment's view does not exist yet.
     */
    override fun lazyData() {
        view?.findViewById<HPageRefreshRecyclerLayout<PropVo>>(R.id.pageRefreshRecyclerLayout)?.getData()
    }



    private fun initPageRefreshView() {

        // Any bussType other than PROP_LUCKY_BOX gets the goddess texts.
        val isBoxType = bussType == PROP_LUCKY_BOX
        requireView().findViewById<AppCompatTextView>(R.id.tv_desc_1).text = getString(
            if (isBoxType) R.string.str_prop_activity_desc_1 else R.string.str_prop_activity_goddess_desc_1
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_desc_2).text = getString(
            if (isBoxType) R.string.str_prop_activity_desc_2 else R.string.str_prop_activity_goddess_desc_2
        )
        requireView().findViewById<AppCompatTextView>(R.id.tv_desc_3).text = getString(
            if (isBoxType) R.string.str_prop_activity_desc_3 else R.string.str_prop_activity_goddess_desc_3
        )
        view?.findViewById<HPageRefreshRecyclerLayout<PropVo>>(R.id.pageRefreshRecyclerLayout)?.apply {
            // With pull-to-refresh off, data arrives only through lazyData and paging.
            enableRefresh(false)
            val mParamsMap = HashMap<String, String>().apply {
                // Sent as a string, e.g. "3" for the lucky-box list.
                put("bussType", "${bussType}")
            }
            initHttpInfo("mall/goods/list", PropVo::class.java, mParamsMap)
            setRecyclerItemDecoration(1, Color.parseColor("#0A000000"), ViewUtil.dip2px(1f))


            setTDataManager(object : HRefreshRecyclerLayout.DataManager<PropVo>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.item_prop_shop
                }

                override fun convertView(holder: BaseViewHolder, item: PropVo) {

                    val mPropItemView = holder.getView<PropItemView>(R.id.propItemView)
                    mPropItemView.initData(item)
                    mPropItemView.setListener(object : PropItemView.PropListener{
                        override fun onPayProp(payNum: Int, propVo: PropVo?) {
                            // The listener is set again on every bind, so the position and prop
                            // come from the holder's current item.
                            clickPos = holder.absoluteAdapterPosition
                            mPropVo = propVo
                            payProp(payNum, propVo)
                        }

                    })

                }
            })


            setOnPageListener(object : HPageRefreshRecyclerLayout.OnPageListener<PropVo>() {

                override fun showData(data: MutableList<PropVo>?, isRefresh: Boolean) {

                }

                override fun setEmptyView(isShow: Boolean) {
                    showEmptyView(isShow)
                }
            })


        }
    }


    /**
     * With show true, the list is hidden and ViewState is set to its empty state; with show false,
     * ViewState is hidden and the list is made visible.
     */
    private fun showEmptyView(show: Boolean) {
        requireView().findViewById<HPageRefreshRecyclerLayout<PropVo>>(R.id.pageRefreshRecyclerLayout).visibility = if (show) View.GONE else View.VISIBLE
        if (show) {
            requireView().findViewById<ViewState>(R.id.viewState).setState(ViewState.STATE_EMPTY)
        } else {
            requireView().findViewById<ViewState>(R.id.viewState).visibility = View.GONE
        }
    }





    /**
     * Total cost is payNum times the unit diamond price, e.g. 3 × 50 = 150. If that is more than
     * the stored balance, the recharge prompt opens instead. Only a dialog result of 1 sends the
     * request.
     */
    fun payProp(payNum: Int, propVo: PropVo?) {

        propVo ?: return
        val payDiamond = payNum * propVo.diamond
        // This check uses the locally stored balance; the server can still refuse, and onError
        // handles that case.
        if (payDiamond > UserUtil.getUserMasonryBalance())
        {
            showNotMoneyDialog()
            return
        }

        PropPayDialog.showDialog(context, payNum, propVo){
            if (it == 1) {

                payPropHttp(propVo.goodsFlag, payNum)
            }
        }
    }

    /**
     * Sends the exchange request, bound to the lifecycle through RxUtil.bindLifecycle. A null
     * response body is ignored.
     */
    private fun payPropHttp(goodsFlag: String, exchangeNum: Int) {
        ActivityKoiApi.instance.propExchange(goodsFlag, exchangeNum)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<PropExchangeVo?>() {
                override fun onSuccess(t: PropExchangeVo?) {
                    if (t == null) {
                        return
                    }
                    // Saves the server's balance so the next payProp check compares against it.
                    UserUtil.setUserMasonryBalance(t.diamondBalance)
                    // The first argument is 1 for the lucky-box list and 0 otherwise, followed by
                    // the total count given.
                    EventBus.getDefault().post(ActivityCoinBus(bussType.let { if (it == PROP_LUCKY_BOX) 1 else 0 }, t.totalGiveNum))
                    val recyclerView = requireView().findViewById<HPageRefreshRecyclerLayout<PropVo>>(R.id.pageRefreshRecyclerLayout).recyclerView
                    // If the adapter is not a BaseQuickAdapter, the method returns, so neither the
                    // row update nor the result dialog happens.
                    val mAdapter = recyclerView?.adapter as? BaseQuickAdapter<PropVo, BaseViewHolder> ?: return
                    if (clickPos >= 0 && mAdapter.data.size > clickPos) {
                        // Updates the data item first so a later rebind shows the new count, then
                        // updates the visible view.
                        mAdapter.data[clickPos].surplusNum = t.surplusNum
                        val propView = mAdapter.getViewByPosition(clickPos, R.id.propItemView)
                        // If the row's view is not found as a PropItemView, the method returns
                        // here and no result dialog is shown.
                        if (propView !is PropItemView) {
                            return
                        }
                        propView.setMaxNum(t.surplusNum)
                        PropPayResultDialog.showDialog(context, bussType, exchangeNum, mPropVo, t){
                            // Reopen the matching activity dialog when the purchase fits the entry tab, then close the shop
                            when ((activity as? PropsShopActivity)?.getInitPos() ?: -1) {
                                // Entry tab 0 is the lucky-box tab in PropsShopActivity. A goddess
                                // purchase made from it posts PropBusVo(2, false) and shows
                                // LoveNewMainDialog on the top activity 400 ms later, after
                                // finish() below has already been called.
                                0-> {
                                    if (bussType == PROP_GODDESS) {
                                        EventBus.getDefault().post(PropBusVo(2, false))
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            LoveNewMainDialog.showDialog(ActivityManager.getInstance().getTopActivity())
                                        }, 400)
                                    }
                                }
                                // Entry tab 1 with a lucky-box purchase posts PropBusVo(1, false),
                                // then shows KoiMainDialog 400 ms later. The top activity must be
                                // non-null at that point.
                                1-> {
                                    if (bussType == PROP_LUCKY_BOX) {
                                        EventBus.getDefault().post(PropBusVo(1, false))
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            KoiMainDialog.showDialog(ActivityManager.getInstance().getTopActivity()!!)
                                        }, 400)
                                    }
                                }
                                else -> {
                                }
                            }
                            // Runs in every case once the result dialog's callback fires, whether
                            // or not an activity dialog was scheduled.
                            activity?.finish()
                        }

                    }


                }


                override fun onError(exception: HttpErrorException?) {

                    // Error code 5 gets the same recharge prompt as the local balance check; any
                    // other error shows its message as a toast.
                    if (exception?.code == 5) {
                        showNotMoneyDialog()
                    } else {

                        ToastUtil.showMsg(exception?.message)
                    }
                }
            })
    }



    private fun showNotMoneyDialog() {

        // Button 1 (top up) opens the recharge screen, and cancel only closes the dialog. The
        // context must be an AppCompatActivity for the fragment manager cast.
        TipsDialog.Builder().setTitle("")
            .setTips(mContext.getString(R.string.str_not_money_hint))
            .addBtn(context?.getString(R.string.cancel))
            .addBtn(context?.getString(R.string.top_up))
            .setCanceledOnTouchOutside(false).create((context as AppCompatActivity).supportFragmentManager)
            .setOnBtnClickListener { index ->
                if (index == 1)
                    RechargeMasonryNewActivity.openAct(mContext)
            }

    }
}
