/*
 * Full-screen congratulations dialog whose one button forwards clicks to onButtonClick; its width
 * and height are taken from the screen size.
 */
package com.belsanex.task.ui.dialog.limit

import android.content.Context
import android.view.View
import android.widget.TextView
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.ixnobex.library.base.util.ScreenUtil

class LimitCongratsDialog(context: Context) : BaseDialog(context) {

    /**
     * Null by default, so clicks do nothing until a caller assigns it; the click listener only
     * invokes this callback.
     */
    var onButtonClick: (()->Unit)?=null

    private lateinit var button: TextView

    override fun createView(): View {
        val  view= mDialog.layoutInflater.inflate(R.layout.view_congratulations,null)
        button=view.findViewById(R.id.dialog_limit_congrats_btn)
        button.setOnClickListener { onButtonClick?.invoke() }
        return view
    }

    override fun getWidth(): Int =ScreenUtil.getScreenWidth(mDialog.context)


    override fun getHeight(): Int =ScreenUtil.getScreenHeight(mDialog.context)

}
