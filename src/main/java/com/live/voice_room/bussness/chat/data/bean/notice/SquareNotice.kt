/*
 * Holds a post notice whose type code drives three checks: 271 reward, 272 payment, 273 comment;
 * any code outside 271–273 makes all three false.
 */
package com.live.voice_room.bussness.chat.data.bean.notice

/**
 * 广场动态通知
 */
class SquareNotice {

    var recordId: Long = 0
    var userId: Long = 0
    var nickName: String = ""
    var num: Int = 0
    var type: Int = 0//消息类型   271，用户打赏了动态，273，有人评论了你的动态，272表示动态付费，有人付费了该动态
    var msgTime: Long = 0
    var relationId: Long = 0  //相关的动态

    /**
     * Renaming the getter keeps it from clashing on the JVM with isReward(); the property just
     * calls that function.
     */
    @get:JvmName("isRewardValue") val isReward: Boolean get() = isReward()
    fun isReward(): Boolean {
        return type == 271
    }

    @get:JvmName("isPayValue") val isPay: Boolean get() = isPay()
    fun isPay(): Boolean {
        return type == 272
    }

    @get:JvmName("isCommentValue") val isComment: Boolean get() = isComment()
    fun isComment(): Boolean {
        return type == 273
    }
}
