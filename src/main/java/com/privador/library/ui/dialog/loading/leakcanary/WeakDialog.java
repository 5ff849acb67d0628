/*
 * A platform Dialog whose setters for cancel, dismiss and show listeners hand each listener to
 * Weak.proxy and register whatever it returns in its place. The constructors only forward to the
 * matching Dialog constructors.
 */
package com.privador.library.ui.dialog.loading.leakcanary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StyleRes;

/**
 * WeakDialog.java
 * 防 Dialog 内存泄漏，请在 DialogFragment 中或者自定一个 CompatDialogFragment 去使用
 */
public class WeakDialog extends Dialog {
    public WeakDialog(Context context) {
        super(context);
    }

    public WeakDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * The platform constructor registers cancelListener by calling setOnCancelListener, which is
     * overridden here, so this listener also goes through Weak.proxy.
     */
    protected WeakDialog(Context context,
                         boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(Weak.proxy(listener));
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(Weak.proxy(listener));
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(Weak.proxy(listener));
    }
}
