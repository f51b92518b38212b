/*
 * Adapter for the invite rules steps. Each RulesStep.StepItem is bound by RulesStepItemVH using
 * the item_rule_step layout, and the item is passed together with its position.
 */
package com.belsanex.task.adapter.invite.rules

import android.content.Context
import android.view.View
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.task.R
import com.belsanex.task.model.RulesStep

class RulesStepAdapter constructor(context: Context, list:List<RulesStep.StepItem>?) : BaseAdapter<RulesStepItemVH,RulesStep.StepItem>(
    context,list) {
    var list:List<RulesStep.StepItem>? = list

    /**
     * Replaces all current steps with list and redraws; a null list leaves no rows. Unlike the
     * ranking adapter, no placeholder count is added, so an empty list shows nothing.
     */
    fun setData(list:List<RulesStep.StepItem>?){
        if(null == mDataItems) mDataItems = mutableListOf()
        mDataItems?.clear()
        list?.let {
            mDataItems?.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun getHolder(view: View?, type: Int): RulesStepItemVH {
        return RulesStepItemVH(view!!)
    }

    override fun bindHolder(holder: RulesStepItemVH?, info: RulesStep.StepItem?, whereAt: Int) {
        holder?.setInfo(info,whereAt)
    }

    override fun getLayoutId(type: Int): Int {
        return R.layout.item_rule_step

    }
}
