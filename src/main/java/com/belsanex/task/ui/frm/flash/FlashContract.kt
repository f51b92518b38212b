/*
 * Declares the view and presenter pair for the flash dialog: the presenter loads configuration,
 * and the view shows its image.
 */
package com.belsanex.task.ui.frm.flash

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView

interface FlashContract {

    interface FlashView : BaseView<FlashPresenter> {
        fun setImage(url: String?)
    }

    interface FlashPresenter : BasePresenter2<FlashView> {
        fun loadFlashConfig()
    }

}
