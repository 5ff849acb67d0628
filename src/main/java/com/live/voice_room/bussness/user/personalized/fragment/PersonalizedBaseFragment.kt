/*
 * Shows a screen of personalized items as two three-column grids: an owned grid inside the header
 * row of a paged not-owned grid. A pull-to-refresh fetches the owned list first, and when that
 * finishes it fetches page 1 of the not-owned list; load-more fetches only the next not-owned
 * page. Subclasses react through onItemClick and getHaveListSuccess. They change the isSelect and
 * wearMark flags with cleanDataSelect and cleanDataWare, then redraw with refreshData. initView
 * must run before any data call, because both adapters and ownedRv are lateinit and are assigned
 * there.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HFragment
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.RTLUtils
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedPage
import kotlinx.android.synthetic.main.user_fragment_common_personalized_dress.*

/**
 * describe: 个性化装扮
 */
open class PersonalizedBaseFragment<T : HMvpPresenter<*>> : HFragment<T>() {

    // Backs the main list; its single header row holds the owned grid and the haveTv and notHaveTv
    // labels.
    protected lateinit var notOwnedAdapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>
    // Lives inside the header row of notOwnedAdapter, not directly in the fragment layout.
    protected lateinit var ownedAdapter: BaseQuickAdapter<PersonalizedBean, BaseViewHolder>
    private lateinit var ownedRv: RecyclerView
    // Page size sent with every not-owned request.
    private val size = 30
    // Next page to ask for on load-more. A refresh sets it to 2 and each successful load-more adds
    // 1.
    private var page = 1
    // Stays 1 when no arguments are set; it is passed to the header view and to both API calls.
    protected var currType = 1

    override fun getLayoutId(): Int {
        return R.layout.user_fragment_common_personalized_dress
    }

    override fun initView(views: View) {
        arguments?.let {
            // getInt gives 0 if the bundle exists but has no "type" key.
            currType = it.getInt("type")
        }

        personalizedHeaderView.initView(currType)
        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData(true)
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
        //进行动画时，防止列表刷新变成一个新的条目
        notOwnedRv.itemAnimator = DefaultItemAnimator()
        (notOwnedRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        notOwnedRv.layoutManager = GridLayoutManager(mContext, 3)
        // false marks these items as not owned when a click is forwarded.
        notOwnedAdapter = CommonAdapter(false)
        notOwnedRv.adapter = notOwnedAdapter
        // Must come after notOwnedAdapter is assigned, because addHeaderView reads its header
        // count.
        addHeaderView()
    }

    override fun lazyData() {
        getData(true)
    }

    /**
     * 添加头布局
     */
    private fun addHeaderView() {
        val headerView = View.inflate(
            context,
            R.layout.user_view_common_personalized_dress_list_header,
            null
        )
        // Looked up in the inflated header, since this view is not part of the fragment layout.
        ownedRv= headerView.findViewById(R.id.ownedRv)
        //进行动画时，防止列表刷新变成一个新的条目
        ownedRv.itemAnimator = DefaultItemAnimator()
        (ownedRv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        ownedRv.layoutManager = GridLayoutManager(mContext, 3)
        ownedAdapter = CommonAdapter(true)
        ownedRv.adapter = ownedAdapter
        // Keeps a repeated call from stacking a second header row.
        if (notOwnedAdapter.headerLayoutCount <= 0) {
            notOwnedAdapter.addHeaderView(headerView)
        }
    }

    /**
     * 没有拥有时移除
     */
    protected fun removeOwnedRv() {
        // Hides the owned grid and its label but keeps the header row attached, so
        // showRemoveOwnedRvc can bring them back.
        if (notOwnedAdapter.headerLayoutCount > 0) {
            val headerView = notOwnedAdapter.headerLayout
            ownedRv.visibility = View.GONE
            headerView?.findViewById<View>(R.id.haveTv)!!.visibility = View.GONE
        }
    }

    /**
     * 有拥有时显示
     */
    private fun showRemoveOwnedRvc() {
        if (notOwnedAdapter.headerLayoutCount > 0) {
            val headerView = notOwnedAdapter.headerLayout
            ownedRv.visibility = View.VISIBLE
            headerView?.findViewById<View>(R.id.haveTv)!!.visibility = View.VISIBLE
        }
    }

    private fun showNotOwnedRvc(isShow: Boolean) {
        if (notOwnedAdapter.headerLayoutCount > 0) {
            val headerView = notOwnedAdapter.headerLayout
            headerView?.findViewById<View>(R.id.notHaveTv)!!.visibility  =  if(isShow)View.VISIBLE else View.GONE
        }
    }

    // Only clears the flags; call refreshData afterwards for the grids to redraw.
    protected  fun cleanDataSelect(){
        for (item  in ownedAdapter.data){
            item.isSelect = false
        }
        for (item  in notOwnedAdapter.data){
            item.isSelect = false
        }
    }
    // Only owned items are reset; convert shows selectImg just for wearMark 1.
    protected  fun cleanDataWare(){
        for (bean in ownedAdapter.data){
            bean.wearMark = 0
        }
    }

    /**
     * 刷新适配器
     */
    protected fun refreshData() {
        ownedAdapter.notifyDataSetChanged()
        notOwnedAdapter.notifyDataSetChanged()
    }


    // Hook for subclasses; isHave tells which grid the tapped item came from.
    open fun onItemClick(item: PersonalizedBean, isHave: Boolean) {

    }

    companion object {
        /**
         * Builds the base class itself, whose hooks do nothing; the type travels in the arguments
         * and is read back in initView.
         */
        fun fragmentInstant(type: Int): PersonalizedBaseFragment<*> {
            val fragment = PersonalizedBaseFragment<HMvpPresenter<*>>()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Runs with the owned list before it is put into ownedAdapter.
    open fun getHaveListSuccess(list: MutableList<PersonalizedBean>) {

    }

    // A refresh reloads both lists in sequence, while load-more pages only the not-owned list.
    private fun getData(isRefresh: Boolean) {
        if (isRefresh) {
            getHaveList()
        } else {
            getNotHaveList(false)
        }
    }

    private fun getHaveList() {
        PersonalizedApi.instance.getHaveList(currType)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<MutableList<PersonalizedBean>>() {
                override fun onError(e: HttpErrorException) {
                    // An empty owned list still goes on to refresh the not-owned list. Any other
                    // error ends the refresh and empties both grids without a not-owned request.
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        showEmptyView(true)
                        ownedAdapter.setList(null)
                        getNotHaveList(true)
                    } else {
                        refreshLayout?.finishRefreshLayout()
                        showEmptyView(true)
                        ownedAdapter.setList(null)
                        notOwnedAdapter.setList(null)
                    }
                }

                override fun onSuccess(t: MutableList<PersonalizedBean>) {
                    getHaveListSuccess(t)
                    t?.apply {
                        if (isNotEmpty()){
                            // The owned grid is only made visible here, and only for a non-empty
                            // result.
                            showRemoveOwnedRvc()
                        }
                    }
                    showEmptyView(false)
                    ownedAdapter.setList(t)
                    // Chained here so page 1 of the not-owned list loads only after the owned
                    // result has arrived.
                    getNotHaveList(true)
                }
            })
    }

    private fun showEmptyView(isShow: Boolean) {
        // The empty view and the not-owned grid are never visible at the same time.
        notOwnedRv.visibility = if (isShow) View.GONE else View.VISIBLE
        empty_view.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun getNotHaveList(isRefresh: Boolean) {
        // A refresh always restarts at page 1; load-more uses the stored page.
        val requestPage = if (isRefresh) {
            1
        } else {
            page
        }
        PersonalizedApi.instance.getNotHaveList(currType, requestPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<PersonalizedPage>() {
                override fun onError(e: HttpErrorException) {
                    // The synthetic view is null once the fragment view is gone, so the callback
                    // stops before touching any views.
                    if(refreshLayout == null){return}
                    refreshLayout.finishRefreshLayout()
                    when (e.code) {
                        // Code 2 empties the not-owned grid, hides its label and stops paging.
                        // Code 3 stops paging but keeps the loaded items. Any other code shows a
                        // toast.
                        2 -> {
                            showNotOwnedRvc(false)
                            notOwnedAdapter.setList(null)
                            refreshLayout.enableLoadMore(false)
                        }
                        3 -> {
                            refreshLayout.enableLoadMore(false)
                        }
                        else -> ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(t: PersonalizedPage) {
                    if(refreshLayout == null){return}
                    showNotOwnedRvc(true)
                    showEmptyView(false)
                    refreshLayout.finishRefreshLayout()
                    if (isRefresh) {
                        // Example with totalPage 2: a refresh loads page 1 and sets page to 2, so
                        // 2 >= 2 keeps load-more on. The next load-more fetches page 2 and sets
                        // page to 3, so 2 >= 3 turns load-more off.
                        page = 2
                        notOwnedAdapter.setList(t.result)
                    } else {
                        page++
                        notOwnedAdapter.addData(t.result!!)
                    }
                    refreshLayout.enableLoadMore(t.totalPage >= page)
                }
            })
    }

    // isHave is fixed per adapter and passed back with every click.
    inner class CommonAdapter(private var isHave: Boolean) :

        BaseMultiItemQuickAdapter<PersonalizedBean, BaseViewHolder>(null) {
        /**
         * The base adapter picks one of these four layouts for each item from the bean's item
         * type.
         */
        init {
                addItemType(1, R.layout.user_item_personalized_dress_header)
                addItemType(2, R.layout.user_item_personalized_dress)
                addItemType(3, R.layout.user_item_personalized_medal)
            addItemType(4, R.layout.user_item_personalized_dress_bubble)
        }

        override fun convert(holder: BaseViewHolder, item: PersonalizedBean) {
            holder.setText(R.id.nameTv, item.name)
            val labelName = item.labelName
            val tagTv = holder.getView<TextView>(R.id.tagTv)
            // The tag appears only when labelName has text.
            if (labelName.isNotEmpty()) {
                tagTv.visibility = View.VISIBLE
                tagTv.text = item.labelName
            } else {
                tagTv.visibility = View.GONE
            }
            // Selection is drawn through the selected state of selectLayout, while the worn state
            // shows selectImg.
            holder.getView<View>(R.id.selectLayout).isSelected = item.isSelect
            holder.getView<ImageView>(R.id.selectImg).visibility  = if(item.wearMark == 1) View.VISIBLE else View.GONE

            // For right-to-left layouts the tag background is set again through RTLUtils.
            if (RTLUtils.isRTL()) {
                RTLUtils.setBackground(context, tagTv, R.drawable.ic_personalized_tag_bg)
            }
            val img = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.img)
            // Type 4 items fall back to the bubble default when iconFile is empty; all other types
            // fall back to the default avatar.
            if (item.type == 4){
                if (item.iconFile.isNotEmpty()) {
                    ImageUtil.loadImg(context, img, item.iconFile, R.mipmap.ic_default_square)
                } else {
                    img.setImageResource(R.mipmap.ic_bubble_default)
                }
            }else {
                if (item.iconFile.isEmpty()) {
                    ImageUtil.loadImg(mContext, img, R.mipmap.ic_personalized_default_avater)
                }
                else {
                    ImageUtil.loadImg(mContext, img, item.iconFile, R.mipmap.ic_default_square)
                }
            }
            // Clicks are handed to the fragment's onItemClick, so subclasses handle them without
            // knowing about the adapter.
            holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView)
                .setOnClickListener { this@PersonalizedBaseFragment.onItemClick(item, isHave) }
        }
    }
}
