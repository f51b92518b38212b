package com.belsanex.task.ui.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R

/** The task center's rules (the "?" of the header): the rules text and an OK button. */
class TaskRulesDialog(activity: Activity) : BaseDialog(activity) {

    override fun createView(): View {
        val root = mDialog.layoutInflater.inflate(R.layout.dialog_task_rules, null)
        root.findViewById<View>(R.id.task_rules_ok).setOnClickListener { dismissDialog() }
        return root
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
