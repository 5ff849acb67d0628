/*
 * Page of not-owned decorations; its items arrive in result, which may be null.
 */
package com.live.voice_room.bussness.user.personalized.data.bean

import com.live.voice_room.common.data.Page

class PersonalizedPage : Page() {
    var result: List<PersonalizedBean>? = null
}
