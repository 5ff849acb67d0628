/*
 * Builds the fixed catalogue of chat emoticons, where each entry pairs a numeric id, a mipmap
 * image and a bracketed text token. The list is rebuilt on every call, and the Emoticons data
 * class stores one entry. Ids run from 1 to 81 in insertion order. Each image resource is numbered
 * one lower than its id, and each token carries the id itself. A JvmName annotation renames the
 * name getter so that an explicit getName() can coexist with the name property.
 */
package com.live.voice_room.bussness.chat.util.emoticons

import com.live.voice_room.R

object EmoticonsUtil {
    /**
     * A new ArrayList is created on each call, so a caller that casts and mutates its copy does
     * not affect later results, but the list is also rebuilt each time.
     */
    fun getEmoticonsList(): List<Emoticons> {
        val emoticons: MutableList<Emoticons> = ArrayList()

        // Each entry follows one rule: id N uses mipmap emoticons_ with N-1 written as two digits,
        // plus the token [ee_N]. For example, id 1 maps to emoticons_00 and "[ee_1]".
        emoticons.add(Emoticons(1, R.mipmap.emoticons_00, "[ee_1]"))
        emoticons.add(Emoticons(2, R.mipmap.emoticons_01, "[ee_2]"))
        emoticons.add(Emoticons(3, R.mipmap.emoticons_02, "[ee_3]"))
        emoticons.add(Emoticons(4, R.mipmap.emoticons_03, "[ee_4]"))
        emoticons.add(Emoticons(5, R.mipmap.emoticons_04, "[ee_5]"))

        // The blank lines split the entries into groups of five for reading only; numbering
        // continues unbroken, so id 6 maps to emoticons_05 and "[ee_6]".
        emoticons.add(Emoticons(6, R.mipmap.emoticons_05, "[ee_6]"))
        emoticons.add(Emoticons(7, R.mipmap.emoticons_06, "[ee_7]"))
        emoticons.add(Emoticons(8, R.mipmap.emoticons_07, "[ee_8]"))
        emoticons.add(Emoticons(9, R.mipmap.emoticons_08, "[ee_9]"))
        emoticons.add(Emoticons(10, R.mipmap.emoticons_09, "[ee_10]"))

        emoticons.add(Emoticons(11, R.mipmap.emoticons_10, "[ee_11]"))
        emoticons.add(Emoticons(12, R.mipmap.emoticons_11, "[ee_12]"))
        emoticons.add(Emoticons(13, R.mipmap.emoticons_12, "[ee_13]"))
        emoticons.add(Emoticons(14, R.mipmap.emoticons_13, "[ee_14]"))
        emoticons.add(Emoticons(15, R.mipmap.emoticons_14, "[ee_15]"))

        emoticons.add(Emoticons(16, R.mipmap.emoticons_15, "[ee_16]"))
        emoticons.add(Emoticons(17, R.mipmap.emoticons_16, "[ee_17]"))
        emoticons.add(Emoticons(18, R.mipmap.emoticons_17, "[ee_18]"))
        emoticons.add(Emoticons(19, R.mipmap.emoticons_18, "[ee_19]"))
        emoticons.add(Emoticons(20, R.mipmap.emoticons_19, "[ee_20]"))

        emoticons.add(Emoticons(21, R.mipmap.emoticons_20, "[ee_21]"))
        emoticons.add(Emoticons(22, R.mipmap.emoticons_21, "[ee_22]"))
        emoticons.add(Emoticons(23, R.mipmap.emoticons_22, "[ee_23]"))
        emoticons.add(Emoticons(24, R.mipmap.emoticons_23, "[ee_24]"))
        emoticons.add(Emoticons(25, R.mipmap.emoticons_24, "[ee_25]"))

        emoticons.add(Emoticons(26, R.mipmap.emoticons_25, "[ee_26]"))
        emoticons.add(Emoticons(27, R.mipmap.emoticons_26, "[ee_27]"))
        emoticons.add(Emoticons(28, R.mipmap.emoticons_27, "[ee_28]"))
        emoticons.add(Emoticons(29, R.mipmap.emoticons_28, "[ee_29]"))
        emoticons.add(Emoticons(30, R.mipmap.emoticons_29, "[ee_30]"))

        emoticons.add(Emoticons(31, R.mipmap.emoticons_30, "[ee_31]"))
        emoticons.add(Emoticons(32, R.mipmap.emoticons_31, "[ee_32]"))
        emoticons.add(Emoticons(33, R.mipmap.emoticons_32, "[ee_33]"))
        emoticons.add(Emoticons(34, R.mipmap.emoticons_33, "[ee_34]"))
        emoticons.add(Emoticons(35, R.mipmap.emoticons_34, "[ee_35]"))

        emoticons.add(Emoticons(36, R.mipmap.emoticons_35, "[ee_36]"))
        emoticons.add(Emoticons(37, R.mipmap.emoticons_36, "[ee_37]"))
        emoticons.add(Emoticons(38, R.mipmap.emoticons_37, "[ee_38]"))
        emoticons.add(Emoticons(39, R.mipmap.emoticons_38, "[ee_39]"))
        emoticons.add(Emoticons(40, R.mipmap.emoticons_39, "[ee_40]"))

        emoticons.add(Emoticons(41, R.mipmap.emoticons_40, "[ee_41]"))
        emoticons.add(Emoticons(42, R.mipmap.emoticons_41, "[ee_42]"))
        emoticons.add(Emoticons(43, R.mipmap.emoticons_42, "[ee_43]"))
        emoticons.add(Emoticons(44, R.mipmap.emoticons_43, "[ee_44]"))
        emoticons.add(Emoticons(45, R.mipmap.emoticons_44, "[ee_45]"))

        emoticons.add(Emoticons(46, R.mipmap.emoticons_45, "[ee_46]"))
        emoticons.add(Emoticons(47, R.mipmap.emoticons_46, "[ee_47]"))
        emoticons.add(Emoticons(48, R.mipmap.emoticons_47, "[ee_48]"))
        emoticons.add(Emoticons(49, R.mipmap.emoticons_48, "[ee_49]"))
        emoticons.add(Emoticons(50, R.mipmap.emoticons_49, "[ee_50]"))

        // From id 51 onward the same offset holds: id 54 maps to emoticons_53 and "[ee_54]".
        emoticons.add(Emoticons(51, R.mipmap.emoticons_50, "[ee_51]"))
        emoticons.add(Emoticons(52, R.mipmap.emoticons_51, "[ee_52]"))
        emoticons.add(Emoticons(53, R.mipmap.emoticons_52, "[ee_53]"))
        emoticons.add(Emoticons(54, R.mipmap.emoticons_53, "[ee_54]"))
        emoticons.add(Emoticons(55, R.mipmap.emoticons_54, "[ee_55]"))

        emoticons.add(Emoticons(56, R.mipmap.emoticons_55, "[ee_56]"))
        emoticons.add(Emoticons(57, R.mipmap.emoticons_56, "[ee_57]"))
        emoticons.add(Emoticons(58, R.mipmap.emoticons_57, "[ee_58]"))
        emoticons.add(Emoticons(59, R.mipmap.emoticons_58, "[ee_59]"))
        emoticons.add(Emoticons(60, R.mipmap.emoticons_59, "[ee_60]"))

        emoticons.add(Emoticons(61, R.mipmap.emoticons_60, "[ee_61]"))
        emoticons.add(Emoticons(62, R.mipmap.emoticons_61, "[ee_62]"))
        emoticons.add(Emoticons(63, R.mipmap.emoticons_62, "[ee_63]"))
        emoticons.add(Emoticons(64, R.mipmap.emoticons_63, "[ee_64]"))
        emoticons.add(Emoticons(65, R.mipmap.emoticons_64, "[ee_65]"))

        emoticons.add(Emoticons(66, R.mipmap.emoticons_65, "[ee_66]"))
        emoticons.add(Emoticons(67, R.mipmap.emoticons_66, "[ee_67]"))
        emoticons.add(Emoticons(68, R.mipmap.emoticons_67, "[ee_68]"))
        emoticons.add(Emoticons(69, R.mipmap.emoticons_68, "[ee_69]"))
        emoticons.add(Emoticons(70, R.mipmap.emoticons_69, "[ee_70]"))

        emoticons.add(Emoticons(71, R.mipmap.emoticons_70, "[ee_71]"))
        emoticons.add(Emoticons(72, R.mipmap.emoticons_71, "[ee_72]"))
        emoticons.add(Emoticons(73, R.mipmap.emoticons_72, "[ee_73]"))
        emoticons.add(Emoticons(74, R.mipmap.emoticons_73, "[ee_74]"))
        emoticons.add(Emoticons(75, R.mipmap.emoticons_74, "[ee_75]"))

        emoticons.add(Emoticons(76, R.mipmap.emoticons_75, "[ee_76]"))
        emoticons.add(Emoticons(77, R.mipmap.emoticons_76, "[ee_77]"))
        emoticons.add(Emoticons(78, R.mipmap.emoticons_77, "[ee_78]"))
        emoticons.add(Emoticons(79, R.mipmap.emoticons_78, "[ee_79]"))
        emoticons.add(Emoticons(80, R.mipmap.emoticons_79, "[ee_80]"))

        // This last entry makes 81 items, with id 81 mapping to emoticons_80. An added entry needs
        // a matching mipmap resource, or R.mipmap will not compile.
        emoticons.add(Emoticons(81, R.mipmap.emoticons_80, "[ee_81]"))
        // The list is exposed as the read-only List interface, although it is a MutableList
        // underneath.
        return emoticons
    }

    /**
     * As a data class, equality and hashCode use all three vars, so changing a field of an entry
     * stored in a hash-based collection changes its hash. The JvmName on the property getter
     * compiles it as nameValue(), which leaves the JVM signature getName() free for the explicit
     * function below; without the annotation the two would clash.
     */
    data class Emoticons(var id: Int, var resourceId: Int, @get:JvmName("nameValue") var name: String) {
        /**
         * This returns the same value as the property. Java callers reach it as getName(), while
         * Kotlin's .name goes through the renamed nameValue() getter.
         */
        fun getName() = name
    }
}
