package com.belsanex.task.logic

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.belsanex.task.TaskManager
import com.belsanex.task.api.ActionRequest
import com.belsanex.task.api.ActionResponse
import com.belsanex.task.model.TaskItem
import com.ixnobex.feature.network.okhttp.BaseRequest

/**
 * A task that asks the user to open an app's store page ([packageName]) in a store app the user
 * picks (ChooseAppDialog). Picking opens the page and reports the task's action.
 */
class TaskForGpLogic {

    var currentTask: TaskItem? = null
    var packageName: String? = null

    /** Opens the chosen store page (when one resolved) and reports the task's act. */
    fun onAppChosen(intent: Intent?, task: TaskItem, packageName: String, context: Context) {
        if (intent == null) return
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            return
        }
        ActionRequest.create(task.act, null, task.task_id, object : BaseRequest.ResponseCallback<ActionResponse> {
            override fun onResponseSuccess(data: ActionResponse?, request: Any?, fromCache: Boolean) {
                TaskManager.getInstance().refresh(true)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {}
        }).sendRequest()
    }

    companion object {
        /** The store page of [packageName] in the store app [storePackage]; null when it has none. */
        @JvmStatic
        fun resolveTarget(context: Context, packageName: String, storePackage: String): Intent? {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                .setPackage(storePackage)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return if (intent.resolveActivity(context.packageManager) != null) intent else null
        }
    }
}
