/*
 * Holds the order-creation response. Its explicit getters and setters are paired with renamed
 * property accessors, so Java sees single getTransferType and getSdkLink methods.
 */
package com.seldalia.module_common_business.pay.data.bean

class OrderInfo {
    fun getTransferType(): Int = transferType
    fun setTransferType(v: Int) { transferType = v }
    @get:JvmName("transferTypeValue") @set:JvmName("transferTypeSetValue")
    var transferType: Int = 1
    var orderId: String = ""
    fun getSdkLink(): String = sdkLink
    fun setSdkLink(v: String) { sdkLink = v }
    @get:JvmName("sdkLinkValue") @set:JvmName("sdkLinkSetValue")
    var sdkLink: String = ""
    var token: String = ""
}
