/*
 * Callback that receives the app picked in the choose dialog. When the dialog's logic has a
 * current task and a non-empty package name, it resolves an intent against the current activity
 * from that package and the chosen app's package. It passes that intent to onAppChosen and then
 * dismisses the dialog.
 */
package com.belsanex.task.ui.frm.choose

import android.content.Context
import android.content.pm.ResolveInfo
import com.belsanex.base.service.MainManager as ISPMainMgr
import com.belsanex.task.logic.TaskForGpLogic
import com.ixnobex.feature.base.publish.ISPService

class ChooseAppHandler(private val dialog: ChooseAppDialog) : Function1<ResolveInfo?, Unit> {
    override fun invoke(info: ResolveInfo?) {
        // A null pick does nothing at all, and the dialog stays open.
        if (info != null) {
            with(dialog.taskForGpLogic) {
                if (currentTask != null) {
                    val packageName = this.packageName
                    if (!packageName.isNullOrEmpty()) {
                        var context: Context =
                            ISPService.getService(ISPMainMgr::class.java).getCurrentActivity()
                        val resIntent = TaskForGpLogic.resolveTarget(context, packageName!!, info.activityInfo.applicationInfo.packageName)
                        onAppChosen(resIntent, currentTask!!, packageName!!, context)
                    }
                }
            }

            // This runs for every non-null pick, even when there was no task or package name and
            // nothing was handed to onAppChosen.
            dialog.onDismiss()
        }
    }
}
