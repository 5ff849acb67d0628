/*
 * Builds the parameters for each server endpoint and hands them, with a relative path and a result
 * class, to one shared ApiRealCall, returning its RxJava Observable. Callers reach it through
 * getInstance, which creates the single instance lazily. Every method starts from a new HashMap
 * and converts numbers to strings. It uses reqGet for single objects and reqGetList for lists, and
 * reqPost for the start record and the Google Play deduction notice. Some methods leave a
 * parameter out depending on its value.
 */
package com.live.voice_room.main.data.api;

import android.text.TextUtils;

import com.privador.library.util.http.ApiRealCall;
import com.live.voice_room.bussness.user.userInfo.data.bean.Medal;
import com.live.voice_room.flavors.ChannelUtil;
import com.live.voice_room.main.data.bean.AnchorList;
import com.live.voice_room.main.data.bean.AssetDownloadBean;
import com.live.voice_room.main.data.bean.AttentionList;
import com.live.voice_room.main.data.bean.BannerBean;
import com.live.voice_room.main.data.bean.BannerRank;
import com.live.voice_room.main.data.bean.GooglePlayBean;
import com.live.voice_room.main.data.bean.GuildCheckInfo;
import com.live.voice_room.main.data.bean.GuildDetail;
import com.live.voice_room.main.data.bean.Label;
import com.live.voice_room.main.data.bean.MainRank;
import com.live.voice_room.main.data.bean.RoomList;
import com.live.voice_room.main.data.bean.SearchInfo;
import com.live.voice_room.main.data.bean.SignVo;
import com.live.voice_room.main.data.bean.Update;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class MainApi {
    /**
     * Path shared by both getMedalList overloads.
     */
    private static final String medal_list = "room/medal/list";

    private static MainApi mainApi;

    /**
     * Every request in this class goes through this one instance.
     */
    private final ApiRealCall apiRealCall = new ApiRealCall();

    /**
     * Checks for null, then rechecks inside a lock on the class, so threads racing on the first
     * call construct only one MainApi.
     */
    public static MainApi getInstance() {
        if (mainApi == null) {
            synchronized (MainApi.class) {
                if (mainApi == null) {
                    mainApi = new MainApi();
                }
            }
        }
        return mainApi;
    }

    private MainApi() {}
    /**
     * 关注直播列表接口
     */
    private static final String getInfoURL = "attention/my/live";
    /**
     * Always sends all four values; main_attention uses the same path but can drop roomStatus.
     */
    public Observable<AttentionList> attention(int roomStatus,
                                               int roomType,
                                               int page,
                                               int size) {
        HashMap<String, String> params = new HashMap<>();
        // Appending to an empty string turns 3 into "3", the same text that String.valueOf gives.
        params.put("roomStatus", roomStatus + "");
        params.put("roomType", roomType + "");
        params.put("page", page + "");
        params.put("size", size + "");
        return apiRealCall.reqGet(getInfoURL, params, AttentionList.class);
    }

    /**
     * 关注直播列表，roomStatus 为负数时不传该参数
     */
    public Observable<AttentionList> main_attention(int roomStatus,
                                                    int page,
                                                    int size) {
        HashMap<String, String> params = new HashMap<>();
        // A roomStatus of -1 sends only page and size, while 0 is still sent.
        if (roomStatus >= 0) {
            params.put("roomStatus", String.valueOf(roomStatus));
        }
        params.put("page", String.valueOf(page));
        params.put("size", String.valueOf(size));
        return apiRealCall.reqGet(getInfoURL, params, AttentionList.class);
    }

    /**
     * 按类型获取banner
     */
    private static final String getBanner = "banner/type/list";
    public Observable<List<BannerBean>> banner(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type + "");
        // reqGetList parses a list of BannerBean rather than a single object.
        return apiRealCall.reqGetList(getBanner, params, BannerBean.class);
    }


    private static final String getTags = "lianmai/voice/label";
    public Observable<List<Label>> label() {
        // An empty map sends the request with no parameters.
        HashMap<String, String> params = new HashMap<>();
        return apiRealCall.reqGetList(getTags, params, Label.class);
    }

    /**
     * 首页榜单
     */
    private static final String getBannerRank = "rank/home/list";
    /**
     * Both ints are sent as text, and neither is range-checked here.
     */
    public Observable<BannerRank> bannerRank(int roomType, int banner) {
        HashMap<String, String> params = new HashMap<>();
        params.put("roomType", roomType + "");
        params.put("banner", String.valueOf(banner));
        return apiRealCall.reqGet(getBannerRank, params, BannerRank.class);
    }

    /**
     * 资源下载
     */
    private static final String getAssetList = "recourse/file/download";
    public Observable<AssetDownloadBean> assetDownloadList() {
        HashMap<String, String> params = new HashMap<>();
        return apiRealCall.reqGet(getAssetList, params, AssetDownloadBean.class);
    }


    /**
     * 上报用户启动记录
     */
    private static final String dayFirstReq = "user/start/record";
    public Observable<Object> dayFirstReq() {
        HashMap<String, String> params = new HashMap<>();
        // Posts an empty map and types the result as Object, so callers get no specific bean back.
        return apiRealCall.reqPost(dayFirstReq, params, Object.class);
    }




    /**
     * 谷歌支付扣款通知
     */
    private static final String google_play = "notify/pay/google/googlePayDeduct";
    public Observable<GooglePlayBean> google_play(String orderId, String token, String productId) {
        HashMap<String, String> params = new HashMap<>();
        // The three strings are put in as given. HashMap accepts null values, so a null argument
        // is passed on to ApiRealCall rather than failing here.
        params.put("orderId", orderId);
        params.put("token", token);
        params.put("productId", productId);
        return apiRealCall.reqPost(google_play, params, GooglePlayBean.class);
    }




    /**
     * 获取当前房间的印记徽章
     */
    public Observable<List<Medal>> getMedalList(long roomId) {
        HashMap<String, String> params = new HashMap<>();
        // Sends roomId as decimal text, so 1024 becomes "1024".
        params.put("roomId", String.valueOf(roomId));
        return apiRealCall.reqGetList(medal_list, params, Medal.class);
    }

    /**
     * 获取当前房间的印记徽章
     */
    @Deprecated
    public Observable<List<Medal>> getMedalList(String roomId) {
        HashMap<String, String> params = new HashMap<>();
        // This deprecated overload passes the string through unchanged, to the same path.
        params.put("roomId", roomId);
        return apiRealCall.reqGetList(medal_list, params, Medal.class);
    }

    public static final String anchor_list = "guild/anchor/list";
    /**
     * Paging here uses pageNo instead of the page and size pair used elsewhere, and no page size
     * is sent.
     */
    public Observable<AnchorList> anchor_list(int guildId,int pageNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("guildId", guildId + "");
        params.put("pageNo",pageNo + "");
        return apiRealCall.reqGet(anchor_list, params,AnchorList.class);
    }

    private static final String room_list="guild/room/list";
    /**
     * Takes the same guildId and pageNo parameters as anchor_list, on a different path.
     */
    public Observable<RoomList> room_list(int guildId, int pageNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("guildId", guildId + "");
        params.put("pageNo",pageNo + "");
        return apiRealCall.reqGet(room_list, params,RoomList.class);
    }

    private static final String guild_detail="guild/detail";
    public Observable<GuildDetail> guild_detail(int guildId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("guildId", guildId + "");
        return apiRealCall.reqGet(guild_detail, params, GuildDetail.class);
    }

    private static final String guild_check_info="guild/check/info";
    public Observable<GuildCheckInfo> guild_check_info() {
        HashMap<String, String> params = new HashMap<>();
        return apiRealCall.reqGet(guild_check_info, params, GuildCheckInfo.class);
    }

    /**
     * 从这个接口获取排行榜，固定取第一页的100条
     */
    private static final String getRankList = "rank/list";
    public Observable<MainRank> rankList(int rankType, int type, int cycleSign) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rankType", String.valueOf(rankType));
        params.put("cycleSign", String.valueOf(cycleSign));
        params.put("type", String.valueOf(type));
        params.put("page", String.valueOf(1));
        params.put("size", String.valueOf(100));
        return apiRealCall.reqGet(getRankList, params, MainRank.class);
    }

    public static final String search = "user/search";
    /**
     * query is put in as given, with no empty or length check, so an empty query is still sent.
     */
    public Observable<SearchInfo> search(String query, int type, int page,int size) {
        HashMap<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("type",type+"");
        params.put("page",page+"");
        params.put("size",size+"");
        return apiRealCall.reqGet(search, params, SearchInfo.class);
    }

    private static final String getUpdate = "version/type/release";
    public Observable<Update> update() {
        HashMap<String, String> params = new HashMap<>();
        // When ChannelUtil reports the emulator channel, updateType is 7; otherwise it is 1.
        if (ChannelUtil.INSTANCE.isEmulatorChannel()) {
            params.put("updateType", "7");
        } else {
            params.put("updateType", "1");
        }
        return apiRealCall.reqGet(getUpdate, params, Update.class);
    }

    private static final String sign = "activity/funRecord/sign";
    public Observable<SignVo> sign(String taskId) {
        HashMap<String, String> params = new HashMap<>();
        // TextUtils.isEmpty covers both null and "", so either one sends the sign request without
        // taskId.
        if (!TextUtils.isEmpty(taskId)) {
            params.put("taskId", taskId);
        }
        return apiRealCall.reqGet(sign, params, SignVo.class);
    }

    private static final String signShare = "activity/funRecord/share";
    public Observable<Object> signShare() {
        HashMap<String, String> params = new HashMap<>();
        // The share request always carries the same fixed taskId, and callers supply nothing.
        params.put("taskId", "DNY04");
        return apiRealCall.reqGet(signShare, params, Object.class);
    }
}
