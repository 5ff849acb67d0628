/*
 * A bottom-sheet popup that shows a column of tappable text rows and reports which row was picked.
 * The static showDialog creates the dialog, sets its listener and item list, then shows it through
 * an XPopup builder with a shadowed background and dragging turned off. onCreate reads both
 * lateinit fields, so they must be assigned before the popup is shown. Tapping a row passes that
 * item's index to the listener and closes the dialog, while the cancel view only closes it.
 * ItemConstance supplies ready-made item lists whose strings and colors are resolved through the
 * application context.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.privador.library.util.common.LngStringUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.app.MyApp
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class ItemDialog(context: Context) :
  BottomPopupView(context),
  View.OnClickListener {
  companion object {
    fun showDialog(
      context: Context,
      itemList: List<Item>,
      listener: ItemDialog.OnActionListener
    ) {
      ItemDialog(context).apply {
        this.listener = listener
        this.itemList = itemList
        // Inside apply, this is the dialog itself, so asCustom receives the instance whose fields
        // were just set.
        XPopup.Builder(context)
          .hasShadowBg(true)
          .enableDrag(false)
          .asCustom(
            this
          )
          .show()
      }
    }
  }

  /**
   * Reading this before assignment throws UninitializedPropertyAccessException, which is why
   * showDialog sets it before show().
   */
  private lateinit var itemList: List<Item>

  override fun getImplLayoutId(): Int = R.layout.common_dialog_list

  override fun onCreate() {
    super.onCreate()
    findViewById<HTextView>(R.id.cancelTv).setOnClickListener(this)
    // A single LayoutParams object is reused for every row, giving each row full width and a fixed
    // height of 70dp converted to pixels.
    val linearParams = LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewUtil.dip2px(70f)
    )
    linearParams.gravity = Gravity.CENTER
    // With an empty list no rows are added and only the cancel view remains.
    itemList.forEach {
      val tv = TextView(context)
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
      tv.text = it.value
      tv.gravity = Gravity.CENTER
      tv.setTextColor(it.color)
      // The row's index is found with indexOf, which returns the first item equal to this one.
      // Item is a data class, so equality compares value and color: in [A, B, A], tapping the
      // third row reports 0.
      tv.setOnClickListener { _ ->
        listener.onPositionClick(itemList.indexOf(it))
        // The listener runs before dismiss, so the callback happens while the popup is still
        // showing.
        dismiss()
      }
      // The container is looked up again for each row; all rows go into the same LinearLayout in
      // list order.
      findViewById<LinearLayout>(R.id.linearLayout).addView(tv, linearParams)
    }
  }

  /**
   * Only cancelTv is registered with this listener in onCreate. Any other id falls through the
   * when without doing anything.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.cancelTv -> {
        dismiss()
      }
    }
  }

  /**
   * This must be set before any row is tapped, or the row's click handler throws. showDialog sets
   * it before showing the dialog.
   */
  lateinit var listener: OnActionListener

  /**
   * As a fun interface, it lets Kotlin callers pass a lambda that takes the tapped position.
   */
  fun interface OnActionListener {
    fun onPositionClick(position: Int)
  }

  data class Item(
    var value: String,
    var color: Int
  )

  /**
   * Each getter builds a new list on every read, so strings and colors are resolved at the moment
   * the property is accessed. The position a listener receives matches the order of the add calls.
   */
  object ItemConstance {

    /**
     * Two entries, so the listener receives 0 for close_micro and 1 for down_micro.
     */
    val linkerCloseHandler: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.close_micro),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.down_micro),
            ContextCompat.getColor(MyApp.mContext, R.color.color_feature_2)
          )
        )
        return list
      }

    val linkerOpenMicroHandler: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.open_micro),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.down_micro),
            ContextCompat.getColor(MyApp.mContext, R.color.color_feature_2)
          )
        )
        return list
      }

    val anchorMoreConnectionHandler: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.time_double),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.close_micro),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        return list
      }

    /**
     * This list matches anchorMoreConnectionHandler except for its second entry, open_micro in
     * place of close_micro. Position 1 therefore stands for a different action depending on which
     * list was shown.
     */
    val anchorMoreConnectionHandler2: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.time_double),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.open_micro),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        return list
      }

    val anchorMoreUpMocroHander: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.time_double),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.remove),
            ContextCompat.getColor(MyApp.mContext, R.color.color_feature_2)
          )
        )
        return list
      }

    val chatFriendHandler: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.ta_main),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.delete_friend),
            ContextCompat.getColor(MyApp.mContext, R.color.color_feature_2)
          )
        )
        return list
      }

    /**
     * Eight entries in order, so positions 0 through 7 correspond to report_1 through report_8,
     * all in the same white text color.
     */
    val repostUserHandler: List<Item>
      get() {
        val list = mutableListOf<Item>()
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_1),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_2),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_3),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_4),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_5),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_6),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_7),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )
        list.add(
          Item(
            LngStringUtil.getLngStr(R.string.report_8),
            ContextCompat.getColor(MyApp.mContext, R.color.color_text_white)
          )
        )

        return list
      }
  }
}
