/*
 * Binds a task-list section header. A header whose taskType is not 1 (a null header included)
 * shows only the large title. A taskType 1 header shows a small title, content and a countdown
 * driven by the user task info held in TaskManager's state holder. If that info is already cached,
 * setInfo uses it; otherwise it registers mTaskMgrListener and attaches the state holder, and the
 * info arrives later through onUserTaskInfo.
 */
package com.belsanex.task.adapter.task

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.task.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.model.TaskHeader
import com.belsanex.task.model.UserTaskInfo
import com.ixnobex.library.base.util.thread.TaskRunner

/**
 * 任务 title holder
 */
class TaskHeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // normal
    private val mTxTitle: TextView? = itemView.findViewById(R.id.item_header_tx_title)
    private val mLine: View? = itemView.findViewById(R.id.item_header_line)
    // task
    private val mSmallTxTitle: TextView? = itemView.findViewById(R.id.item_header_tx_small_title)
    private val mSmallTxContent: TextView? = itemView.findViewById(R.id.item_header_tx_small_content)
    private val mCountdown: CountdownView? = itemView.findViewById(R.id.item_header_countdown)

    /**
     * Header last passed to setInfo; read when the countdown ends.
     */
    private var mHeader: TaskHeader? = null
    /**
     * Counts delayed retries from setCountDown for the holder's whole life; it is never reset
     * here.
     */
    private var mCountDownNum = 0

    init {
        mCountdown?.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener {
            override fun onCountdownEnd() {
                countdownFinish()
            }

        })
    }

    /**
     * Only a taskType 1 header owns the countdown, so only then is the shared state reset; a null
     * header does nothing.
     */
    private fun countdownFinish() {
        val model = mHeader
        model?.let {
            if (model.taskType == 1) {
                TaskManager.getStateHolder().reset()
            }
        }
    }

    fun setInfo(header: TaskHeader?, needDrawLine: Boolean) {
        mHeader = header
        // set line visible
        mLine?.visibility = if (needDrawLine) View.VISIBLE else View.INVISIBLE
        if (header?.taskType != 1) {
            mTxTitle?.text = header?.title
            mTxTitle?.visibility = View.VISIBLE
        } else {
            // hide title
            mTxTitle?.visibility = View.GONE
            // show small text
            mSmallTxTitle?.text = header?.title
            mSmallTxContent?.text = header?.content
            // load data
            val userTaskInfo = TaskManager.getStateHolder().userTaskInfo()
            if (userTaskInfo != null) {
                setCountDown(userTaskInfo)
            } else {
                loadUserTaskInfo()
            }
        }
    }

    private fun loadUserTaskInfo() {
        // The listener is registered before attach so that info produced by attaching reaches this
        // holder.
        TaskManager.getStateHolder().addListener(mTaskMgrListener)
        // start loading info
        TaskManager.attach(TaskManager.getStateHolder())
    }

    private fun setCountDown(it: UserTaskInfo) {
        if (it.diffNoviceTime > 0) {
            mCountdown?.setTime(it.diffNoviceTime)
        } else {
            // With no time left (zero or negative), one second later the counter rises and only
            // the first five such calls turn ticking back on; a sixth call only increments.
            TaskRunner.postDelayed({
                mCountDownNum++
                // restart ticking at most 5 times
                if (mCountDownNum <= 5) {
                    TaskManager.getStateHolder().setTicking(true)
                }
            }, 1000)
        }
    }

    /**
     * Declared after init but first used from setInfo, so it is initialized by then; null info is
     * ignored.
     */
    private val mTaskMgrListener = object : TaskListListener {
        override fun onUserTaskInfo(info: UserTaskInfo?) {
            info?.let {
                setCountDown(it)
            }
        }

    }

}
