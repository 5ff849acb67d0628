/*
 * Holds download URLs for animation zip files. flashMap maps a name key to its zip URL, and the
 * standalone constants give mp4 zip URLs for room effects. For the xindongshike entry, both the
 * key and the URL depend on RTLUtils.isRTL. localMp4UrlList gathers a fixed set of those mp4 URLs.
 */
package com.live.voice_room.main

import com.privador.library.util.common.RTLUtils

object FlashConstant {


    /**
     * 清单文件
     * 头像框
     * 座驾
     */
    const val nameMvp = "mvpgj"
    /**
     * Each name key matches the file name at the end of its URL in flashMap; for example, "mvprxk"
     * maps to ".../head/mvprxk.zip".
     */
    const val nameMvpMicro = "mvprxk"

    /**
     * Only one of these two keys is put into flashMap, chosen by RTL layout when the map is built.
     */
    const val xindongshike = "xindongshike"
    const val zhongdongxindongshike = "zhongdongxindongshike"


    /**
     * The lazy map is built on first access, so the RTL choice is fixed from then on. Later
     * changes to RTLUtils.isRTL do not change the map.
     */
    val flashMap: Map<String, String> by lazy {
        // The keys refer to const vals declared further down; these are compile-time constants, so
        // their place in the file does not matter.
        mapOf(
            nameMvp to "https://media.cdn-one.example/himg/xqt/head/mvpgj.zip",
            nameMvpMicro to "https://media.cdn-one.example/himg/xqt/head/mvprxk.zip",

            nameLoveScenes1 to "https://media.cdn-one.example/himg/xqt/hands/jycj1.zip",
            nameLoveScenes2 to "https://media.cdn-one.example/himg/xqt/hands/jycj2.zip",
            nameLoveScenes3 to "https://media.cdn-one.example/himg/xqt/hands/jycj3.zip",
            nameLoveScenes4 to "https://media.cdn-one.example/himg/xqt/hands/hlcj44.zip",
            nameLoveScenes5 to "https://media.cdn-one.example/himg/xqt/hands/xqcjjj5.zip",

            nameHatManLevel1 to "https://media.cdn-one.example/himg/xqt/hat/mz_nan_hg.zip",
            nameHatManLevel2 to "https://media.cdn-one.example/himg/xqt/hat/mz_nan_mz.zip",
            nameHatManLevel3 to "https://media.cdn-one.example/himg/xqt/hat/mz_nan_xm.zip",
            nameHatWomanLevel1 to "https://media.cdn-one.example/himg/xqt/hat/mz_nv_hg.zip",
            nameHatWomanLevel2 to "https://media.cdn-one.example/himg/xqt/hat/mz_nv_mz.zip",
            nameHatWomanLevel3 to "https://media.cdn-one.example/himg/xqt/hat/mz_nv_tz.zip",

            (if (RTLUtils.isRTL()) zhongdongxindongshike else xindongshike) to (if (RTLUtils.isRTL()) "https://media.cdn-one.example/himg/xqt/zhongdongxindongshike.zip" else "https://media.cdn-one.example/himg/xqt/xindongshike.zip"),

            mgxqcb to "https://media.cdn-two.example/Pimg/xqt/mgxqcb.zip"
        ) }


    /**
     * Re-reads RTLUtils.isRTL on every access. It matches the key stored in flashMap only while
     * the RTL state is the same as when the map was built.
     */
    val xinDongShiKe:String get() = if (RTLUtils.isRTL()) zhongdongxindongshike else xindongshike


    /**
     * Both path getters return an empty string on every access.
     */
    val pkWaitImgPath: String
        get() = ""
    val pkDeserterImgPath: String
        get() = ""


    //爱情审判灵魂交换动效路径
    const val lovePlaying = "https://media.cdn-one.example/himg/choujiang/xychoujiang.mp4.zip"
    //爱情审判灵魂交换大动效路径
    const val loveDef = "https://media.cdn-one.example/himg/choujiang/xymoren.mp4.zip"
    //爱情审判灵魂交换大动效路径
    const val lovePlaySuc = "https://media.cdn-one.example/himg/choujiang/xychenggong.mp4.zip"

    /**
     * 龙虎榜定义的变量
     */
    const val baseMp4Url = "https://media.cdn-one.example/himg/longhu/"
    //大将驾临
    const val dajiangdonghua = "https://media.cdn-one.example/himg/longhu/dajiangdonghua.mp4.zip"
    //礼字飞
    const val lizifei = "https://media.cdn-one.example/himg/longhu/lizifei.mp4.zip"
    //礼字飞榜首
    const val lhblizifei = "https://media.cdn-one.example/himg/longhu/lhblizifei.mp4.zip"
    //飞箱奖池
    const val feixiangjiangchi = "https://media.cdn-one.example/himg/longhu/feixiangjiangchi.mp4.zip"
    //飞箱头像
    const val feixiangtouxiang = "https://media.cdn-one.example/himg/longhu/feixiangtouxiang.mp4.zip"
    //星光闪闪
    const val xingguangshanshan = "https://media.cdn-one.example/himg/longhu/xingguangshanshan.mp4.zip"
    //钻石爆炸
    const val zuanshibaozha = "https://media.cdn-one.example/himg/longhu/zuanshibaozha.mp4.zip"
    //点击黄灯
    const val dianjihuangdong = "https://media.cdn-one.example/himg/longhu/dianjihuangdong.mp4.zip"
    //女神25
    const val nvshen25 = "https://media.cdn-one.example/himg/longhu/nvshen25.mp4.zip"
    //女神祝福
    const val nvshenzhufu = "https://media.cdn-one.example/himg/longhu/nvshenzhufu.mp4.zip"
    //女神祝福
    const val nvshenzhufusp = "https://media.cdn-one.example/himg/longhu/nvshenzhufusp.mp4.zip"
    //提示领取
    const val tishilingqu = "https://media.cdn-one.example/himg/longhu/tishilingqu.mp4.zip"
    //头像星光闪闪
    const val touxiangxgss = "https://media.cdn-one.example/himg/longhu/touxiangxgss.mp4.zip"
    //奖池星光闪闪
    const val jiangchixgss = "https://media.cdn-one.example/himg/longhu/jiangchixgss.mp4.zip"
    //视频头像飞箱
    const val shipingfeixiangtouxiang = "https://media.cdn-one.example/himg/longhu/shipingfeixiangtouxiang.mp4.zip"
    //名字星光闪闪
    const val mingzixgss = "https://media.cdn-one.example/himg/longhu/mingzixgss.mp4.zip"

    //语音焕束
    const val yuyinguangshu = "https://media.cdn-one.example/himg/longhu/yuyinguangshu.mp4.zip"

    // 财富等级提示
    const val wealthLevelUp = "https://media.cdn-one.example/himg/deco/notify/caifudengjitisheng_sahua.mp4.zip"

    // 捣蛋鬼礼物动效
    const val jokeBaozha = "https://media.cdn-one.example/himg/gift/prank/baozha.mp4.zip"
    /**
     * Shares the prank folder with jokeBaozha, and both URLs appear in localMp4UrlList.
     */
    const val jokeFace = "https://media.cdn-one.example/himg/gift/prank/baozhakulian.mp4.zip"

    // 千里传音礼物动效 三连 三消
    const val qianlichuanyin1 = "https://media.cdn-one.example/himg/gift/qlcy/qianlichuanyin-1.mp4.zip"
    /**
     * The three parts are separate files, and each one is listed in localMp4UrlList in order 1, 2,
     * 3.
     */
    const val qianlichuanyin2 = "https://media.cdn-one.example/himg/gift/qlcy/qianlichuanyin-2.mp4.zip"
    const val qianlichuanyin3 = "https://media.cdn-one.example/himg/gift/qlcy/qianlichuanyin-3.mp4.zip"

    /**
     * 梦想榜
     */
    //男神排行榜前几位动效
    const val nameHatManLevel1 = "mz_nan_hg"
    /**
     * Hat keys: each maps in flashMap to a zip under the hat folder with the same file name.
     */
    const val nameHatManLevel2 = "mz_nan_mz"
    const val nameHatManLevel3 = "mz_nan_xm"
    const val nameHatWomanLevel1 = "mz_nv_hg"
    const val nameHatWomanLevel2 = "mz_nv_mz"
    const val nameHatWomanLevel3 = "mz_nv_tz"

    /**
     * 普通CP房
     *
     */
    //普通cp房 恋爱气泡
    const val nameLoveScenes1 = "jycj1"
    /**
     * The last two love-scene keys do not follow the jycjN pattern, so refer to them by constant
     * rather than by building names from an index.
     */
    const val nameLoveScenes2 = "jycj2"
    const val nameLoveScenes3 = "jycj3"
    const val nameLoveScenes4 = "hlcj44"
    const val nameLoveScenes5 = "xqcjjj5"

    /**
     * 热搜榜特效集合
     * radar
     */
    const val mgxqcb = "mgxqcb"

    /**
     * Builds a new list on every access, so callers may change it without affecting later reads.
     * It holds nine URLs in fixed order: wealth level-up, the three qianlichuanyin parts, two
     * prank effects and three love effects.
     */
    val localMp4UrlList: MutableList<String>
        get() {
            val mp4UrlList = mutableListOf<String>()
            mp4UrlList.add(wealthLevelUp)
            mp4UrlList.add(qianlichuanyin1)
            mp4UrlList.add(qianlichuanyin2)
            mp4UrlList.add(qianlichuanyin3)
            mp4UrlList.add(jokeBaozha)
            mp4UrlList.add(jokeFace)
            mp4UrlList.add(loveDef)
            mp4UrlList.add(lovePlaying)
            mp4UrlList.add(lovePlaySuc)
            return mp4UrlList
        }

}
