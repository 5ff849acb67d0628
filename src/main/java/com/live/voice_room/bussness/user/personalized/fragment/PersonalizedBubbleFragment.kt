/*
 * Lets the user pick and wear a chat bubble from the owned list, with a default entry built here
 * and inserted at the head of that list. getHaveListSuccess picks the initially worn entry,
 * onItemClick moves the selection and the header preview, and setBtnStyle wires the commit button
 * to commitUse or removeUse depending on whether the item is worn. Both network calls change
 * wearMark and isSelect only after the server reports success, then refresh the list; an error
 * changes nothing. The header and commit button are looked up from the fragment view on each use,
 * so every method here needs that view to exist.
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

class PersonalizedBubbleFragment : PersonalizedBaseFragment<HMvpPresenter<*>>() {

    override fun initView(views: View) {
        // currType is assigned before super.initView runs, so the base setup and later save calls
        // see this fragment's type value.
        currType = 4
        super.initView(views)
    }

    override fun getHaveListSuccess(list: MutableList<PersonalizedBean>) {
        // Only the first worn entry is taken; the loop breaks there, so any later worn entry stays
        // unselected.
        var data: PersonalizedBean? = null
        for (item in list) {
            if (item.isWear) {
                data = item
                item.isSelect = true
                break
            }
        }
        // Default bubble entry, worn when nothing else is
        val defaultData = PersonalizedBean().apply {
            type = 4
            // When some owned bubble is worn, the default entry is neither worn nor selected; when
            // none is, it is both, e.g. an empty list ends up holding just the default, worn and
            // selected.
            wearMark = if (data != null) 0 else 1
            isSelect = data == null
            lableType = 0
            name = getString(R.string.defaults)
        }
        // Index 0 is where removeUse later reads the fallback entry back from.
        list.add(0, defaultData)
        if (data == null) {
            requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setBubble(defaultData)
            setBtnStyle(defaultData)
        } else {
            requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setBubble(data)
            setBtnStyle(data)
        }
    }

    override fun onItemClick(item: PersonalizedBean, isHave: Boolean) {
        if (isHave) {
            if (!item.isSelect) {
                cleanDataSelect()
                item.isSelect = true
                refreshData()
                requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setBubble(item)
                setBtnStyle(item)
            }
        } else {
            if (!item.isSelect) {
                // An item the user does not own can be previewed but not worn, so the commit
                // button is hidden instead of restyled.
                requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE
                cleanDataSelect()
                item.isSelect = true
                refreshData()
                requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setBubble(item)
            }
        }
    }

    private fun setBtnStyle(item: PersonalizedBean) {
        // Not worn gives the use action; worn with id 0 gives no button; any other worn item gives
        // the remove action. Each call sets a fresh listener bound to this item.
        if (!item.isWear) {
            requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.VISIBLE
            requireView().findViewById<HTextView>(R.id.commitBtn).isSelected = true
            requireView().findViewById<HTextView>(R.id.commitBtn).text = mContext.getString(R.string.commit_used)
            requireView().findViewById<HTextView>(R.id.commitBtn).setOnClickListener {
                // Fast repeated taps are dropped, so a double tap does not send two save requests.
                if (NotClickDoubleUtil.isFastDoubleClick()) {
                    return@setOnClickListener
                }
                commitUse(item)
            }
        } else {
            if (item.id == 0L) {
                requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE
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
    }

    private fun commitUse(item: PersonalizedBean) {
        // An id of 0 is sent as null rather than "0"; mode 1 is the value used for wearing here,
        // and removeUse sends 2.
        PersonalizedApi.getInstance()
            .save(currType, if (item.id != 0L) item.id.toString() else null, 1)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {
                override fun onSuccess(t: Any) {
                    // cleanDataWare runs before this item is marked, so the previously worn entry
                    // loses its mark before this one gains it.
                    cleanDataWare()
                    item.wearMark = 1
                    item.isSelect = true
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
                    cleanDataSelect()
                    cleanDataWare()
                    requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE
                    // Index 0 holds the default entry inserted by getHaveListSuccess, so taking a
                    // bubble off falls back to showing the default as worn and selected, locally
                    // and without a separate save for it.
                    val data = ownedAdapter.data[0]
                    data.wearMark = 1
                    data.isSelect = true
                    requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setBubble(data)
                    refreshData()
                }

                override fun onError(e: HttpErrorException) {
                }
            })
    }

}
