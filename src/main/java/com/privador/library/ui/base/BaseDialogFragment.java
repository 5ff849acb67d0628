package com.privador.library.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base dialog: inflates getImplLayoutId without a title, with a transparent window background and
 * no dimming when isBgTransparent; setDialogLayout sizes the window each time it starts.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public abstract int getImplLayoutId();

    /** Sizes the dialog window, e.g. dialog?.window?.setLayout(MATCH_PARENT, height). */
    public abstract void setDialogLayout();

    public boolean isBgTransparent() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getImplLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (isBgTransparent()) {
                window.setDimAmount(0f);
            }
        }
        setDialogLayout();
    }

    /** Shows the dialog over the activity behind context; does nothing if there is none or it is finishing. */
    public void show(Context context, String tag) {
        while (context instanceof ContextWrapper && !(context instanceof FragmentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        show(activity.getSupportFragmentManager(), tag);
    }

    /** Runs block after time ms on the main thread, while the dialog is still added. */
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
