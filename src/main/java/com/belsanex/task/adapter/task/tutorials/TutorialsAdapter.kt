/*
 * Binds each tutorial string into a one-line row that reads as the position BaseAdapter passes, a
 * dot, then the string.
 */
package com.belsanex.task.adapter.task.tutorials

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.adapter.BaseAdapter
import com.belsanex.task.R

/** The "how to earn" lines under the task list, numbered from 1. */
class TutorialsAdapter(activity: Activity, list: List<String>) :
    BaseAdapter<TutorialsAdapter.Vh, String>(activity, list) {

    class Vh(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tutorial_text)
    }

    override fun getLayoutId(type: Int): Int = R.layout.task_item_tutorial

    override fun getHolder(view: View?, type: Int): Vh = Vh(view!!)

    override fun bindHolder(holder: Vh?, info: String?, whereAt: Int) {
        // A null string leaves only the prefix: position 2 with null shows "2. ", and with
        // "Invite" it shows "2. Invite".
        holder?.text?.text = "$whereAt. ${info.orEmpty()}"
    }
}
