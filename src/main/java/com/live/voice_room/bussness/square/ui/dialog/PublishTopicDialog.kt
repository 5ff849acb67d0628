/*
 * A full-screen popup that lets the user choose a topic label, either from a recommended list
 * passed in or by searching labels through SquareApi. showDialog sets the listener and the
 * recommended list before XPopup shows the popup, so onCreate can read both. Pressing the
 * keyboard's search key with text entered hides historyLayout, shows the paged result list and
 * calls searchData, which refresh and load-more also call. Choosing any label passes it to
 * OnTopicListener and dismisses the popup, which hides the soft keyboard first.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.FullScreenPopupView
import kotlinx.android.synthetic.main.square_dialog_publish_topic.view.*

class PublishTopicDialog(context: Context) : FullScreenPopupView(context) {

    // Every click handler calls this, so it must be assigned before any row is tapped; showDialog
    // does this.
    private lateinit var listener: OnTopicListener
    // Labels chosen from search results, newest first; a label already present by equals is not
    // added again.
    private val hostTopic = ArrayList<LabelBean>()
    private lateinit var searchTopicAdapter: BaseQuickAdapter<LabelBean, BaseViewHolder>
    // Read only once, in initRecommendTag during onCreate, so it must be assigned before the popup
    // is shown.
    private var recommendLabelList: List<LabelBean> = ArrayList()
    // Page size sent to getLabels, and also the threshold that decides whether more pages can be
    // loaded.
    private val size = 15
    // The page that the next load-more requests; a successful refresh resets it to 2.
    private var page = 1

    companion object {

        fun showDialog(
            context: Context,
            listener: OnTopicListener,
            recommendLabelList: List<LabelBean>,
        ) {
            // apply runs before show, so both fields are set by the time onCreate reads them.
            val window = PublishTopicDialog(context).apply {
                this.listener = listener
                this.recommendLabelList = recommendLabelList
            }
            XPopup.Builder(context)
                .enableDrag(false)
                .asCustom(window).show()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.square_dialog_publish_topic

    override fun onCreate() {
        super.onCreate()
        // Pushes the content below the status bar, because the full-screen popup would otherwise
        // sit under it.
        rootView.setPadding(0, ViewUtil.getStatusBarHeight(), 0, 0)

        closeImg.setOnClickListener {
            dismiss()
        }

        initRecommendTag()
        initSearch()

        topicEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // inputValue is trimmed, so text made only of whitespace keeps the clear button
                // hidden.
                delBtn.visibility = if (inputValue.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        delBtn.setOnClickListener {
            topicEt.setText("")
            // The input is now empty, so toggleUI shows historyLayout again and hides the result
            // list.
            toggleUI()
        }

        // Returns true for the search action even when the input is empty, so that action is
        // consumed; any other action returns false and falls through.
        topicEt.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (inputValue.isNotEmpty()) {
                    toggleUI()
                    searchData(true)
                }
                true
            } else
                false
        }
    }

    private fun initRecommendTag() {

        val adapter = object : BaseQuickAdapter<LabelBean, BaseViewHolder>(
            R.layout.square_item_publish_topic_common,
            null
        ) {

            override fun convert(holder: BaseViewHolder, item: LabelBean) {
                holder.setText(R.id.topicTv, item.labelName)
                val typeTv = holder.getView<TextView>(R.id.typeTv)
                if (item.isSysLabel) {
                    typeTv.text = context.getString(R.string.hot)
                    typeTv.isSelected = false
                } else {
                    typeTv.text = context.getString(R.string.new_string)
                    typeTv.isSelected = true
                }
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                listener.addTopic(recommendLabelList[position])
                dismiss()
            }
        }

        findViewById<RecyclerView>(R.id.recommendRv).adapter = adapter

        adapter.setList(recommendLabelList)

    }

    private fun initSearch() {

        customTopRv.layoutManager = LinearLayoutManager(context)
        searchTopicAdapter = object : BaseQuickAdapter<LabelBean, BaseViewHolder>(
            R.layout.square_item_publish_topic_search,
            null
        ) {

            override fun convert(holder: BaseViewHolder, item: LabelBean) {
                val title = holder.getView<TextView>(R.id.topicTv)
                title.text = item.labelName
                val addView = holder.getView<TextView>(R.id.topicAddTv)
                // Row 0 is the typed-keyword entry that searchData puts at the front. Only its add
                // button adds the label, while tapping the rest of that row does nothing.
                if (data.indexOf(item) == 0) {
                    title.isSelected = true
                    addView.visibility = View.VISIBLE
                    // The empty listener replaces any row-click handler left on a recycled holder
                    // that last showed another row.
                    holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener { }
                    addView.setOnClickListener {
                        addTopic(item)
                    }
                } else {
                    // Every other row adds its label when tapped anywhere on the row.
                    holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener {
                        addTopic(item)
                    }
                    title.isSelected = false
                    addView.visibility = View.GONE
                }
            }
        }
        customTopRv.adapter = searchTopicAdapter
        refreshLayout.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                searchData(true)
            }

            override fun onLoadMore() {
                searchData(false)
            }
        })

    }

    private fun addTopic(item: LabelBean) {
        if (!hostTopic.contains(item)) {
            hostTopic.add(0, item)
        }
        listener.addTopic(item)
        dismiss()
    }

    private fun toggleUI() {
        if (inputValue.isEmpty()) {
            historyLayout.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
        } else {
            historyLayout.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
        }
    }

    // The trimmed input, read again whenever a response arrives, so it reflects the text at that
    // moment.
    private val keyEdit get() = topicEt.text?.trim().toString()

    private fun searchData(isRefresh: Boolean) {
        // A new list for each call; only a refresh or error code 2 puts it into the adapter.
        val searchTopicList = ArrayList<LabelBean>()
        // A refresh always requests page 1; a load-more requests the stored page.
        val tempPage = if (isRefresh) 1 else page
        SquareApi.instance.getLabels(0, keyEdit, tempPage, size)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<LabelBeanResult>() {

                override fun onError(e: HttpErrorException) {
                    refreshLayout.finishRefreshLayout()
                    // Code 2 shows only the keyword entry, so the typed text can still be added as
                    // a label. Code 3 turns off load-more. Any other code shows the error message.
                    when (e.code) {
                        2 -> {
                            val keyLabelBean = LabelBean().apply {
                                labelName = keyEdit
                            }
                            searchTopicList.add(0, keyLabelBean)
                            searchTopicAdapter.setList(searchTopicList)
                        }
                        3 -> {
                            refreshLayout.enableLoadMore(false)
                        }
                        else -> {
                            ToastUtil.showMsg(e.message)
                        }
                    }
                }

                override fun onSuccess(t: LabelBeanResult) {
                    refreshLayout.finishRefreshLayout()
                    if (isRefresh) {
                        searchTopicList.clear()
                        // The !! throws if the response carries no result list.
                        searchTopicList += t.result!!
                        // 如果搜索的内容已经存在
                        for (labelBean in searchTopicList) {
                            if (labelBean.labelName == keyEdit) {
                                searchTopicList.remove(labelBean)
                                break
                            }
                        }
                        val keyLabelBean = LabelBean().apply {
                            labelName = keyEdit
                        }
                        searchTopicList.add(0, keyLabelBean)
                        searchTopicAdapter.setList(searchTopicList)
                        // Page 1 has just been loaded, so the next load-more asks for page 2.
                        page = 2
                    } else {
                        page++
                        searchTopicAdapter.addData(t.result!!)
                    }
                    // Uses the raw server count, taken before the duplicate was removed. For
                    // example, 9 results is fewer than 15, so load-more is turned off, while 15
                    // results leaves it on.
                    refreshLayout.enableLoadMore(t.result!!.size >= size)
                }
            })
    }

    private val inputValue get() = topicEt.text.toString().trim()

    override fun dismiss() {
        // Requires the context to be an Activity; any other context makes this cast throw.
        CommonUtil.hiddenSoftInput(context as Activity)
        super.dismiss()
    }

    // Receives the chosen label; each pick is followed by dismiss.
    interface OnTopicListener {
        fun addTopic(labelBean: LabelBean)
    }
}
