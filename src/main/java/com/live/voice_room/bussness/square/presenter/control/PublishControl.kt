/*
 * Defines the contract between a publish screen and its presenter: the view exposes the draft's
 * publish type, text, label, attachments and context, and the presenter reads them through this
 * interface to check the draft and publish it.
 */
package com.live.voice_room.bussness.square.presenter.control

import android.content.Context
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.lzy.imagepicker.bean.ImageItem

interface PublishControl {


    interface IPublishView : HMvpView {
        fun showSysLabel(labelBeans: List<LabelBean>)
        val currPublishType: Int
        fun getMoneyVisible(): Int
        fun getTxt(): String
        fun getLabelBean(): LabelBean?
        fun getAudio(): PublishMediaVoiceView.AudioItem?
        fun getImage(): List<ImageItem>?
        fun getVideo(): ImageItem?
        fun getContext(): Context
    }

    abstract class IPublishPresenter : HMvpPresenter<IPublishView>() {

        abstract fun onPublish()
        abstract fun dataValid(): Boolean

    }

}
