/*
 * Builds a short pop effect for a view and remembers the latest one, so it can be stopped later.
 */
package com.live.voice_room.bussness.live.view.dialog.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class NumberAnim {
    private Animator lastAnimator;
    /**
     * Scales X and Y together from 1.3 back to 1 over 200 ms; the caller must start the returned
     * set, and each call replaces lastAnimator.
     */
    public AnimatorSet showAnimator(View view) {
        ObjectAnimator animatorX = null;
        ObjectAnimator animatorY = null;
            animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.3f, 1F);
            animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.3f, 1F);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.setDuration(200);
        lastAnimator = set;
        return set;
    }

    /**
     * Listeners are removed before cancel and end, so no callbacks fire during teardown;
     * lastAnimator is kept afterwards.
     */
    public void clear(){
        if(lastAnimator!=null){
            lastAnimator.removeAllListeners();
            lastAnimator.cancel();
            lastAnimator.end();
        }
    }
}
