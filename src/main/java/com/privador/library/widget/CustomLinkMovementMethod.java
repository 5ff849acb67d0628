/*
 * Extends the platform link movement method so a touch no link span consumes is passed on as a
 * click to the text view's parent when the finger lifts. getInstance hands out one lazily created
 * shared instance.
 */
package com.privador.library.widget;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            boolean result = super.onTouchEvent(widget, buffer, event);
            // Only ACTION_UP triggers the parent's performClick, so a tap on plain text still
            // reaches a clickable container.
            if (!result) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ViewParent parent = widget.getParent();
                    if (parent instanceof ViewGroup) {
                        result = ((ViewGroup) parent).performClick();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in the handling is printed and the event is reported as consumed.
            return true;
        }
    }

    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomLinkMovementMethod();
        }

        return sInstance;
    }
}
