/*
 * A numeric code field that accepts either ASCII digits or Arabic-Indic digits but not a mix, with
 * an optional length cap. An InputFilter added to the inherited filters trims each edit to the
 * digit kind already present, or, in an empty field, to the first kind typed. The input connection
 * is wrapped so that a backspace press, or a one-character delete before the cursor, raises a flag
 * in the filter. The filter clears that flag on its next call and rejects that edit if it inserts
 * text.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import com.privador.library.widget.shape.widget.CustomEditText
import java.util.regex.Matcher
import java.util.regex.Pattern

class PhoneCodeEditText : CustomEditText {

    private  var mLoginPhoneInputFilter: LoginPhoneInputFilter? = LoginPhoneInputFilter()

    init {
        // Appending instead of assigning keeps the filters the parent constructor already
        // installed.
        filters = filters + mLoginPhoneInputFilter!!
    }

    /**
     * This initializer runs after the init block and before each constructor body, so the listener
     * must be assigned in the bodies; an assignment placed earlier would be reset to null here.
     */
    private  var mDelKeyEventListener: OnDelKeyEventListener? = null

    constructor(context: Context) : super(context){
        // Set after the parent constructor, so it overrides any inputType given in attributes.
        inputType = InputType.TYPE_CLASS_NUMBER
        mDelKeyEventListener = object : OnDelKeyEventListener {
            override fun onDeleteClick() {
                val editStr = text.toString()
                // Only a non-empty field arms the delete flag, so a backspace on an empty field
                // leaves the next typed character accepted.
                if (editStr.isNotEmpty()) {
                    mLoginPhoneInputFilter?.setIsKeyDel()
                }
            }

        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        inputType = InputType.TYPE_CLASS_NUMBER
        mDelKeyEventListener = object : OnDelKeyEventListener {
            override fun onDeleteClick() {
                val editStr = text.toString()
                if (editStr.isNotEmpty()) {
                    mLoginPhoneInputFilter?.setIsKeyDel()
                }
            }

        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        inputType = InputType.TYPE_CLASS_NUMBER
        mDelKeyEventListener = object : OnDelKeyEventListener {
            override fun onDeleteClick() {
                val editStr = text.toString()
                if (editStr.isNotEmpty()) {
                    mLoginPhoneInputFilter?.setIsKeyDel()
                }
            }

        }
    }
    private interface OnDelKeyEventListener {
        fun onDeleteClick()
    }
    /**
     * Until this is called the cap is Integer.MAX_VALUE, so length is unlimited.
     */
    fun setMaxLength(maxLength:Int){
        mLoginPhoneInputFilter?.setMaxLength(maxLength)
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with getEditTextStr() below; both
     * return the current text.
     */
    @get:JvmName("editTextStrValue") val editTextStr: String get() = getEditTextStr()
    fun getEditTextStr():String{
        return text.toString()
    }

    private class LoginPhoneInputFilter : InputFilter {
        //最大长度
        private var maxLength = Integer.MAX_VALUE

        /**
         * Armed by the delete listener and cleared by the filter on its next call.
         */
        private var isKeyDel = false

        private var mPatternNum: Pattern = Pattern.compile("([0-9])*")
        private var mPatternAr: Pattern = Pattern.compile("([١٢٣٤٥٦٧٨٩٠])*")



        /**
         * @param source 新输入的字符串
         * @param start  新输入的字符串起始下标，一般为0
         * @param end    新输入的字符串终点下标（不含），一般为source长度
         * @param dest   输入之前文本框内容
         * @param dstart 被替换内容在原内容中的起始坐标
         * @param dend 被替换内容在原内容中的终点坐标
         * @return 输入内容
         */
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Returning an empty string replaces the edited range with nothing.
            if(source == null || dest==null){
                return ""
            }
            val sourceText=source.toString()
            var vailChar=""
            val destText= dest.toString()
            //验证删除等按键
            if (TextUtils.isEmpty(sourceText)) {
                // A deletion arrives with an empty source; clearing the flag and returning empty
                // lets the removal through.
                isKeyDel = false
                return ""
            }

            if (destText.isNotEmpty()) {
                //存在，输入英文数字
                val isNumInput = mPatternNum.matcher(destText).matches()
                if (isNumInput) {
                    if (!mPatternNum.matcher(source).matches()) {
                        for (element in source) {
                            val mCharStr=element.toString()
                            if(mPatternNum.matcher(mCharStr).matches()){
                                vailChar+=mCharStr
                            }
                        }
                        // Only the digits that are allowed replace the edited span. With dest
                        // "12", the cursor at the end and "3a" typed, the result is "3".
                        return vailChar
                    }
                }else{
                    //阿拉伯数字
                    if (!mPatternAr.matcher(source).matches()) {
                        // With existing Arabic-Indic text, ASCII digits are dropped, so typing "3"
                        // returns an empty string.
                        for (element in source) {
                            val mCharStr=element.toString()
                            if(mPatternAr.matcher(mCharStr).matches()){
                                vailChar+=mCharStr
                            }
                        }
                        return vailChar
                    }
                }
            }else{
                //前后数字必须一种，不能是阿拉伯和英文数字混合
                if (!mPatternNum.matcher(source).matches()) {
                    if (!mPatternAr.matcher(source).matches()) {
                        // Kind 0 means no digit seen yet, 1 ASCII, 2 Arabic-Indic; the first digit
                        // fixes the kind and later characters are tested only against it. For
                        // "a1", then an Arabic-Indic digit, then "3", the letter is skipped, "1"
                        // sets kind 1, the Arabic-Indic digit is dropped and "13" is returned.
                        var startFirstCharType=0
                        for (element in source) {
                            val mCharStr=element.toString()
                            var mCharNumMatch:Matcher? = null
                            var mCharArMatch:Matcher? = null
                            if(startFirstCharType==0){
                                mCharNumMatch = mPatternNum.matcher(mCharStr)
                                mCharArMatch = mPatternAr.matcher(mCharStr)
                            }else{
                                if(startFirstCharType==1){
                                    mCharNumMatch = mPatternNum.matcher(mCharStr)
                                }else{
                                    mCharArMatch = mPatternAr.matcher(mCharStr)
                                }
                            }
                            if(mCharNumMatch!=null&&mCharNumMatch.matches()){
                                startFirstCharType = 1
                                vailChar+=mCharStr
                            }else if(mCharArMatch!=null&&mCharArMatch.matches()){
                                startFirstCharType = 2
                                vailChar+=mCharStr
                            }


                        }
                        return vailChar
                    }
                }
            }


            // Only sources already made wholly of the allowed kind reach here; the stripped
            // results returned above skip the length and delete checks.
            val sumTextStr = "$destText$sourceText"

            // The whole existing text plus the new text is measured, without subtracting the
            // replaced range; with a cap of 11 and 11 characters present, typing one more gives
            // 12, and returning the replaced range unchanged rejects the edit.
            if(sumTextStr.length > maxLength){
                return dest.subSequence(dstart, dend)
            }

            // A non-empty edit arriving while the flag is armed is rejected the same way, once.
            if(isKeyDel){
                isKeyDel = false
                return dest.subSequence(dstart, dend)
            }

            return sourceText
        }

        fun setMaxLength(
            maxLength: Int
        ) {
            this.maxLength = maxLength
        }

        fun setIsKeyDel() {
            this.isKeyDel = true
        }
    }
    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        // Without EditorInfo the parent's connection is returned unwrapped, so deletes made
        // through it do not arm the flag.
        if (outAttrs == null) {
            return super.onCreateInputConnection(outAttrs)
        }
        return DelInputConnectionWrapper(super.onCreateInputConnection(outAttrs), true)
    }

    private inner class DelInputConnectionWrapper : InputConnectionWrapper {
        constructor(target: InputConnection?, mutable: Boolean) : super(target, mutable)

        override fun sendKeyEvent(event: KeyEvent?): Boolean {
            // Only the key-down of KEYCODE_DEL counts, so each press arms the flag once.
            if (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                mDelKeyEventListener?.onDeleteClick()
            }
            return super.sendKeyEvent(event)
        }
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // Only removing exactly one character before the cursor, with none after, counts as a
            // backspace; larger deletes pass without arming the flag.
            if (beforeLength == 1 && afterLength == 0) {
                mDelKeyEventListener?.onDeleteClick()
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }
    }
}
