/*
 * Declares the invite screen's contract. The view exposes its rank type and shows invite info, a
 * ranking list with the current user's own entry, an invite code, an image, simple rules and a
 * tap-to-refresh row. The presenter keeps the rank type and loads the ranking.
 */
package com.belsanex.task.ui.frm.invite

import com.belsanex.base.ui.BasePresenter2
import com.belsanex.base.ui.BaseView
import com.belsanex.task.logic.invite.InviteLogic
import com.belsanex.task.model.InviteRankingItem
import com.belsanex.task.model.InviteSimpleRulesConfig

class InviteContract {

    interface InviteView : BaseView<InvitePresenter> {

        fun getRankType(): Int

        fun setInviteInfo(info: InviteLogic.InviteInfo?)

        fun setInviteFriendsList(list: List<InviteRankingItem>?, userInfo: InviteRankingItem?)

        fun setInviteCode(code: String?)

        fun setInviteImage(imageUri: String?)

        fun showTapRefreshLl()

        fun hideTapRefreshLl()

        fun setInviteSimpleRules(rulesConfig: InviteSimpleRulesConfig?)
    }

    interface InvitePresenter : BasePresenter2<InviteView> {
        fun setRankType(rankType: Int)

        /**
         * refresh is passed through to the implementation, which decides what it does.
         */
        fun loadRankingList(refresh: Boolean)
    }
}
