/*
 * Pairs the settings view, which shows the cache size and the logout row, with a presenter that
 * measures and clears cache and logs out.
 */
package com.telteto.center.app.ui.setting

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface SettingContract {
    interface View : BaseView<Presenter> {
        fun setCacheSize(size: String)
        fun showLogoutFrm()
        fun setShowLogoutRv()
    }

    interface Presenter : BasePresenter2<View> {
        fun loadCacheSize()
        fun clearCache()
        fun logout()
    }
}
