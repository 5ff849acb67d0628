/*
 * Shows the avatar tab of a personalized-items screen: it lists owned avatar items with an extra
 * default entry at the top, previews the tapped item in the header and switches a single commit
 * button between wearing, removing or hidden. getHaveListSuccess sets the first selection and
 * button state, onItemClick moves the selection, and setBtnStyle rebinds the button to commitUse
 * or removeUse for the current item. Both requests call PersonalizedApi.save with currType and are
 * bound to this fragment's lifecycle. On success they update the wear and select flags and refresh
 * the list.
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
import com.live.voice_room.util.UserUtil

class PersonalizedAvatarFragment : PersonalizedBaseFragment<HMvpPresenter<*>> () {

    override fun initView(views: View) {
        // Set before super.initView so currType is already 1 when the base initView runs; the save
        // calls below also send it.
        currType = 1
        super.initView(views)
    }

    override fun getHaveListSuccess(list: MutableList<PersonalizedBean>) {
        var wornItem : PersonalizedBean? = null
        // Only the first worn item is taken and selected. For [A unworn, B worn, C worn], B is
        // selected and C is not.
        for (bean in list) {
            if (bean.isWear){
                wornItem = bean
                bean.isSelect = true
                break
            }
        }

        val defaultAvatar = PersonalizedBean().apply {
            type = 1
            // The default entry counts as worn and selected only when no owned item is worn.
            wearMark = if (wornItem==null) 1 else 0
            isSelect = if (wornItem==null) true else false
            lableType = 0
            name = getString(R.string.defaults)
        }

        // Inserted at index 0; removeUse later treats ownedAdapter.data[0] as this default.
        list.add(0,defaultAvatar)
        requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setAvatarData(wornItem,UserUtil.getHeadImg())
        setBtnStyle(wornItem?:defaultAvatar)
    }

    /**
     * Tapping the already selected item does nothing. Owned items update the header and button,
     * while unowned items only preview and hide the button.
     */
    override fun onItemClick(item: PersonalizedBean,isHave : Boolean) {
        if (isHave){
            if (!item.isSelect){
                cleanDataSelect()
                item.isSelect = true
                refreshData()
                requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setAvatarData(item,UserUtil.getHeadImg())
                setBtnStyle(item)
            }

        }else{

            if (!item.isSelect){
                requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE

                cleanDataSelect()
                item.isSelect = true
                refreshData()
                requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setPreviewAvatarData(item,UserUtil.getHeadImg())
            }
        }
    }

    /**
     * There are three states: an unworn item gets a selected "use" button, a worn item with id 0
     * hides the button, and a worn item with another id gets an unselected "remove" button. The
     * listener is replaced on each call, so it always acts on the latest item.
     */
    private fun setBtnStyle(item : PersonalizedBean){
        if (!item.isWear){
            requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.VISIBLE
            requireView().findViewById<HTextView>(R.id.commitBtn).isSelected = true
            requireView().findViewById<HTextView>(R.id.commitBtn).text = mContext.getString(R.string.commit_used)
            requireView().findViewById<HTextView>(R.id.commitBtn).setOnClickListener {
                // Ignores a repeated tap so that save is not sent twice.
                if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener

                commitUse(item)
            }
        }else{
            if (item.id==0L){
                requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE

            }else{
                requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.VISIBLE
                requireView().findViewById<HTextView>(R.id.commitBtn).isSelected = false
                requireView().findViewById<HTextView>(R.id.commitBtn).text = mContext.getString(R.string.remove2)
                requireView().findViewById<HTextView>(R.id.commitBtn).setOnClickListener {
                    if (NotClickDoubleUtil.isFastDoubleClick()) return@setOnClickListener
                    removeUse(item)
                }
            }
        }
    }

    /**
     * An id of 0 is sent as null. The default entry therefore calls save(1, null, 1), while
     * removeUse sends 2 as the last argument.
     */
    private fun commitUse(item: PersonalizedBean){
        PersonalizedApi.getInstance()
            .save(currType,if (item.id != 0L )item.id.toString() else null,1)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {

                override fun onSuccess(t: Any) {
                    // Wear marks are cleared first, so after the refresh only this item shows as
                    // worn.
                    cleanDataWare()
                    item.wearMark = 1
                    item.isSelect = true
                    refreshData()
                    setBtnStyle(item)

                }

                // Errors are swallowed, which leaves the flags and button unchanged.
                override fun onError(e: HttpErrorException) {

                }

            });
    }

    private fun removeUse(item: PersonalizedBean){
        PersonalizedApi.getInstance()
            .save(currType,item.id.toString(),2)
            .`as`(RxUtil.bindLifecycle(this))
            .subscribe(object : HttpObserver<Any>(HttpObserver.Builder()) {

                override fun onSuccess(t: Any) {
                    // After a removal, the selection and wear mark fall back to the entry at index
                    // 0, and the header previews it.
                    cleanDataSelect()
                    cleanDataWare()
                    requireView().findViewById<HTextView>(R.id.commitBtn).visibility = View.GONE
                    ownedAdapter.data[0].run {
                        wearMark = 1
                        isSelect = true
                        requireView().findViewById<PersonalizedHeaderView>(R.id.personalizedHeaderView).setPreviewAvatarData(this,UserUtil.getHeadImg())
                    }
                    refreshData()


                }

                override fun onError(e: HttpErrorException) {

                }

            });
    }
}
