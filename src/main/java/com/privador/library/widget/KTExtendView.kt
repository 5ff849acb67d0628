package com.privador.library.widget

import android.content.res.AssetManager
import android.text.Spannable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt

/** Hides the view without keeping its space. */
fun View.setGone() {
    visibility = View.GONE
}

/** Shows the view, or with false hides it without keeping its space. */
fun View.setVisible(visible: Boolean = true) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** The same anti-double-click listener as View.setClickNotDoubleListener, for callers that name the view. */
fun setClickNotDoubleListener(view: View, listener: View.OnClickListener) {
    view.setClickNotDoubleListener(listener)
}

/** Spannable.setSpanColor for callers that name the spannable. */
fun setSpanColor(spannable: Spannable?, @ColorInt color: Int, star: Int?, end: Int?) {
    spannable.setSpanColor(color, star, end)
}

/** TextView.setTypeFaceDINExpBold for callers that name the text view. */
fun setTypeFaceDINExpBold(textView: TextView, assetsAm: AssetManager?) {
    textView.setTypeFaceDINExpBold(assetsAm)
}
