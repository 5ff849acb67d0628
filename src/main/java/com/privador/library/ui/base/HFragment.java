package com.privador.library.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.privador.library.ui.base.mvp.HMvpPresenter;
import com.privador.library.ui.base.mvp.HMvpView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base fragment: inflates getLayoutId, makes the presenter of createPresenter, calls initView, and
 * calls lazyData once, the first time the fragment is resumed while not hidden. show tells whether
 * a tab host currently shows this fragment.
 */
public abstract class HFragment<P extends HMvpPresenter<?>> extends Fragment {

    public Context mContext;
    /** Set by HTabActivity when it shows or hides this fragment. */
    public boolean show;
    private P presenter;
    private boolean dataLoaded;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract int getLayoutId();

    public abstract void initView(View view);

    /** The root view that onCreateView inflated. */
    protected View mView;

    /** Loads the fragment's data; runs once, when it is first on screen. */
    public abstract void lazyData();

    protected P createPresenter() {
        return null;
    }

    /** Called by the tab host each time this fragment is shown again. */
    public void tagShowFragment() {
    }

    /** Called when the user taps the tab of this fragment while it is shown, to reload from the top. */
    public void topRefreshData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public Context getMContext() {
        return mContext;
    }

    public P getPresenter() {
        return presenter;
    }

    public boolean isShow() {
        return show;
    }

    public void setIsShow(boolean show) {
        this.show = show;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            if (this instanceof HMvpView) {
                presenter.attachVM((HMvpView) this);
            }
            presenter.onCreate(getViewLifecycleOwner());
            getViewLifecycleOwner().getLifecycle().addObserver(new PresenterLifecycle(presenter));
        }
        dataLoaded = false;
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadOnce();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            loadOnce();
        }
    }

    private void loadOnce() {
        if (!dataLoaded && !isHidden()) {
            dataLoaded = true;
            lazyData();
        }
    }

    /** Runs block after time ms on the main thread, while the fragment is still added. */
    public void delayTime(long time, Function0<Unit> block) {
        handler.postDelayed(() -> {
            if (isAdded()) {
                block.invoke();
            }
        }, time);
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
