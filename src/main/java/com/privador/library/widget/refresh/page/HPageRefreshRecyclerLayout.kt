/*
 * Recycler refresh layout that loads data page by page from a URL: pull-to-refresh requests page 1
 * and replaces the list, while load-more requests pageNo and appends to it. initHttpInfo has to be
 * called before any fetch, because getData throws otherwise. It stores the url, the item class
 * used to parse the result string with fastjson, and the parameter map that getData writes paging
 * keys into. Results go both to the layout's own replaceData and addData and to an optional
 * OnPageListener.
 */
package com.privador.library.widget.refresh.page

import android.content.Context
import android.util.AttributeSet

import com.alibaba.fastjson.JSON
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.refresh.HRefreshRecyclerLayout

import io.reactivex.disposables.Disposable

/**
 * @describe 刷新控件,带分页功能
 */
class HPageRefreshRecyclerLayout<T>(context: Context?, attrs: AttributeSet?) : HRefreshRecyclerLayout(context, attrs) {

    var disposable: Disposable? = null

    //刷新的url
    private var mUrl = ""

    //相应的泛型类
    private var mClazz: Class<T>? = null

    //分页相关
    private var mTotalSize: Int = 0 //总数
    /**
     * Next page for load more; a successful refresh sets it to 2 because page 1 has just been
     * loaded.
     */
    var pageNo = 1 //第几页
    var pageSize = 20 //每页大小

    //请求参数
    private var paramsMap: MutableMap<String, String>? = null

    //自定义展示view的listener
    private var listener: OnPageListener<T>? = null

    init {
        setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {
                getData(false)
            }
        })
    }

    /**
     * @param url 刷新的url
     * @param clazz 相应的泛型类
     * @param params 请求参数
     */
    fun initHttpInfo(url: String, clazz: Class<T>, params: MutableMap<String, String> = HashMap()) {
        mUrl = url
        mClazz = clazz
        // The map is kept by reference, so the paging entries that getData adds end up in the
        // caller's map.
        paramsMap = params
    }

    fun setOnPageListener(listener: OnPageListener<T>) {
        this.listener = listener
    }

    fun getData(isRefresh: Boolean = true) {
        // Only the url and the map are checked; mClazz is set by the same initHttpInfo call.
        if (mUrl.isEmpty() || paramsMap == null) {
            throw NullPointerException("please invoke initHttpInfo() ")
        }
        var pageIndex = 1
        if (!isRefresh) {
            pageIndex = pageNo
        }
        // The same index and size are sent under two key pairs. For example, a load more after one
        // successful refresh sends pageNo=2 and page=2 with pageSize=20 and Size=20.
        paramsMap!!["pageNo"] = pageIndex.toString()
        paramsMap!!["pageSize"] = pageSize.toString()
        /** 加一些其他的参数 */
        paramsMap?.apply {
            put("page", pageIndex.toString())
            put("Size", pageSize.toString())
        }
        PageApi.getInstance().pageData(mUrl, paramsMap!!).subscribe(object : HttpObserver<PageResult>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Only the latest request is kept; an earlier one still running is disposed. It is disposed when the view detaches.
                disposable?.dispose()
                disposable = d
            }

            override fun onError(e: HttpErrorException?) {
                finishRefreshLayout()
                // pageNo is left unchanged on every error, so the next load more asks for the same
                // page again.
                when (e?.code) {
                    3 -> {
                        //已经加载了最后一页
                        enableLoadMore(false)
                    }
                    2 -> {
                        //数据为空
                        mTotalSize = 0
                        replaceData(null)
                        listener?.showData(null, true)
                        listener?.setEmptyView(true)
                    }
                    else -> {
                        //其它错误
                        ToastUtil.showMsg(e?.message)
                    }
                }
            }

            override fun onSuccess(t: PageResult?) {
                finishRefreshLayout()
                // A missing totalCount becomes 0, while a null result body fails at the non-null
                // assertion below.
                mTotalSize = t?.totalCount ?: 0
                // Example: a refresh sets pageNo to 2, and two successful load mores after it make
                // it 3 and then 4.
                pageNo = if (isRefresh) {
                    2
                } else {
                    pageNo + 1
                }

                val resultList: MutableList<T> = parseList(t!!.result)
                listener?.showData(resultList, isRefresh)
                // The empty view is shown only when a refresh returns no items; a load more always
                // hides it.
                listener?.setEmptyView((resultList.isEmpty() && isRefresh))
                // After the list is replaced or extended, load more stays enabled only while the
                // response's pageNo is below its totalPage, so page 3 of 3 disables it.
                if (isRefresh) {
                    replaceData(resultList)
                } else {
                    addData(resultList)
                }
                /** 如果加载的页数小于总页数,则可以加载更多 */
                enableLoadMore(t.pageNo < t.totalPage)
            }
        })
    }

    fun getTotalSize(): Int {
        return mTotalSize
    }

    /**
     * @describe 解析集合
     * @param result 返回的字符串
     * @return 集合
     */
    private fun parseList(result: String): MutableList<T> {
        // result must be a JSON array string, and each element is mapped to an instance of mClazz.
        return JSON.parseArray(result, mClazz) as MutableList<T>
    }

    /**
     * Cancels the pending request so its callbacks don't update a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
    }

    /**
     * @describe 分页刷新相关监听
     */
    abstract class OnPageListener<T> {
        //是否显示空页面
        abstract fun setEmptyView(isShow: Boolean)

        //显示数据
        abstract fun showData(data: MutableList<T>?, isRefresh: Boolean)

    }
}
