package com.privador.library.widget.refresh.page

/**
 * One page of a list: result is the JSON array of the rows, parsed later into the caller's bean.
 */
class PageResult {
    var pageNo: Int = 0
    var pageSize: Int = 0
    var totalPage: Int = 0
    var totalCount: Int = 0
    var result: String = "[]"
}
