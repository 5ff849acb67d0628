// Stand-in for the ImagePicker library (com.lzy.imagepicker): a working replacement with only the members this app calls.
package com.lzy.imagepicker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /** The date of millSec as "yyyy-MM-dd", or "dd-MM-yyyy" when isRtlFormat. */
    public static String transferLongToDate2(long millSec, boolean isRtlFormat) {
        return new SimpleDateFormat(isRtlFormat ? "dd-MM-yyyy" : "yyyy-MM-dd", Locale.ENGLISH).format(new Date(millSec));
    }
}
