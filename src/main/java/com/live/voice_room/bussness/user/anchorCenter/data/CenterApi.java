/*
 * Builds the query parameters for the anchor-center income, diamond-exchange and guild-rank
 * endpoints and passes them to one shared ApiRealCall, which returns an RxJava Observable of the
 * named response bean. getInstance creates the single instance lazily, so every caller goes
 * through the same ApiRealCall. Each request method fills a new HashMap, so no parameter carries
 * over from one call to the next. Every request is a GET except changeDiamond, which posts.
 */
package com.live.voice_room.bussness.user.anchorCenter.data;

import android.text.TextUtils;

import com.privador.library.util.common.DateUtil;
import com.privador.library.util.http.ApiRealCall;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ChangeDiamondVo;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.Count;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ExchangeDetailsBean;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank;
import com.live.voice_room.bussness.user.anchorCenter.data.bean.IncomeDetail;

import io.reactivex.Observable;

import java.util.HashMap;

public class CenterApi {
    private String getCountURL = "income/my/count";
    public String getInfoURL = "income/my/list";
    public String getDiamondExchangeList = "income/my/getDiamondExchangeList";

    private String changeDiamond = "income/my/diamondExchange";

    /**
     * Volatile so that a thread passing the unlocked null check below sees a fully built instance
     * and not a half-constructed one.
     */
    private static volatile CenterApi centerApi;
    private ApiRealCall apiRealCall;

    private CenterApi() {
        apiRealCall = new ApiRealCall();
    }

    public static CenterApi getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building an instance.
        if (centerApi == null) {
            synchronized (CenterApi.class) {
                if (centerApi == null) {
                    centerApi = new CenterApi();
                }
            }
        }

        return centerApi;
    }

    /**
     * 主播中心-数据统计
     */
    public Observable<Count> income_my_count() {
        HashMap<String, String> params = new HashMap<>();
        return apiRealCall.reqGet(getCountURL, params, Count.class);
    }

    /**
     * 主播中心-最近收入分析
     */
    public Observable<IncomeDetail> income_list(String startTime, String endTime, int page, int size, String type) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty startTime or endTime is left out of the query instead of being sent
        // blank; page, size and type are always put.
        if (!TextUtils.isEmpty(startTime)) {
            params.put("startTime", startTime);
        }

        if (!TextUtils.isEmpty(endTime)) {
            params.put("endTime", endTime);
        }

        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        params.put("type", type);
        return apiRealCall.reqGet(getInfoURL, params, IncomeDetail.class);
    }

    /**
     * 兑换钻石记录
     */
    public Observable<ExchangeDetailsBean> getDiamondExchangeList(String startTime, String endTime, int pageNo, int pageSize) {

        HashMap<String, String> params = new HashMap<>();
        // Expects day strings in yyyy-MM-dd form and widens them to whole days: startTime becomes
        // that day's first second and endTime that day's last second. Choosing the same day for
        // both therefore covers the full day.
        params.put("startTime", DateUtil.dateToStamp(startTime + " 00:00:00", "yyyy-MM-dd HH:mm:ss") + "");
        params.put("endTime", DateUtil.dateToStamp(endTime + " 23:59:59", "yyyy-MM-dd HH:mm:ss") + "");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        return apiRealCall.reqGet(getDiamondExchangeList, params, ExchangeDetailsBean.class);
    }

    public final static String guild_rank = "guild/guildRank/list";

    /**
     * Always asks for a page size of three and sends no pageNo. String.valueOf turns a null day
     * into the text "null", whereas the paged overload below leaves out a null or empty day.
     */
    public Observable<GuildRank> guild_rank(int guildId, String day, int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("guildId", String.valueOf(guildId));
        params.put("day", String.valueOf(day));
        params.put("type", String.valueOf(type));
        params.put("pageSize", "3");
        return apiRealCall.reqGet(guild_rank, params, GuildRank.class);
    }

    /**
     * Paged overload: sends pageNo but no pageSize, and puts day only when it has at least one
     * character.
     */
    public Observable<GuildRank> guild_rank(int guildId, String day, int type, int pageNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("guildId", String.valueOf(guildId));
        if (day != null && day.length() > 0)
            params.put("day", day);
        params.put("type", String.valueOf(type));
        params.put("pageNo", String.valueOf(pageNo));
        return apiRealCall.reqGet(guild_rank, params, GuildRank.class);
    }

    /**
     * 钻石兑换余额
     */
    public Observable<ChangeDiamondVo> changeDiamond(String diamondNum) {
        HashMap<String, String> params = new HashMap<>();
        params.put("diamondNum", diamondNum);
        // Posts the diamond amount exactly as the caller's string; this method does no parsing or
        // range check.
        return apiRealCall.reqPost(changeDiamond, params, ChangeDiamondVo.class);
    }
}
