/*
 * Builder creates one TipsDialog, writes its private fields directly, and create then shows it on
 * a FragmentManager. onCreateDialog applies the outside-tap rule, onCreateView builds the whole
 * layout in code from the stored title, tips and button lists, and onStart sizes the window. Each
 * button's click dismisses first and then passes its index to the listener set with
 * setOnBtnClickListener.
 */
package com.privador.library.ui.dialog.tips;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.privador.library.util.common.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A confirm dialog: optional title, the tips text and a row of buttons. A tap on a button closes
 * the dialog and tells the OnBtnClickListener the button's index (in the order added).
 * Built and shown with Builder...create(fm).
 */
public class TipsDialog extends DialogFragment {

    /**
     * Text color for buttons added without one.
     */
    private static final int DEFAULT_BTN_COLOR = Color.parseColor("#333333");

    private String title;
    private String tips;
    /**
     * Gravity of the tips text only; the title is always centered.
     */
    private int gravity = Gravity.CENTER;
    /**
     * Read in onCreateDialog, so it must be set before the dialog is shown.
     */
    private boolean canceledOnTouchOutside = true;
    /**
     * Filled together by addBtn, so index i of both lists is the same button.
     */
    private final List<String> btnTexts = new ArrayList<>();
    private final List<Integer> btnColors = new ArrayList<>();
    private OnBtnClickListener onBtnClickListener;

    public TipsDialog setOnBtnClickListener(OnBtnClickListener listener) {
        onBtnClickListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the texts and listener live only in this instance: one rebuilt after a restart closes
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pad = ViewUtil.dip2px(requireContext(), 20f);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ViewUtil.dip2px(requireContext(), 12f));
        root.setBackground(bg);

        // No title view at all when the title is null or empty; the tips text then gets the top
        // padding.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 17, Color.parseColor("#222222"));
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(pad, pad, pad, 0);
            root.addView(titleView);
        }
        TextView tipsView = text(tips, 15, Color.parseColor("#555555"));
        tipsView.setGravity(gravity);
        tipsView.setPadding(pad, pad, pad, pad);
        root.addView(tipsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A divider one pixel high, not 1dp.
        View line = new View(requireContext());
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(requireContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // With no buttons the row is empty, and the dialog closes only by cancel, when that is
        // allowed.
        for (int i = 0; i < btnTexts.size(); i++) {
            // Copied into a final local so each lambda keeps its own position.
            final int index = i;
            TextView btn = text(btnTexts.get(i), 16, btnColors.get(i));
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(v -> {
                // Closes before telling the listener, and closes even when none is set.
                dismissAllowingStateLoss();
                if (onBtnClickListener != null) {
                    onBtnClickListener.onBtnClick(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three buttons get a third each, at 48dp
            // height.
            buttons.addView(btn, new LinearLayout.LayoutParams(0, ViewUtil.dip2px(requireContext(), 48f), 1f));
        }
        root.addView(buttons);
        return root;
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(requireContext());
        view.setText(value);
        // Size in sp, so it follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Four fifths of the screen width: a 1080px-wide screen gives 864px.
            window.setLayout(ViewUtil.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnBtnClickListener {
        void onBtnClick(int position);
    }

    public static class Builder {
        /**
         * Created up front; every setter writes straight into it.
         */
        private final TipsDialog dialog = new TipsDialog();

        public Builder setTips(String tips) {
            dialog.tips = tips;
            return this;
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder addBtn(String text) {
            return addBtn(text, DEFAULT_BTN_COLOR);
        }

        public Builder addBtn(String text, int color) {
            dialog.btnTexts.add(text);
            dialog.btnColors.add(color);
            return this;
        }

        /** Gravity of the tips text, e.g. Gravity.START for long text. */
        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            dialog.canceledOnTouchOutside = cancel;
            // Also sets cancelable, so false blocks the back key as well as outside taps.
            dialog.setCancelable(cancel);
            return this;
        }

        /** Shows the dialog with fm (nothing is shown when fm is null) and returns it; on a FragmentManager that has
         *  saved its state (its activity stopped behind another) it shows once that activity starts again. */
        public TipsDialog create(FragmentManager fm) {
            // Normal case: the manager has not saved its state, so a plain show.
            if (fm != null && !fm.isStateSaved()) {
                dialog.show(fm, TipsDialog.class.getSimpleName());
            } else if (fm != null && !fm.isDestroyed()) {
                // Saved state but not destroyed: the add is committed allowing state loss.
                fm.beginTransaction().add(dialog, TipsDialog.class.getSimpleName()).commitAllowingStateLoss();
            }
            return dialog;
        }

        public TipsDialog create(AppCompatActivity activity) {
            // A null or finishing activity passes null, so nothing is shown, yet the unshown
            // dialog is still returned.
            return create(activity == null || activity.isFinishing() ? null : activity.getSupportFragmentManager());
        }
    }
}
