/*
 * Runs the withdraw screen. It turns task-holder refresh results into an amount-menu request and a
 * PAN card status query, and it checks each redeem tap for balance, invites, login, a bound payout
 * account and PAN card state before it sends the withdraw request. A listener registered with the
 * task holder singleton resets the PAN state on every load result. On success, that listener sends
 * a signed amount-menu request to a listener built around withdrawLogic, whose callback is this
 * presenter. PAN state lives in panCardStatus and is written only by setPanCardStatus, which also
 * resumes or cancels any redeem parked in pendingItem. The withdrawRequesting and panCardLoading
 * flags stop overlapping withdraw and status requests, and release detaches the task listener, the
 * withdrawLogic callback and the PAN manager.
 */
package com.belsanex.task.ui.frm.withdraw.option;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belsanex.analytics.report.Analytics;
import com.belsanex.analytics.event.WithdrawEvent;
import com.belsanex.base.RunTime;
import com.belsanex.base.service.EMain;
import com.belsanex.base.ui.BasePresenter;
import com.belsanex.base.util.LogUtil;
import com.belsanex.common.param.CommonParams;
import com.belsanex.config.ConfigManager;
import com.belsanex.login.GameUserMgr;
import com.belsanex.pancard.PanCardManager;
import com.belsanex.pancard.PanCardUploadListener;
import com.belsanex.pancard.api.PanCardStatusRequest;
import com.belsanex.pancard.api.PanCardStatusResponse;
import com.belsanex.pancard.callback.PanCardCallbackHolder;
import com.belsanex.task.TaskHolder;
import com.belsanex.task.TaskListListener;
import com.belsanex.task.api.AmountMenuResponse;
import com.belsanex.task.api.TaskRequest;
import com.belsanex.task.api.WithdrawRequest;
import com.belsanex.task.api.WithdrawResponse;
import com.belsanex.task.logic.WithdrawLogic;
import com.belsanex.task.model.UserTaskInfo;
import com.belsanex.task.model.WithdrawItem;
import com.belsanex.task.util.RequestParams;
import com.ixnobex.feature.base.publish.ServiceManager;
import com.ixnobex.feature.network.okhttp.BaseRequest;
import com.ixnobex.feature.network.okhttp.HttpCallback;
import com.ixnobex.feature.network.okhttp.OkHttpManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class WithdrawOptionPresenter extends BasePresenter<WithdrawOptionContract.View>
        implements WithdrawLogic.AmountCallback, WithdrawOptionContract.Presenter {
    /**
     * Single shared Companion instance; the byte argument only selects its public constructor and
     * carries no state.
     */
    public static final Companion Companion = new Companion((byte) 0);
    private static final LogUtil.Tag logger = new LogUtil.Tag("WithdrawOption");
    /**
     * Item whose redeem is waiting for a PAN status answer; setPanCardStatus either re-runs
     * redeemItem for it or reports an error, and in both cases clears it.
     */
    private WithdrawItem pendingItem;
    /**
     * Created lazily by initPanCard on the first PAN upload and destroyed in release.
     */
    private PanCardManager panCard;
    /**
     * True from the moment a withdraw request is sent until either of its callbacks runs; a redeem
     * tap during that window is logged and dropped.
     */
    private boolean withdrawRequesting;
    /**
     * True while a PAN status request is in flight; loadPanCardStatus refuses to start a second
     * one, and both of its callbacks clear it.
     */
    private boolean panCardLoading;
    /**
     * Used for string lookups, the PAN manager and the login prompt; release sets it to null, so
     * later callbacks skip any work that needs it.
     */
    private Activity act;
    /**
     * Its callback field points back at this presenter from the constructor until release clears
     * it.
     */
    final WithdrawLogic withdrawLogic;
    /**
     * Starts as NOT_DATA, so a redeem before any status load goes down the load-and-wait path.
     */
    private PanCardStatus panCardStatus = PanCardStatus.NOT_DATA;
    /**
     * Registered with the task holder singleton in the constructor and removed in release, so
     * every refresh of the user task info lands here.
     */
    private final TaskListListener userTaskListener = new TaskListListener() {
        @Override
        public final void onLoadFail() {
            WithdrawOptionContract.View view = mView;
            if (view != null) {
                view.showRefreshUI();
            }
            // A failed load drops any parked redeem and resets PAN state; with no pending item,
            // setPanCardStatus only marks the PAN card as failed in the view.
            pendingItem = null;
            setPanCardStatus(PanCardStatus.NOT_DATA);
        }

        @Override
        public final void onLoadSuccess(UserTaskInfo info) {
            // Clears PAN state before the new status query starts, so a redeem tapped in between
            // sees NOT_DATA and waits for the fresh answer.
            pendingItem = null;
            setPanCardStatus(PanCardStatus.NOT_DATA);
            WithdrawLogic withdrawLogic = WithdrawOptionPresenter.this.withdrawLogic;
            // The amount-menu response is delivered to a listener wrapping withdrawLogic, not to
            // this presenter directly.
            HttpCallback.Listener<AmountMenuResponse> listener = new WithdrawLogic.AmountMenuListener(withdrawLogic);
            BaseRequest.Builder<AmountMenuResponse> request = new BaseRequest.Builder<>();
            // The debug build and the release build use different endpoints; both use the same
            // path.
            if (RunTime.isDebug) {
                request.baseUrl = "http://203.0.113.10:7212";
                request.path = "/cashout/amount_menu";
            } else {
                request.baseUrl = "https://api.withdraw-service.example/vapi/nemo_activity";
                request.path = "/cashout/amount_menu";
            }
            request.listener = listener;
            // The map given to the signer is the same object attached as the request parameters.
            TreeMap<String, String> param = CommonParams.getBaseParams();
            Map<String, String> paramMap = param;
            RequestParams.Signer.sign(paramMap);
            request.params = paramMap;
            request.method = 2;
            request.client = OkHttpManager.getClient();
            new TaskRequest(request, "/cashout/amount_menu").sendRequest();
            // Started after the amount-menu request, so both requests run at the same time; its
            // boolean result is ignored here.
            loadPanCardStatus();
        }
    };
    /**
     * Set as the shared callback holder's listener by initPanCard; each outcome clears pendingItem
     * first, so an upload never re-runs a parked redeem.
     */
    private final PanCardUploadListener panCardListener = new PanCardUploadListener() {

        // Upload status codes compared in onUploadSuccess: acceptCode maps to ACCEPT, pendingCode
        // and auditCode both map to REVIEW.
        private final int pendingCode = 1;
        private final int auditCode = 4001;
        private final int acceptCode = 4002;

        @Override
        public final void onUploadSuccess(int status) {
            LogUtil.Printer.debug(logger, "PanCardUpload onSuccess: " + status);
            pendingItem = null;
            // For example, status 4002 gives ACCEPT, 1 or 4001 gives REVIEW, and any other value
            // such as 0 falls back to NOT_DATA.
            if (status == acceptCode) {
                setPanCardStatus(PanCardStatus.ACCEPT);
            } else if (status == pendingCode || status == auditCode) {
                setPanCardStatus(PanCardStatus.REVIEW);
            } else {
                setPanCardStatus(PanCardStatus.NOT_DATA);
            }
        }

        @Override
        public final void onUploadFail(int status, String msg) {
            LogUtil.Printer.error(logger, "PanCardUpload onFail:" + status + ", " + msg);
            // Any upload failure leaves the PAN card in the unknown state, so the next redeem
            // queries the status again.
            pendingItem = null;
            setPanCardStatus(PanCardStatus.NOT_DATA);
        }
    };

    /**
     * Registers the task listener before withdrawLogic exists, so a refresh must not be triggered
     * until construction finishes.
     */
    public WithdrawOptionPresenter(Activity act, WithdrawOptionContract.View view) {
        super(view);
        this.act = act;
        TaskHolder.Companion.Holder.getInstance().addListener(this.userTaskListener);
        this.withdrawLogic = new WithdrawLogic();
        // Connects withdrawLogic back to this presenter; release sets this to null so no results
        // reach a released presenter.
        this.withdrawLogic.callback = this;
    }

    @Override
    public final void enableTaskRefresh() {
        // Asks the task holder singleton to reload; the outcome arrives through userTaskListener.
        TaskHolder.Companion.Holder.getInstance().refresh(true);
    }

    @Override
    public final void showWithdrawTips() {
        // Both texts are read from the config manager; each is set only while a view is attached.
        WithdrawOptionContract.View view = this.mView;
        if (view != null) {
            ConfigManager.Companion.Holder.getInstance();
            view.setWithdrawResetTip(ConfigManager.getWithdrawResetTip());
        }
        WithdrawOptionContract.View view2 = this.mView;
        if (view2 != null) {
            ConfigManager.Companion.Holder.getInstance();
            view2.setWithdrawNote(ConfigManager.getWithdrawNote());
        }
    }

    @Override
    public final void showInviteTip(WithdrawItem item) {
        if (item != null) {
            String tip = null;
            // An item that needs no invites clears the tip by passing null; for example,
            // invite_num 0 gives showTip(null).
            if (item.getInvite_num() <= 0) {
                WithdrawOptionContract.View view = this.mView;
                if (view != null) {
                    view.showTip(null);
                }
                return;
            }
            WithdrawOptionContract.View view2 = this.mView;
            if (view2 != null) {
                Activity act = this.act;
                // With no activity (after release) the tip is cleared with null instead of a
                // formatted string.
                view2.showTip(act != null ? act.getString(2131624472, Integer.valueOf(item.getInvite_num())) : tip);
            }
        }
    }

    @Override
    public final void showAmountOptions(List<? extends WithdrawItem> list) {
        WithdrawOptionContract.View view = this.mView;
        if (view != null) {
            view.setAmountOption(list);
        }
        UserTaskInfo info = TaskHolder.Companion.Holder.getInstance().getUserTaskInfo();
        if (info != null) {
            LogUtil.Printer.debug(logger, "diffNoviceTime:" + info.getDiffNoviceTime());
            // The time-limited task shows only when both conditions hold: time remains and the
            // list holds a novice item. For example, a diff of 3600 and one item with is_novice 1
            // shows it, while a diff of 0 hides it whatever the list holds.
            if (info.getDiffNoviceTime() <= 0 || !hasNoviceItem(list)) {
                WithdrawOptionContract.View view2 = this.mView;
                if (view2 != null) {
                    view2.hideTimeLimitedTask();
                }
            } else {
                WithdrawOptionContract.View view3 = this.mView;
                if (view3 != null) {
                    view3.showTimeLimitedTask(info.getDiffNoviceTime());
                }
            }
            WithdrawOptionContract.View view4 = this.mView;
            if (view4 != null) {
                view4.setPaytm(info.getPaytm());
            }
        } else {
            WithdrawOptionContract.View view5 = this.mView;
            if (view5 != null) {
                view5.hideTimeLimitedTask();
            }
            WithdrawOptionContract.View view6 = this.mView;
            if (view6 != null) {
                view6.setPaytm(null);
            }
        }
        WithdrawOptionContract.View view7 = this.mView;
        if (view7 != null) {
            view7.hideLoadingUI();
        }
    }

    /**
     * Returns true as soon as one item has is_novice equal to 1; a null or empty list gives false.
     * For example, flags [0, 1] give true and [0, 0] give false.
     */
    private static boolean hasNoviceItem(List<? extends WithdrawItem> itemList) {
        boolean result = false;
        Collection collection = itemList;
        boolean isEmpty = collection == null || collection.isEmpty();
        if (!isEmpty) {
            for (WithdrawItem it : itemList) {
                if (it.getIs_novice() == 1) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public final void showRefreshing() {
        WithdrawOptionContract.View view = this.mView;
        if (view != null) {
            view.showRefreshUI();
        }
    }

    @Override
    public final void redeemItem(final WithdrawItem item) {
        try {
            // Clears any parked item at entry; the NOT_DATA branch below parks the item again if
            // it still has to wait.
            this.pendingItem = null;
            if (item == null) {
                LogUtil.Printer.error(logger, "withdraw error: item null");
                WithdrawOptionContract.View view = this.mView;
                if (view != null) {
                    view.showUnknownError();
                    return;
                }
                return;
            }
            double amount = item.getAmount();
            String className = item.getClassName();
            // The analytics "type" value carries the item amount as a Double.
            Double type = item != null ? Double.valueOf(item.getAmount()) : null;
            Long time;
            Long noviceTime;
            // The click time and remaining novice time are reported only for novice items; for
            // other items they stay null.
            if (item != null && item.getIs_novice() == 1) {
                time = System.currentTimeMillis();
                UserTaskInfo noviceInfo = TaskHolder.Companion.Holder.getInstance().getUserTaskInfo();
                noviceTime = noviceInfo != null ? Long.valueOf(noviceInfo.getDiffNoviceTime()) : null;
            } else {
                time = null;
                noviceTime = null;
            }
            Analytics.Holder.getInstance();
            // Key-value pairs for the event, laid out alternately, so six slots hold three pairs.
            Object[] eventParams = new Object[6];
            // Set only when the PAN card has been accepted
            boolean panCardAccepted = false;
            eventParams[0] = "type";
            eventParams[1] = type;
            eventParams[2] = "time";
            eventParams[3] = time;
            eventParams[4] = "novice_time";
            eventParams[5] = noviceTime;
            Analytics.onEvent("redeem_btn_click", eventParams);
            LogUtil.Printer.debug(logger, "redeem :" + amount);
            // Enough balance means money is at least the amount: money 50 against amount 100 fails
            // with coin_not_enough, while money 100 against 100 passes. Missing user info counts
            // as not enough.
            boolean flag = false;
            UserTaskInfo info = TaskHolder.Companion.Holder.getInstance().getUserTaskInfo();
            if (info != null) {
                flag = info.getMoney() >= amount;
            } else {
                LogUtil.logError(logger, "withdraw error: no userInfo");
            }
            if (!flag) {
                WithdrawOptionContract.View view2 = this.mView;
                if (view2 != null) {
                    view2.showErrorDialog(2131624465);
                }
                WithdrawEvent.Reporter.reportFail("coin_not_enough");
                return;
            }
            // Same comparison for invites: an item needing 3 invites fails for a user with 2.
            // Missing user info also fails.
            int inviteNum = item.getInvite_num();
            boolean enoughInvites = false;
            UserTaskInfo inviteInfo = TaskHolder.Companion.Holder.getInstance().getUserTaskInfo();
            if (inviteInfo != null) {
                enoughInvites = inviteInfo.getInvite_num() >= inviteNum;
            } else {
                LogUtil.logError(logger, "withdraw error: no userInfo");
            }
            if (!enoughInvites) {
                WithdrawOptionContract.View view3 = this.mView;
                if (view3 != null) {
                    view3.showErrorDialog(2131624464);
                }
                WithdrawEvent.Reporter.reportFail("invite_friends_not_enough");
                return;
            }
            // Every logged-in path with a user object returns inside this block; only a user who
            // is not logged in, or has no user object, reaches the login prompt below.
            GameUserMgr userMgr = GameUserMgr.Companion.getInstance();
            if (userMgr.isLogin) {
                GameUserMgr loginMgr = GameUserMgr.Companion.getInstance();
                if (loginMgr.user != null) {
                    UserTaskInfo paytmInfo = TaskHolder.Companion.Holder.getInstance().getUserTaskInfo();
                    if (paytmInfo == null) {
                        LogUtil.Printer.error(logger, "withdraw error: UserTaskInfo null");
                        WithdrawOptionContract.View view4 = this.mView;
                        if (view4 != null) {
                            view4.showUnknownError();
                        }
                        WithdrawEvent.Reporter.reportFail("not_bind_paytm");
                        return;
                    }
                    // An empty or null payout account opens the binding screen and stops the
                    // redeem.
                    if (TextUtils.isEmpty(paytmInfo.getPaytm())) {
                        WithdrawOptionContract.View view5 = this.mView;
                        if (view5 != null) {
                            view5.lunchBindPaytm();
                        }
                        WithdrawEvent.Reporter.reportFail("not_bind_paytm");
                        return;
                    }
                    // Only ACCEPT sets panCardAccepted; every other state ends the redeem here
                    // after its own handling.
                    switch (this.panCardStatus) {
                        // No PAN card on file starts the upload flow instead of withdrawing.
                        case NOT_FOUNT:
                            initPanCard();
                            WithdrawEvent.Reporter.reportFail("not_found_pancard");
                            break;
                        case REVIEW:
                            WithdrawOptionContract.View view6 = this.mView;
                            if (view6 != null) {
                                view6.showPanCardReviewDialog();
                            }
                            WithdrawEvent.Reporter.reportFail("pancard_under_audit");
                            break;
                        case ACCEPT:
                            panCardAccepted = true;
                            break;
                        case NOT_DATA:
                            // If a load is already in flight, or this call starts one, the item is
                            // parked and redeemItem runs again from setPanCardStatus once the
                            // answer arrives. If no load can start (missing channels), the error
                            // is shown at once.
                            if (!this.panCardLoading && !loadPanCardStatus()) {
                                LogUtil.Printer.error(logger, "checkPanCard loadPanCardStatus fail");
                                this.pendingItem = null;
                                WithdrawOptionContract.View view7 = this.mView;
                                if (view7 != null) {
                                    view7.showUnknownError();
                                }
                                break;
                            }
                            // Redeem again once the PAN card status has been loaded
                            this.pendingItem = item;
                            break;
                        default:
                            initPanCard();
                            break;
                    }
                    if (!panCardAccepted) {
                        return;
                    }
                    // Drops a second tap while a withdraw request is outstanding, so one redeem
                    // sends at most one request at a time.
                    if (this.withdrawRequesting) {
                        LogUtil.Printer.error(logger, "redeem error: isWithdrawRequesting");
                        return;
                    }
                    // Set before sending; both callbacks below clear it first, whatever the
                    // outcome.
                    this.withdrawRequesting = true;
                    WithdrawRequest.create(amount, className, new HttpCallback.Listener<WithdrawResponse>() {
                        @Override
                        public final void onResponseSuccess(WithdrawResponse response, Object tag, boolean isFromCache) {
                            withdrawRequesting = false;
                            if (response == null) {
                                LogUtil.Printer.debug(logger, "withdraw fail, response is null");
                                WithdrawOptionContract.View view = mView;
                                if (view != null) {
                                    view.showUnknownError();
                                    return;
                                }
                                return;
                            } else if (response.status < 0) {
                                LogUtil.Printer.error(logger, "withdraw fail, status:" + response.status + ", msg:" + response.msg);
                                WithdrawOptionContract.View view = mView;
                                if (view != null) {
                                    view.showFailDialog(response.msg);
                                    return;
                                }
                                return;
                            } else {
                                LogUtil.Printer.debug(logger, "withdraw status:" + response.status + "  , " + response.msg);
                                String str;
                                switch (response.status) {
                                    case 1:
                                        WithdrawOptionContract.View view2 = mView;
                                        if (view2 != null) {
                                            view2.showLoadingUI();
                                        }
                                        // Reloads the balance after a successful withdraw; the
                                        // result comes back through userTaskListener, which also
                                        // resets PAN state.
                                        TaskHolder.Companion.Holder.getInstance().refresh(true);
                                        WithdrawOptionContract.View view3 = mView;
                                        if (view3 != null) {
                                            view3.showSuccess();
                                            return;
                                        }
                                        return;
                                    case 2:
                                        // Needs the activity for the string lookup, so after
                                        // release this case shows nothing.
                                        if (act != null) {
                                            WithdrawOptionContract.View view4 = mView;
                                            if (view4 != null) {
                                                // R.string.withdraw_err_redeem
                                                str = act.getString(2131624466);
                                                view4.showFailDialog(str);
                                                return;
                                            }
                                            return;
                                        }
                                        return;
                                    case 3:
                                        WithdrawOptionContract.View view5 = mView;
                                        if (view5 != null) {
                                            // Shows the same dialog as the local balance check
                                            // near the top of redeemItem.
                                            view5.showErrorDialog(2131624465);
                                            return;
                                        }
                                        return;
                                    default:
                                        LogUtil.Printer.debug(logger, "withdraw fail, unrecognized status");
                                        WithdrawOptionContract.View view6 = mView;
                                        if (view6 != null) {
                                            view6.showUnknownError();
                                            return;
                                        }
                                        return;
                                }
                            }
                        }

                        @Override
                        public final void onResponseFailure(Exception exception, Object tag) {
                            withdrawRequesting = false;
                            LogUtil.logError(logger, "redeem error:" + (exception != null ? exception.getMessage() : null));
                            WithdrawOptionContract.View view = mView;
                            if (view != null) {
                                view.showUnknownError();
                            }
                        }
                    }).sendRequest();
                    return;
                }
            }
            // Reached only when no logged-in user exists; the login prompt needs the activity, but
            // the not_login report is sent either way.
            if (this.act != null) {
                GameUserMgr.Companion.getInstance();
                GameUserMgr.login((Context) this.act, "redeem_login");
            }
            WithdrawEvent.Reporter.reportFail("not_login");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            WithdrawOptionContract.View view8 = this.mView;
            if (view8 != null) {
                view8.showUnknownError();
            }
        }
    }

    /**
     * Creates the PAN manager once and points the shared callback holder at panCardListener; every
     * call starts a new upload for the current sub-game channel.
     */
    private final void initPanCard() {
        if (this.panCard == null) {
            this.panCard = new PanCardManager(this.act, RunTime.isDebug);
            if (this.panCard != null) {
                PanCardUploadListener listener = this.panCardListener;
                PanCardCallbackHolder.getInstance().listener = listener;
            }
        }
        // Each call reads the channel from the main service again, so a changed channel is used on
        // the next upload.
        EMain mainMgr = ServiceManager.getService(EMain.class);
        String subGameChannel = mainMgr.getSubGameChannel();
        PanCardManager panCard = this.panCard;
        if (panCard != null) {
            panCard.startUpload("YOUR_APP_ID", subGameChannel);
        }
    }

    /**
     * Returns true only when a status request was actually sent. It returns false when a channel
     * or the app id is empty, or when a request is already in flight; only the empty-value case is
     * logged.
     */
    private final boolean loadPanCardStatus() {
        EMain mainMgr = ServiceManager.getService(EMain.class);
        String mainGameChannel = mainMgr.getMainGameChannel();
        String subGameChannel = mainMgr.getSubGameChannel();
        // The main channel, sub channel and app id are checked in that order; the first empty one
        // ends the method with false.
        boolean isEmpty = mainGameChannel == null || mainGameChannel.length() == 0;
        if (!isEmpty) {
            isEmpty = subGameChannel == null || subGameChannel.length() == 0;
            if (!isEmpty) {
                String appId = "YOUR_APP_ID";
                isEmpty = appId.length() == 0;
                if (!isEmpty) {
                    if (this.panCardLoading) {
                        return false;
                    }
                    // Set before the request is sent, so a redeem tap during the request sees the
                    // load as in flight and parks its item.
                    this.panCardLoading = true;
                    PanCardStatusRequest.create(RunTime.isDebug, appId, subGameChannel, mainGameChannel, new HttpCallback.Listener<PanCardStatusResponse>() {
                        @Override
                        public final void onResponseSuccess(PanCardStatusResponse tRes, Object tag, boolean isFromCache) {
                            // Cleared before the result is applied, so a redeem re-run from
                            // setPanCardStatus can start a new load if it needs to.
                            panCardLoading = false;
                            WithdrawOptionPresenter.handlePanCardResult(WithdrawOptionPresenter.this, tRes);
                        }

                        @Override
                        public final void onResponseFailure(Exception e, Object tag) {
                            // A failed query resets the state to NOT_DATA, which cancels any
                            // parked redeem with the generic error.
                            panCardLoading = false;
                            LogUtil.Printer.error(logger, e != null ? e.getMessage() : null);
                            WithdrawOptionPresenter.resetPanCardStatus(WithdrawOptionPresenter.this);
                        }
                    }).sendRequest();
                    return true;
                }
            }
        }
        LogUtil.Printer.error(logger, "loadPanCardStatus fail");
        return false;
    }

    @Override
    public final void release() {
        this.withdrawLogic.callback = null;
        TaskHolder.Companion.Holder.getInstance().removeListener(this.userTaskListener);
        PanCardManager panCard = this.panCard;
        if (panCard != null) {
            panCard.destroy();
        }
        this.act = null;
        super.release();
    }

    /**
     * Single entry point for PAN state. It stores the state, updates the view's PAN marker, and
     * then settles pendingItem: the three known states re-run the parked redeem, and NOT_DATA
     * shows an error instead.
     */
    private void setPanCardStatus(PanCardStatus status) {
        LogUtil.Printer.debug(logger, "setPanCardStatus " + status);
        this.panCardStatus = status;
        switch (status) {
            // The pending marker shows only when a payout account is bound, so users without one
            // see no PAN prompt yet.
            case NOT_FOUNT:
                UserTaskInfo info = TaskHolder.Companion.Holder.getInstance().getUserTaskInfo();
                CharSequence paytm = info != null ? info.getPaytm() : null;
                if (!(paytm == null || paytm.length() == 0)) {
                    WithdrawOptionContract.View view = this.mView;
                    if (view != null) {
                        view.setPanCardPending();
                    }
                }
                // Re-running redeem with the new status lets the item reach the switch again.
                // ACCEPT sends the withdraw, REVIEW shows the review dialog, and NOT_FOUNT starts
                // an upload. The break then clears the item.
                if (this.pendingItem != null) {
                    redeemItem(this.pendingItem);
                    break;
                } else {
                    return;
                }
            case REVIEW:
                WithdrawOptionContract.View view2 = this.mView;
                if (view2 != null) {
                    view2.setPanCardReview();
                }
                if (this.pendingItem != null) {
                    redeemItem(this.pendingItem);
                    break;
                } else {
                    return;
                }
            case ACCEPT:
                WithdrawOptionContract.View view3 = this.mView;
                if (view3 != null) {
                    view3.setPanCardAccept();
                }
                if (this.pendingItem != null) {
                    redeemItem(this.pendingItem);
                    break;
                } else {
                    return;
                }
            // An unknown state with a parked item means the wait has failed, so the user gets the
            // generic error and the item is dropped.
            case NOT_DATA:
                WithdrawOptionContract.View view4 = this.mView;
                if (view4 != null) {
                    view4.setPanCardFail();
                }
                if (this.pendingItem != null) {
                    LogUtil.Printer.error(logger, "update status NOT_DATA, and setPanCardFail");
                    WithdrawOptionContract.View view5 = this.mView;
                    if (view5 != null) {
                        view5.showUnknownError();
                    }
                    this.pendingItem = null;
                    return;
                }
                return;
            default:
                WithdrawOptionContract.View view6 = this.mView;
                if (view6 != null) {
                    view6.setPanCardFail();
                }
                if (this.pendingItem != null) {
                    WithdrawOptionContract.View view7 = this.mView;
                    if (view7 != null) {
                        view7.showUnknownError();
                    }
                    break;
                }
                return;
        }
        // Runs only after a break; it clears the item after the re-run redeem returns, so the same
        // item is never replayed twice.
        this.pendingItem = null;
    }

    /**
     * PAN card states; the spelling NOT_FOUNT is used as is throughout.
     */
    public enum PanCardStatus {
        NOT_FOUNT,
        REVIEW,
        ACCEPT,
        NOT_DATA
    }

    /**
     * Maps a successful status response to a state: "accepted" gives ACCEPT, "auditing" gives
     * REVIEW and "not_found" gives NOT_FOUNT. A null response, an unsuccessful one, a null status,
     * or any other text such as "pending" gives NOT_DATA.
     */
    public static final void handlePanCardResult(WithdrawOptionPresenter instance, PanCardStatusResponse tRes) {
        if (tRes != null && tRes.isSuccess()) {
            String str = tRes.status;
            if (str != null) {
                // The switch matches the string's hash first, and the equals check then confirms
                // the exact text before any state is set.
                switch (str.hashCode()) {
                    case -2146525273:
                        if (str.equals("accepted")) {
                            instance.setPanCardStatus(PanCardStatus.ACCEPT);
                            return;
                        }
                        break;
                    case 976071207:
                        if (str.equals("auditing")) {
                            instance.setPanCardStatus(PanCardStatus.REVIEW);
                            return;
                        }
                        break;
                    case 1615526678:
                        if (str.equals("not_found")) {
                            instance.setPanCardStatus(PanCardStatus.NOT_FOUNT);
                            return;
                        }
                        break;
                }
            }
        }
        instance.setPanCardStatus(PanCardStatus.NOT_DATA);
    }

    /**
     * Used by the status request's failure callback to reach the private setter.
     */
    public static final void resetPanCardStatus(WithdrawOptionPresenter instance) {
        instance.setPanCardStatus(PanCardStatus.NOT_DATA);
    }

    /**
     * Holds no fields or behaviour; it exists only to back the static Companion instance.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(byte marker) {
            this();
        }
    }

}
