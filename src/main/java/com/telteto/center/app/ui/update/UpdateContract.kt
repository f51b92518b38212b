/*
 * Pairs the update screen's view, which shows title, description and version text, with a
 * presenter that checks for an update and starts the download.
 */
package com.telteto.center.app.ui.update

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface UpdateContract {
    interface UpdateView : BaseView<UpdatePresenter> {
        fun setAppUpdateInfo(title: String?, content: String?, ver: String?)
    }

    interface UpdatePresenter : BasePresenter2<UpdateView> {
        fun checkUpdate()

        fun startDownload()
    }
}
