/*
 * Defines the contract between the task page presenter and its view. The view calls into the
 * presenter through TaskPageActions, and the presenter updates the screen through TaskPageView.
 */
package com.belsanex.task.ui.frm.task

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.model.Tutorials
import com.belsanex.task.model.UserTaskInfo

class TaskPageContract {
    interface TaskPageActions : BasePresenter2<TaskPageView> {
        fun showRules()
        fun refresh(force: Boolean)
    }

    interface TaskPageView : BaseView<TaskPageActions> {
        fun setUserTaskInfo(userTaskInfo: UserTaskInfo?)
        fun setTaskList(isLimitedTime: Boolean, list: List<Any>?)
        fun hideTapRefreshLl()
        fun showTapRefreshLl()
        fun showSmallLoading()
        fun setTutorials(info: Tutorials?)
        fun hideSmallLoading()
        fun showCashTipQuestionIcon()
        fun notifyAd()
    }
}
