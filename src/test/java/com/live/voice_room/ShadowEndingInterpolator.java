package com.live.voice_room;

import android.graphics.Interpolator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The test host's android.graphics.Interpolator. In Robolectric's legacy graphics its native timeToValues answers
 * NORMAL forever, so a scroll view's scrollbar fade never ends and asks for a new frame on every frame, and the main
 * looper never runs idle. This one answers that the key frames are past (FREEZE_END): a fade ends at once, as it does
 * on a phone after its 250 ms. Native graphics, which has a real one, has no Arm libraries in the pinned runtime.
 */
@Implements(Interpolator.class)
public class ShadowEndingInterpolator {
    @Implementation
    protected static int nativeTimeToValues(long instance, int msec, float[] values) {
        return Interpolator.Result.FREEZE_END.ordinal();
    }
}
