// Stand-in for the ImagePicker library (com.lzy.imagepicker): a working replacement with only the members this app calls.
package com.lzy.imagepicker.ui;

/**
 * Lists the device's videos (MediaStore) in a grid with their durations; a tap answers with that
 * video (ImagePicker.RESULT_CODE_ITEMS, EXTRA_RESULT_ITEMS; its addTime holds the duration in ms).
 */
public class VideoGridActivity extends ImageGridActivity {
    @Override
    protected boolean isVideo() {
        return true;
    }
}
