/*
 * Runs a callback once after a delay in milliseconds, using an RxJava timer. Each subscription
 * goes into one CompositeDisposable, so disposedTime cancels every pending callback at once. Both
 * thread branches subscribe the same way, and the callback always receives false.
 */
package com.privador.library.util.common

import android.os.Looper

import androidx.lifecycle.LifecycleOwner

import com.privador.library.util.rx.RxUtil

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class DelayTimeUtil() {
    private var mCompositeDisposable: CompositeDisposable? = null

    fun delayTime(time: Long, lifecycleOwner: LifecycleOwner? = null, onCall: (stop: Boolean) -> Unit) {
        // A zero or negative delay calls back at once on the caller's thread, with no timer.
        if (time <= 0L) {
            onCall.invoke(false)
            return
        }

        if (mCompositeDisposable == null) mCompositeDisposable = CompositeDisposable()

        if (Looper.myLooper() == Looper.getMainLooper()) {
            mCompositeDisposable?.add(
                Single.timer(time, TimeUnit.MILLISECONDS)
                    .compose(RxUtil.schedulerSingle())
                    .subscribe({ onCall.invoke(false) }, { it.printStackTrace() })
            )
        } else {
            mCompositeDisposable?.add(
                Single.timer(time, TimeUnit.MILLISECONDS)
                    .compose(RxUtil.schedulerSingle())
                    .subscribe({ onCall.invoke(false) }, { it.printStackTrace() })
            )
        }

    }

    fun disposedTime() {
        mCompositeDisposable?.let {
            if (!it.isDisposed) {
                // A disposed CompositeDisposable disposes anything added later. Clearing the field
                // makes the next delayTime build a fresh one.
                it.dispose()
                mCompositeDisposable = null
            }
        }
    }
}
