/*
 * Shows one top-level comment of a square post as a list header above its paged replies, and lets
 * the user like, reply to, report or delete the comment and its replies. initView reads the intent
 * extras. If a serialized parent Text came with the intent, it builds the header and triggers a
 * refresh at once; otherwise getCommentDetail fetches the parent first and then does the same.
 * Every list load goes through getCommentData, which needs parentText, so loads are blocked until
 * parentText is set. Publishing goes from SquareCommentDialog to onPublishComment, where replyText
 * decides what the new comment answers. Likes, reports and deletes all call squareCommentUpdate
 * with action codes 1, 3 and 2, then patch the local state.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.privador.library.util.common.CommonUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import com.privador.library.widget.shape.widget.HTextView
import com.privador.library.widget.viewstate.ViewState
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.Texts
import com.live.voice_room.bussness.square.ui.dialog.SquareCommentDialog
import com.live.voice_room.bussness.square.util.NumberFormatUril
import com.live.voice_room.common.CommonDateFormatUtil
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.util.UserUtil
import kotlinx.android.synthetic.main.square_activity_comment_detail.*

import org.greenrobot.eventbus.EventBus

class SquareCommentDetailActivity : HActivity<HMvpPresenter<HMvpView>>() {

    override fun setLayoutId(): Int {
        return R.layout.square_activity_comment_detail
    }

    /**
     * Post id taken from the intent, 0 when absent; the list and add requests receive it converted
     * to Int.
     */
    private var squareId = 0L
    private var parentTextId = 0L
    /**
     * Null until it is read from the intent or loaded by getCommentDetail; most handlers return
     * early while it is null, and later code dereferences it with !!.
     */
    private var parentText: Text? = null
    /**
     * When non-null, the next published comment answers this reply instead of the parent;
     * setInputUi(0) clears it.
     */
    private var replyText : Text? = null
    /**
     * Next page to request on load-more: set to 2 after a refresh succeeds and incremented after
     * each load-more that succeeds.
     */
    private var page = 1
    private var headerView: View? = null
    var squareCommentDialog : SquareCommentDialog? = null
    /**
     * Reply count last shown in the header, clamped at 0; del decrements from this value instead
     * of reloading it.
     */
    private var totalReplyNum :Int = 0
    override fun initView() {
        squareId = intent.getLongExtra("squareId", 0);
        parentTextId = intent.getLongExtra("parentTextId", 0);
        // The title-bar right button opens the report/delete menu for the parent with isList
        // false, so deleting it closes the screen; rapid double taps are ignored.
        titleBar.setOnClickRightListener { _: View, _: Int ->
            if (NotClickDoubleUtil.isFastDoubleClick()){
                return@setOnClickRightListener
            }
            parentText?.let {
                reportOrDelHandler(it, false)
            }
        }
        inputEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Selected is true exactly when the trimmed text is empty, e.g. "  " gives true
                // and "hi" gives false.
                publishTv.isSelected = inputEt.text.toString().trim().isEmpty()
            }

        })
        refreshLayout.setTDataManager(object : HRefreshRecyclerLayout.DataManager<Text>() {
            override fun getItemLayoutId(): Int {
                return R.layout.square_item_text
            }

            // Binds one reply row, and attaches its like, long-press and tap-to-reply handlers on
            // every bind.
            override fun convertView(baseViewHolder: BaseViewHolder, text: Text) {
                ImageUtil.loadCircleImg(this@SquareCommentDetailActivity, baseViewHolder.getView(R.id.iv_head), text.userHeadImg)
                baseViewHolder.setText(R.id.tv_name, text.userNickName)
                baseViewHolder.setText(R.id.tv_time, CommonDateFormatUtil.getSquareListTimeFormat(text.createTime, System.currentTimeMillis()))
                val iv_heart = baseViewHolder.getView<ImageView>(R.id.iv_heart)
                // Shown as liked only when goodstatus equals "1"; null or any other value shows it
                // as not liked.
                iv_heart.isSelected = text.goodstatus != null && text.goodstatus == "1"
                baseViewHolder.setText(R.id.tv_like, text.goodNum.toString())
                baseViewHolder.getView<View>(R.id.ll_like).setOnClickListener {
                    // isList true makes a successful like redraw the whole adapter instead of the
                    // header.
                    update(text,true)
                }
                val tv_text = baseViewHolder.getView<TextView>(R.id.tv_text)
                // Type 2 shows the plain content, type 3 shows the reply format with the
                // recipient's nickname, and any other type falls back to plain content.
                if (text.type.toInt() == 2) {
                    tv_text.text = text.content
                } else if (text.type.toInt() == 3) {
                    val spannable = SpannableString(getString(R.string.reply_content_format, text.receiveUserNickName, text.content))
                    val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#30D5AF"))
                    // The colored range is fixed to start at offset 2 of the formatted string and
                    // to span the nickname's length; for a 3-character nickname it covers offsets
                    // 2, 3 and 4.
                    spannable.setSpan(
                        foregroundColorSpan,
                        2,
                        2 + text.receiveUserNickName.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    ) // 为这个文本添加颜色
                    tv_text.text = spannable
                } else {
                    tv_text.text = text.content
                }


                // Long press opens the menu with isList true, so a delete removes only this row
                // and the screen stays open.
                baseViewHolder.getView<View>(R.id.rootView).setOnLongClickListener {
                    reportOrDelHandler(text, true)
                    return@setOnLongClickListener true
                }

                // Tapping someone else's reply makes it the reply target; taps on the user's own
                // replies are ignored.
                tv_text.setOnClickListener {
                    if (text.userId == UserUtil.getUserId()) {
                        return@setOnClickListener
                    }
                    // replyText must be set before setInputUi(1), which reads
                    // replyText!!.userNickName for the hint.
                    replyText = text
                    setInputUi(1)
                    findViewById<View>(R.id.commentView).performClick()
                }

                // These row views are hidden on this screen.
                baseViewHolder.getView<View>(R.id.pointView).visibility = View.GONE
                baseViewHolder.getView<View>(R.id.tv_repay).visibility = View.GONE
                baseViewHolder.getView<View>(R.id.backImg).visibility = View.GONE
            }
        })
        // getCommentData reads parentText's id, so a load requested before the parent exists just
        // ends the refresh animation.
        refreshLayout.setOnLoadDataListener { isRefresh: Boolean ->
            if (parentText == null) {
                refreshLayout.finishRefreshLayout()
                return@setOnLoadDataListener
            }
            getCommentData(isRefresh)
        }
        findViewById<HTextView>(R.id.publishTv).isSelected = true
        // The dialog takes inputEt's current hint, so setInputUi has to run before this click for
        // the hint to name the right target.
        findViewById<View>(R.id.commentView).setOnClickListener {
            squareCommentDialog = SquareCommentDialog.showDialog(this,false, inputEt.hint.toString(), object : SquareCommentDialog.OnActionListener {
                override fun sendMessageSuccess(comments: String) {
                    onPublishComment(comments)
                }

            })
        }
        // Only the first startActivity overload supplies this extra; with the id-only overload
        // parentText stays null and getCommentDetail runs instead.
        if(intent.getSerializableExtra("parentText") != null){
            parentText = intent.getSerializableExtra("parentText") as Text
            addHeaderView(parentText!!)
        }
        if (parentText != null){
            refreshLayout.autoRefreshLayout()
        }else{
            getCommentDetail()
        }


    }

    /**
     * Fetches the parent comment by post id and comment id. On success it builds the header and
     * starts the first reply load. An empty-list or no-more-list error hides the input bar, strips
     * the title-bar actions, clears the list and shows the empty state. Other errors change
     * nothing here.
     */
    private fun getCommentDetail(){
        SquareApi.getInstance().squareCommentDetail(squareId,parentTextId)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Text>() {
                override fun onSuccess(t: Text?) {
                    emptyView.visibility = View.GONE
                    parentText = t
                    addHeaderView(parentText!!)
                    refreshLayout.autoRefreshLayout()
                }


                override fun onError(e: HttpErrorException?) {
                    if (e!!.code == HttpCode.State.STATE_EMPTY_LIST||e.code==HttpCode.State.STATE_NOT_MORE_LIST){
                        commentLayout.visibility = View.GONE
                        titleBar.removeAllRightView()
                        refreshLayout.adapter.setList(null)
                        emptyView.setState(ViewState.STATE_EMPTY)
                    }
                }
            })
    }

    /**
     * Mode 0 targets the parent and clears replyText; mode 1 keeps replyText and names its author
     * in the hint. Both modes empty the input; other values do nothing.
     */
    private fun setInputUi(type: Int) {
        when (type) {
            0 -> {
                //回复主评论
                replyText = null
                findViewById<HTextView>(R.id.publishTv).isSelected = true
                inputEt.setText("")
                inputEt.hint = getString(R.string.say_something_2)
            }
            1 -> {
                //回复这条评论
                findViewById<HTextView>(R.id.publishTv).isSelected = true
                inputEt.setText("")
                inputEt.hint = getString(R.string.reply_format, replyText!!.userNickName)

            }
        }
    }

    /**
     * Inflates a fresh header on each call and installs it at header position 0, with the reply
     * count shown as 0 until a list response supplies totalCount.
     */
    private fun addHeaderView(parentText: Text) {
        this.headerView = View.inflate(this, R.layout.square_header_comment, null)
        headerView?.findViewById<TextView>(R.id.tv_name)?.text = parentText.userNickName
        headerView?.findViewById<TextView>(R.id.tv_time)?.text =
            CommonDateFormatUtil.getSquareListTimeFormat(parentText.createTime, System.currentTimeMillis())
        headerView?.findViewById<TextView>(R.id.tv_text)?.text = parentText.content
        headerView?.findViewById<TextView>(R.id.tv_text)?.setOnClickListener {
            setInputUi(0)
            findViewById<View>(R.id.commentView).performClick()
        }
        setReplyCount(0)
        showGoodUI()
        ImageUtil.loadCircleImg(this, headerView!!.findViewById(R.id.iv_head), parentText.userHeadImg)

        refreshLayout.adapter.setHeaderView(headerView!!, 0)
    }

    /**
     * Reads the like state from parentText, so it is called again after a header like toggles that
     * state; each call rebinds the like click.
     */
    private fun showGoodUI() {
        headerView!!.findViewById<ImageView>(R.id.iv_heart).isSelected = parentText!!.goodstatus != null && parentText!!.goodstatus=="1"
        headerView!!.findViewById<TextView>(R.id.tv_like).text = parentText!!.goodNum.toString()
        headerView!!.findViewById<View>(R.id.ll_like).setOnClickListener {
            update(parentText!!,false)
        }
    }

    /**
     * The empty indicator lives inside the header, so this does nothing before addHeaderView has
     * run.
     */
    private fun showEmpty(isShow: Boolean) {
        headerView?.let {
            if (isShow){
                headerView?.findViewById<ViewState>(R.id.emptyView)?.setState(ViewState.STATE_EMPTY)
            }else{
                headerView?.findViewById<View>(R.id.emptyView)?.visibility = View.GONE
            }

        }
    }

    /**
     * Negative counts are clamped, e.g. deleting when the count is already 0 gives -1, which is
     * stored and shown as 0.
     */
    private fun setReplyCount(replyCount: Int) {
        totalReplyNum = replyCount
        if (replyCount < 0){
            totalReplyNum = 0
        }
        if (headerView != null) {
            headerView!!.findViewById<TextView>(R.id.replyCountTv).text = getString(R.string.all_reply_format, NumberFormatUril.formatUnit(totalReplyNum.toString()))
        }
    }

    /**
     * Requests page 1 on refresh, otherwise the stored next page; the local copy leaves the field
     * untouched until the response succeeds.
     */
    private fun getCommentData(isNewRefresh: Boolean) {
        var page = this.page
        if (isNewRefresh) {
            page = 1
        }
        SquareApi.getInstance()
            .square_commentList(
                squareId.toInt(),
                0,
                parentText?.id!!.toInt(),
                page
            )
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Texts>() {
                override fun onSuccess(t: Texts) {
                    // Skips UI work if the synthetic view lookup yields null when the response
                    // arrives.
                    if (refreshLayout == null){
                        return
                    }
                    showEmpty(false)
                    setReplyCount(t.totalCount)
                    refreshLayout.finishRefreshLayout()
                    // A refresh replaces the rows and an append adds to them. The load-more check
                    // below uses this response's numbers, e.g. pageNo 2, pageSize 20 and
                    // totalCount 45 give 40 < 45 so loading more stays on, while totalCount 40
                    // turns it off.
                    if (isNewRefresh) {
                        this@SquareCommentDetailActivity.page = 2
                        refreshLayout.replaceData(t.result)
                    } else {
                        this@SquareCommentDetailActivity.page++
                        refreshLayout.addData(t.result)
                    }
                    // Loading more stays enabled only while the pages loaded so far hold fewer
                    // items than totalCount.
                    refreshLayout.enableLoadMore(t.pageNo * t.pageSize < t.totalCount)
                }

                // An empty list clears the rows and shows the header's empty state, no-more-list
                // only stops load-more, and any other error shows its message.
                override fun onError(e: HttpErrorException) {
                    if (refreshLayout == null){
                        return
                    }
                    refreshLayout.finishRefreshLayout()
                    if (e.code == HttpCode.State.STATE_EMPTY_LIST) {
                        showEmpty(true)
                        refreshLayout.adapter.setList(null)
                        refreshLayout.enableLoadMore(false)
                    } else if (e.code == HttpCode.State.STATE_NOT_MORE_LIST){
                        refreshLayout.enableLoadMore(false)
                    }else{
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    /**
     * Hides the keyboard first, even when nothing is sent. The second argument, 2 or 3, matches
     * the Text.type values that convertView renders as a plain comment or as a reply naming its
     * recipient. The id of the answered comment is followed by the parent id.
     */
    private fun onPublishComment(comments: String) {
        CommonUtil.hiddenSoftInput(this)
        if (parentText == null){
            return
        }
        if (replyText == null) {
            //回复主帖
            SquareApi.getInstance().squareCommentAdd(
                squareId.toInt(),
                2,
                comments,
                2,
                0,
                parentText!!.id,
                parentText!!.id
            ).`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                    override fun onSuccess(a: Any?) {

                        squareCommentDialog?.dismiss()
                        ToastUtil.showMsgCenter(R.string.comment_success)
                        setInputUi(0)
                        // Reloads only while at most the first page has been loaded (page 1 or 2).
                        // After a load-more, page is 3 or higher, so the new comment appears only
                        // after a manual refresh.
                        if (page == 2 || page == 1) {
                            getCommentData(true)
                        }
                    }

                    override fun onError(e: HttpErrorException?) {

                    }
                })
        } else {
            //回复某一楼
            SquareApi.getInstance().squareCommentAdd(
                squareId.toInt(),
                3,
                comments,
                2,
                0,
                replyText!!.id,
                parentText!!.id
            ).`as`(RxUtil.bindLifecycle())
                .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                    // Same success handling as the parent branch; setInputUi(0) also clears
                    // replyText so the next comment targets the parent again.
                    override fun onSuccess(a: Any?) {
                        squareCommentDialog?.dismiss()
                        ToastUtil.showMsgCenter(R.string.comment_success)
                        setInputUi(0)
                        if (page == 2 || page == 1) {
                            getCommentData(true)
                        }
                    }

                    override fun onError(e: HttpErrorException?) {
                    }
                })
        }
    }

    /**
     * Sends action code 1 for the comment, then toggles the like locally instead of reloading,
     * e.g. "1" with 5 likes becomes "0" with 4, and null or "0" with 4 becomes "1" with 5.
     */
    private fun update(text: Text,isList :Boolean){
        SquareApi.getInstance().squareCommentUpdate(text.id.toInt(),1,null)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(a: Any?) {
                    if (text.goodstatus=="1"){
                        text.goodstatus="0"
                        text.goodNum -= 1;
                    }else{
                        text.goodstatus="1"
                        text.goodNum += 1;
                    }
                    // Rows are redrawn through the adapter; the header is rebuilt by showGoodUI
                    // from parentText.
                    if(isList){
                        refreshLayout.adapter.notifyDataSetChanged();
                    }else{
                        showGoodUI()
                    }

                }

                override fun onError(e: HttpErrorException) {
                    // Errors with code 1 show no toast.
                    if(e.code !=1){
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    /**
     * The author of a comment gets a single delete option, and any pick deletes. Other users get
     * four report reasons, and the value of the picked item is sent as the reason, so item order
     * must match addItemData.
     */
    private fun reportOrDelHandler(content: Text?, isList: Boolean) {
        if (content == null){
            return
        }
        val isMe = content.userId == UserUtil.getUserId()
        val itemList = addItemData(isMe)
        ItemDialog.showDialog(this, itemList, object : ItemDialog.OnActionListener {
            override fun onPositionClick(position: Int) {
                if (isMe) {
                    del(content, isList)
                } else {
                    val reason = itemList[position].value
                    report(content, reason)
                }
            }

        })

    }

    /**
     * Sends action code 3 with the chosen reason; nothing on screen changes besides the toast.
     */
    private fun report(content: Text, reason: String){
        SquareApi.getInstance().squareCommentUpdate(content.id.toInt(),3,reason)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(a: Any?) {
                    ToastUtil.showMsg(getString(R.string.report_success))
                }

                override fun onError(e: HttpErrorException) {
                    if(e.code !=1){
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    /**
     * Sends action code 2. For a row it lowers the header count, removes the row and posts a
     * TextDelEvent with code 2 and the parent id. For the parent it posts code 1 and closes the
     * screen, since nothing is left to show.
     */
    private  fun del(content: Text,isList: Boolean){
        SquareApi.getInstance().squareCommentUpdate(content.id.toInt(),2,null)
            .`as`(RxUtil.bindLifecycle())
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(a: Any?) {
                    if(isList){
                        setReplyCount(totalReplyNum - 1)
                        refreshLayout.adapter.remove(content)
                        refreshLayout.adapter.notifyDataSetChanged()
                        // Posted on the default EventBus so that any subscriber can update its own
                        // copy of the comment.
                        EventBus.getDefault().post(SquareItem.TextDelEvent(2, parentText!!.id))
                    }else{
                        EventBus.getDefault().post(SquareItem.TextDelEvent(1, parentText!!.id))
                        this@SquareCommentDetailActivity.finish()
                    }
                }

                override fun onError(e: HttpErrorException) {
                    if(e.code !=1){
                        ToastUtil.showMsg(e.message)
                    }
                }
            })
    }

    /**
     * Builds the menu for reportOrDelHandler: one delete item in the feature color for the user's
     * own content, or four report reasons in black text otherwise; positions follow insertion
     * order.
     */
    private fun addItemData(isMe: Boolean): MutableList<ItemDialog.Item> {
        val items = mutableListOf<ItemDialog.Item>()
        if (isMe) {
            items.add(
                ItemDialog.Item(
                    getString(R.string.delete),
                    ContextCompat.getColor(MyApp.mContext, R.color.color_feature_2)
                )
            )
        } else {
            items.add(
                ItemDialog.Item(
                    getString(R.string.report_4),
                    ContextCompat.getColor(MyApp.mContext, R.color.color_text_black)
                )
            )
            items.add(
                ItemDialog.Item(
                    getString(R.string.report_5),
                    ContextCompat.getColor(MyApp.mContext, R.color.color_text_black)
                )
            )
            items.add(
                ItemDialog.Item(
                    getString(R.string.report_6),
                    ContextCompat.getColor(MyApp.mContext, R.color.color_text_black)
                )
            )
            items.add(
                ItemDialog.Item(
                    getString(R.string.report_7),
                    ContextCompat.getColor(MyApp.mContext, R.color.color_text_black)
                )
            )
        }
        return items
    }

    /**
     * Two entry points, one with a full parent comment and one with only its id.
     */
    companion object {
        /**
         * Passes the whole parent as a Serializable extra, so the screen can skip the detail
         * request and load replies at once.
         */
        fun startActivity(context: Context, squareId: Long, parentText :Text) {
            val bundle = Bundle()
            bundle.putSerializable("parentText", parentText)
            context.startActivity(
                Intent(context, SquareCommentDetailActivity::class.java)
                    .putExtras(bundle)
                    .putExtra("squareId", squareId)
            )
        }

        /**
         * Passes only the id, so the screen first fetches the parent through getCommentDetail.
         */
        fun startActivity(context: Context, squareId: Long, parentTextId :Long) {
            context.startActivity(
                Intent(context, SquareCommentDetailActivity::class.java)
                    .putExtra("parentTextId", parentTextId)
                    .putExtra("squareId", squareId)
            )
        }
    }

}
