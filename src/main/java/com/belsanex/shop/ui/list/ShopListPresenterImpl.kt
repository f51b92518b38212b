/*
 * Loads the shop data for the view and reports each result. The constructor registers a task-state
 * listener that forwards the score to the view. destroy removes that listener. refresh reloads the
 * tasks and the goods. The countdown's end reloads the goods with the cache cleared. Before the
 * view sees the goods, they are filtered and the expiry is converted.
 */
package com.belsanex.shop.ui.list

import com.belsanex.analytics.report.ResultReporter
import com.belsanex.base.ui.BasePresenter
import com.belsanex.network.NetworkApi
import com.belsanex.network.model.GoodsList
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.UserTaskInfo
import com.ixnobex.feature.network.publish.response.ResponseEntry
import com.ixnobex.library.base.AppContextHolder as AppContext
import com.ixnobex.library.base.util.NetworkUtil

class ShopListPresenterImpl(iView: ShopListContract.View) : BasePresenter<ShopListContract.View>(iView), ShopListContract.Presenter {
    companion object {
        /**
         * Success needs both a response and isSuccess. A null response is reported as status 2
         * with no message.
         */
        private fun showResult(response: ResponseEntry<*>?) {
            val success = response != null && response.isSuccess
            val statusCode = response?.status ?: 2
            ResultReporter.report(success, statusCode, response?.msg)
        }

        private fun showNoNetworkError() {
            // Status -2 marks the no-network case.
            ResultReporter.report(false, -2, "No Network.")
        }
    }

    private val taskListener: TaskListListener = object : TaskListListener {
        override fun onTaskInfoUpdated(taskInfo: UserTaskInfo?) {
            // A null taskInfo is ignored. The score is sent as its string form.
            taskInfo?.run {
                view?.setScore("$score")
            }
        }
    }

    init {
        // Registered at construction, so destroy must run or the shared holder keeps pointing at
        // this presenter.
        TaskManager.stateHolder.addListener(taskListener)
    }

    override fun refresh() {
        TaskManager.refreshTasks(TaskManager.stateHolder)
        loadGoods(false)
    }

    override fun onCountdownEnd() {
        loadGoods(true)
    }

    override fun destroy() {
        TaskManager.stateHolder.removeListener(taskListener)
        super.destroy()
    }

    private fun loadGoods(cleanCache: Boolean) {
        // With no network, nothing is fetched and only the failure is reported.
        if (!NetworkUtil.isNetworkAvailable(AppContext.get())) {
            showNoNetworkError()
            return
        }
        NetworkApi.fetchGoodsList(cleanCache) { response: ResponseEntry<GoodsList>? ->
            // only goods with state 1 are listed
            response?.data?.run {
                // Replaces the list on the response data itself. A null list stays null.
                goods = goods?.filter { goods ->
                    goods.state == 1
                }
            }
            view?.setGoodsList(response?.data?.goods)
            response?.data?.expire?.run {
                // expire is read as seconds and passed on as milliseconds, e.g. 90 becomes 90000.
                val sec = toLong()
                view?.startCountDown(sec * 1000L)
            }
            // Reported after the view update, even for a null response.
            showResult(response)
        }
    }
}
