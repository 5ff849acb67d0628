/*
 * Mutable holder of key, secret, token, timeout, endpoint and bucket settings, all defaulting to
 * zero or empty.
 */
package com.privador.library.util.log.oss

class OssLogTokenBean {

    var serverType = 0
    var keyId = ""
    var keySecret = ""
    var sToken = ""
    var timeOut = 0L
    var prefixUrl = ""
    var endpoint = ""
    var bucket = ""

}
