/*
 * Declares the update screen's contract: the presenter loads update info, records its origin and
 * confirms, and the view displays title, version and description.
 */
package com.telteto.center.app.ui.frm.update

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface UpdateContract {

    interface UpdatePresenter : BasePresenter2<UpdateView> {
        fun confirm()
        fun attachView(view: UpdateView)
        fun load()
        fun setFrom(from: String?)
    }

    interface UpdateView : BaseView<UpdatePresenter> {
        fun setUpdateAppInfo(title: String?, ver: String?, des: String?)
    }
}
