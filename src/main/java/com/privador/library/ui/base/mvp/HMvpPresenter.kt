/*
 * Base presenter that keeps a typed view between attachVM and detachVM and remembers the lifecycle
 * owner from onCreate, so bindLifecycle can tie Rx streams to that owner; onDestroy detaches the
 * view.
 */
package com.privador.library.ui.base.mvp

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.privador.library.util.rx.RxUtil
import com.uber.autodispose.AutoDisposeConverter

abstract class HMvpPresenter<V : HMvpView> : IPresenter {

    private var mOwner: LifecycleOwner? = null
    var mView: V? = null

    abstract fun start(intent: Intent?, bundle: Bundle?)

    /**
     * Uses the owner stored by onCreate, so a call made before onCreate passes null to RxUtil.
     */
    fun <T> bindLifecycle(): AutoDisposeConverter<T> {
        return RxUtil.bindLifecycle(mOwner)
    }

    @Suppress("UNCHECKED_CAST")
    open fun attachVM(v: HMvpView) {
        this.mView = v as V?
    }

    open fun detachVM() {
        if (mView != null) {
            mView = null
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        mOwner = owner
    }

    override fun onResume(owner: LifecycleOwner) {

    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
        detachVM()
    }

    override fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event) {

    }

}
