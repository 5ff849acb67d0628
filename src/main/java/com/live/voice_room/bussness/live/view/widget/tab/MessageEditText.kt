/*
 * Message input for the live room that can hold a leading "@nickname " mention ahead of the typed
 * text. The mention prefix takes up the first enablePosition characters. The selection handler
 * moves the cursor out of the prefix, and a delete key pressed at or before the prefix's end
 * removes the whole mention instead of single characters. The length limit is recomputed so that
 * the typed part alone may use up to 70 characters. addNameItem and removeTopic rebuild the text
 * through setTextList, and clearData resets the mention state.
 */
package com.live.voice_room.bussness.live.view.widget.tab

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.privador.library.widget.shape.widget.HEditText
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager

class MessageEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : HEditText(context, attrs, defStyleAttr) {

    interface OnInputListener {
        /**
         * 按删除键是否删除话题
         */
        fun keyDelTopic()
    }

    var listener: OnInputListener? = null

    val maxLength = 70
    /**
     * addNameItem clears this list before adding, so it holds at most one person when filled that
     * way.
     */
    var addNameList: MutableList<LivePersonList.LivePerson> = ArrayList();

    private var mapAtItemPosition: MutableMap<Long, IntArray> = mutableMapOf()

    private var enablePosition: Int = 0 //若大于0，则该索引之前的部分为名称

    init {
        setInputMaxLength(maxLength)
        setDeleteKeyListener()
        // -1 means there is no prefix, so the delete check below never matches and deletion works
        // as usual.
        enablePosition = -1
    }

    private fun setDeleteKeyListener() {
        setOnKeyListener(object : OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (v == this@MessageEditText) {
                    if (event?.keyCode == KeyEvent.KEYCODE_DEL) {
                        // This matches when the cursor is at or before enablePosition. Both
                        // key-down and key-up are consumed so the editor never deletes a single
                        // character of the mention, but the mention itself is removed only on
                        // key-down.
                        if (selectionStart - 1 <= this@MessageEditText.enablePosition - 1) {
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                if (LiveRoomManager.getInstance().currTabPosition != 1) {
                                    removeTopic(selectionStart)
                                }
                            }
                            return true
                        }
                    }
                }
                return false
            }
        })
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // When the cursor lands inside a mention, it is moved to the mention's end. A range that
        // extends past the mention's end keeps its end and starts at the mention's end instead.
        if (selectionStart < enablePosition && enablePosition > 0) {
            for (entry in mapAtItemPosition.entries) {
                val value = entry.value
                if (selectionStart >= value[0] && selectionStart <= value[1]) {
                    if (value[1] <= text!!.length) {
                        if (selStart != selEnd && value[1] <= selEnd) {
                            setSelection(value[1], selEnd)
                        } else {
                            setSelection(value[1])
                        }
                    }
                    break
                }
            }
        }
    }

    /**
     * 添加新的话题
     */
    fun addNameItem(item: LivePersonList.LivePerson) {
        // The typed part is read before the list changes, because getRealText depends on
        // addNameList and enablePosition.
        val mMsgTxt = getRealText()
        addNameList.clear()
        addNameList.add(item)
        setTextList(mMsgTxt)
    }

    private fun setTextList(mMsgText: String) {
        this.mapAtItemPosition.clear()
        val stringBuffer = StringBuffer()
        for (item in addNameList) {
            this.mapAtItemPosition[item.userId] =
                intArrayOf(stringBuffer.length, stringBuffer.length + item.nickname.length + 2)
            stringBuffer.append("@" + item.nickname + " ")
        }
        enablePosition = stringBuffer.length
        stringBuffer.append(mMsgText)
        // The limit is raised before setText because the length filter also applies to setText and
        // would otherwise cut off the typed text. For example, "@Ann " gives a limit of 5 + 70 =
        // 75.
        setInputMaxLength(enablePosition + maxLength)
        setText(stringBuffer.toString())
    }

    /**
     * The JvmName keeps this getter from clashing with the getRealText() method on the JVM.
     */
    @get:JvmName("realTextValue") val realText: String get() = getRealText()
    fun getRealText(): String {
        // With no mention, this returns the whole trimmed text. With a mention, it returns the
        // untrimmed text after the prefix, or "" when the prefix covers all of the text.
        return if (this.addNameList.size == 0) {
            text!!.trim().toString()
        } else if (enablePosition < 0 || enablePosition >= text!!.length) {
            ""
        } else {
            text!!.subSequence(enablePosition, text!!.length).toString()
        }
    }

    fun removeTopic(selectionStart: Int) {
        // Finds the mention whose range contains the cursor, removes it, rebuilds the text and
        // puts the cursor at the mention's old start.
        for ((key, value) in mapAtItemPosition) {
            if (selectionStart >= value[0] && selectionStart <= value[1]) {
                for (item in addNameList) {
                    if (item.userId == key) {
                        val msg = getRealText()
                        addNameList.remove(item)
                        setTextList(msg)
                        setSelection(value[0])
                        // Returning at once is needed because setTextList clears the map and the
                        // list is changed while both are still being iterated.
                        return
                    }
                }
            }
        }
    }

    /**
     * 设置最大输入长度
     */
    private fun setInputMaxLength(max: Int) {
        // This replaces every existing filter with the single length filter.
        val filters: Array<InputFilter> = arrayOf(InputFilter.LengthFilter(max))
        setFilters(filters)
    }

    fun clearData() {
        // The text is left as it is.
        addNameList.clear()
        mapAtItemPosition.clear()
        // With the prefix state reset, getRealText returns the whole trimmed text again.
        enablePosition = -1
    }

}
