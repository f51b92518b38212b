/*
 * Loads the invite page. Each loadRankingList call asks InviteLogic for the invite state and fills
 * the view's code, image and short rules from it, and separately posts a signed invite/ranking
 * request for the chosen period. The period lives in rankType, which setRankType, loadRankingList
 * and the ranking callback all share; the callback uses it to drop answers for a period the user
 * has since left. Both callbacks check that the view is still there before drawing anything.
 */
package com.belsanex.task.ui.frm.invite

import android.app.Activity
import com.belsanex.base.RunTime
import com.belsanex.base.ui.BasePresenter
import com.belsanex.login.UserManager
import com.belsanex.network.base.BaseResponse
import com.belsanex.network.base.ParamsBuilder
import com.belsanex.task.TaskManager
import com.belsanex.task.api.TaskApiRequest
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.model.InviteRankingItem
import com.belsanex.task.util.ParamsSigner
import com.google.gson.annotations.SerializedName
import com.ixnobex.feature.network.okhttp.HttpClientFactory
import com.ixnobex.feature.network.okhttp.HttpRequest
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback

/**
 * The invite page's data: the user's invite state (code, friends invited, coins earned, image,
 * short rules) through [InviteLogic], and the ranking of the chosen period (invite/ranking,
 * type 1 day, 2 week, 3 month). A failed invite state shows the tap-to-refresh row.
 */
class InviteFriendsPresenter(private var activity: Activity?, view: InviteContract.InviteView) :
    BasePresenter<InviteContract.InviteView>(view), InviteContract.InvitePresenter {

    class RankingResponse : BaseResponse() {
        @SerializedName("data")
        var data: Data? = null

        class Data {
            @SerializedName("list")
            var list: List<InviteRankingItem>? = null

            @SerializedName("user")
            var user: InviteRankingItem? = null
        }
    }

    private var rankType = InviteFriendsFrm.RANKING_TYPE_DAILY

    override fun loadRankingList(refresh: Boolean) {
        // The ranking request sent below does not depend on this callback's result.
        InviteLogic.instance.loadInviteInfo { info ->
            val v = view ?: return@loadInviteInfo
            if (info == null) {
                v.showTapRefreshLl()
                return@loadInviteInfo
            }
            v.hideTapRefreshLl()
            val data = InviteLogic.instance.inviteData
            v.setInviteInfo(info)
            // When the invite data has no code, the code from the user's task info is shown
            // instead.
            v.setInviteCode(data?.code ?: TaskManager.getInstance().getUserTaskInfo()?.code)
            v.setInviteImage(data?.image)
            v.setInviteSimpleRules(data?.rules)
        }
        // The view's current tab overrides the stored period. A null answer keeps the previous
        // period, which starts as RANKING_TYPE_DAILY.
        rankType = view?.getRankType() ?: rankType
        loadRanking(rankType)
    }

    override fun setRankType(rankType: Int) {
        this.rankType = rankType
        loadRanking(rankType)
    }

    private fun loadRanking(type: Int) {
        val builder = HttpRequest.RequestBuilder<RankingResponse>()
        builder.baseUrl = if (RunTime.isDebug) "http://203.0.113.1:7212/" else "https://api.app.example/vapi/nemo_activity/"
        builder.path = "invite/ranking"
        val params = ParamsBuilder.getParams()
        params["type"] = type.toString()
        builder.params = ParamsSigner.sign(params)
        builder.method = HttpRequest.METHOD_POST
        builder.client = HttpClientFactory.getClient()
        builder.callback = object : ResponseCallback<RankingResponse> {
            override fun onResponseSuccess(data: RankingResponse?, request: Any?, fromCache: Boolean) {
                // An answer for a period no longer chosen is dropped.
                if (type != rankType) return
                val d = data?.data ?: return
                val uid = UserManager.getInstance().getCurrentUser()?.userId
                // Marks only the row whose uid matches the signed-in user. With no user signed in,
                // uid is null, so every row's isUser becomes false.
                d.list?.forEach { it.isUser = uid != null && it.uid == uid }
                // The separate user entry is always marked as the current user's own line.
                d.user?.isUser = true
                view?.setInviteFriendsList(d.list, d.user)
            }

            override fun onResponseFailure(e: Exception?, request: Any?) {}
        }
        TaskApiRequest(builder, "invite/ranking").sendRequest()
    }

    override fun onDetach() {
        activity = null
        super.onDetach()
    }
}
