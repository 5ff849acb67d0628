package com.seldalia.module_common_business.certify.data.bean

/**
 * verification request result
 */
class CertifyRequestBean {
    /** 需要跳转的链接 */
    lateinit var easyURL: String

    /** checking ID */
    lateinit var certifyId: String

}
