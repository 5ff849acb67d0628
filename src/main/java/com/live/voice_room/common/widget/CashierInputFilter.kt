/*
 * Limits text typed into a field to a non-negative decimal amount. It allows only digits and one
 * dot, no leading dot, and only a dot after a lone zero. It also caps the decimals at
 * POINTER_LENGTH and the value at MAX_VALUE. Returning "" drops the typed text, returning the
 * replaced span of dest leaves the field unchanged, and returning the source accepts it.
 */
package com.live.voice_room.common.widget

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import java.util.regex.Pattern

/**
 * <p/>
 * 输入过滤器
 */
class CashierInputFilter
/**
 * 代表要限制小数位数，不限制输入值
 */
@JvmOverloads constructor( val POINTER_LENGTH: Int = 2, val MAX_VALUE: Int = Int.MAX_VALUE ) :
  InputFilter {
  private val POINTER = "."
  private val ZERO = "0"
  private var mMAX_VALUE: Int = Int.MAX_VALUE
  private var mPOINTER_LENGTH: Int = 2
  private var mPattern: Pattern

  init {
    // Matches strings made only of digits and dots, so any letter, sign or space in the typed text
    // fails.
    mPattern = Pattern.compile("([0-9]|\\.)*")
    mPOINTER_LENGTH = POINTER_LENGTH
    mMAX_VALUE = MAX_VALUE
  }

  override fun filter( source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int ): CharSequence? {
    val sourceText = source.toString()
    val destText = dest.toString()
    if ( TextUtils.isEmpty( sourceText ) ) {
      return ""
    }
    val matcher = mPattern.matcher( source )
    if ( destText.contains( POINTER ) ) {
      // 已经输入小数点的情况下，只能输入数字
      if ( !matcher.matches() ) {
        return ""
      } else {
        if ( POINTER == source.toString() ) {  // 只允许输入一个小数点
          return ""
        }
        val index = destText.indexOf( POINTER )
        // Distance from the dot to the end of the edit. For example, dest "1.23" with the cursor
        // at 4 gives 4 - 1 = 3, which is above the default 2, so the edit is refused. An edit left
        // of the dot gives a small or negative value and passes.
        val length = dend - index
        if ( length > mPOINTER_LENGTH ) { // 已经输入小数点的情况下，小数点后位数不超过 mPOINTER_LENGTH
          return dest!!.subSequence( dstart, dend )
        }
      }
    } else {
      // 没有输入小数点的情况下，只能输入小数点和数字
      if ( !matcher.matches() ) {
        return ""
      } else {
        if ( POINTER == source.toString() && TextUtils.isEmpty( destText ) ) { // 首个不允许输入小数点
          return ""
        }
        // 已输入的内容为0时，后面只能输入小数点
        if ( POINTER != source.toString() && ZERO == destText ) {
          return ""
        }
      }
    }
    // Parses the existing text followed by the typed text, and an unparsable result refuses the
    // edit.
    val sumText = try {
      "$destText$sourceText".toDouble()
    } catch ( e: Exception ) {
      return dest!!.subSequence( dstart, dend )
    }
    if ( sumText > mMAX_VALUE ) {
      return dest!!.subSequence( dstart, dend )
    }
    return sourceText
  }
}
