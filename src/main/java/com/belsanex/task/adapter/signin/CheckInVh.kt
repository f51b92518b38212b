/*
 * Holds one day cell of the check-in row and sizes it from the screen width at construction. The
 * layout assumes 54dp of fixed space, seven 36dp squares and six 9dp connecting lines. If they do
 * not fit, the squares shrink; if there is room to spare, the lines and wrappers widen. setWhereAt
 * then fills the reward texts from SignInManager. It picks the done or normal look by comparing
 * the cell's day number with TaskManager's check-in days, folded into one cycle.
 */
package com.belsanex.task.adapter.signin

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.task.R
import com.belsanex.task.TaskManager
import com.belsanex.task.logic.signin.SignInManager
import com.ixnobex.library.base.util.ScreenUtil

class CheckInVh(val context: Context?, val view: View) : RecyclerView.ViewHolder(view) {
    private var mCheckImg: TextView
    private var mCheckInReward: TextView
    private var mCheckOkIm: ImageView
    private var mCheckDayTv: TextView
    private var mCheckLine: View
    private var mCheckInRv: RelativeLayout

    init {
        mCheckDayTv = view.findViewById(R.id.check_in_day_tv)
        mCheckOkIm = view.findViewById(R.id.check_in_ok_tv)
        mCheckImg = view.findViewById(R.id.check_in_tv)
        mCheckLine = view.findViewById(R.id.check_in_center_line)
        mCheckInReward = view.findViewById(R.id.check_in_reward)
        mCheckInRv = view.findViewById(R.id.check_in_rv)
        // This 18dp value is the line's base top margin, used only in the shrinking branch.
        val margin20dp: Float = ScreenUtil.dp(context, 18f).toFloat()
        val widthDp45: Float = ScreenUtil.dp(context, 45f).toFloat()
        val witdhDp36: Float = ScreenUtil.dp(context, 36f).toFloat()
        val lineWidthDp9: Float = ScreenUtil.dp(context, 9f).toFloat()
        // Width left for seven squares once fixed space and six lines are removed. For example, at
        // density 1 a 320-wide screen gives 320 - (54 + 54) = 212, so each square gets about 30.3.
        val surplus: Float = ScreenUtil.screenWidth(context) - (ScreenUtil.dp(context, 54f) + 6 * lineWidthDp9)
        val day15Width: Float = surplus / 7
        //屏幕宽度放不下7个36dp的方块，需要缩小方块
        if (witdhDp36 > day15Width) {

            mCheckImg.layoutParams.also {
                it.height = day15Width.toInt()
                it.width = day15Width.toInt()
            }.apply {
                mCheckImg.layoutParams = this
            }
            //1.day方形的宽度需要和最外层的框框宽度一致
            mCheckInRv.layoutParams.also {
                // The wrapper shrinks by the same amount the square lost: 45 - (36 - 30.3) gives
                // 39.
                it.width = (widthDp45 - (witdhDp36 - day15Width)).toInt()
            }.apply {
                mCheckInRv.layoutParams = this
            }

            (mCheckLine.layoutParams as ViewGroup.MarginLayoutParams).also {
                // Raises the line by half of what the square lost: 18 - 5.7 / 2 gives 15.
                it.topMargin = (margin20dp - (witdhDp36 - day15Width) / 2).toInt()
            }.apply {
                mCheckLine.layoutParams = this
            }

        } else {
            // Spare width per line when all squares keep 36dp. For example, a 411-wide screen
            // gives (411 - 54 - 252) / 6 = 17.5, while a 360-wide screen gives exactly 9, so
            // nothing changes.
            val line6Width: Float = (ScreenUtil.screenWidth(context) - ScreenUtil.dp(context, 54f) - 7 * witdhDp36) / 6
            if (line6Width > lineWidthDp9) {
                //线宽调整
                (mCheckLine.layoutParams as ViewGroup.MarginLayoutParams).also {
                    it.width = line6Width.toInt()
                }.apply {
                    mCheckLine.layoutParams = this
                }
                //day方形的宽度需要增加，和最外层的框框宽度一致
                mCheckInRv.layoutParams.also {
                    // The wrapper grows by the extra line width: 45 + 17.5 - 9 gives 53 in the 411
                    // example.
                    it.width = (widthDp45 + line6Width - lineWidthDp9).toInt()
                }.apply {
                    mCheckInRv.layoutParams = this
                }
                //mCheckInReward 也需要距离right增加
                (mCheckInReward.layoutParams as ViewGroup.MarginLayoutParams).also {
                    // marginEnd is only set from API 17, while rightMargin is set on every
                    // version; with 411 both become 8 + 2dp.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        it.marginEnd = (line6Width - lineWidthDp9).toInt() + ScreenUtil.dp(context, 2f)
                    }
                    it.rightMargin = (line6Width - lineWidthDp9).toInt() + ScreenUtil.dp(context, 2f)
                }.apply {
                    mCheckInReward.layoutParams = this
                }
            }
        }
    }

    /**
     * whereAt is treated as a 1-based day number, so the reward data is read at whereAt - 1 and
     * the connecting line is hidden after the last day.
     */
    fun setWhereAt(whereAt: Int) {
        if (whereAt == CheckInAdapter.NUM) {
            mCheckLine.visibility = View.GONE
        } else {
            mCheckLine.visibility = View.VISIBLE
        }
        val index = whereAt - 1
        val dayLabel: String? = SignInManager.manager().getDayLabel(index)
        if (dayLabel != null) {
            mCheckImg.text = "+$dayLabel"
        }
        val rewardText: String? = SignInManager.manager().getRewardText(index)
        // A reward of "0" is hidden the same way as a missing one.
        if (rewardText.isNullOrEmpty() || rewardText == "0") {
            mCheckInReward.visibility = View.GONE
        } else {
            mCheckInReward.visibility = View.VISIBLE
            mCheckInReward.text = "+$rewardText"
        }
        val day = TaskManager.instance().checkInDays()
        if (day != null) {
            var num = day
            // Folds the count into 1..NUM, unlike the adapter's tip, which maps full cycles to 0.
            // For example, 10 gives 3 (cells 1 to 3 done), 14 gives 7 (all done), and 7 stays 7.
            if (num > CheckInAdapter.NUM) {
                if (num % CheckInAdapter.NUM == 0) {
                    num = CheckInAdapter.NUM;
                } else {
                    num %= CheckInAdapter.NUM
                }
            }
            if (whereAt <= num) {
                signInDone();
            } else {
                signInNormal(whereAt);
            }
        } else {
            signInNormal(whereAt)
        }
    }

    private fun signInNormal(index: Int) {
        mCheckDayTv.visibility = View.VISIBLE
        // Shows the formatted day number and hides the tick.
        mCheckDayTv.text = context?.getString(2131689589, index)
        mCheckOkIm.visibility = View.GONE
        mCheckImg.setBackgroundResource(2131231163)
        val colorSignIn = ContextCompat.getColor(mCheckImg.context, 2131100160)
        mCheckImg.setTextColor(colorSignIn)
    }

    private fun signInDone() {
        // Hides the day text and shows the tick image instead.
        mCheckDayTv.visibility = View.GONE
        mCheckOkIm.visibility = View.VISIBLE
        mCheckImg.setBackgroundResource(2131231162)
        val colorSignTextDone = ContextCompat.getColor(mCheckImg.context, 2131100161)
        mCheckImg.setTextColor(colorSignTextDone)
    }
}
