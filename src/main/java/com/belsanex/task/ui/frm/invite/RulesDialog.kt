/*
 * Shows the invite rules as a vertical list of steps taken from the invite data InviteLogic last
 * loaded. The steps are read once, when the view is built, so later loads do not change a dialog
 * that is already open.
 */
package com.belsanex.task.ui.frm.invite

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.belsanex.task.adapter.invite.rules.RulesStepAdapter
import com.belsanex.task.logic.invite.InviteLogic

/** The invite rules, step by step (the steps of the last invite state), and a close button. */
class RulesDialog(context: Context) : BaseDialog(context) {

    override fun createView(): View {
        val root = mDialog.layoutInflater.inflate(R.layout.dialog_invite_rules, null)
        val list = root.findViewById<RecyclerView>(R.id.rules_step_list)
        list.layoutManager = LinearLayoutManager(root.context)
        // If no invite data has loaded yet, the adapter receives null steps.
        list.adapter = RulesStepAdapter(root.context, InviteLogic.instance.inviteData?.rulesStep?.steps)
        root.findViewById<View>(R.id.rules_close).setOnClickListener { dismiss() }
        return root
    }

    override fun getWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT
}
