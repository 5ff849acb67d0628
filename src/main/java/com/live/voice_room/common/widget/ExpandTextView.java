/*
 * refresh rebuilds the shown text whenever the text, the expanded state or the width changes. It
 * lays out the whole text with the view's own paint and spacing. Only if that takes more than
 * COLLAPSED_LINES lines does it add a label, either after the full text or after a shortened,
 * ellipsized prefix. Content and label each get their own ClickableSpan, so taps on either are
 * told apart.
 */
package com.live.voice_room.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.live.voice_room.R;

/**
 * A text that folds to COLLAPSED_LINES lines with a trailing "full text" label, and shows a
 * "fold" label after the whole text when expanded. A tap on the text reports onContentTextClick,
 * a tap on the label onSpecialTextClick with the current state; the listener decides whether to
 * change it (setExpand). The folding is worked out from the view's width, so it is redone when
 * the size changes.
 */
public class ExpandTextView extends AppCompatTextView {

    private static final int COLLAPSED_LINES = 4;
    private static final String ELLIPSIS = "…";

    public interface ClickListener {
        void onContentTextClick();

        void onSpecialTextClick(boolean currentExpand);
    }

    private String currentText = "";
    private boolean expand = false;
    private ClickListener clickListener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // keeps a tapped span from being tinted.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
    }

    public String getCurrentText() {
        return currentText;
    }

    public void setCurrentText(String currentText) {
        // null is stored as "" so refresh and substring never see null.
        this.currentText = currentText == null ? "" : currentText;
        refresh();
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        refresh();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change matters, since height does not move the line breaks.
        if (w != oldw) {
            // Setting text inside a layout pass is not allowed, so the refold waits for the next
            // frame.
            post(this::refresh);
        }
    }

    private void refresh() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Before the first layout the width is 0 or less, so the full text is shown unfolded until
        // onSizeChanged posts a refresh.
        if (width <= 0) {
            appendContent(builder, currentText);
            setText(builder);
            return;
        }
        Layout layout = makeLayout(currentText, width);
        // Text that fits in COLLAPSED_LINES lines gets no label at all, whatever expand says.
        if (layout.getLineCount() <= COLLAPSED_LINES) {
            appendContent(builder, currentText);
        } else if (expand) {
            appendContent(builder, currentText);
            builder.append(" ");
            appendSpecial(builder, getContext().getString(R.string.str_expand_fold));
        } else {
            String label = getContext().getString(R.string.str_expand_all);
            // getLineEnd of line index 3 is the offset just past the fourth line, so shown starts
            // as exactly the text of the first four lines.
            int end = layout.getLineEnd(COLLAPSED_LINES - 1);
            String shown = currentText.substring(0, end);
            // Characters are dropped from the end until the folded text and the label fit in the
            // allowed lines.
            while (shown.length() > 0
                    && makeLayout(trimEnd(shown) + ELLIPSIS + " " + label, width).getLineCount() > COLLAPSED_LINES) {
                // Each pass drops one character and lays out the candidate again, so a long last
                // line costs one StaticLayout per dropped character. If nothing fits, shown ends
                // empty and only the ellipsis and the label remain.
                shown = shown.substring(0, shown.length() - 1);
            }
            // trimEnd strips trailing spaces and line breaks so the ellipsis sits right after the
            // last visible character.
            appendContent(builder, trimEnd(shown) + ELLIPSIS);
            builder.append(" ");
            appendSpecial(builder, label);
        }
        setText(builder);
    }

    private static String trimEnd(String text) {
        int end = text.length();
        // Only whitespace at the end is removed, and an all-whitespace string becomes empty.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end);
    }

    @SuppressWarnings("deprecation")
    private Layout makeLayout(CharSequence text, int width) {
        // Uses the same paint, line spacing and font padding as the view, so the measured line
        // counts match what is drawn.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    private void appendContent(SpannableStringBuilder builder, String text) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (clickListener != null) {
                    clickListener.onContentTextClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Content keeps the normal text colour and no underline, so it does not look like
                // a link.
                ds.setColor(getCurrentTextColor());
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void appendSpecial(SpannableStringBuilder builder, String text) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (clickListener != null) {
                    // Passes expand as it is at tap time, before the listener may call setExpand.
                    clickListener.onSpecialTextClick(expand);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(SPECIAL_COLOR);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static final int SPECIAL_COLOR = Color.parseColor("#30D5AF");
}
