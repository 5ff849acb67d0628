package com.live.voice_room.bussness.pay.presenter

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.bussness.pay.data.bean.CountryBean
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean

/**
 * Takes the pay channel list of one country: the list is kept on the country (the presenter's
 * cache) and the country list is shown again; a failure goes to the view.
 */
class ChannelListObserver(
    private val country: CountryBean,
    private val presenter: PayChannelPresenter
) : HttpObserver<List<RechargeChannelBean>>() {

    override fun onError(e: HttpErrorException) {
        presenter.mView?.showChannelFailure(e)
    }

    override fun onSuccess(list: List<RechargeChannelBean>?) {
        country.payChannelList = list ?: ArrayList()
        presenter.mView?.showCountryList(true, presenter.countryList?.toMutableList() ?: mutableListOf(country))
    }
}
