/*
 * Defines the two-way contract between the redeem screen and its presenter. The view forwards
 * goods, email submissions and task-info requests, and the presenter pushes back card text, button
 * state, email errors and email-row visibility.
 */
package com.belsanex.shop.ui.redeem

import com.belsanex.base.ui.IPresenter
import com.belsanex.base.ui.BaseView
import com.belsanex.network.model.Goods

interface RedeemContract {
    interface RedeemPresenter : IPresenter<RedeemView> {
        fun setGoods(goods: Goods?)
        fun submitEmail(email: String?)
        fun requestTaskInfo()
    }

    interface RedeemView : BaseView<RedeemPresenter> {
        fun setCardName(name: String?)
        fun setCardFee(fee: String?)
        fun setEmailErrMsg(msg: String?)
        fun setBottomBtnText(text: String?)
        fun setBottomBtnBg(resId: Int)
        fun showEmailLl()
    }
}
