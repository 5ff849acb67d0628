/*
 * Singleton that issues paged GET requests: pageData hands the url and parameters to a shared
 * ApiRealCall and returns an Observable of PageResult.
 */
package com.privador.library.widget.refresh.page

import com.privador.library.util.http.ApiRealCall

import io.reactivex.Observable

class PageApi {

    companion object {
        fun getInstance(): PageApi {
            return HolderInstance.instance
        }
    }

    object HolderInstance {
        var instance = PageApi()
        var apiRealCall = ApiRealCall()
    }

    fun pageData(url: String, params: MutableMap<String, String>): Observable<PageResult> {
        return HolderInstance.apiRealCall.reqGet(url, params, PageResult::class.java)
    }
}
