/*
 * Manages up to three worn medals, with the header view holding the worn list that every save is
 * built from. Tapping an owned medal toggles it in or out of that list, and tapping a medal in the
 * header takes it off; each change sends the full set of remaining worn ids in one save call. On
 * success the header is updated by adding or removing just that medal and the list is refreshed.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.view.View
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.widget.PersonalizedHeaderView
import io.reactivex.disposables.Disposable

class PersonalizedMedalFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    /**
     * Holds the in-flight save so a newer change can cancel it.
     */
    private var disposable: Disposable? = null

    override fun initView(views: View) {
        currType = 3
        super.initView(views)
        requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setListener(object : PersonalizedHeaderView.OnActionListener {
            override fun medalItemClick(item: PersonalizedBean) {
                // Header taps always remove; getHaveListSuccess fills the header with worn medals
                // only.
                commitUse(item, false)
            }
        })
    }

    override fun getHaveListSuccess(list: MutableList<PersonalizedBean>) {
        if (list.isEmpty()) {
            requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setMedalData(list)
            removeOwnedRv()
        } else {
            val wearList = ArrayList<PersonalizedBean>()
            for (item in list) {
                if (item.isWear)
                    wearList.add(item)
            }
            requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setMedalData(wearList)
        }
    }

    override fun onItemClick(item: PersonalizedBean, isHave: Boolean) {
        // Unowned items are ignored. Adding is refused with a toast once the header holds 3
        // medals, e.g. 3 worn gives the toast, 2 worn sends a save with 3 ids.
        if (isHave) {
            if (item.isWear) {
                commitUse(item, false)
            } else {
                if (requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).getMedalData().size >= 3) {
                    ToastUtil.showMsg(mContext.getString(R.string.max_personalized_num))
                } else {
                    commitUse(item, true)
                }
            }
        }
    }

    private fun commitUse(item: PersonalizedBean, isAdd: Boolean) {
        val wearList: MutableList<PersonalizedBean> = requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).getMedalData()
        val wearMedalList: MutableList<Long> = ArrayList()
        for (wornMedal in wearList) {
            wearMedalList.add(wornMedal.id)
        }
        if (isAdd) {
            wearMedalList.add(item.id)
        } else {
            // Drops the first matching id; if the id is absent the list stays unchanged.
            wearMedalList.remove(item.id)
        }
        // Comma-separated ids of the medals to wear, e.g. "1,2,3"
        var wearMedalListString = ""
        if (wearMedalList.size > 0) {
            // e.g. ids 5 and 12 print as "[5, 12]"; substring strips the brackets and replace
            // drops the spaces, giving "5,12". An empty list keeps the empty string, which is what
            // gets sent when the last medal is removed.
            wearMedalListString = wearMedalList.toString().substring(1, wearMedalList.toString().length - 1).replace(" ", "")
        }

        // Cancels the previous request so an older response cannot update the header after a newer
        // change.
        disposable?.dispose()
        PersonalizedApi.getInstance()
            .save(currType, wearMedalListString, 1)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onSuccess(t: Any) {
                    if (isAdd) {
                        item.wearMark = 1
                        requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setMedalData(item, true)
                    } else {
                        item.wearMark = 0
                        requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setMedalData(item, false)
                    }

                    refreshData()
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

}
