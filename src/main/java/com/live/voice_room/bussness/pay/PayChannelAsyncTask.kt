/*
 * Caches channel keywords fetched from the server and records typed keywords that match the cache.
 * checkString loads the list on first use and, once it is loaded, sends a usage record for any
 * matching key. Both requests run only while a MainActivity exists and are bound to its lifecycle.
 * Each request disposes its own previous one first through a stored Disposable. A call made while
 * the cache is empty only triggers loading, so that key is neither checked nor recorded.
 */
package com.live.voice_room.bussness.pay

import com.privador.library.ActivityManager
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.bussness.pay.data.PayApi
import com.live.voice_room.main.view.activity.MainActivity
import io.reactivex.disposables.Disposable
import java.util.ArrayList

object PayChannelAsyncTask {
    /**
     * Handle of the latest usage-record request, disposed before a new one starts so at most one
     * is in flight.
     */
    private var disposable: Disposable? = null
    /**
     * Handle of the latest keyword-list request, kept for the same reason.
     */
    private var disposableList: Disposable? = null
    /**
     * Keyword cache; it stays empty until a non-empty list arrives and is replaced as a whole on
     * each non-empty load.
     */
    private val channelStringList: MutableList<String> = ArrayList()

    fun getChannelStringList(){
        return
    }

    /**
     * 用于检测填写的关键字
     */
    fun checkString(key: String?) {
        if (key.isNullOrEmpty()) {
            return
        }
        // Example: with an empty cache, checkString("abc") starts a fetch and returns; a later
        // checkString("abc") records it only if the fetched list contains "abc".
        if (channelStringList.size <= 0) {
            getChannelKeyList()
        } else if (channelStringList.contains(key)) {
            //符合添加条件
            asyncChannel(key)
        }
    }

    private fun asyncChannel(channelString: String) {
        // Returns early when no MainActivity is open, because the request's lifecycle is tied to
        // that activity.
        if (ActivityManager.getInstance().getActivityForClass(MainActivity::class.java) == null) {
            return
        }
        disposable?.dispose()
        PayApi.getInstance().rechargeAddChannel(channelString)
            .`as`(
                RxUtil.bindLifecycle<Any>(
                    ActivityManager.getInstance().getActivityForClass(MainActivity::class.java) as MainActivity
                )
            )
            .subscribe(object : HttpObserver<Any>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Stored so the next asyncChannel call can dispose this request.
                    disposable = d
                }

                override fun onSuccess(obj: Any?) {
                }

                override fun onError(e: HttpErrorException?) {

                }

            })
    }

    private fun getChannelKeyList() {
        if (ActivityManager.getInstance().getActivityForClass(MainActivity::class.java) == null) {
            return
        }
        disposableList?.dispose()
        PayApi.getInstance().rechargeGetChannelKey()
            .`as`(
                RxUtil.bindLifecycle<List<String>>(
                    ActivityManager.getInstance().getActivityForClass(MainActivity::class.java) as MainActivity
                )
            )
            .subscribe(object : HttpObserver<List<String>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Stored so the next load can dispose this request.
                    disposableList = d
                }

                override fun onSuccess(t: List<String>?) {
                    // A null or empty response keeps the old cache; if the cache is still empty,
                    // every later checkString call fetches again.
                    if (t.isNullOrEmpty()) {
                        return
                    }
                    channelStringList.clear()
                    channelStringList.addAll(t)

                }

                override fun onError(e: HttpErrorException?) {

                }

            })
    }
}
