/*
 * Handles the password typed for a room: an empty string destroys the room; otherwise the dialog
 * is dismissed, the password is stored and the presenter retries entry.
 */
package com.live.voice_room.bussness.live.presenter

import com.live.voice_room.bussness.live.manager.LiveRoomManager

class PsdPasswordCallback(private val presenter: LiveVoicePresenter) : (String) -> Unit {
    override fun invoke(password: String) {
        if (password.isEmpty()) {
            presenter.destroyLiveRoom(true)
        } else {
            presenter.psdDialog?.dismissAllowingStateLoss()

            LiveRoomManager.getInstance().password = password

            presenter.userEnter()
        }
    }
}
