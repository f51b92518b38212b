/*
 * Drives a fixed seven-cell check-in row and an optional tip text. The init block registers one
 * listener on SignInManager, taking its single listener slot, and one on TaskManager. Either
 * change redraws every cell and rewrites the tip, so clear() must be called to detach both when
 * the adapter is dropped. bindHolder only passes the position on, and each CheckInVh reads its own
 * data from the managers.
 */
package com.belsanex.task.adapter.signin

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.base.util.PackageUtil
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.signin.SignInManager
import com.belsanex.task.model.UserTaskInfo
import java.util.ArrayList

class CheckInAdapter(context: Context?, private val checkInTipTv: TextView?) : BaseAdapter<CheckInVh, Any>(context, null) {
    /**
     * Every created holder is appended here, and nothing in this class removes entries.
     */
    private val mCheckInVhList: MutableList<CheckInVh> = ArrayList()
    override fun getHolder(view: View?, type: Int): CheckInVh {
        val vh = CheckInVh(mContext, view!!)
        mCheckInVhList.add(vh)
        return vh
    }

    override fun getItemCount(): Int {
        return NUM
    }

    override fun getLayoutId(type: Int): Int {
        return 2131493062
    }

    override fun bindHolder(holder: CheckInVh?, info: Any?, whereAt: Int) {
        if (holder != null) {
            holder.setWhereAt(whereAt)
        }
    }

    fun clear() {
        // Sets the manager's single listener slot to null rather than removing only this adapter's
        // listener.
        SignInManager.manager().listener = null
        TaskManager.instance().removeListener(mUserTaskInfoListener)
    }

    private val mSignInListener: SignInManager.SignInListener = object : SignInManager.SignInListener {
        override fun onChanged() {
            notifyDataSetChanged()
            setCheckInTipTv()
        }
    }
    private val mUserTaskInfoListener: TaskListListener = object : TaskListListener {
        override fun onTaskInfoChanged(userTaskInfo: UserTaskInfo?) {
            notifyDataSetChanged()
            setCheckInTipTv()
        }
    }

    /**
     * Folds the check-in day count into a cycle of NUM days, e.g. 10 gives 3, while 7 and 14 give
     * 0 and 5 stays 5. CheckInVh reads day n at index n-1, so this index points at the day after
     * the last one signed in. The day label and reward text must hold integers, because the tip
     * shows their sum. The reward text is only added when a day label exists.
     */
    private fun setCheckInTipTv() {
        if (checkInTipTv == null) {
            return
        }
        val manager = SignInManager.manager()
        //签到天数按7天一轮换算
        var index = TaskManager.instance().checkInDays() ?: 0
        if (index >= NUM) {
            if (index % NUM == 0) {
                index = 0
            } else if (index > NUM) {
                index %= NUM
            }
        }
        val dayLabel: String? = manager.getDayLabel(index)
        val rewardText: String? = manager.getRewardText(index)
        var coins = 0
        if (!TextUtils.isEmpty(dayLabel)) {
            coins = dayLabel!!.toInt()
            if (!TextUtils.isEmpty(rewardText)) {
                coins += rewardText!!.toInt()
            }
        }
        checkInTipTv.text = PackageUtil.clean(mContext.getString(2131689530, coins))
    }

    companion object {
        /**
         * Length of one check-in cycle and the fixed item count of the row.
         */
        const val NUM = 7
    }

    /**
     * Runs after the listener properties above are initialized, because Kotlin runs initializers
     * and init blocks in declaration order.
     */
    init {
        SignInManager.manager().listener = mSignInListener
        TaskManager.instance().addListener(mUserTaskInfoListener)
    }
}
