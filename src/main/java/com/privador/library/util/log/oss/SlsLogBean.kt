package com.privador.library.util.log.oss

/**
 * （已废弃）日志数据实体类————已使用LinkerHashMap代替此对象
 */
@Deprecated("已使用LinkerHashMap替代")
class SlsLogBean {
    // 1.客户端行为类型:启动，分享等 String
    var logType: String? = null

    // 2.当地时间 String
    var timeLocal: String? = null

    // 3.设备ID String
    var deviceId: String? = null

    // 4.用户ID String
    var userId: String? = null

    // 5.版本名
    var versionName: String? = null

    // 6.版本号
    var versionNum: String? = null

    // 7.接口请求类型:post,get,put,delete String
    var apiType: String? = null

    // 8.请求接口地址 String
    var apiUrl: String? = null

    // 9.接口请求json参数 String
    var apiParam: String? = null

    // 10.每次接口请求生成的 随机数 String
    var apiRandom: String? = null

    // 11.接口请求状态 String
    var apiHttpStatus: String? = null

    // 12.接口响应json数据 String
    var apiRespose: String? = null

    // 13.接口耗时毫秒 String
    var apiTimeMS: String? = null

    // 14.其他扩展数据(json格式) String
    var otherData: String? = null

    // 15.时间毫秒 String
    var timeMS: String? = null

}
