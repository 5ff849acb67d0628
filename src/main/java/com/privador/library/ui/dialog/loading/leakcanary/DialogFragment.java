/*
 * Makes the fragment build a WeakDialog from its own context and theme, so listeners installed on
 * the dialog pass through Weak.proxy.
 */
package com.privador.library.ui.dialog.loading.leakcanary;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new WeakDialog(requireContext(), getTheme());
    }
}
