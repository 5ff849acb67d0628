/*
 * Bottom popup that swaps one layout between a main view, a player view and a save view, and is
 * opened through showDialog. showDialog stores the action type and selected user on the new
 * instance before showing it, because onCreate reads them to choose the first panel. Panels are
 * switched by calling hideAll and then showing one view. The back listeners return to the main
 * view. The dialog is registered on EventBus from onCreate until dismiss, and while registered a
 * JokeUpdateIM event reloads the main view.
 */
package com.live.voice_room.bussness.live.features.joke

import android.content.Context
import android.widget.ImageView
import com.privador.library.widget.addClickScale
import com.privador.library.widget.setClickNotDoubleListener
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeUpdateIM
import com.live.voice_room.bussness.live.features.joke.view.JokeMainView
import com.live.voice_room.bussness.live.features.joke.view.JokePlayerView
import com.live.voice_room.bussness.live.features.joke.view.JokeSaveView
import com.live.voice_room.util.UserUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JokeMainDialog(context: Context) : BottomPopupView(context) {

  companion object {
    const val actionOpenSave = 1

    fun showDialog(context: Context, actionType: Int = 0, selectUserId: Long = 0L) {
      // Returns without building a dialog when the login check fails, so nothing is shown.
      if (!UserUtil.isLoginToDialog()) return
      val dialog = JokeMainDialog(context)
      dialog.actionType = actionType
      dialog.selectUserId = selectUserId
      XPopup.Builder(context).hasShadowBg(false)
        .enableDrag(false)
        .asCustom(dialog).show()
    }
  }

  private var actionType = 0
  private var selectUserId = 0L

  override fun getImplLayoutId(): Int {
    return R.layout.live_joke_dialog_main
  }

  override fun onCreate() {
    super.onCreate()
    EventBus.getDefault().register(this)

    val mainView = findViewById<JokeMainView>(R.id.mainView)
    // Sending from the main or save view closes the whole dialog through the dismiss override
    // below.
    mainView.setSendJokeGiftListener {
      dismiss()
    }
    val playerView = findViewById<JokePlayerView>(R.id.playView)
    //点击返回了列表
    playerView.setBackListener {
      showMainView()
    }
    val playerBtn = findViewById<ImageView>(R.id.playerBtn)
    playerBtn.addClickScale(0.84f, 200L)
    playerBtn.setClickNotDoubleListener {
      hideAll()
      findViewById<JokePlayerView>(R.id.playView).showPlayerView()
    }

    val saveView = findViewById<JokeSaveView>(R.id.saveView)
    saveView.setBackListener {
      showMainView()
    }
    saveView.setSendSaveGiftListener {
      dismiss()
    }
    val saveBtn = findViewById<ImageView>(R.id.saveBtn)
    saveBtn.addClickScale(0.84f, 200L)
    saveBtn.setClickNotDoubleListener {
      hideAll()
      findViewById<JokeSaveView>(R.id.saveView).showSaveView()
    }

    // The main view is always loaded with selectUserId, even when the save view replaces it right
    // after.
    showMainView()
    mainView.showMainView(selectUserId)

    // Example: showDialog(ctx, 1, 42) first loads the main view for user 42, then hides it and
    // opens the save view for the same user.
    if(actionType == actionOpenSave){
      hideAll()
      findViewById<JokeSaveView>(R.id.saveView).showSaveView(selectUserId)
    }
  }

  override fun dismiss() {
    // The gift listeners close the dialog through this override, so that path also releases the
    // registration made in onCreate.
    EventBus.getDefault().unregister(this)
    super.dismiss()
  }

  private fun hideAll() {
    val playerBtn = findViewById<ImageView>(R.id.playerBtn)
    // Buttons go INVISIBLE so they keep their layout space, while the three panels go GONE.
    playerBtn.visibility = INVISIBLE
    val saveBtn = findViewById<ImageView>(R.id.saveBtn)
    saveBtn.visibility = INVISIBLE
    findViewById<JokeMainView>(R.id.mainView).visibility = GONE
    findViewById<JokePlayerView>(R.id.playView).visibility = GONE
    findViewById<JokeSaveView>(R.id.saveView).visibility = GONE
  }

  /**
   * Restores the two buttons and the main view only; it does not change the player or save view
   * visibility.
   */
  private fun showMainView() {
    val playerBtn = findViewById<ImageView>(R.id.playerBtn)
    playerBtn.visibility = VISIBLE
    val saveBtn = findViewById<ImageView>(R.id.saveBtn)
    saveBtn.visibility = VISIBLE
    findViewById<JokeMainView>(R.id.mainView).visibility = VISIBLE
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun baseChatEvent(jokeUpdateIM: JokeUpdateIM) {
    val mainView = findViewById<JokeMainView>(R.id.mainView)
    mainView.showMainView()
  }


}
