/*
 * Represents one payment country for selection, with its flag URL and an optional list of
 * channels.
 */
package com.live.voice_room.bussness.pay.data.bean

class CountryBean {
    var isSelect: Boolean = false
    var payCountry : String = ""
    var nationalFlagUrl : String = ""
    /**
     * Stays null until it is assigned.
     */
    var payChannelList:List<RechargeChannelBean>?=null
    constructor(payCountry : String){
        this.payCountry = payCountry
    }

    /**
     * Leaves every field at its default.
     */
    constructor()
}
