/*
 * Defines the contract between the spin-wheel screen and its presenter. The view only renders
 * counts, balances, the wheel image and the rotation. The presenter owns spin state, config
 * loading and ad decisions, and calls back into the view.
 */
package com.belsanex.promotion.ui.frm

import com.belsanex.base.ui.BaseView
import com.belsanex.base.ui.BasePresenter2
import com.belsanex.promotion.turntable.data.model.Prize

interface TurnFrmContract {

    interface TurnFrmPresenter : BasePresenter2<TurnFrmView> {
        fun refreshWheel()
        fun spin(userFee: Boolean)
        fun hasRemainCount(): Boolean
        /**
         * Returns the stop angle in degrees together with the chosen prize. When no prize can be
         * matched, it returns a fallback angle with null.
         */
        fun getTargetPrize(): Pair<Int, Prize?>
        fun getRotateParams(): Pair<Float, Long>
        fun showRewardAd(): Boolean
        fun showGoAd(): Boolean
        fun reportSpinResult(reward: Float, hasAd: Boolean)
        //获取是否正在旋转转盘
        fun isSpinning(): Boolean

        //获取用户是否是花费金币（还是免费的）
        fun isUserFee(): Boolean
    }

    interface TurnFrmView : BaseView<TurnFrmPresenter> {
        fun hideQuickSpinBtn()
        fun setQuickConst(coins: Int?)
        fun setCount(count: Int, maxRotate: Int)
        fun setRemainCountBtnFinished()
        fun setRemainCountBtnEnable(isEnable: Boolean)
        fun setCoinNum(coinNum: String?)
        fun setMoneyNum(moneyNum: String?)
        fun setWheelImgSrc(wheelImg: String?)
        fun startRotateAnim()
        fun showAdsNotReadyDialog()
    }
}
