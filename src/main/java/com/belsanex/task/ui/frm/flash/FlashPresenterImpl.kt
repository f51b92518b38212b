/*
 * Fetches the flash config from the TaskLogic singleton and passes its image URL to the view. If
 * no config exists, the view is left unchanged.
 */
package com.belsanex.task.ui.frm.flash

import com.belsanex.base.ui.BasePresenter
import com.belsanex.task.logic.TaskLogic

class FlashPresenterImpl(iView: FlashContract.FlashView) : BasePresenter<FlashContract.FlashView>(iView), FlashContract.FlashPresenter {

    override fun loadFlashConfig() {
        val logic = TaskLogic.getInstance()
        val info = logic.flashInfo ?: return
        // view is null-safe, so a detached view causes no call.
        view?.setImage(info.imageUrl)
    }
}
