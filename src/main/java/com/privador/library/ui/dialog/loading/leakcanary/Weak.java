/*
 * Each proxy overload wraps a cancel, dismiss or show listener in a lambda that reaches the real
 * listener through a WeakReference.
 */
package com.privador.library.ui.dialog.loading.leakcanary;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Listener wrappers that hold the real listener weakly, so a dialog's pending messages cannot keep
 * a closed screen (the DialogFragment listening) in memory. null stays null.
 */
class Weak {

    static DialogInterface.OnCancelListener proxy(DialogInterface.OnCancelListener real) {
        if (real == null) return null;
        WeakReference<DialogInterface.OnCancelListener> ref = new WeakReference<>(real);
        return dialog -> {
            // Once the real listener is collected the call does nothing, so the caller must hold
            // its own strong reference for as long as it wants events.
            DialogInterface.OnCancelListener listener = ref.get();
            if (listener != null) listener.onCancel(dialog);
        };
    }

    static DialogInterface.OnDismissListener proxy(DialogInterface.OnDismissListener real) {
        if (real == null) return null;
        WeakReference<DialogInterface.OnDismissListener> ref = new WeakReference<>(real);
        return dialog -> {
            DialogInterface.OnDismissListener listener = ref.get();
            if (listener != null) listener.onDismiss(dialog);
        };
    }

    static DialogInterface.OnShowListener proxy(DialogInterface.OnShowListener real) {
        if (real == null) return null;
        WeakReference<DialogInterface.OnShowListener> ref = new WeakReference<>(real);
        return dialog -> {
            DialogInterface.OnShowListener listener = ref.get();
            if (listener != null) listener.onShow(dialog);
        };
    }
}
