/*
 * Wraps the square (feed) HTTP endpoints. Each method turns its arguments into a string-to-string
 * parameter map and hands it to one shared ApiRealCall, together with a relative path and a
 * response class, then returns the resulting Observable as is. Optional numbers are left out when
 * zero (most checks also drop negatives), and optional strings are left out when null or empty.
 * Callers therefore pass 0 or null to mean "not set". Callers reach the single SquareApi through
 * the companion instead of constructing one.
 */
package com.live.voice_room.bussness.square.data

import com.privador.library.util.http.ApiRealCall
import com.live.voice_room.bussness.square.data.bean.Coupons
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.data.bean.LabelBeanResult
import com.live.voice_room.bussness.square.data.bean.MyCoupon
import com.live.voice_room.bussness.square.data.bean.SquareDetail
import com.live.voice_room.bussness.square.data.bean.SquareList
import com.live.voice_room.bussness.square.data.bean.SquareUpdate
import com.live.voice_room.bussness.square.data.bean.Text
import com.live.voice_room.bussness.square.data.bean.Texts
import com.live.voice_room.bussness.user.userInfo.data.bean.RankRewardList
import io.reactivex.Observable

class SquareApi {


    private  var getLabels = "square/getLables"

    /**
     * Holds the one SquareApi and the ApiRealCall that every request in this class is sent
     * through; both are created when HolderInstance is first accessed.
     */
    object HolderInstance {
        var instance = SquareApi()
        var apiRealCall = ApiRealCall()
    }

    companion object {
        fun getInstance() = instance
        /**
         * Without this JvmName, the getter for instance would also compile to getInstance() on the
         * JVM and clash with the function above.
         */
        @get:JvmName("instanceValue")
        val instance: SquareApi
            get() = HolderInstance.instance
    }

    /**
     * A type of 0 means no type filter, and a null or empty labelName means no name filter. pageNo
     * and pageSize are always sent.
     */
    fun getLabels(type: Int, labelName: String?, pageNo: Int, pageSize: Int): Observable<LabelBeanResult> {
        val map = mutableMapOf<String, String>()
        if (type != 0)
            map["type"] = type.toString()
        if (!labelName.isNullOrEmpty())
            map["labelName"] = labelName
        map["pageNo"] = pageNo.toString()
        map["pageSize"] = pageSize.toString()
        return HolderInstance.apiRealCall.reqPost(getLabels, map, LabelBeanResult::class.java)
    }




    private  var squareAdd = "square/add"

    /**
     * 发布动态
     */
    fun squareAdd(type: Int, content: String,
                  labelBean: LabelBean?,
                  url: String, money: Int, videoTime: Int, ext: String?): Observable<String> {
        // Reduces the LabelBean to its name and an id. The id is passed only for system labels and
        // is otherwise 0, which the full overload then drops. For example, a custom label sends
        // labelName but no labelId. privateMessageMoney is fixed at 0, so it is never sent from
        // here.
        return squareAdd(type, content,
                labelBean?.labelName,
                if (labelBean != null && labelBean.isSysLabel)
                    labelBean.id
                else
                    0,
                url,
                money,
                0,
                videoTime,
                ext)
    }

    /**
     * 发布动态队列
     * @param type（1文本 2图片 3语音 4音频 5视频）
     * @param content 2图片 3语音 4音频 5视频 此为url
     * @param labelName 标签名称
     * @param labelId 标签ID
     * @param url
     * @param money 小视频 钻石
     * @param privateMessageMoney 私聊 钻石
     * @param videoTime 视频 时长
     */
    fun squareAdd(
            type: Int, content: String,
            labelName: String?,
            labelId: Int,
            url: String?, money: Int, privateMessageMoney: Int, videoTime: Int, ext: String?): Observable<String> {
        // content is always sent, even when empty. For example, type=2, money=0 and videoTime=0
        // produce a map with type and content, plus only the label, url and ext values that are
        // set.
        val map = mutableMapOf<String, String>()


        if (type != 0)
            map["type"] = type.toString()
        map["content"] = content
        if (!labelName.isNullOrEmpty())
            map["labelName"] = labelName
        if (labelId > 0)
            map["labelId"] = labelId.toString()
        if (!url.isNullOrEmpty())
            map["url"] = url
        if (money > 0)
            map["money"] = money.toString()
        if (privateMessageMoney > 0)
            map["privateMessageMoney"] = privateMessageMoney.toString()
        if (videoTime > 0)
            map["videoTime"] = videoTime.toString()

        if (!ext.isNullOrEmpty())
            map["ext"] = ext

        return HolderInstance.apiRealCall.reqPost(squareAdd, map, String::class.java)
    }


    private var squareCommentAdd = "square/addComment"

    /**
     * 新增评论，回复评论动态
     * @param squareId
     * @param type
     * @param content
     * @param isPrivate (1 私信  2 非私信)
     * @param parentCommentId 父评论ID （一级评论父ID都为0）
     * @param money (私聊时有值)
     */
    fun squareCommentAdd(
            squareId: Int,
            type: Int,
            content: String,
            isPrivate: Int,
            money: Int,
            parentCommentId: Long,
            superParentCommentId: Long
    ): Observable<Any> {

        // isPrivate and money are always sent, even when 0. The two parent ids are sent only when
        // positive, so a top-level comment passes 0 for both.
        val map = mutableMapOf<String, String>()
        map["squareId"] = squareId.toString()
        map["type"] = type.toString()
        map["content"] = content
        map["isPrivate"] = isPrivate.toString()
        map["money"] = money.toString()
        if (parentCommentId > 0)
            map["parentCommentId"] = parentCommentId.toString()

        if (superParentCommentId > 0)
            map["superParentCommentId"] = superParentCommentId.toString()

        return HolderInstance.apiRealCall.reqPost(squareCommentAdd, map, Any::class.java)
    }

    private var squareCommentUpdate = "square/updateComment"

    /**
     * 修改评论
     * @param id
     * @param updateType (1 点赞 2 收益)
     * @param content
     */
    fun squareCommentUpdate(
            id: Int,
            updateType: Int,
            content: String?
    ): Observable<Any> {
        // content is added only when non-empty, so an update that carries no text can pass null.
        val map = mutableMapOf<String, String>()
        map["id"] = id.toString()
        map["updateType"] = updateType.toString()
        if (!content.isNullOrEmpty())
            map["content"] = content
        return HolderInstance.apiRealCall.reqPost(squareCommentUpdate, map, Any::class.java)
    }


    private  val my_coupon: String = "date/my/coupon"

    /**
     *  1 金币优惠券 2 钻石优惠券  3 vip优惠券
     */
    fun my_coupon(type: Int): Observable<MyCoupon> {
        // Sent as a GET, with type as the only parameter.
        val params = HashMap<String, String>()
        params["type"] = type.toString()
        return HolderInstance.apiRealCall.reqGet(my_coupon, params, MyCoupon::class.java)
    }

    private  val coupon_list: String = "date/coupon/list"

    fun coupon_list(type: Int, pageNo: Int): Observable<Coupons> {
        // Both values are always sent. No pageSize is included, so the page length is left to the
        // server.
        val params = HashMap<String, String>()
        params["type"] = type.toString()
        params["pageNo"] = pageNo.toString()
        return HolderInstance.apiRealCall.reqGet(coupon_list, params, Coupons::class.java)
    }


    private  val square_list: String = "square/list"

    /**
     * 动态--广场动态 --或指定
     *
     *dataType 1图文 2语音 3视频 4全部 5用户图文 6用户语音 用户视频
     *pageNo	是	number	默认0
     *pageSize	否	number	默认10
     *sexType 0全部 1男2女
     * userId 查指定用户时使用
     */
    fun square_list(
            type: Int = 0,
            dataType: Int = 0,
            sexType: Int = 0,
            pageNo: Int,
            labelId: Int = 0,
            userId: Long = 0
    ): Observable<SquareList> {
        // pageSize is always "10", whatever the caller wants, and dataType is sent even when 0.
        // For example, square_list(pageNo = 0, userId = 42) sends dataType=0, pageNo=0,
        // pageSize=10 and userId=42, and nothing else.
        val params = HashMap<String, String>()
        if (type > 0)
            params["type"] = type.toString()
        params["dataType"] = dataType.toString()
        if (sexType > 0)
            params["sexType"] = sexType.toString()
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = "10"
        if (labelId > 0)
            params["labelId"] = labelId.toString()
        if (userId > 0)
            params["userId"] = userId.toString()
        return HolderInstance.apiRealCall.reqPost(square_list, params, SquareList::class.java)
    }

    private  val square_update: String = "square/update"

    /**
     * 3)广场音频动态私聊支付接口
     *
     * item
     * id	是	string	广场动态id
     * updateType	是	number	修改类型 1 查看并支付 2 删除 3 点赞
     * money 查看并支付时有值 此为vip折扣价
     */
    fun square_update(id: String, updateType: Int, money: Int): Observable<SquareUpdate> {
        // money is added only when non-zero, so updates that are not payments pass 0 and send just
        // id and updateType.
        val params = HashMap<String, String>()
        params["id"] = id
        params["updateType"] = updateType.toString()
        if (money != 0)
            params["money"] = money.toString()
        return HolderInstance.apiRealCall.reqPost(square_update, params, SquareUpdate::class.java)
    }

    /**
     * 3)广场编辑上报动态私聊支付接口
     *
     * item
     * id	是	string	广场动态id
     * updateType	是	number	修改类型 1 查看并支付 2 删除 3 点赞 4 编辑
     * money 动态聊需要的价格  查看并支付时有值 此为vip折扣价
     * content 动态文本内容
     */
    fun square_update(id: String, updateType: Int, money: Int, content: String): Observable<SquareList> {
        // Unlike the overload above, all four values are always sent, including money=0 and empty
        // content. The response is parsed as SquareList, not SquareUpdate, although both overloads
        // post to the same path.
        val params = HashMap<String, String>()
        params["id"] = id
        params["updateType"] = updateType.toString()
        params["money"] = money.toString()
        params["content"] = content
        return HolderInstance.apiRealCall.reqPost(square_update, params, SquareList::class.java)
    }


    private  val square_commentList: String = "square/commentList"

    /**
     * 动态评论列表
     *
     * item
     * squareId	是	number	广场动态id
     * type	是	number	 1 点赞 2 收益 3 查看当前评论 4 查看子评论
     * superParentCommentId	否	number	父评论ID  查看 子评论（type = 4）时必传
     * pageNo
     */
    fun square_commentList(squareId: Int, type: Int, superParentCommentId: Int, pageNo: Int): Observable<Texts> {
        // type and superParentCommentId are sent only when positive. Nothing here checks that a
        // positive superParentCommentId comes with type 4, so callers that list sub-comments must
        // supply it themselves.
        val params = HashMap<String, String>()
        params["squareId"] = squareId.toString()
        if (type > 0)
            params["type"] = type.toString()
        if (superParentCommentId > 0)
            params["superParentCommentId"] = superParentCommentId.toString()
        params["pageNo"] = pageNo.toString()
        return HolderInstance.apiRealCall.reqGet(square_commentList, params, Texts::class.java)
    }

    private  var squareCommentDetail = "square/commentInfo"

    /**
     * 评论详情
     * squareId
     * id
     */
    fun squareCommentDetail(
            squareId: Long, id: Long

    ): Observable<Text> {

        // Both ids are always sent, as a GET request.
        val map = HashMap<String, String>()
        map["squareId"] = squareId.toString()
        map["id"] = id.toString()
        return HolderInstance.apiRealCall.reqGet(squareCommentDetail, map, Text::class.java)
    }

    private val square_rewardList = "square/rewardList"

    /**
     * 贡献榜
     * squareId
     * pageNo
     */
    fun square_rewardList(
            squareId: Int, pageNo: Int
    ): Observable<RankRewardList> {
        // The page size here is fixed at 20, while square_list uses 10.
        val params = HashMap<String, String>()
        params["squareId"] = squareId.toString()
        params["pageNo"] = pageNo.toString()
        params["pageSize"] = "20"
        return HolderInstance.apiRealCall.reqPost(square_rewardList, params, RankRewardList::class.java)
    }

    private  val square_getInfoById: String = "square/getInfoById"

    /**
     * 动态详情
     */
    fun square_getInfoById(squareId: String): Observable<SquareDetail> {
        // The square id string is sent under the key "id" without any check, so an empty string is
        // passed through unchanged.
        val params = HashMap<String, String>()
        params["id"] = squareId
        return HolderInstance.apiRealCall.reqGet(square_getInfoById, params, SquareDetail::class.java)
    }

}
