/*
 * Cuts text to a given number of characters and marks the cut with an ellipsis.
 */
package com.privador.library.util.common

class TextUtil {
    companion object {


        /**
         * 文字显示长度只显示固定长度，其他省略
         * @param textStr 文字
         * @param  showLength 显示长度
         */
        fun getTextLimitLength(textStr: String?, showLength: Int): String {

            // Text of exactly the given length still gets an ellipsis: ("hello", 5) gives
            // "hello...".
            return if (textStr != null && textStr.isNotEmpty() && showLength > 0 && showLength <= textStr.length) {
                "${textStr.substring(0, showLength)}..."  //  省略号
            } else textStr ?: ""
        }

    }
}
