/*
 * Declares the lucky card screen's presenter contract. The View receives display updates such as
 * texts, visibility, the countdown start and card lists. The Presenter receives the start call and
 * user events such as card clicks, finished flips, button clicks and the countdown end.
 */
package com.belsanex.luckycard.ui.luckycard

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.network.model.LuckyCardItem

interface LuckyCardContract {

    interface View: BaseView<Presenter> {
        fun setMoneyText(money: String)
        fun setCoinText(coin: String)
        fun setReduceText(text: String)
        fun startCountTime(mis: Long)
        fun setCountTimerViewVisible(visible: Boolean)
        fun setCdTimerBtnLlVisible(visible: Boolean)
        fun setAddCardsText(text: String)
        fun showFlopCards()
        fun hideFlopCards()
        fun setAddFlipCountBtnVisible(visible: Boolean)
        fun setTopLightImSrc(resInt: Int)
        fun setFlipCardInfoList(list: List<LuckyCardItem>)
        fun setCanOpenCard(isCanOpenCard: Boolean)
        /**
         * In LuckyCardActivity this flips every card whose status is 0.
         */
        fun autoFlipLastCard()
    }

    interface Presenter : BasePresenter2<View> {
        fun start()
        fun onCardClick(card: LuckyCardItem)
        fun onCardsFlipped()
        fun onAddFlipCount()
        fun onOpenAllCards()
        fun onCountdownButtonClick()
        fun onCountdownEnd()
    }
}
