package com.privador.library.ui.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.privador.library.ui.base.mvp.IPresenter;

/**
 * Forwards an owner's lifecycle to its presenter. onCreate is called by the owner itself right after
 * the presenter is made, so it is not repeated here.
 */
class PresenterLifecycle implements LifecycleEventObserver {

    private final IPresenter presenter;

    PresenterLifecycle(IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
        switch (event) {
            case ON_RESUME:
                presenter.onResume(owner);
                break;
            case ON_PAUSE:
                presenter.onPause(owner);
                break;
            case ON_DESTROY:
                presenter.onDestroy(owner);
                owner.getLifecycle().removeObserver(this);
                break;
            default:
                break;
        }
        presenter.onLifecycleChanged(owner, event);
    }
}
