package com.privador.library.widget.viewstate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privador.library.R;

/**
 * Placeholder over a list or page: STATE_LOADING (0) shows a progress, STATE_CONTENT (1) hides the
 * view, STATE_ERROR (2) shows the error with a retry button that calls the OnTryListener, STATE_EMPTY
 * (3) shows the empty picture and text (setEmptyInfo). The empty part also holds a hidden
 * toVoiceHallBtn that screens may show.
 */
public class ViewState extends FrameLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_CONTENT = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_EMPTY = 3;

    private final View loadingView;
    private final View errorView;
    private final View emptyView;
    private final TextView emptyTv;
    private int state = STATE_CONTENT;
    private OnTryListener onTryListener;

    public ViewState(Context context) {
        this(context, null);
    }

    public ViewState(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.h_widget_view_state, this, true);
        loadingView = findViewById(R.id.viewStateLoading);
        errorView = findViewById(R.id.viewStateError);
        emptyView = findViewById(R.id.viewStateEmpty);
        emptyTv = findViewById(R.id.viewStateEmptyTv);
        findViewById(R.id.viewStateTryBtn).setOnClickListener(v -> {
            setState(STATE_LOADING);
            if (onTryListener != null) {
                onTryListener.onTry();
            }
        });
        if (isInEditMode()) {
            setState(STATE_EMPTY);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setVisibility(state == STATE_CONTENT ? GONE : VISIBLE);
        loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        errorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
    }

    /** The text under the empty picture. */
    public void setEmptyInfo(String info) {
        emptyTv.setText(info);
    }

    public void setOnTryListener(OnTryListener listener) {
        onTryListener = listener;
    }

    public interface OnTryListener {
        void onTry();
    }
}
