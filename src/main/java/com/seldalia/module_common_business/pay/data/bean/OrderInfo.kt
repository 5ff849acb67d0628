package com.seldalia.module_common_business.pay.data.bean

class OrderInfo {
    var transferType: Int = 1
    var orderId: String = ""
    var sdkLink: String = ""
    var token: String = ""
}
