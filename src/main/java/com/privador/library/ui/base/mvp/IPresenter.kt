package com.privador.library.ui.base.mvp

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle calls a presenter receives from its HActivity or HFragment: onCreate when created,
 * then onResume, onPause and onDestroy, and onLifecycleChanged for every event.
 */
interface IPresenter {
    fun onCreate(owner: LifecycleOwner)

    fun onResume(owner: LifecycleOwner)

    fun onPause(owner: LifecycleOwner)

    fun onDestroy(owner: LifecycleOwner)

    fun onLifecycleChanged(owner: LifecycleOwner, event: Lifecycle.Event)
}
