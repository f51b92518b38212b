/*
 * Connects the shop screen to its presenter: the view requests refreshes and reloads, and the
 * presenter returns score, countdown expiry and goods.
 */
package com.belsanex.shop.ui.list

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.network.model.Goods

interface ShopListContract {
    interface Presenter : BasePresenter2<View> {
        fun refresh()
        fun onCountdownEnd()
    }

    interface View : BaseView<Presenter> {
        fun setScore(score: String?)
        fun startCountDown(expire: Long)
        fun setGoodsList(goodsList: List<Goods>?)
    }
}
