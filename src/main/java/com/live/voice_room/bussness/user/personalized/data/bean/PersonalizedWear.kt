/*
 * Holds the headimgInfo, bubbleInfo and userMedal returned by the wear info request; each one
 * stays null when it is absent.
 */
package com.live.voice_room.bussness.user.personalized.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.BubbleInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.HeadimgInfo
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal

class PersonalizedWear {
    var headimgInfo: HeadimgInfo? = null
    var bubbleInfo: BubbleInfo? = null
    var userMedal: Medal? = null
}
