/*
 * Creates new cash and coin record fragments each time showPages runs and passes them to the view
 * as one array, cash first. That order matches the activity's page constants, and nothing happens
 * if mView is null.
 */
package com.belsanex.task.ui.record

import androidx.fragment.app.Fragment

import com.belsanex.base.ui.BasePresenter
import com.belsanex.task.ui.frm.cash.RecordCashFrm
import com.belsanex.task.ui.frm.coin.RecordCoinFrm

class CoinAndCashRecordPresenter(iView: CoinAndCashRecordContract.View) : BasePresenter<CoinAndCashRecordContract.View>(iView), CoinAndCashRecordContract.Presenter  {
    override fun showPages() {
        // 现金记录
        val cashFrm = RecordCashFrm()
        // 金币记录
        val coinFrm = RecordCoinFrm()

        val frmArray = arrayOf<Fragment>(cashFrm, coinFrm)
        mView?.setPaper(frmArray)
    }

    override fun destroy() {
        super.destroy()
    }

}
