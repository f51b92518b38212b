package com.belsanex.task.logic

import com.belsanex.network.model.ScoreRecord
import com.belsanex.task.model.AbsRecord
import com.belsanex.task.model.CoinRecord
import com.google.gson.Gson
import com.ixnobex.feature.network.publish.response.ResponseEntry

/**
 * Receives one page of score records for a [RecordLogic]: turns them into CoinRecord rows, moves
 * the offset on, and sets hasMore (a short page is the last). A failed page is delivered as null
 * and leaves the offset where it was.
 */
class RecordLoadCallback(private val logic: RecordLogic) : (ResponseEntry<List<ScoreRecord>>?) -> Unit {

    private val gson = Gson()

    override fun invoke(entry: ResponseEntry<List<ScoreRecord>>?) {
        logic.loading = false
        if (entry == null || !entry.isSuccess) {
            logic.listener?.onRecordsLoaded(null)
            return
        }
        val records = entry.data.orEmpty()
        logic.offset += records.size
        logic.hasMore = records.size >= TaskLogic.PAGE_SIZE
        // ScoreRecord and CoinRecord use the same JSON names, so one converts into the other.
        val rows: List<AbsRecord> = records.map { gson.fromJson(gson.toJsonTree(it), CoinRecord::class.java) }
        logic.listener?.onRecordsLoaded(rows)
    }
}
