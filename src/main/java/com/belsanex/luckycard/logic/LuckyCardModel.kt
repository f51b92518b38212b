/*
 * Holds the lucky card screen's data and fetches it through NetworkApi, then passes the card list,
 * unopened count and countdown to a single LoadCallback listener. requestData uses isRequesting to
 * block overlapping calls and stops after repeated failures, and its callback stores the result
 * before it notifies the listener. The refresh and load-more callbacks clear their flags and call
 * requestData again. verifyTask in the companion claims a card's reward and reports the outcome
 * through a callback with two flags.
 */
package com.belsanex.luckycard.logic

import com.belsanex.network.NetworkApi
import com.belsanex.network.model.LuckyCardItem
import com.belsanex.network.model.ScoreData
import com.belsanex.task.TaskManager
import com.ixnobex.feature.network.publish.response.ResponseEntry

class LuckyCardModel {

    interface LoadCallback {
        fun onDataLoaded(cards: List<LuckyCardItem>?, unopenedCount: Int, countdown: Long)
    }

    var listener: LoadCallback? = null
    var data: ScoreData? = null
    /**
     * Keeps its previous value when a response carries no data or no hasNext.
     */
    var hasNextPage = false
    var isRefreshing = false
    var isLoadingMore = false

    private var isRequesting = false
    private var retryCount = 0

    fun requestData() {
        // The count must pass MAX_RETRY_COUNT (3) to block, so four failures in a row give a count
        // of 4 and every later call returns at once; only a successful response resets the count,
        // so this instance then stops fetching.
        if (isRequesting || retryCount > MAX_RETRY_COUNT) {
            return
        }

        isRequesting = true

        NetworkApi.fetchActivityInfo { entry ->
            val unopenedCount = countUnopened(entry)
            // A negative countdown is clamped, so -5 becomes 0, and a missing countdown also gives
            // 0.
            val countdown = entry?.data?.countdownSeconds?.let {
                if (it > 0) {
                    it
                } else {
                    0L
                }
            } ?: 0L

            // Cleared before the listener runs, so the listener can start another request.
            isRequesting = false
            data = entry?.data
            // 确定是否有下一页
            this.hasNextPage = data?.hasNext ?: this.hasNextPage
            // 通知回调
            listener?.onDataLoaded(entry?.data?.cards, unopenedCount, countdown)

            // Updated only after the listener has been notified, and a null entry counts as a
            // failure.
            if (entry?.isSuccess == true) {
                retryCount = 0
            } else {
                retryCount++
            }
        }
    }

    /**
     * Counts the cards whose status is 0; a null entry, null data or null card list gives 0.
     */
    fun countUnopened(entry: ResponseEntry<ScoreData>?): Int {
        var count = 0

        entry?.data?.cards?.forEach {
            if (it.status == 0) {
                count++
            }
        }

        return count
    }

    /**
     * 校验打开的卡牌校验
     */
    companion object {

        // 接口请求失败重试最大次数
        private const val MAX_RETRY_COUNT = 3

        /**
         * When card is null, no request is made and requestEndCk is never called.
         */
        fun verifyTask(card: LuckyCardItem?, requestEndCk: ((Boolean, Boolean) -> Unit)?) {
            card?.run {
                NetworkApi.claimReward(id) {
                    var canShowCompletedTip = false
                    var isTokenInvalid = false

                    // A null response leaves both flags false. Only a successful response updates
                    // TaskManager and allows the completed tip, and only a failed response with
                    // status 1003 sets isTokenInvalid.
                    it?.run {
                        if (isSuccess) {
                            // 修改任务状态
                            TaskManager.get().update(true)
                            isTokenInvalid = false
                            canShowCompletedTip = true
                        } else {
                            canShowCompletedTip = false
                            isTokenInvalid = status == 1003
                        }
                    }

                    requestEndCk?.invoke(canShowCompletedTip, isTokenInvalid)
                }
            }
        }
    }
}
