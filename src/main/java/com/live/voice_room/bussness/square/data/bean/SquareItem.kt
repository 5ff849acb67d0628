/*
 * Base entry for the square feed list, exposing a mutable view type to a multi-type adapter
 * through MultiItemEntity. The companion holds the view type codes and the gender and content
 * filter codes. Subclasses may override setItemType, and setItem_type forwards to it.
 */
package com.live.voice_room.bussness.square.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

open class SquareItem : MultiItemEntity, Serializable {

    /**
     * Defaults to dynamicItem (2) until a setter changes it.
     */
    private var mItemType = dynamicItem

    override val itemType: Int
        get() = mItemType

    open fun setItemType(itemType: Int) {
        this.mItemType = itemType
    }

    /**
     * Alias that goes through setItemType, so overrides still apply.
     */
    fun setItem_type(item_type: Int) {
        setItemType(item_type)
    }

    class TextDelEvent(var type: Int, var textId: Long)

    companion object {
        const val DATA_GENDER_ALL = 0
        const val DATA_GENDER_WOMAN = 1
        const val DATA_GENDER_MAN = 2

        const val DATA_TYPE_ALL = 0
        const val DATA_TYPE_IMG = 1
        const val DATA_TYPE_VOICE = 2
        const val DATA_TYPE_VIDEO = 3
        const val DATA_TYPE_TEXT = 4
        const val DATA_TYPE_GIFT = 5
        const val DATA_TYPE_REWARD = 7

        /**
         * 1 标签
         * 2 单个动态展示
         * 3 布局空白占位
         */
        const val tag = 1
        const val dynamicItem = 2
        const val empty = 3
        const val dynamicDetails = 4
        const val number = 5
        const val text = 6
        const val empty_ = 7
        const val empty_dismiss = 8
    }
}

/**
 * The call form getItemType() for the itemType property.
 */
fun SquareItem.getItemType(): Int = itemType
