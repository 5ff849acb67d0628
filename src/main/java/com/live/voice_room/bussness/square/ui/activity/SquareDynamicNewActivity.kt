/*
 * Shows one square post's detail screen: the post loaded by id as a header row, then a
 * comment-count row, then comment rows fetched page by page into a SquareNewView. Refreshing calls
 * getSquareInfoById, which stores the post in mSquare and, for status "2", calls getData(1, true)
 * to rebuild the list from page 1. Later pages come from load-more using mPageNo. The title-bar
 * menu deletes or reports through update, the input views open SquareCommentDialog, and sendMsgSuc
 * and the EventBus handler delText adjust the shared count (mSquare.commentNum, num and the Number
 * row) in place. Lifecycle callbacks pause or stop voice and video playback and unregister from
 * EventBus.
 */
package com.live.voice_room.bussness.square.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.LogUtil
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpCode
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.refresh.HRefreshLayout
import com.privador.library.widget.shape.widget.HTextView
import com.privador.library.widget.titlebar.TitleBar
import com.live.voice_room.R
import com.live.voice_room.bussness.square.data.SquareApi
import com.live.voice_room.bussness.square.data.bean.Number
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareDetail
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.data.bean.getItemType
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.Texts
import com.live.voice_room.bussness.square.ui.adapter.SquareNewAdapter
import com.live.voice_room.bussness.square.ui.dialog.SquareCommentDialog
import com.live.voice_room.bussness.square.ui.widget.SquareNewView
import com.live.voice_room.bussness.square.util.AudioPlayerAdvanced
import com.live.voice_room.common.widget.ItemDialog
import com.live.voice_room.util.UserUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import io.reactivex.Observable
import java.util.ArrayList
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 动态详情
 */
class SquareDynamicNewActivity: HActivity<HMvpPresenter<*>>() {

    companion object {
        /**
         * Puts the post id under "key_id", the key initView reads; a missing extra leaves the id
         * at 0.
         */
        fun start(context: Context, squareId: Long) {
            val intent = Intent(context, SquareDynamicNewActivity::class.java)
            intent.putExtra("key_id", squareId)
            context.startActivity(intent)
        }
    }

    private var mSquareId: Long = 0L
    lateinit var mSquareView: SquareNewView
    /**
     * Set from every successful detail load, whatever its status. It is cleared after a successful
     * delete, and each click handler, getData and update return early while it is null.
     */
    var mSquare: Square? = null
    /**
     * Comment count copied into the new Number row whenever page 1 is rebuilt; kept equal to
     * mSquare.commentNum after each local increment or decrement.
     */
    private var num: Int = 0
    /**
     * Page to request next. getData sets it to the page it loaded and then adds one, so after page
     * 1 loads it holds 2.
     */
    private var mPageNo = 1

    override fun setLayoutId(): Int {
       return R.layout.square_acitivity_dynamic_new
    }

    override fun initView() {
        mSquareId = intent?.getLongExtra("key_id", 0)?:0
        // Registration pairs with the unregister in onDestroy; delText receives the events while
        // the screen exists.
        EventBus.getDefault().register(this)
        titleBar.setOnClickRightListener(object : TitleBar.OnClickRightListener {
            override fun rightOnClick(v: View, position: Int) {
                if (NotClickDoubleUtil.isFastDoubleClick()) return
                // Nothing happens until the post has loaded and the user has passed the login
                // check.
                if (mSquare == null || !UserUtil.isLoginToDialog()) return
                val items: LinkedList<ItemDialog.Item> = LinkedList<ItemDialog.Item>()
                // The author sees a single delete entry; anyone else sees four report reasons.
                if (mSquare!!.userId == UserUtil.userId) {  // 删除
                    items.add(
                        ItemDialog.Item(
                            getString(R.string.delete),
                            ContextCompat.getColor(this@SquareDynamicNewActivity, R.color.color_feature_2)
                        )
                    )
                    ItemDialog.showDialog(this@SquareDynamicNewActivity, items, object : ItemDialog.OnActionListener {
                        override fun onPositionClick(position: Int) {
                            // The dialog has one entry, so any position means delete; type 6 is
                            // the delete branch in update.
                            update(6, 0, "")
                        }
                    })
                } else { // 举报
                    items.add(
                        ItemDialog.Item(
                            getString(R.string.report_4),
                            ContextCompat.getColor(this@SquareDynamicNewActivity, R.color.color_text_black)
                        )
                    )
                    items.add(
                        ItemDialog.Item(
                            getString(R.string.report_5),
                            ContextCompat.getColor(this@SquareDynamicNewActivity, R.color.color_text_black)
                        )
                    )
                    items.add(
                        ItemDialog.Item(
                            getString(R.string.report_6),
                            ContextCompat.getColor(this@SquareDynamicNewActivity, R.color.color_text_black)
                        )
                    )
                    items.add(
                        ItemDialog.Item(
                            getString(R.string.report_7),
                            ContextCompat.getColor(this@SquareDynamicNewActivity, R.color.color_text_black)
                        )
                    )
                    ItemDialog.showDialog(this@SquareDynamicNewActivity, items, object : ItemDialog.OnActionListener {
                        override fun onPositionClick(position: Int) {
                            // The chosen entry's value becomes the report content sent with type
                            // 5.
                            val item = items[position]
                            update(5, 0, item.value)
                        }
                    })

                }
            }
        })

        val et_input = findViewById<HTextView>(R.id.et_input)
        et_input.setOnClickListener {
            if (mSquare == null || !UserUtil.isLoginToDialog()) {
                return@setOnClickListener
            }
            // The public comment dialog gets mSquareId with flag false; the private one below gets
            // mSquare.id with flag true. Both refresh the list through sendMsgSuc on success.
            SquareCommentDialog.showDialog(this@SquareDynamicNewActivity, mSquareId.toInt(), false, object : SquareCommentDialog.OnActionListener{
                override fun sendMessageSuccess(comments: String) {
                    sendMsgSuc()
                }
            })
        }

        val tv_private_comment = findViewById<AppCompatTextView>(R.id.tv_private_comment)
        tv_private_comment.setOnClickListener {
            if (mSquare == null || !UserUtil.isLoginToDialog()) {
                return@setOnClickListener
            }
            SquareCommentDialog.showDialog(this@SquareDynamicNewActivity, mSquare!!.id.toInt(), true, object : SquareCommentDialog.OnActionListener{
                override fun sendMessageSuccess(comments: String) {
                    sendMsgSuc()
                }
            })
        }

        // The view starts with an empty list. Refresh stops media and reloads the post, and
        // load-more asks for mPageNo, the next unloaded page.
        mSquareView = SquareNewView(this, ArrayList(), object : HRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                mSquareView.stopVoice()
                mSquareView.stopVideo()
                getSquareInfoById(mSquareId.toString())
            }

            override fun onLoadMore() {
                getData(mPageNo  )
            }
        })
        findViewById<FrameLayout>(R.id.fl_main).addView(mSquareView.view)
        // Starts the first refresh, which drives the whole load chain.
        mSquareView.autoRefreshLayout()
    }

    /**
     * 评论和私信调用成功刷新list
     */
    fun sendMsgSuc() {
        // Updates the count in mSquare, num and the first Number row. Only that row is redrawn,
        // then the loop stops.
        val adapter: SquareNewAdapter? = mSquareView.adapter
        // With no adapter or data the method returns before reloading the comments.
        val allData: MutableList<SquareItem> = adapter?.data?:return
        for (p in allData) {
            if (p.getItemType() == SquareItem.number) {
                // commentNum is a string, so it is parsed and rewritten: "4" becomes "5".
                mSquare!!.commentNum = (mSquare!!.commentNum.toInt() + 1).toString()
                num = mSquare!!.commentNum.toInt()
                (p as Number).number = p.number!!+ 1
                mSquareView.adapter?.notifyItemChanged(allData.indexOf(p))
                break
            }
        }
        // Page 1 is reloaded only while at most one page has loaded (mPageNo 1 or 2), so the new
        // comment shows. Deeper scroll positions are left as they are.
        if (mPageNo == 2 || mPageNo == 1) {
            getData(1)
        }
    }

    private fun getSquareInfoById(id: String) {
        val observable: Observable<SquareDetail>? = SquareApi.getInstance().square_getInfoById(id)

        observable?.`as`(RxUtil.bindLifecycle<SquareDetail>())?.subscribe(object : HttpObserver<SquareDetail>() {
            override fun onError(e: HttpErrorException) {
                // On failure the list shows a zero count row and an empty placeholder. The toast
                // is skipped when the error code is 1.
                mSquareView.clear()
                if (e.code != 1){
                    ToastUtil.showMsg(e.message)
                }
                val number = Number()
                number.number = 0
                number.setItem_type(SquareItem.number)
                mSquareView.addData(number)

                val item = SquareItem()
                item.setItem_type(SquareItem.empty_)
                mSquareView.addData(item)
                mSquareView.finishRefreshLayout()
            }

            override fun onSuccess(squareDetail: SquareDetail) {
                try {
                    LogUtil.e("sqd", "step 2")
                    // The count is read before the status check, so it is kept even for posts that
                    // are not shown.
                    num = squareDetail.userSquareInfo.commentNum.toInt()
                    LogUtil.e("sqd", "step 5")
                    val status = squareDetail.userSquareInfo.status
                    mSquare = squareDetail.userSquareInfo
                    // Status "2" shows the post: it is tagged as the detail header, the bottom bar
                    // appears, and comments load from page 1 with media reset.
                    if (status == "2") {
                        mSquareView.clear()
                        mSquare?.setItem_type(SquareItem.dynamicDetails)
                        mSquareView.setId(mSquare!!.id.toInt())
                        mSquareView.addData(mSquare!!)

                        showBottomView(true)
                        getData(1, true)
                    } else {
                        // Any other status removes the title-bar actions, hides the bottom bar and
                        // shows the empty_dismiss placeholder instead of the post.
                        mSquareView.finishRefreshLayout()
                        titleBar.removeAllRightView()
                        showBottomView(false)
                        mSquareView.clear()
                        val item = SquareItem()
                        item.setItem_type(SquareItem.empty_dismiss)
                        mSquareView.addData(item)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    private fun getData(pageNo: Int, isRefresh: Boolean = false) {
        // Requires the post to be loaded, since its id names the comment list.
        if (mSquare == null) return
        // Media is stopped only for a refresh of page 1; plain load-more leaves playback running.
        if (pageNo == 1 && isRefresh) {
            mSquareView.stopVoice()
            mSquareView.stopVideo()
        }
        SquareApi.getInstance().square_commentList(
            mSquare!!.id.toInt(),
            1,
            0,
            pageNo
        ).`as`(RxUtil.bindLifecycle<Texts>())
            .subscribe(object : HttpObserver<Texts?>() {
               override fun onError(e: HttpErrorException) {
                   // An empty-list response resets the list to the header plus a zero count and a
                   // placeholder. The refresh indicator is finished for every error.
                   if (e.code == HttpCode.State.STATE_EMPTY_LIST) { // 空评论列表
                       emptyCommentList()
                   }
                   mSquareView.finishRefreshLayout()
               }

               override fun onSuccess(texts: Texts?) {
                   // Recorded before the checks below, so the page-1 rebuild and the totalPage
                   // comparison use the page just loaded.
                   mPageNo = pageNo
                   try {
                       LogUtil.e("sqd", "step 1")
                       // Page 1 replaces everything: the header post, then a fresh Number row from
                       // num, then the comments.
                       if (mPageNo == 1) {
                           mSquareView.clear()
                           mSquareView.addData(mSquare!!)

                           val item = Number()
                           item.setNumber(num)
                           item.setItem_type(SquareItem.number)
                           mSquareView.addData(item)
                       }
                       if (texts != null && texts.result != null) {
                           LogUtil.e("sqd", "step 3")
                           val textList: MutableList<SquareItem> = LinkedList<SquareItem>()
                           for (t in texts.result) {
                               // Each comment is tagged as a text row so the adapter and delText
                               // can tell it apart from the header and count rows.
                               t.setItem_type(SquareItem.text)
                               textList.add(t)
                           }
                           LogUtil.e("sqd", "step 3 number = " + textList.size)
                           mSquareView.addData(textList)
                       }

                       val adapter: SquareNewAdapter? = mSquareView.getAdapter()
                       var itemCount: Int? = adapter?.getItemCount()
                       // Two or fewer rows means only the header and the count, so a placeholder
                       // is added. For example, page 1 with no results gives 2 rows and gets the
                       // empty row.
                       if (itemCount != null && itemCount <= 2) {
                           LogUtil.e("sqd", "step 4")
                           val item = SquareItem()
                           item.setItem_type(SquareItem.empty_)
                           mSquareView.addData(item)
                       }
                       // Load-more is turned off once the last page has loaded: with totalPage 3,
                       // loading page 3 disables it. A null response throws here and lands in the
                       // catch.
                       if (mPageNo == texts!!.totalPage) {
                           mSquareView.enableLoadMore(false)
                       } else {
                           mSquareView.enableLoadMore(true)
                       }

                       // Advances to the next page only after a successful load.
                       mPageNo++
                   } catch (e: Exception) {
                       e.printStackTrace()
                   } finally {
                       // Ends the refresh or load-more indicator even if building the rows threw.
                       mSquareView.finishRefreshLayout()
                   }
               }
           })
    }

    private fun emptyCommentList() {
        // Works directly on the adapter's backing list; without an adapter or data nothing
        // changes.
        val list: MutableList<SquareItem> = mSquareView.getAdapter()?.data?:return
        if (list.isNotEmpty()) {
            if (list.size > 1) {
                // Keeps only the first row, the post header, and drops the old count and comments.
                list.removeAll(list.subList(1, list.size)) // 保留列表头部
            }
        }
        // A fresh count row of 0 goes straight into the list, then the placeholder is added
        // through the view.
        val number = Number()
        number.number = 0
        number.setItem_type(SquareItem.number)
        list.add(number)

        addEmptyCommentView()
    }

    private fun addEmptyCommentView() {
        val item = SquareItem()
        item.setItem_type(SquareItem.empty_)
        mSquareView.addData(item)
    }

    /**
     * updateType 5 reports with content as the reason, and 6 deletes. money is passed through
     * unchanged, and every call here passes 0.
     */
    fun update(updateType: Int, money: Int, content: String) {
        if (mSquare == null) {
            return
        }
        val observable: Observable<SquareList>? =
            SquareApi.getInstance().square_update(
                mSquare!!.id,
                updateType, money, content
            )
        observable?.`as`(RxUtil.bindLifecycle<SquareList>())
            ?.subscribe(object : HttpObserver<SquareList>() {
                override fun onError(e: HttpErrorException) {
                    if (e.code != 1){
                        ToastUtil.showMsg(e.message)
                    }
                }

                override fun onSuccess(squareList: SquareList?) {
                    try {
                        if (updateType == 5) {
                            ToastUtil.showMsg(getString(R.string.square_report_success))
                        }
                        // After a delete, mSquare is cleared so later clicks and loads return
                        // early, and the screen shows the empty_dismiss placeholder.
                        if (updateType == 6) {
                            titleBar.removeAllRightView()
                            showBottomView(false)
                            mSquare = null
                            mSquareView.clear()
                            val item = SquareItem()
                            item.setItem_type(SquareItem.empty_dismiss)
                            mSquareView.addData(item)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun delText(iTextDelEvent: SquareItem.TextDelEvent) {
        // Returns when there is no adapter or the post is not loaded.
        val mAdapter: SquareNewAdapter = mSquareView.getAdapter()?:return
        if (mSquare == null) return
        val list: MutableList<SquareItem> = mAdapter.data
        for (p in list) {
            // Type 1 removes a comment: it lowers the count, clamped at 0, then removes the
            // matching text row. Type 3 only lowers the count. Any other type lowers one comment's
            // replyNum.
            when (iTextDelEvent.type) {
                1 -> {
                    if (p.getItemType() == SquareItem.number) {
                        if (mSquare != null) {
                            // Example: "1" becomes "0"; a count already at "0" goes to "-1" and
                            // the next line clamps it back to "0".
                            mSquare!!.commentNum = (mSquare!!.commentNum.toInt() - 1).toString()
                            if (mSquare!!.commentNum.toInt() < 0) {
                                mSquare!!.commentNum = "0"
                            }
                            (p as Number).number = mSquare!!.commentNum.toInt()

                            num = p.number
                        }
                    }
                    if (p.getItemType() == SquareItem.text) {
                        if ((p as Text).id == iTextDelEvent.textId) {
                            // Removing changes the list being iterated, so the loop must stop
                            // right after. removeItem also redraws the count row updated above.
                            removeItem(p)
                            break
                        }
                    }
                }

                // Unlike type 1, this branch does not clamp at 0. It stops at the first Number row
                // and redraws it.
                3 -> {
                    if (p.getItemType() == SquareItem.number) {
                        if (mSquare != null) {
                            mSquare!!.commentNum = (mSquare!!.commentNum.toInt() - 1).toString()
                            (p as Number).number = mSquare!!.commentNum.toInt()

                            num = p.number
                            mAdapter.notifyItemChanged(list.indexOf(p))
                        }
                        break
                    }
                }

                else -> {
                    if (p.getItemType() == SquareItem.text) {
                        val text: Text = p as Text
                        if (text.id == iTextDelEvent.textId) {
                            // replyNum never drops below 0: a value of 0 stays 0, and 3 becomes 2.
                            if (text.replyNum - 1L < 0L) {
                                text.replyNum = 0L
                            } else {
                                text.replyNum = text.replyNum - 1L
                            }
                            mAdapter.notifyItemChanged(list.indexOf(p))
                            break
                        }
                    }
                }
            }
        }
    }

    private fun removeItem(p: SquareItem) {
        // Needs the adapter; without one the row is not removed.
        val adapter: SquareNewAdapter = mSquareView.getAdapter()?:return
        mSquareView.removeData(p)

        // Redraws every count row so the decremented number shows after the removal.
        for ((index, item) in adapter.data.withIndex()) {
            if (item.getItemType() == SquareItem.number) {
                adapter.notifyItemChanged(index)
            }
        }

        // Only the header and count remain, so the empty-comment placeholder is shown.
        if (adapter.data.size <= 2) {
            addEmptyCommentView()
        }
    }


    /**
     * Shows or hides the comment input, the private comment button and the diamond icon together.
     */
    fun showBottomView(isShow: Boolean) {
        var et_input = findViewById<HTextView>(R.id.et_input)
        et_input.setVisibility(if (isShow) View.VISIBLE else View.GONE)
        var tv_private_comment = findViewById<AppCompatTextView>(R.id.tv_private_comment)
        tv_private_comment.setVisibility(if (isShow) View.VISIBLE else View.GONE)
        findViewById<AppCompatImageView>(R.id.iv_diamond).setVisibility(if (isShow) View.VISIBLE else View.GONE)
    }

    override fun onPause() {
        super.onPause()
        // Pauses rather than stops, so playback state stays while the screen is in the background.
        pauseVoiceAndVideo()
    }

    private fun pauseVoiceAndVideo() {
        mSquareView.pauseVoice()
        mSquareView.pauseVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSquareView.stopVideo()
        // Stops the shared audio player as well as the view's video, then unregisters before the
        // adapter posts its voice-state event.
        AudioPlayerAdvanced.getInstance().stopPlay(false)
        EventBus.getDefault().unregister(this)
        mSquareView.adapter?.sendVoiceStateBus()
    }

    override fun onBackPressed() {
        // While a video is in full-screen window mode, back only leaves full screen and the
        // activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

}
