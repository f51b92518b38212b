/*
 * Shows a banner carousel in a TaskBannerViewLayout sized in init and handles taps on it. setInfo
 * copies a TaskBanner's list into the layout and registers this holder as its page listener.
 * onPageClicked then maps the tapped banner's act to a report event and an action. The
 * page-selection and scroll callbacks do nothing.
 */
package com.belsanex.task.adapter.task

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.belsanex.analytics.EventReporter
import com.belsanex.base.service.MainManager
import com.belsanex.task.R
import com.belsanex.task.logic.TaskClickHandler
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.logic.card.LuckyCardState
import com.belsanex.task.logic.action.ScratchCardTask
import com.belsanex.task.logic.action.SlotTask
import com.belsanex.task.logic.action.LotteryTask
import com.belsanex.task.model.TaskBanner
import com.belsanex.task.ui.frm.task.TaskBannerViewLayout
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.library.base.util.ScreenUtil

class TaskBannerVH(itemView: View,
                   val mContext: Context?) : RecyclerView.ViewHolder(itemView), TaskBannerViewLayout.PageListener {
    private var mTaskBanner: TaskBanner? = null
    private val mTaskBannerViewLayout: TaskBannerViewLayout = itemView.findViewById<View>(R.id.item_banner_layout) as TaskBannerViewLayout

    init {
        // Full screen width, height derived from the banner's fixed aspect ratio minus side margins
        val params = mTaskBannerViewLayout.layoutParams
        // Example: on a 1080 px wide screen where 16 dp is 48 px, width is 1080 - 96 = 984 and the
        // height is 984 / 3.6444445, about 270 px, while the layout spans the full 1080 px.
        val dp = ScreenUtil.dp2px(mContext, 16f)
        val width = ScreenUtil.screenWidth(mContext) - dp * 2
        params.width = ScreenUtil.screenWidth(mContext)
        params.height = (width / 3.6444445f).toInt()
        mTaskBannerViewLayout.layoutParams = params
    }

    fun setInfo(taskBanner: TaskBanner?) {
        // A null or empty list returns early, so the banners and mTaskBanner bound before stay as
        // they were.
        if (taskBanner?.banners.isNullOrEmpty()) {
            return
        }
        mTaskBanner = taskBanner
        val banners = mTaskBanner?.banners
        if (mTaskBannerViewLayout.viewPager != null && !banners.isNullOrEmpty()) {
            // The list is replaced, not appended, so rebinding does not duplicate pages; count and
            // listener are set before setBuildViewPager is called.
            mTaskBannerViewLayout.banners.clear()
            mTaskBannerViewLayout.banners.addAll(banners)
            mTaskBannerViewLayout.count = mTaskBannerViewLayout.banners.size
            mTaskBannerViewLayout.listener = this
            mTaskBannerViewLayout.setBuildViewPager(banners)
        }
    }

    fun onPageSelected(position: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageClicked(position: Int) {
        val banners = mTaskBanner?.banners ?: return
        if (banners.isNullOrEmpty()) {
            return
        }
        // Out-of-range positions are ignored, so a page index that no longer fits the list cannot
        // index past its end.
        if (position >= banners.size || position < 0) {
            return
        }
        val item = banners[position]
        // Each known act reports its own event name and then starts its action; unknown acts are
        // ignored.
        when (item.act) {
            "gc_lucky_card" -> {
                EventReporter.InviteSender.report("luckycard")
                LuckyCardState.getInstance().start(mContext)
            }

            "gc_daily_invite_friends" -> {
                EventReporter.InviteSender.report("invite")
                TaskClickHandler.getInstance().handle(InviteLogic.getInstance().config, mContext)
            }

			"gc_slot" -> {
                EventReporter.InviteSender.report("slot")
                SlotTask.handleClick()
            }

            "gc_lottery_spin" -> {
                EventReporter.InviteSender.report("lottery")
                LotteryTask.handleClick()
            }

            "gc_scratch_card" -> {
                EventReporter.InviteSender.report("card")
                val scratchTask = ScratchCardTask.getInstance()
                // The scratch task is marked started before its URL, which may be null, is handed
                // to MainManager.openUrl.
                scratchTask.started = true
                val mainManager = ImplProvider.getImpl(MainManager::class.java)
                val scratch = scratchTask.scratchInfo
                mainManager.openUrl(scratch?.url)
            }
        }
    }
}
