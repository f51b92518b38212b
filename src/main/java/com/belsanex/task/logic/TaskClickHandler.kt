package com.belsanex.task.logic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.LinearLayoutManager
import com.belsanex.ad.AdManager
import com.belsanex.base.service.MainManager
import com.belsanex.task.adapter.choose.ChooseAppAdapter
import com.belsanex.task.TaskManager
import com.belsanex.task.api.ActionRequest
import com.belsanex.task.api.ActionResponse
import com.belsanex.task.api.RewardRequest
import com.belsanex.task.api.RewardResponse
import com.belsanex.task.event.AdLoadingEvent
import com.belsanex.task.event.ChangeToInviteFrmEvent
import com.belsanex.task.logic.action.LotteryTask
import com.belsanex.task.logic.action.ScratchCardTask
import com.belsanex.task.logic.action.SlotTask
import com.belsanex.task.logic.card.LuckyCardState
import com.belsanex.task.model.TaskItem
import com.belsanex.task.ui.dialog.limit.LimitCongratsDialog
import com.belsanex.task.ui.frm.choose.ChooseAppDialog
import com.belsanex.task.ui.frm.choose.ChooseAppHandler
import com.belsanex.task.ui.invite.code.InviteCodeActivity
import com.belsanex.task.ui.share.Share2GameActivity
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.network.okhttp.BaseRequest
import com.telteto.center.app.model.GameItem
import org.greenrobot.eventbus.EventBus

/**
 * Runs a task row's click: the claim button takes the waiting reward (task/reward); the go button
 * starts what the task asks for (its act): open the game, the invite page, the share page, the
 * lucky card / spin / slot / scratch screens, or a reward ad; an act done right here is reported
 * (user/act). Every success reloads the task state.
 */
class TaskClickHandler private constructor() {

    private var claiming = false

    fun handleClick(item: TaskItem?, context: Context?) = handleClick(item, context, false, false, null)

    fun handleClick(item: TaskItem?, context: Context?, isFinishedBtn: Boolean, isFinish: Boolean, game: GameItem?) {
        if (item == null || isFinish) return
        if (isFinishedBtn || item.un_receive_count > 0) {
            claim(item, context)
            return
        }
        handle(item, context, game)
    }

    /** Starts the task [config] (the invite banner's task). */
    fun handle(config: TaskItem?, context: Context?) = handle(config, context, null)

    private fun handle(item: TaskItem?, context: Context?, game: GameItem?) {
        when (item?.act) {
            null -> return
            "gc_special_game", "gc_daily_play_game" -> openGame(context, item, game)
            "gc_daily_invite_friends" -> EventBus.getDefault().post(ChangeToInviteFrmEvent())
            "gc_daily_share_game" -> Share2GameActivity.start(context)
            "gc_invite_code" -> InviteCodeActivity.start(context)
            "gc_lucky_card" -> LuckyCardState.instance().start(context)
            "gc_slot" -> SlotTask.handleClick()
            "gc_lottery_spin" -> LotteryTask.handleClick()
            "gc_scratch_card" -> ScratchCardTask.getInstance().scratchInfo?.url?.let { url ->
                ScratchCardTask.getInstance().started = true
                ImplProvider.getImpl(MainManager::class.java).openUrl(url)
            }
            "gc_limit_watch", "gc_daily_watch_video" -> watchAd(context, item)
            else -> report(true, item.act, item.task_id)
        }
    }

    /**
     * A task finished outside the list (share, invite): callers call these only once it
     * succeeded, so the act is reported whatever the flag says (the invite share passes false).
     */
    fun handle(flag: Boolean, act: String) = report(true, act, null)

    fun trigger(flag: Boolean, act: String) = report(true, act, null)

    fun sendTaskFinishedBroadcast(flag: Boolean, act: String, resourceId: String?) = report(true, act, null)

    /** Results of screens a task opened from the main activity: the state is reloaded. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) TaskManager.getInstance().refresh(true)
    }

    private fun report(success: Boolean, act: String?, taskId: String?) {
        if (!success || act.isNullOrEmpty()) return
        ActionRequest.create(act, null, taskId, object : BaseRequest.ResponseCallback<ActionResponse> {
            override fun onResponseSuccess(data: ActionResponse?, request: Any?, fromCache: Boolean) {
                TaskManager.getInstance().refresh(true)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {}
        }).sendRequest()
    }

    private fun claim(item: TaskItem, context: Context?) {
        val id = item.task_id
        if (id.isNullOrEmpty() || claiming) return
        claiming = true
        RewardRequest.create(id, object : BaseRequest.ResponseCallback<RewardResponse> {
            override fun onResponseSuccess(data: RewardResponse?, request: Any?, fromCache: Boolean) {
                claiming = false
                // The limited tasks' rows show no reward amount: their claimed reward is congratulated full screen.
                if (data?.isSuccess == true && (item.act == "gc_limit_login" || item.act == "gc_limit_watch") && context is Activity) {
                    LimitCongratsDialog(context).apply { onButtonClick = { dismiss() } }.show()
                }
                TaskManager.getInstance().refresh(true)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {
                claiming = false
            }
        }).sendRequest()
    }

    private fun watchAd(context: Context?, item: TaskItem) {
        val activity = context as? Activity ?: return
        EventBus.getDefault().post(AdLoadingEvent(true))
        AdManager.getInstance().showRewardAd(activity, AD_WATCH, { rewarded ->
            EventBus.getDefault().post(AdLoadingEvent(false))
            report(rewarded, item.act, item.task_id)
        }, null)
    }

    /** Opens an installed game, else its store page in a store app the user picks (TaskForGpLogic). */
    private fun openGame(context: Context?, item: TaskItem, game: GameItem?) {
        val pkg = game?.packageName
        if (context == null || pkg.isNullOrEmpty()) return
        val launch = context.packageManager.getLaunchIntentForPackage(pkg)
        if (launch == null) {
            val stores = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")), 0)
            val dialog = ChooseAppDialog(context, TaskForGpLogic().apply { currentTask = item; packageName = pkg })
            dialog.recyclerView.layoutManager = LinearLayoutManager(context)
            dialog.recyclerView.adapter = ChooseAppAdapter(context, stores).apply { setClickBk(ChooseAppHandler(dialog)) }
            dialog.show()
            return
        }
        try {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
        }
    }

    companion object {
        private const val AD_WATCH = "task_page_watch_reward"
        private val INSTANCE by lazy { TaskClickHandler() }

        @JvmStatic
        fun getInstance(): TaskClickHandler = INSTANCE

        fun instance(): TaskClickHandler = INSTANCE

        @get:JvmName("instanceValue")
        val instance: TaskClickHandler
            get() = INSTANCE
    }
}
