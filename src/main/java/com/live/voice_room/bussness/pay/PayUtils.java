/*
 * Starts recharge payments. Each payCommit builds a fresh RechargeChannelBean and CommonPayUtils
 * for the stored activity. It then delegates to CommonPayUtils.pay with topupMoney, the current
 * user id from UserUtil, and adId. The noble variants also pass the noble id and the receiver user
 * and room ids when the noble id is positive.
 */
package com.live.voice_room.bussness.pay;

import android.app.Activity;

import com.privador.library.ui.common.H5Activity;
import com.live.voice_room.bussness.pay.data.bean.RechargeChannelBean;
import com.live.voice_room.util.UserUtil;

public class PayUtils {

    Activity activity;
    double topupMoney;
    /**
     * Null when the two-argument constructor is used; it is passed on unchanged.
     */
    String adId ;
    H5Activity.ActivityPay activityPay;

    public PayUtils(Activity activity, double topupMoney) {
        this.activity = activity;
        this.topupMoney = topupMoney;
    }

    public PayUtils(Activity activity, double topupMoney,String id) {
        this.activity = activity;
        this.topupMoney = topupMoney;
        this.adId = id;
    }



    public void  payCommit(IPayCallback callback){
        RechargeChannelBean rechargeChannelBean = new RechargeChannelBean();
        CommonPayUtils commonPayUtils = new CommonPayUtils(activity);
        // Always uses payType 1002, the same value the four-argument overload supplies.
        commonPayUtils.pay(1002, topupMoney, UserUtil.getUserId(),adId,rechargeChannelBean,  callback);
    }


    public void  payCommit( int nobleId , long receiveUserId , long receiveRoomId,IPayCallback callback){
        // Fills in payType 1002 and lets the five-argument overload decide between the plain and
        // noble calls.
        payCommit(1002, nobleId, receiveUserId, receiveRoomId, callback);
    }

    public void  payCommit(int payType, int nobleId , long receiveUserId , long receiveRoomId,IPayCallback callback){
        RechargeChannelBean rechargeChannelBean = new RechargeChannelBean();
        CommonPayUtils commonPayUtils = new CommonPayUtils(activity);
        // A nobleId of 0 or below falls back to the plain pay call and drops receiveUserId and
        // receiveRoomId. For example, nobleId 0 with payType 1002 behaves like
        // payCommit(callback).
        if(nobleId<=0) {
            commonPayUtils.pay(payType, topupMoney, UserUtil.getUserId(),adId,rechargeChannelBean,  callback);
        }else{
            commonPayUtils.pay(payType, topupMoney, UserUtil.getUserId(),adId,rechargeChannelBean, nobleId, receiveUserId,receiveRoomId, callback);
        }
    }
}
