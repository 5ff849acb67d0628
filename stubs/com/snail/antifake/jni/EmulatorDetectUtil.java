// Stand-in for the antifake emulator-detection library (native in the real one): a plain
// stand-in that finds nothing, so every device counts as a real phone.
package com.snail.antifake.jni;

import android.content.Context;

public class EmulatorDetectUtil {
    public static boolean isEmulator(Context context) {
        return false;
    }
}
