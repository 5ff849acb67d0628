/*
 * Keeps a single LoadingDialog fragment in the field dialog and drives it through two public entry
 * points. Both re-post themselves to the main looper first, so the field is only touched on that
 * thread. showLoadingDialog finds the top activity and reuses the dialog when it already sits in
 * that activity's fragment manager; otherwise it hides the old one and shows a fresh one.
 * LoadingDialog keeps the tip, cancel flag and listener in fields, so update works both before and
 * after its view exists.
 */
package com.privador.library.ui.dialog.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.privador.library.ActivityManager;
import com.privador.library.ui.dialog.loading.leakcanary.DialogFragment;
import com.privador.library.util.common.ViewUtil;

/**
 * One loading dialog at a time, shown over the top activity. Showing again while it is up only
 * updates the tip; hide closes it. Calls from other threads are moved to the main thread.
 */
public class LoadingDialogManager {

    /**
     * Fragment tag the dialog is shown with.
     */
    private static final String TAG = "LoadingDialog";
    private static final LoadingDialogManager INSTANCE = new LoadingDialogManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The dialog last shown; null after hideLoadingDialog.
     */
    private LoadingDialog dialog;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        return INSTANCE;
    }

    public void showLoadingDialog() {
        // Empty tip, so the text line is hidden; back may close it and nobody is told.
        showLoadingDialog("", true, null);
    }

    /** cancelListener hears the user closing the dialog with back (only when isCancelable). */
    public void showLoadingDialog(String showTip, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posted calls run in order, so a show then a hide from a worker thread end with the
            // dialog closed.
            handler.post(() -> showLoadingDialog(showTip, isCancelable, cancelListener));
            return;
        }
        Activity top = ActivityManager.getInstance().getTopActivity();
        // With no FragmentActivity on top, or one that is finishing, nothing is shown and the
        // field keeps its old dialog.
        if (!(top instanceof FragmentActivity) || top.isFinishing()) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) top).getSupportFragmentManager();
        // Same activity and already added: the dialog is changed in place, so repeated calls never
        // stack a second one.
        if (dialog != null && dialog.isAdded() && dialog.getParentFragmentManager() == fm) {
            dialog.update(showTip, isCancelable, cancelListener);
            return;
        }
        hideLoadingDialog();
        // Once the manager has saved its state the request is dropped, not queued, and the old
        // dialog is already gone.
        if (fm.isStateSaved()) {
            return;
        }
        dialog = new LoadingDialog();
        // Values go in before show so onCreateView finds them when it builds the tip view.
        dialog.update(showTip, isCancelable, cancelListener);
        dialog.show(fm, TAG);
    }

    public void hideLoadingDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::hideLoadingDialog);
            return;
        }
        if (dialog != null) {
            // Dismissed only while attached to a manager; the field is cleared either way, so the
            // next show starts fresh.
            if (dialog.getFragmentManager() != null) {
                dialog.dismissAllowingStateLoss();
            }
            dialog = null;
        }
    }

    public static class LoadingDialog extends DialogFragment {
        private String tip = "";
        private DialogInterface.OnCancelListener cancelListener;
        private TextView tipView;

        void update(String tip, boolean cancelable, DialogInterface.OnCancelListener listener) {
            // A null tip becomes empty, and an empty tip hides the text view, so update(null, ...)
            // leaves just the spinner.
            this.tip = tip == null ? "" : tip;
            this.cancelListener = listener;
            setCancelable(cancelable);
            if (tipView != null) {
                tipView.setText(this.tip);
                tipView.setVisibility(TextUtils.isEmpty(this.tip) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // a loading dialog rebuilt after a restart belongs to no running request
            if (savedInstanceState != null) {
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Taps outside never close it; back does only when setCancelable(true) was given.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Built in code: a vertical box with 18dp padding and a rounded 8dp background,
            // holding a spinner above the tip text.
            LinearLayout box = new LinearLayout(requireContext());
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            int padding = ViewUtil.dip2px(requireContext(), 18f);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#B3000000"));
            bg.setCornerRadius(ViewUtil.dip2px(requireContext(), 8f));
            box.setBackground(bg);
            box.addView(new ProgressBar(requireContext()));
            tipView = new TextView(requireContext());
            tipView.setTextColor(Color.WHITE);
            tipView.setPadding(0, padding / 2, 0, 0);
            box.addView(tipView);
            // Applies what update stored before the view existed; isCancelable() passes the
            // current flag back unchanged.
            update(tip, isCancelable(), cancelListener);
            return box;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (getDialog() != null && getDialog().getWindow() != null) {
                // Transparent window and no dim, so only the rounded box shows over the activity.
                getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                getDialog().getWindow().setDimAmount(0f);
            }
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            // Runs only when the user cancels, not for hideLoadingDialog's dismiss.
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }
}
