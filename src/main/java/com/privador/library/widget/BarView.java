package com.privador.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privador.library.R;
import com.privador.library.util.common.ViewUtil;

/**
 * A settings row: text at the start, a value text and an arrow at the end. XML attributes:
 * barLeftText, barRightText, barShowRightImg (default true).
 */
public class BarView extends LinearLayout {

    private final TextView leftTv;
    private final TextView rightTv;
    private final ImageView rightImg;
    private EditText inputEt;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(ViewUtil.dip2px(context, 52f));
        int pad = ViewUtil.dip2px(context, 16f);
        setPaddingRelative(pad, 0, pad, 0);

        leftTv = new TextView(context);
        leftTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTv.setTextColor(Color.parseColor("#222222"));
        addView(leftTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightTv = new TextView(context);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        rightTv.setTextColor(Color.parseColor("#767676"));
        addView(rightTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rightImg = new ImageView(context);
        rightImg.setImageResource(R.drawable.h_bar_arrow);
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.setMarginStart(ViewUtil.dip2px(context, 4f));
        addView(rightImg, imgParams);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarView);
            leftTv.setText(a.getString(R.styleable.BarView_barLeftText));
            rightTv.setText(a.getString(R.styleable.BarView_barRightText));
            setRightImg(a.getBoolean(R.styleable.BarView_barShowRightImg, true));
            a.recycle();
        }
    }

    public void setLeftText(String text) {
        leftTv.setText(text);
    }

    public void setRightText(String text) {
        rightTv.setText(text);
    }

    public String getRightText() {
        return rightTv.getText().toString();
    }

    /** Shows or hides the arrow at the end. */
    public void setRightImg(boolean show) {
        rightImg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightTextPadding(int padding) {
        rightTv.setPaddingRelative(0, 0, padding, 0);
    }

    public void setRightTextColor(int color) {
        rightTv.setTextColor(color);
    }

    /** The row as an input: an edit field takes the value text's place (made on the first call). */
    public EditText getEditText() {
        if (inputEt == null) {
            inputEt = new EditText(getContext());
            inputEt.setSingleLine(true);
            inputEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            inputEt.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            rightTv.setVisibility(View.GONE);
            addView(inputEt, indexOfChild(rightTv), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        return inputEt;
    }

    /** What was typed into the row's edit field. */
    public CharSequence getInputValue() {
        return getEditText().getText();
    }
}
