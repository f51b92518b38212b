/*
 * Runs the withdraw option screen. It loads the amount menu and the user's PAN card status, and
 * takes a tapped amount through a chain of checks before it sends the redeem request. Each
 * TaskManager refresh sends the amount menu request, whose result comes back through WithdrawLogic
 * to onAmountOptionsLoaded or onAmountOptionsFailed, and then starts a PAN card status query. The
 * PAN card status is shared state: onAmountSelected reads it, and while it is unknown the tapped
 * item is parked in mPendingWithdrawItem until setPanCardStatus replays it. mActivity is cleared
 * in onDestroy, and every use of it is null-safe.
 */
package com.belsanex.task.ui.withdraw.option

import android.app.Activity
import android.text.TextUtils
import com.belsanex.base.RunTime
import com.belsanex.base.service.MainManager
import com.belsanex.base.ui.BasePresenter
import com.belsanex.base.util.Logger
import com.belsanex.config.ConfigManager
import com.belsanex.login.GameUserMgr
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.pancard.PanCardHelper
import com.belsanex.pancard.PanCardUploadListener
import com.belsanex.pancard.api.PanCardApi
import com.belsanex.pancard.api.PanCardResponse
import com.belsanex.pancard.manager.PanCardManager
import com.ixnobex.feature.base.publish.StatsReporter
import com.belsanex.analytics.report.RedeemManager
import com.belsanex.task.R
import com.belsanex.task.TaskListListener
import com.belsanex.task.TaskManager
import com.belsanex.task.api.AmountMenuResponse
import com.belsanex.task.api.RedeemResponse
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.api.WithdrawApi
import com.belsanex.task.logic.WithdrawLogic
import com.belsanex.task.model.UserTaskInfo
import com.belsanex.task.model.WithdrawItem
import com.belsanex.task.util.TaskParamsHelper
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * mActivity is kept only until onDestroy and is used for login, PAN card capture and string
 * lookups.
 */
class WithdrawOptionPresenter(private var mActivity: Activity?, view: WithdrawOptionContract.OptionView) :
        BasePresenter<WithdrawOptionContract.OptionView>(view), WithdrawLogic.Listener, WithdrawOptionContract.OptionPresenter {

    /**
     * Created lazily by the first launchPanCardUpload call and released in onDestroy.
     */
    private var mPanCardHelper: PanCardHelper? = null
    /**
     * Last known PAN card state. It starts as NOT_DATA, so the first tap sends a status query
     * before any redeem can happen.
     */
    private var mPanCardStatus: PanCardStatus = PanCardStatus.NOT_DATA
    /**
     * True while a status query is in flight. It stops a second query from being sent and lets a
     * tap join the query that is already running.
     */
    private var mPanCardLoading: Boolean = false
    /**
     * The amount tapped while the PAN card status was unknown. setPanCardStatus replays it once
     * through onAmountSelected and then clears it. Any path that sets a status without wanting a
     * replay clears this first.
     */
    private var mPendingWithdrawItem: WithdrawItem? = null
    private val logic = WithdrawLogic()
    /**
     * Set while a redeem request is in flight so that repeated taps send only one request; both
     * response callbacks clear it.
     */
    private var isReqesting = false

    companion object {

        /**
         * Returns true as soon as forEach reaches the first item whose is_novice is 1. Null or
         * empty lists give false. For items with is_novice 0 then 1, it returns true at the second
         * item.
         */
        private fun HasNoviceItem(itemDataList: List<WithdrawItem>?): Boolean {
            if (itemDataList == null || itemDataList.isEmpty()) {
                return false
            }
            itemDataList
                    .filter { it.is_novice == 1 }
                    .forEach { return true }
            return false
        }

        private val TAG = Logger.LogTag("WithdrawOption")

        /**
         * App name passed to both the PAN card upload and the status query.
         */
        private const val PAN_CARD_APP = "demo"
    }

    /**
     * Registered on the shared PanCardManager by launchPanCardUpload. The pending item is cleared
     * before the status is set, so an upload result only updates the PAN card views and never
     * replays a withdrawal.
     */
    private val mPanCardListener = object : PanCardUploadListener {
        override fun onSuccess(code: Int) {
            Logger.d(TAG, "PanCardUpload onSuccess: $code")
            mPendingWithdrawItem = null
            // Codes 1 and 4001 map to REVIEW and 4002 maps to ACCEPT; any other code resets the
            // status to NOT_DATA.
            when(code) {
                1, 4001 -> setPanCardStatus(PanCardStatus.REVIEW)
                4002 -> setPanCardStatus(PanCardStatus.ACCEPT)
                else -> setPanCardStatus(PanCardStatus.NOT_DATA)
            }
        }

        override fun onFail(code: Int, msg: String?) {
            Logger.e(TAG, "PanCardUpload onFail:$code, $msg")
           mPendingWithdrawItem = null
            setPanCardStatus(PanCardStatus.NOT_DATA)
        }
    }

    /**
     * Runs on every TaskManager refresh, including the one started after a successful redeem.
     */
    private val mTaskListener = object : TaskListListener {
       override fun onSuccess(data: UserTaskInfo) {
            // The pending item is cleared first so that the NOT_DATA reset does not show an error
            // dialog for a tap made before the refresh.
            mPendingWithdrawItem = null
            setPanCardStatus(PanCardStatus.NOT_DATA)
            val builder = HttpRequest.Builder<AmountMenuResponse>()
            // Debug and release builds differ only in the base URL; the path is the same.
            if (RunTime.isDebug) {
                builder.baseUrl = "http://203.0.113.10:7212/"
                builder.path = "cashout/amount_menu"
            } else {
                builder.baseUrl = "https://api.service.example/vapi/nemo_activity/"
                builder.path = "cashout/amount_menu"
            }
            // The response goes to logic, which reports back to this presenter because this
            // presenter is set as its listener in init.
            builder.callback = WithdrawLogic.Callback(logic)
            // The request carries the common parameters plus the task-specific ones added by
            // TaskParamsHelper.
            val params = ParamsBuilder.buildCommonParams()
            TaskParamsHelper.appendParams(params)
            builder.params = params
            builder.method = 2
            builder.client = HttpClientFactory.getClient()
            val api = TaskApiRequest(builder, "cashout/amount_menu")
            api.sendRequest()
            // The status is queried again on every refresh, because it was just reset to NOT_DATA.
            loadPanCardStatus()
        }

       // On failure the PAN card status is also reset, which drops any parked tap without showing
       // an error dialog.
       override fun onFailure() {
            view?.showRefreshUI()
            mPendingWithdrawItem = null
            setPanCardStatus(PanCardStatus.NOT_DATA)
        }
    }

    /**
     * Listeners are registered here and removed in onDestroy.
     */
    init {
        TaskManager.getInstance().addListener(mTaskListener)
        logic.listener = this
    }

    override fun onRefresh() {
        // Results arrive through mTaskListener.
        TaskManager.getInstance().refresh(true)
    }

    override fun onPanCardClick() {
        view?.setWithdrawResetTip(ConfigManager.getInstance().getWithdrawResetTip())
        view?.setWithdrawNote(ConfigManager.getInstance().getWithdrawNote())
    }

    override fun onAmountSelected(item: WithdrawItem?) {
        try {
            // 兑换流程如下，
            // 1.登录，跳转登录，
            // 2.绑定paytm
            // 3.绑定或者上传pancard
            // 4.提现
            mPendingWithdrawItem = null
            // A null item ends the flow with an unknown error before anything is reported.
            if (item == null) {
                Logger.e(TAG, "withdraw error: item null")
                view?.showUnknownError()
                return
            }

            // item.amount is both the threshold compared with the user's cash and the value sent
            // to redeem; className is sent as the token.
            val type = item.amount
            val token = item.className
            val itemType = item.amount
            var noviceTime: Long? = null
            var itemTime: Long? = null
            // Time fields are reported only for novice items; otherwise both stay null.
            if(item.is_novice == 1) {
                noviceTime = System.currentTimeMillis()
                itemTime = TaskManager.getInstance().getUserTaskInfo()?.diffNoviceTime
            }
            StatsReporter.getInstance().report("withdraw_btn_click", "type", itemType, "time", noviceTime, "novice_time", itemTime)

            Logger.d(TAG, "redeem :$type")
            var flagCash = false
            // cash_show is a string parsed as a double. A non-numeric value throws
            // NumberFormatException, which the catch at the end turns into an unknown error.
            // Example: cash_show "50.5" passes an amount of 50 but fails an amount of 100. Missing
            // user info also counts as not enough cash.
            val amount = TaskManager.getInstance().getUserTaskInfo()?.cash_show
            if (amount != null) {
                val userAmount = java.lang.Double.valueOf(amount)
                if (userAmount >= type) {
                    flagCash = true
                }
            } else {
                Logger.e(TAG, "withdraw error: no userInfo")
            }
            if(!flagCash) {
                view?.showErrorDialog(R.string.task_no_enought_amount)
                RedeemManager.reportFailReason("cash_not_enough")
                return
            }

            // The user's invite count must be at least the item's invite_num, so with an
            // invite_num of 0 every user passes.
            val inviteNum = item.invite_num
            var flagInviteNum = false
            val userInfo = TaskManager.getInstance().getUserTaskInfo()
            if (userInfo != null) {
                if (userInfo.invite_num >= inviteNum) {
                    flagInviteNum = true
                }
            } else {
                Logger.e(TAG, "withdraw error: no userInfo")
            }
            if (!flagInviteNum) {
                view?.showErrorDialog(R.string.task_no_enought_invite)
                RedeemManager.reportFailReason("invite_friends_not_enough")
                return
            }

            val userLogin = GameUserMgr.getInstance()
            // If the user is not logged in, login starts only when an activity is attached, and
            // this tap always ends here.
            if (!userLogin.loggedIn || GameUserMgr.getInstance().currentUser == null) {
                if (mActivity != null) {
                    GameUserMgr.getInstance().login(mActivity!!, "redeem_login")
                }
                RedeemManager.reportFailReason("not_login")
                return
            }

            // Missing task info at this point is reported under the paytm reason.
            val uInfo = TaskManager.getInstance().getUserTaskInfo()
            if (uInfo == null) {
                Logger.e(TAG, "withdraw error: UserTaskInfo null")
                view?.showUnknownError()
                RedeemManager.reportFailReason("not_bind_paytm")
                return
            }

            if (TextUtils.isEmpty(uInfo.paytm)) {
                view?.lunchBindPaytm()
                RedeemManager.reportFailReason("not_bind_paytm")
                return
            }

            // Only ACCEPT sets this flag, so every other status ends the tap after its own action.
            var needIgnore = false
            when (mPanCardStatus) {
                // No card is on file, so the photo upload starts.
                PanCardStatus.NOT_FOUNT -> {
                    launchPanCardUpload()
                    RedeemManager.reportFailReason("not_found_pancard")
                }
                PanCardStatus.REVIEW -> {
                    view?.showPanCardReviewDialog()
                    RedeemManager.reportFailReason("pancard_under_audit")
                }
                PanCardStatus.ACCEPT -> {
                    needIgnore = true
                }
                PanCardStatus.NOT_DATA -> {
                    // The item is parked while a query is in flight or once one is sent.
                    // setPanCardStatus resumes it when the response arrives. A false result comes
                    // from a missing cuid or uid, and the tap is then reported as an error.
                    val flag = mPanCardLoading || loadPanCardStatus()
                    if(!flag) {
                        Logger.e(TAG, "checkPanCard loadPanCardStatus fail")
                        mPendingWithdrawItem = null
                        view?.showUnknownError()
                    } else {
                        mPendingWithdrawItem = item
                    }
                }
                else -> {
                    launchPanCardUpload()
                }
            }
            if (!needIgnore) {
                return
            }

            // A second tap while the redeem request is pending is dropped.
            if (isReqesting) {
                Logger.e(TAG, "redeem error: isWithdrawRequesting")
                return
            }
            isReqesting = true
            WithdrawApi.redeem(type, token, object : ResponseCallback<Any> {
                override fun onResponseSuccess(response: Any?, tag: Any?, isCache: Boolean) {
                    // A status below zero shows the server message; otherwise the status value
                    // picks the outcome.
                    val res = response as RedeemResponse?
                    isReqesting = false
                    if (res != null) {
                        if (res.status < 0) {
                            Logger.e(TAG, "withdraw fail, status:" + res.status + ", msg:" + res.msg)
                            view?.showFailDialog(res.msg)
                            return
                        }
                        Logger.d(TAG, "withdraw status:" + res.status + "  , " + res.msg)
                        when (res.status) {
                            // On success the task data is refreshed, so cash, the menu and the PAN
                            // card status reload, and then success is shown.
                            1 -> {
                                view?.showLoadingUI()
                                TaskManager.getInstance().refresh(true)
                                view?.showSuccess()
                            }
                            // The activity is needed for the string; once it has been cleared,
                            // nothing is shown.
                            2 -> mActivity?.let {
                                view?.showFailDialog(it.getString(R.string.withdraw_err_redeem))
                            }
                            3 -> {
                                view?.showErrorDialog(R.string.task_no_enought_amount)
                            }
                            else -> {
                                Logger.d(TAG, "withdraw fail, unrecognized status")
                                view?.showUnknownError()
                            }
                        }
                    } else {
                        Logger.d(TAG, "withdraw fail, response is null")
                        view?.showUnknownError()
                    }
                }

                override fun onResponseFailure(e: Exception?, tag: Any?) {
                    isReqesting = false
                    Logger.e(TAG, "redeem error:" + e?.message)
                    view?.showUnknownError()
                }
            }).sendRequest()
        } catch (e: NumberFormatException) {
            // Reached when cash_show is not a number during the cash check.
            e.printStackTrace()
            view?.showUnknownError()
        }
    }

    /**
     * Called through logic once the amount menu loads. The time-limited banner shows only when
     * diffNoviceTime is above zero and at least one item is a novice item; otherwise, or when
     * there is no user info, it is hidden.
     */
    override fun onAmountOptionsLoaded(itemData: List<WithdrawItem>?) {
        view?.setAmountOption(itemData)
        val data = TaskManager.getInstance().getUserTaskInfo()
        if (data != null) {
            Logger.d(TAG, "diffNoviceTime:" + data.diffNoviceTime)
            if (data.diffNoviceTime > 0 && HasNoviceItem(itemData)) {
                view?.showTimeLimitedTask(data.diffNoviceTime)
            } else {
                view?.hideTimeLimitedTask()
            }
            view?.setPaytm(data.paytm)
        } else {
            view?.hideTimeLimitedTask()
            view?.setPaytm(null)
        }

        view?.hideLoadingUI()
    }

    override fun onAmountOptionsFailed() {
        view?.showRefreshUI()
    }

    override fun onWithdrawClick(item: WithdrawItem?) {
        if (item == null) {
            return
        }
        // Items that need invites show their requirement. For example, an invite_num of 3 formats
        // task_invite_tips with 3, while zero or less clears the tip.
        if (item.invite_num <= 0) {
            view?.showTip(null)
        } else {
            view?.showTip(mActivity?.getString(R.string.task_invite_tips, item.invite_num))
        }
    }

    /**
     * Undoes the registrations made in init and launchPanCardUpload. The PanCardManager listener
     * is cleared only if it is still this presenter's, compared by identity, so a listener set
     * elsewhere stays.
     */
    override fun onDestroy() {
        logic.listener = null
        TaskManager.getInstance().removeListener(mTaskListener)
        mPanCardHelper?.release()
        if (PanCardManager.getInstance().listener === mPanCardListener) {
            PanCardManager.getInstance().listener = null
        }
        mActivity = null
        super.onDestroy()
    }

    /**
     * 拍照上传 pan_card
     */
    private fun launchPanCardUpload() {
        // The helper is created and the listener registered only once; later calls reuse the
        // helper.
        if (mPanCardHelper == null) {
            mPanCardHelper = PanCardHelper(mActivity, RunTime.isDebug)
            if (mPanCardHelper != null) {
                PanCardManager.getInstance().listener = mPanCardListener
            }
        }

        val mainMgr = ImplProvider.getImpl(MainManager::class.java)
        val uid = mainMgr.getUid()
        mPanCardHelper?.launchUpload(PAN_CARD_APP, uid)
    }

    /**
     * Returns true only when a query is sent. It returns false without sending when cuid or uid is
     * null or empty, or when a query is already running. A successful response goes to
     * handlePanCardResponse, and a failure sets NOT_DATA.
     */
    private fun loadPanCardStatus(): Boolean {
        val mainMgr = ImplProvider.getImpl(MainManager::class.java)
        val cuid = mainMgr.getCuid()
        val uid = mainMgr.getUid()
        if(cuid.isNullOrEmpty() || uid.isNullOrEmpty() || PAN_CARD_APP.isEmpty()) {
            Logger.e(TAG, "loadPanCardStatus fail")
            return false
        }
        if(mPanCardLoading) {
            return false
        }

        // Set before sending so that a tap during the query joins it instead of sending another;
        // both callbacks clear it before they update the status.
        mPanCardLoading = true
        PanCardApi.queryStatus(RunTime.isDebug, PAN_CARD_APP, uid, cuid, object : ResponseCallback<Any> {
            override fun onResponseSuccess(response: Any?, tag: Any, isCache: Boolean) {
                val res = response as PanCardResponse?
                mPanCardLoading = false
                handlePanCardResponse(res)
            }

            override fun onResponseFailure(e: Exception?, tag: Any) {
                mPanCardLoading = false
                Logger.e(TAG, e?.message)
                setPanCardStatus(PanCardStatus.NOT_DATA)
            }
        }).sendRequest()
        return true
    }

    /**
     * Stores the status, updates the PAN card views and resolves any parked tap. For NOT_FOUNT,
     * REVIEW and ACCEPT, the item is cleared before onAmountSelected runs again, so the replay
     * re-checks everything against the new status and is not parked again. For NOT_DATA, a parked
     * tap ends with an unknown error.
     */
    private fun setPanCardStatus(status: PanCardStatus) {
        Logger.d(TAG, "setPanCardStatus $status")
        mPanCardStatus = status
        when(status) {
            PanCardStatus.NOT_FOUNT -> {
                val uInfo = TaskManager.getInstance().getUserTaskInfo()
                // The pending marker is shown only to users who have paytm bound.
                if(!uInfo?.paytm.isNullOrEmpty()) {
                    view?.setPanCardPending()
                }
                val item = mPendingWithdrawItem ?: return
                mPendingWithdrawItem = null
                onAmountSelected(item)
            }
            PanCardStatus.REVIEW -> {
                view?.setPanCardReview()
                val data = mPendingWithdrawItem ?: return
                mPendingWithdrawItem = null
                onAmountSelected(data)
            }
            PanCardStatus.ACCEPT -> {
                view?.setPanCardAccept()
                val data = mPendingWithdrawItem ?: return
                mPendingWithdrawItem = null
                onAmountSelected(data)
            }
            PanCardStatus.NOT_DATA -> {
                view?.setPanCardFail()
                if(mPendingWithdrawItem != null) {
                    Logger.e(TAG, "update status NOT_DATA, and setPanCardFail")
                    view?.showUnknownError()
                    mPendingWithdrawItem = null
                }
            }
            else -> {
                view?.setPanCardFail()
                if(mPendingWithdrawItem != null) {
                    view?.showUnknownError()
                    mPendingWithdrawItem = null
                }
            }
        }
    }

    /**
     * NOT_DATA is used both before any answer arrives and after a failed or unrecognised answer.
     */
    enum class PanCardStatus {
        NOT_FOUNT,
        REVIEW,
        ACCEPT,
        NOT_DATA
    }

    /**
     * A null or unsuccessful response, or an unknown code, gives NOT_DATA; only not_found,
     * auditing and accepted map to the other states.
     */
    private fun handlePanCardResponse(res: PanCardResponse?) {
        if(res == null || !res.isSuccess) {
            setPanCardStatus(PanCardStatus.NOT_DATA)
        } else {
            when(res.code) {
                "not_found" -> setPanCardStatus(PanCardStatus.NOT_FOUNT)
                "auditing" -> setPanCardStatus(PanCardStatus.REVIEW)
                "accepted" -> setPanCardStatus(PanCardStatus.ACCEPT)
                else -> setPanCardStatus(PanCardStatus.NOT_DATA)
            }
        }
    }
}
