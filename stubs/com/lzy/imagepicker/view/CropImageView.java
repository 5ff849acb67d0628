// Stand-in for the ImagePicker library (com.lzy.imagepicker): a working replacement with only the members this app calls.
package com.lzy.imagepicker.view;

/** Holds the crop shape setting; the picker crops to a rectangle of focusWidth x focusHeight. */
public final class CropImageView {
    private CropImageView() {
    }

    public enum Style {
        RECTANGLE
    }
}
