package com.seldalia.module_common_business.certify.data.bean

import com.alibaba.fastjson.annotation.JSONField

/**
 * verification result
 */
class CertifyResultBean {
    /** id */
    var id:Long = 0

    /** 名字 */
    var name:String = ""

    /** idcard */
    var idcard:String = ""

    /** 1:wait 2:success 3:failure */
    var auditStatus:Int = 0

    /** 审核原因 */
    var remark:String = ""

    /** audit time */
    var auditTime:Long = 0

    /** idcardPositiveUrl */
    var idcardPositiveUrl:String = ""

    /** idcardBackUrl */
    var idcardBackUrl:String = ""

    /** get error information */
    @get:JvmName("errorInfoValue") val errorInfo: String get() = getErrorInfo()
    @JSONField(serialize = false)
    fun getErrorInfo(): String {
        return remark
    }
}
