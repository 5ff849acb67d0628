/*
 * Lets the user preview and wear one car from the owned list, passing its animation file to the
 * header view. getHaveListSuccess selects the first worn item, onItemClick moves the selection and
 * preview, and setBtnStyle points the commit button at commitUse or removeUse for the selected
 * item. There is no default entry: an empty list clears the header and removes the owned list
 * view, and taking a car off leaves nothing selected. State changes on the items happen only in
 * the success callbacks of the save calls.
 */
package com.live.voice_room.bussness.user.personalized.fragment

import android.view.View
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.NotClickDoubleUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.shape.widget.HTextView
import com.live.voice_room.R
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import com.live.voice_room.bussness.user.personalized.data.bean.PersonalizedBean
import com.live.voice_room.bussness.user.personalized.widget.PersonalizedHeaderView

class PersonalizedCarFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    override fun initView(views: View) {
        // Set ahead of super.initView so the base setup and later save calls see this type value.
        currType = 2
        super.initView(views)
    }

    override fun getHaveListSuccess(list: MutableList<PersonalizedBean>) {
        // With nothing owned, the header gets null instead of an animation file and the owned list
        // view is removed.
        if (list.isEmpty()) {
            requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setCarData(null)
            removeOwnedRv()
            return
        }
        var data: PersonalizedBean? = null
        for (item in list) {
            if (item.isWear) {
                data = item
                item.isSelect = true
                break
            }
        }
        if (data != null) {
            setBtnStyle(data)
            requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setCarData(data.animationFile)
            return
        }
        // No worn entry: unless list[0] is already marked selected, setBtnStyle hides the button,
        // and the header is given null.
        setBtnStyle(list[0])
        requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setCarData(null)
    }

    override fun onItemClick(item: PersonalizedBean, isHave: Boolean) {
        if (isHave) {
            if (!item.isSelect) {
                cleanDataSelect()
                item.isSelect = true
                refreshData()
                requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setCarData(item.animationFile)
                setBtnStyle(item)
            }
        } else {
            // The button is hidden here even when the tapped unowned item is already selected,
            // whereas the bubble screen hides it only on a selection change.
            requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE
            if (!item.isSelect) {
                cleanDataSelect()
                item.isSelect = true
                refreshData()
                requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setCarData(item.animationFile)
            }
        }
    }

    private fun setBtnStyle(item: PersonalizedBean) {
        // Only the selected item gets a button; an unselected one, such as a car just taken off,
        // hides it. Worn selected items get the remove action, the rest the use action, each with
        // a new listener bound to the item.
        if (!item.isSelect) {
            requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE
            return
        }
        if (!item.isWear) {
            requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.VISIBLE
            requireView().findViewById<HTextView>(R.id.commitBtn).isSelected = true
            requireView().findViewById<HTextView>(R.id.commitBtn).text = mContext.getString(R.string.commit_used)
            requireView().findViewById<HTextView>(R.id.commitBtn).setOnClickListener {
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                commitUse(item)
            }
        } else {
            requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.VISIBLE
            requireView().findViewById<HTextView>(R.id.commitBtn).isSelected = false
            requireView().findViewById<HTextView>(R.id.commitBtn).text = mContext.getString(R.string.remove2)
            requireView().findViewById<HTextView>(R.id.commitBtn).setOnClickListener {
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                removeUse(item)
            }
        }
    }

    private fun commitUse(item: PersonalizedBean) {
        // Mode 1 saves this id as worn; unlike the bubble screen, an id of 0 is sent as "0".
        PersonalizedApi.getInstance()
            .save(currType, item.id.toString(), 1)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any) {
                    // cleanDataWare runs before this item is marked so the previously worn car
                    // loses its mark first; setBtnStyle then restyles the button from the updated
                    // item.
                    cleanDataWare()
                    item.isSelect = true
                    item.wearMark = 1
                    refreshData()
                    setBtnStyle(item)
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }


    private fun removeUse(item: PersonalizedBean) {
        PersonalizedApi.getInstance()
            .save(currType, item.id.toString(), 2)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any) {
                    // After removal the item is both unworn and unselected, so setBtnStyle hides
                    // the button and the header is cleared; no other item takes its place.
                    cleanDataSelect()
                    cleanDataWare()
                    item.wearMark = 0
                    item.isSelect = false
                    refreshData()
                    setBtnStyle(item)
                    requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setCarData(null)
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

}
