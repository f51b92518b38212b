package com.belsanex.task.logic

/**
 * Paging state of the cash-record page, which loads through NetworkApi.fetchScoreRecords:
 * offset (records received so far), whether more pages exist, whether a page is in flight, and
 * who receives the pages.
 */
class RecordLogic {
    var listener: TaskLogic.RecordListener? = null
    var hasMore = true
    var offset = 0
    var loading = false
}
