package com.seldalia.module_common_business.pay.alipay

/**
 * The result map that the Alipay SDK's payV2 returns, read: resultStatus is the status code
 * ("9000" paid, "6001" cancelled, others failed), result the SDK's result text. A key the map
 * lacks reads as "".
 */
class PayResult(rawResult: Map<String?, String?>?) {

    val resultStatus: String = rawResult?.get("resultStatus") ?: ""

    val result: String = rawResult?.get("result") ?: ""
}
