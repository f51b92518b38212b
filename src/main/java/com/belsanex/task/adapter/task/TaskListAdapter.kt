/*
 * Feeds a RecyclerView task list whose rows are a mixed list of TaskHeader, TaskBanner and
 * TaskItem objects. getItemViewType chooses a view type from the object's class and, for a
 * TaskItem, from its act string. getLayoutId and getHolder map that type to a layout and a holder,
 * and bindHolder passes the object to the matching holder. On construction the adapter registers a
 * download listener with the GameStateEvent implementation. It relays download and install events
 * to each TaskItemVH added through addDownloadTaskVh. clear empties that list and unregisters the
 * listener.
 */
package com.belsanex.task.adapter.task

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.base.event.GameStateEvent
import com.belsanex.task.R
import com.belsanex.task.model.TaskBanner
import com.belsanex.task.model.TaskHeader
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.download.core.model.DownloadListener
import com.ixnobex.feature.download.core.model.DownloadTask
import com.ixnobex.feature.base.publish.ImplProvider

/**
 * 任务列表适配器
 */
class TaskListAdapter(context: Context) : BaseAdapter<RecyclerView.ViewHolder, Any>(context, null) {

    /**
     * drawLine compares against the raw values 3 and 4, so renumbering BANNER or TREASURE also
     * changes which rows get a divider.
     */
    companion object {

        private const val HEADER = 1
        private const val ITEM = 2
        private const val BANNER = 3
        private const val TREASURE = 4
        private const val ANIM_ITEM = 5
        private const val LUCKY_CARD = 6

    }

    /**
     * Both callbacks forward to the relay methods below, which drop null tasks.
     */
    private val mIFileDownloadListener :DownloadListener = object : DownloadListener {
        override fun onDownloadDone(task: DownloadTask?) = notifyDownloadTaskDone(task)
        override fun onStateChanged(task: DownloadTask?) = notifyDownTaskStateChange(task)
    }
    /**
     * Holders that receive download events; addDownloadTaskVh keeps it free of duplicates and only
     * clear empties it.
     */
    private val mDownloadTaskList = mutableListOf<TaskItemVH>()


    init {
        ImplProvider.getImpl(GameStateEvent::class.java).register(mIFileDownloadListener)
    }

    /**
     * 设置数据
     */
    fun setData(list: List<Any>) {
        // Reuses the existing list object when there is one, so the base class keeps the same
        // list, which is cleared and refilled; an empty input leaves an empty list, not null.
        val data = mDataItems ?: ArrayList<Any>()
        if (mDataItems == null) {
            mDataItems = data
        }

        data.clear()
        data.addAll(list)

        notifyDataSetChanged()
    }

    override fun getLayoutId(type: Int): Int {
        return when (type) {
            HEADER -> R.layout.task_item_header
            ITEM -> R.layout.task_item_item
            BANNER -> R.layout.task_item_banner
            TREASURE -> R.layout.task_item_treasure_box
            ANIM_ITEM -> R.layout.task_item_anim
            LUCKY_CARD -> R.layout.task_item_lucky_card
            else -> R.layout.task_item_item
        }
    }

    override fun getItemViewType(position: Int): Int {
        val dataItems = mDataItems
        // With no data, every position reports HEADER.
        if (dataItems == null || dataItems.isEmpty()) {
            return HEADER
        }

        val d = dataItems[position]

        // An unknown act falls back to ITEM, and any object that is neither TaskItem nor
        // TaskBanner falls back to HEADER, so a new row kind needs entries here and in getHolder
        // and getLayoutId.
        return if (d is TaskItem) {
            return when (d.act) {
                "gc_random_treasure_box" -> TREASURE
                "gc_slot", "gc_lottery_spin" -> ANIM_ITEM
                "gc_lucky_card" -> LUCKY_CARD
                else -> ITEM
            }
        } else if (d is TaskBanner) {
            BANNER
        } else {
            HEADER
        }
    }

    override fun getHolder(view: View?, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            // Any other type, ITEM included, gets a TaskItemVH holding this adapter.
            HEADER -> TaskHeaderVH(view!!)
            BANNER -> TaskBannerVH(view!!, mContext)
            TREASURE -> TaskTreasureBoxVH(view!!, mContext)
            ANIM_ITEM -> TaskAnimVH(view!!, mContext)
            LUCKY_CARD -> TaskLuckyCardVH(view!!, mContext)
            else -> TaskItemVH(view!!, mContext, this)
        }
    }

    public override fun bindHolder(holder: RecyclerView.ViewHolder?, info: Any?, whereAt: Int) {

        // A holder and data pair matching no branch is left unbound; the treasure box and lucky
        // card holders ignore the item passed here.
        when {
            holder is TaskItemVH && info is TaskItem -> holder.setInfo(info, drawLine(whereAt))
            holder is TaskHeaderVH && info is TaskHeader -> holder.setInfo(info, drawLine(whereAt))
            holder is TaskBannerVH && info is TaskBanner -> holder.setInfo(info)
            holder is TaskTreasureBoxVH && info is TaskItem -> holder.updateInfo()
            holder is TaskAnimVH && info is TaskItem -> holder.updateInfo(info)
            holder is TaskLuckyCardVH && info is TaskItem -> holder.updateInfo()
        }
    }

    /**
     * Looks at the item before whereAt. With 5 items, whereAt 1, 5 and 6 give where 0, 4 and 5,
     * all false. whereAt 3 gives where 2: true if item 2 is a TaskHeader, otherwise false only
     * when item 3 is a TaskHeader or has view type BANNER or TREASURE.
     */
    private fun drawLine(whereAt: Int): Boolean {
        val dataItems = mDataItems
        if (dataItems == null || dataItems.isEmpty()) {
            return false
        }

        val where = whereAt - 1

        if (where <= 0 || where == dataItems.size || where == dataItems.size - 1) {
            return false
        }

        val d = dataItems[where]
        if (d is TaskHeader) {
            return true
        }

        val whereNext = where + 1
        if (whereNext < dataItems.size) {

            val dNext = dataItems[whereNext]
            if (dNext is TaskHeader) {
                return false
            }

            if (getItemViewType(whereNext) == 3) {
                return false
            }
            if (getItemViewType(whereNext) == 4) {
                return false
            }
        }

        return true
    }

    /**
     * Redraws only rows with one of the two video-watch acts, using the data index i as the
     * changed position.
     */
    fun notifyAd() {

        // 更新广告执行后的显示
        val data = mDataItems
        if (data == null || data.isEmpty()) {
            return
        }

        for (i in 0 until data.size) {
            val item = data[i]
            if (item is TaskItem) {
                if (item.act == "gc_limit_watch" || item.act == "gc_daily_watch_video") {
                    notifyItemChanged(i)
                }
            }
        }
    }

    /**
     * Each registered holder gets the task id and decides for itself whether it matches.
     */
    private fun notifyDownloadTaskDone(e: DownloadTask?) {
        if (mDownloadTaskList.isEmpty() || null == e) {
            return
        }
        for (task in mDownloadTaskList) {
            task.notifyDownloadTaskDone(e.taskId)
        }
    }

    private fun notifyDownTaskStateChange(e: DownloadTask?) {
        if (mDownloadTaskList.isEmpty() || null == e) {
            return
        }
        for (task in mDownloadTaskList) {
            task.notifyDownloadTaskChange(e)
        }
    }

    fun addDownloadTaskVh(taskItemVH: TaskItemVH) {
        if (!mDownloadTaskList.contains(taskItemVH)) {
            mDownloadTaskList.add(taskItemVH)
        }
    }

    /**
     * A null or empty package name never reaches the holders.
     */
    fun onGameApkInstall(pkg: String?) {
        if (null == pkg || pkg.isEmpty()) {
            return
        }
        if (mDownloadTaskList.isEmpty()) {
            return
        }
        for (task in mDownloadTaskList) {
            task.notifyApkInstall(pkg)
        }
    }

    /**
     * Pairs with the register call in init; no download events are relayed afterwards.
     */
    fun clear() {
        mDownloadTaskList.clear()
        ImplProvider.getImpl(GameStateEvent::class.java).unregister(mIFileDownloadListener)
    }

}
