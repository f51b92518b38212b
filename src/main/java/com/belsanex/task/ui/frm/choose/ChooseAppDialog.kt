/*
 * Full-screen dialog whose layout holds the recycler list of apps to choose from. Its size is the
 * screen width and height from ScreenUtil. The TaskForGpLogic is a public property so that a
 * handler holding the dialog can reach the current task.
 */
package com.belsanex.task.ui.frm.choose

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.belsanex.task.logic.TaskForGpLogic
import com.ixnobex.library.base.util.ScreenUtil

class ChooseAppDialog(context: Context,
                      val taskForGpLogic: TaskForGpLogic) : BaseDialog(context) {

    /**
     * Assigned only in createView, so reading it before the base dialog builds its view throws
     * UninitializedPropertyAccessException.
     */
    lateinit var recyclerView: RecyclerView
    override fun createView(): View {
        val contentView =
            mDialog.layoutInflater.inflate(R.layout.enter_dialog_choose_app, null) as View
        recyclerView = contentView.findViewById<RecyclerView>(R.id.choose_app_list)
        return contentView
    }

    override fun onDismiss() {
        super.onDismiss()
        // The context is cleared after the base dismissal runs, so getWidth and getHeight called
        // after this pass null to ScreenUtil.
        context = null
    }

    override fun getWidth(): Int {
        return ScreenUtil.getScreenWidth(context)
    }

    override fun getHeight(): Int {
        return ScreenUtil.getScreenHeight(context)
    }

    companion object
}
