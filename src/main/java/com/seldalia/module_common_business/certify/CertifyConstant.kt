package com.seldalia.module_common_business.certify

object CertifyConstant {

    const val certifyCreate = "verified/create"
    const val certifyResult = "verified/get/my"

    /** authentication type */
    object CertifyType {
        /** aliPay */
        const val aliPay = 1
        /** manual */
        const val manual = 2
    }

    /** authentication status */
    object CertifyAudioStatus {
        /** audio == 1, wait */
        const val wait = 1
        /** audio == 2, success */
        const val success = 2
        /** audio == 3, failure */
        const val failure = 3
    }

}
