package com.belsanex.promotion.spin

import android.app.Activity
import com.belsanex.ad.AdManager
import com.belsanex.ad.callback.AdListener
import com.belsanex.promotion.ui.frm.TurnFrmContract

/**
 * The ad shown before a free spin at the spin counts of [counts] (remote config "go_view_ad").
 * The free-spin button waits ("loading") while that ad loads.
 */
class GoViewAd(var view: TurnFrmContract.TurnFrmView?, private val counts: List<Int>) {

    /** Set when no free spins are left. */
    var finished = false

    val listener = object : AdListener {
        override fun onAdLoaded(id: String) {
            if (id == PLACEMENT && !finished) view?.setRemainCountBtnEnable(true)
        }

        override fun onAdShown(id: String) {
        }

        override fun onAdFailed(id: String, errorMsg: String) {
            if (id == PLACEMENT && !finished) view?.setRemainCountBtnEnable(true)
        }
    }

    init {
        AdManager.instance.addListener(listener)
    }

    fun canShow(count: Int): Boolean = !finished && counts.contains(count)

    /** Loads the ad for the next spin; the button is enabled once it is there. */
    fun loadAd() {
        if (AdManager.instance.isAdReady(PLACEMENT)) {
            view?.setRemainCountBtnEnable(true)
        } else {
            view?.setRemainCountBtnEnable(false)
            AdManager.instance.loadAd(null, PLACEMENT)
        }
    }

    /** Loads the ad ahead of a later spin; [enable] enables the button now. */
    fun preload(enable: Boolean) {
        if (enable) view?.setRemainCountBtnEnable(true)
        AdManager.instance.loadAd(null, PLACEMENT)
    }

    /**
     * True when this spin goes through the ad: shown now (the spin follows when it closes), or
     * not ready (the user is told so).
     */
    fun show(count: Int, activity: Activity, presenter: TurnFrmContract.TurnFrmPresenter): Boolean {
        if (!canShow(count)) return false
        if (!AdManager.instance.isAdReady(PLACEMENT)) {
            view?.showAdsNotReadyDialog()
            loadAd()
            return true
        }
        AdManager.instance.showAd(activity, PLACEMENT, {
            AdManager.instance.callback = null
            presenter.spin(false)
        }, null)
        return true
    }

    companion object {
        const val PLACEMENT = "turn_table_page_go_reward"
    }
}
