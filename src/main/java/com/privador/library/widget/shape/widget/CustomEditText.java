package com.privador.library.widget.shape.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An HEditText whose cursor goes to the end of the text whenever it gains focus, for short fields
 * such as codes and amounts.
 */
public class CustomEditText extends HEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && getText() != null) {
            setSelection(getText().length());
        }
    }
}
