/*
 * Describes one decoration item parsed from the decoration list endpoints, with derived values for
 * wear state, the localized label name and the adapter item type. Derived and UI-only properties
 * are marked JSONField(serialize = false), so fastjson leaves them out when serializing. type
 * drives both the label lookup and the multi-item view type.
 */
package com.live.voice_room.bussness.user.personalized.data.bean

import com.alibaba.fastjson.annotation.JSONField
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.privador.library.util.common.LngStringUtil
import com.live.voice_room.R

class PersonalizedBean : MultiItemEntity {
    var id: Long = 0

    /**
     * 业务类型
     */
    var businessType = 0

    /**
     * 模版id
     */
    var configId = 0

    /**
     * 用户id
     */
    var userId: Long = 0

    /**
     * 有效开始时间
     */
    var validStartTime: Long = 0

    /**
     * 有效结束时间
     */
    var validEndTime: Long = 0

    /**
     * 是否佩戴 1是 0否
     */
    var wearMark = 0
    /**
     * Derived from wearMark; only the value 1 counts as worn.
     */
    @get:JSONField(serialize = false)
    val isWear: Boolean
        get() = wearMark == 1

    /**
     * Local selection state, excluded from fastjson serialization.
     */
    @JSONField(serialize = false)
    var isSelect: Boolean = false

    /**
     * 类型
     */
    var type = 1

    /**
     * 名字
     */
    var name: String = ""

    /**
     * 标签类型
     */
    var lableType = 0

    /**
     * 标签级别
     */
    var levelMark = 0

    /**
     * JvmName avoids a JVM signature clash between this property's getter and getLabelName below.
     */
    @get:JvmName("labelNameValue") val labelName: String get() = getLabelName()
    @JSONField(serialize = false)
    fun getLabelName(): String {
        // type decides which lableType values have a label: types 1 and 4 know lableType 1 and 2,
        // types 2 and 3 know 1 to 5, and anything else gives an empty string. For example, type 3
        // with lableType 4 yields the label_cs string, while type 1 with lableType 4 yields an
        // empty string.
        return when (type) {
            1 -> {
                when (lableType) {
                    1 -> {
                        LngStringUtil.getLngStr(R.string.ordinary)
                    }
                    2 -> {
                        LngStringUtil.getLngStr(R.string.label_xy)
                    }
                    else -> ""
                }
            }

            2, 3 -> {
                when (lableType) {
                    1 -> {
                        LngStringUtil.getLngStr(R.string.ordinary)
                    }
                    2 -> {
                        LngStringUtil.getLngStr(R.string.label_xy)
                    }
                    3 -> {
                        LngStringUtil.getLngStr(R.string.label_wm)
                    }
                    4 -> {
                        LngStringUtil.getLngStr(R.string.label_cs)
                    }
                    5 -> {
                        LngStringUtil.getLngStr(R.string.label_sh)
                    }
                    else -> ""
                }
            }

            4 -> {
                when (lableType) {
                    1 -> {
                        LngStringUtil.getLngStr(R.string.ordinary)
                    }
                    2 -> {
                        LngStringUtil.getLngStr(R.string.label_xy)
                    }
                    else -> ""
                }
            }

            else -> ""
        }
    }

    /**
     * 动画
     */
    var animationFile: String = ""

    /**
     * 标识图标
     */
    var iconFile: String = ""

    /**
     * MultiItemEntity adapters choose the view type from this value, so rows are laid out by type.
     */
    override val itemType: Int
        get() = type
}
