package com.belsanex.task.logic

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.belsanex.task.R
import com.belsanex.task.model.TaskItem
import com.belsanex.task.model.TaskRewardInfo
import com.belsanex.task.widget.SegmentedBar
import com.bumptech.glide.Glide
import com.telteto.center.app.model.GameItem

/**
 * Binding shared by the task rows: progress bar, the action button (go / claim / done), the
 * reward text and icon.
 *
 * Button states: a task with rewards waiting (un_receive_count > 0) shows the claim button
 * (the finished-button layout); a done task whose rewards were all taken shows the submit
 * button with task_submit_finish; any other task shows the submit button with task_submit_go.
 */
object TaskViewBinder {

    const val TAG = "TaskViewBinder"

    private fun target(task: TaskItem?): Int = task?.target?.toIntOrNull() ?: 0

    /** Progress of a game task: plays so far (act_count) of target. */
    @JvmStatic
    fun barProgressBar(context: Context?, bar: SegmentedBar?, task: TaskItem, game: GameItem?) {
        val max = target(task)
        bar?.setMaxAndProgress(max, task.act_count.coerceAtMost(max.coerceAtLeast(0)), max <= 6)
    }

    @JvmStatic
    fun barSubmit(task: TaskItem?, context: Context?, submit: AppCompatTextView?, finishedBtn: LinearLayout?, game: GameItem?) {
        bindButton(task, context, submit, finishedBtn)
        // An installed game of a game task is played, not downloaded.
        if (task?.act == "gc_special_game" && game != null && task.is_done != 1 && task.un_receive_count <= 0
            && context != null && isInstalled(context, game.packageName)) {
            submit?.text = context.getText(R.string.play_reward_finish)
        }
    }

    @JvmStatic
    fun bindButton(task: TaskItem?, context: Context?, submit: TextView?, finishedBtn: LinearLayout?) {
        if (task == null) return
        if (task.un_receive_count > 0) {
            if (finishedBtn != null) {
                submit?.visibility = View.GONE
                finishedBtn.visibility = View.VISIBLE
            } else {
                submit?.visibility = View.VISIBLE
                submit?.text = context?.getText(R.string.task_submit_claim)
                submit?.isEnabled = true
            }
            return
        }
        finishedBtn?.visibility = View.GONE
        submit?.visibility = View.VISIBLE
        submit?.text = context?.getText(if (task.is_done == 1) R.string.task_submit_finish else R.string.task_submit_go)
        submit?.isEnabled = task.is_done != 1
    }

    /** The reward of one completion: "+quota" coins or cash, coloured by type. */
    @JvmStatic
    fun barRewardText(task: TaskItem, view: TextView?) {
        val info = task.reward_info
        if (info == null) {
            view?.text = ""
            return
        }
        if (info.type == TaskRewardInfo.TYPE_COINS) {
            setRewardText(view, R.string.task_reward_coins, info.quota)
            setRewardTextColor(view, R.color.task_reward_coins)
        } else {
            setRewardText(view, R.string.task_reward_cash, info.quota)
            setRewardTextColor(view, R.color.task_reward_cash)
        }
    }

    @JvmStatic
    fun bindReward(task: TaskItem?, view: TextView?) {
        if (task != null) barRewardText(task, view) else view?.text = ""
    }

    @JvmStatic
    fun bindRewardText(task: TaskItem?, view: TextView?) = bindReward(task, view)

    @JvmStatic
    fun setRewardText(view: TextView?, resId: Int, value: String?) {
        view?.text = view?.context?.getString(resId, value ?: "0")
    }

    @JvmStatic
    fun setRewardTextColor(view: TextView?, colorRes: Int) {
        view ?: return
        view.setTextColor(ContextCompat.getColor(view.context, colorRes))
    }

    /** Coin icon for coin rewards, money icon for cash. */
    @JvmStatic
    fun barRewardIcon(task: TaskItem, view: ImageView?) {
        view?.setImageResource(
            if (task.reward_info?.type == TaskRewardInfo.TYPE_COINS) R.drawable.icon_coins else R.drawable.ic_money_foreground
        )
    }

    @JvmStatic
    fun bindIcon(task: TaskItem?, view: ImageView?) {
        if (task != null) barRewardIcon(task, view)
    }

    @JvmStatic
    fun bindSourceImage(task: TaskItem?, view: ImageView?) = bindIcon(task, view)

    /** A task that is done and fully claimed is drawn faded. */
    @JvmStatic
    fun postBind(task: TaskItem, view: View) {
        view.alpha = if (task.is_done == 1 && task.un_receive_count <= 0) 0.6f else 1f
    }

    @JvmStatic
    fun loadGameIcon(context: Context?, url: String?, view: ImageView?) {
        if (context == null || view == null || url.isNullOrEmpty()) return
        Glide.with(context).load(url).into(view)
    }

    private fun isInstalled(context: Context, pkg: String?): Boolean {
        if (pkg.isNullOrEmpty()) return false
        return try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
