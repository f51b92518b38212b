package com.telteto.center.app.core.contract

import com.telteto.center.app.model.ModuleList

/**
 * Module lists kept across screens and activity re-creation: the main screen saves and restores
 * them (also named RecentModuleStore there), the recently-played row reads them.
 */
class ContractHolder private constructor() {

    class WithdrawOptionPresenterContract private constructor() {
        /** The recently-played module of the lobby. */
        @JvmField
        var mainList: ModuleList? = null

        /** The recently-played module of the recommend tab. */
        @JvmField
        var recommendList: ModuleList? = null

        var recentModuleList: ModuleList?
            get() = mainList
            set(value) {
                mainList = value
            }

        var recentModuleListRe: ModuleList?
            get() = recommendList
            set(value) {
                recommendList = value
            }

        companion object {
            private val INSTANCE = WithdrawOptionPresenterContract()

            @JvmStatic
            fun getInstance(): WithdrawOptionPresenterContract = INSTANCE
        }
    }

    companion object {
        val courseOptionPresenterContract: WithdrawOptionPresenterContract
            get() = WithdrawOptionPresenterContract.getInstance()
    }
}
