/*
 * Provides the shared frame for gameplay dialogs: a title, optional content text, a top action
 * area, a timer and a close control, all sized by the companion flag layoutMode. initViews binds
 * the common views and places the close control. Each apply method rewrites MarginLayoutParams for
 * mode 1 or mode 2 and leaves them unchanged for any other value. Mode 2 uses about 0.8 of the
 * mode 1 values, and getWidth and getHeight swap the screen dimensions in every mode other than 1.
 */
package com.belsanex.task.ui.gameplay.dialog

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belsanex.base.widget.BaseDialog
import com.belsanex.task.R
import com.belsanex.task.logic.gameplay.GameplayTaskLogic
import com.ixnobex.library.base.util.ScreenUtil
import com.tencent.bugly.crashreport.CrashReport

abstract class GamePlayDialog(context: Context) : BaseDialog(context) {
    protected var titleText: TextView? = null
    protected var contentText: TextView? = null
    var manager: GameplayTaskLogic? = null

    private lateinit var mCloseIm: ImageView
    private lateinit var mTimerTv: TextView
    lateinit var mDialogRootRv: RelativeLayout
    lateinit var mCloseFl: FrameLayout

    lateinit var mTopActionBtn: LinearLayout

    /**
     * Companion values are shared by every instance, so changing layoutMode alters each dialog
     * laid out afterwards.
     */
    companion object {
        // 1: full-size layout, 2: compact layout (dimensions scaled by 0.8)
        var layoutMode = 1
        var textSizeMode = 0
        var buttonMode = 0
    }

    /**
     * Must run before hideTimer, applyTopButtonLayout or applyCloseLayout, because those read
     * lateinit fields bound here. contentText is not bound here, so applyContentLayout returns
     * early unless a subclass assigns it.
     */
    fun initViews(v: View) {
        mCloseIm = v.findViewById(R.id.game_play_close)
        mTopActionBtn = v.findViewById(R.id.dialog_game_play_top_btn)
        titleText = v.findViewById(R.id.dialog_game_play_title)
        mTimerTv = v.findViewById(R.id.dialog_game_play_timer)
        mCloseFl = v.findViewById(R.id.dialog_game_play_close_rl)
        applyCloseLayout()

        mCloseFl.setOnClickListener {
            closeDialog()
        }
    }


    final override fun show() {
        try {
            // If showing throws, the exception goes to the Bugly crash report and the dialog
            // simply stays hidden.
            super.show()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Replaces the countdown with the close icon; the close FrameLayout keeps its click listener
     * either way.
     */
    fun hideTimer() {
        mTimerTv.text = ""
        mTimerTv.visibility = View.GONE
        mCloseIm.visibility = View.VISIBLE
    }

    final override fun closeDialog() {
        mDialog?.dismiss()
    }

    /**
     * 应用根布局
     */
    open fun applyRootLayout(v: View) {
        // mDialogRootRv is bound here rather than in initViews. Mode 1 lifts the panel 84 dp
        // upward; mode 2 scales 308 by 355 dp by 0.8 to 246.4 by 284 dp, with no offset.
        mDialogRootRv = v.findViewById(R.id.dialog_game_play_rl)
        if (layoutMode == 1) {
            (mDialogRootRv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = ScreenUtil.dp2px(context, -84f)
                width = ScreenUtil.dp2px(context, 308f)
                height = ScreenUtil.dp2px(context, 355f)
            }
        } else if (layoutMode == 2) {
            (mDialogRootRv.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = 0
                width = ScreenUtil.dp2px(context, 246.40001f)
                height = ScreenUtil.dp2px(context, 284f)
            }
        }
    }

    fun applyTitleLayout() {
        // A missing title is tolerated: the method returns without touching the layout.
        if (null == titleText) {
            return
        }

        val layoutParams = titleText!!.layoutParams as ViewGroup.MarginLayoutParams
        if (layoutMode == 1) {
            layoutParams.apply {
                topMargin = ScreenUtil.dp2px(context, 149f)
            }
        } else if (layoutMode == 2) {
            layoutParams.apply {
                // 149 dp times 0.8 gives 119.2 dp.
                topMargin = ScreenUtil.dp2px(context, 119.200005f)
            }
        }
    }

    open fun applyContentLayout() {
        if (null == contentText) {
            return
        }

        val layoutParams = contentText!!.layoutParams as ViewGroup.MarginLayoutParams
        if (layoutMode == 1) {
            layoutParams.apply {
                topMargin = ScreenUtil.dp2px(context, 293f)
                width = ScreenUtil.dp2px(context, 180f)
                height = ScreenUtil.dp2px(context, 40f)
            }
        } else if (layoutMode == 2) {
            layoutParams.apply {
                // Compact values are the mode 1 values times 0.8: 293 becomes 234.4, and 180 by 40
                // becomes 144 by 32.
                topMargin = ScreenUtil.dp2px(context, 234.40001f)
                width = ScreenUtil.dp2px(context, 144f)
                height = ScreenUtil.dp2px(context, 32f)
            }
        }
    }

    open fun applyTopButtonLayout() {
        val layoutParams = mTopActionBtn.layoutParams as ViewGroup.MarginLayoutParams
        if (layoutMode == 1) {
            layoutParams.apply {
                topMargin = ScreenUtil.dp2px(context, 237f)
                width = ScreenUtil.dp2px(context, 180f)
                height = ScreenUtil.dp2px(context, 40f)
            }
        } else if (layoutMode == 2) {
            layoutParams.apply {
                topMargin = ScreenUtil.dp2px(context, 189.6f)
                width = ScreenUtil.dp2px(context, 144f)
                height = ScreenUtil.dp2px(context, 32f)
            }
        }
    }

    /**
     * Outside mode 1 the axes swap: on a 1080 by 2340 px screen, mode 2 returns 2340 here and 1080
     * from getHeight.
     */
    final override fun getWidth(): Int {
        return if (layoutMode == 1) {
            ScreenUtil.getScreenWidth(mDialog.context)
        } else {
            ScreenUtil.getScreenHeight(mDialog.context)
        }

    }

    final override fun getHeight(): Int {
        return if (layoutMode == 1) {
            ScreenUtil.getScreenHeight(mDialog.context)
        } else {
            ScreenUtil.getScreenWidth(mDialog.context)
        }
    }

    open fun applyCloseLayout() {
        if (layoutMode == 1) {
            (mCloseFl.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = ScreenUtil.dp2px(context, 75f)
                rightMargin = ScreenUtil.dp2px(context, 10f)
                // marginEnd exists only from API 17, so older devices rely on rightMargin alone.
                if (Build.VERSION.SDK_INT >= 17) {
                    marginEnd = ScreenUtil.dp2px(context, 10f)
                }
            }
        } else if (layoutMode == 2) {
            (mCloseFl.layoutParams as ViewGroup.MarginLayoutParams).apply {
                topMargin = ScreenUtil.dp2px(context, 56f)
                rightMargin = ScreenUtil.dp2px(context, 4f)
                if (Build.VERSION.SDK_INT >= 17) {
                    marginEnd = ScreenUtil.dp2px(context, 4f)
                }
            }
        }
    }
}
