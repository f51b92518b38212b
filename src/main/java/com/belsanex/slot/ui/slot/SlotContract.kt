/*
 * Pairs a passive view with a presenter for a slot screen: the presenter takes lifecycle, button
 * and spin-count events and sends coin count, wheel items, button texts and scroll commands back
 * through the view.
 */
package com.belsanex.slot.ui.slot

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.promotion.turntable.data.bean.WheelItem

/**
 * 老虎机界面
 */
interface SlotContract {
    interface SlotView : BaseView<SlotPresenter> {

        fun setCoinNum(num: String)

        fun initWheel(list: List<WheelItem>)

        /**
         * Takes an index, unlike startJustScroll, which scrolls with no target.
         */
        fun startScroll(rIndex: Int)

        fun startJustScroll()

        fun setBtnInfo(count: String)

        fun setSlotTip(tip: String)

        fun setSlotShareBtnText(text: String)

        fun setSlotInviteBtnText(text: String)

        fun setFeeBtnText(text: String)

        fun hideFeeBtn()
    }

    interface SlotPresenter : BasePresenter2<SlotView> {

        fun onStart()

        fun onStop()

        fun onBackPressed()

        fun onSpinButtonClick()

        fun onInviteButtonClick()

        fun onShareButtonClick()

        fun onFeeButtonClick()

        /**
         * The count is nullable, so implementations must handle null.
         */
        fun onSpinCountChanged(spinCount: Int?)

        fun onSpinFinished(rewardIndex: Int, rewardCount: Int)
    }
}
