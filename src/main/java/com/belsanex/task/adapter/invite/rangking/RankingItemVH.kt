/*
 * Binds one row of the invite ranking list, filling rank, avatar, nickname, invite count and
 * amount from an InviteRankingItem. The constructor looks up every child view once. setInfo then
 * writes each of them on every bind, because a recycled holder keeps whatever its previous row
 * set. A null item gives a placeholder row whose rank comes from whereAt and whose text fields are
 * blank.
 */
package com.belsanex.task.adapter.invite.rangking

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.ImageLoader
import com.belsanex.base.util.FormatUtils
import com.belsanex.task.R
import com.belsanex.task.model.InviteRankingItem

class RankingItemVH constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mRankTv: TextView
    private val mAvatarIv: ImageView
    private val mNameTv: TextView
    private val mInviteNumTv: TextView
    private val mMoneyTv: TextView
    private val mLayout: View
    private val mRankIconIv: ImageView

    private val mLine: View

    /**
     * Visible only on rows bound with a real item; placeholder rows hide it.
     */
    private val mInviteNumIconIv: ImageView

    init {
        mRankTv = itemView.findViewById(R.id.rank_tv)
        mAvatarIv = itemView.findViewById(R.id.avatar_iv)
        mNameTv = itemView.findViewById(R.id.name_tv)
        mInviteNumTv = itemView.findViewById(R.id.invite_num_tv)
        mMoneyTv = itemView.findViewById(R.id.money_tv)
        mLayout = itemView.findViewById(R.id.item_invite_ranking_layout)
        mRankIconIv = itemView.findViewById(R.id.rank_icon_iv)
        mLine = itemView.findViewById<View>(R.id.line)
        mInviteNumIconIv = itemView.findViewById(R.id.item_icon)
    }

    fun setInfo(info: InviteRankingItem?, whereAt: Int) {
        val context = mLayout.context
        if (null == info) {

            // With no item, whereAt stands in for the rank and is compared as a string. For
            // example, whereAt 2 shows the second medal drawable, while whereAt 12 hides the icon
            // and writes "12" into mRankTv.
            when (whereAt.toString()) {
                "1" -> {
                    mRankIconIv.visibility = View.VISIBLE
                    mRankTv.visibility = View.INVISIBLE
                    mRankIconIv.setImageResource(R.drawable.task_invite_ranking_rank1)

                }
                "2" -> {
                    mRankIconIv.visibility = View.VISIBLE
                    mRankTv.visibility = View.INVISIBLE
                    mRankIconIv.setImageResource(R.drawable.task_invite_ranking_rank2)

                }
                "3" -> {
                    mRankIconIv.visibility = View.VISIBLE
                    mRankTv.visibility = View.INVISIBLE
                    mRankIconIv.setImageResource(R.drawable.task_invite_ranking_rank3)

                }
                else -> {
                    // INVISIBLE rather than GONE keeps the rank slot's space, so the row layout
                    // does not shift between medal and number rows.
                    mRankIconIv.visibility = View.INVISIBLE
                    mRankTv.visibility = View.VISIBLE
                    mRankTv.text = whereAt.toString()
                }

            }
            mInviteNumIconIv.visibility = View.INVISIBLE
            mLine.visibility = View.VISIBLE
            val color = ContextCompat.getColor(context, R.color.task_main)
            mLayout.setBackgroundColor(color)
            // Clearing the texts and resetting the avatar stops a recycled holder from showing its
            // previous item's data.
            mNameTv.text = ""
            mInviteNumTv.text = ""
            mMoneyTv.text = ""
            mAvatarIv.setImageResource(R.drawable.default_photo)
            return
        }
        // rank is a string, so only exactly "1", "2" or "3" get a medal drawable; any other value,
        // including null, falls to the text branch.
        when (info.rank) {
            "1" -> {
                mRankIconIv.visibility = View.VISIBLE
                mRankTv.visibility = View.INVISIBLE
                mRankIconIv.setImageResource(R.drawable.task_invite_ranking_rank1)

            }
            "2" -> {
                mRankIconIv.visibility = View.VISIBLE
                mRankTv.visibility = View.INVISIBLE
                mRankIconIv.setImageResource(R.drawable.task_invite_ranking_rank2)

            }
            "3" -> {
                mRankIconIv.visibility = View.VISIBLE
                mRankTv.visibility = View.INVISIBLE
                mRankIconIv.setImageResource(R.drawable.task_invite_ranking_rank3)

            }
            else -> {
                mRankIconIv.visibility = View.INVISIBLE
                mRankTv.visibility = View.VISIBLE
                // On the current user's own row outside the top three, a fixed string replaces the
                // rank number.
                if (info.isUser)
                    mRankTv.text = context.getString(R.string.task_invite_rank_you)
                else
                    mRankTv.text = info.rank
            }

        }
        // Shown again here because an earlier placeholder bind of this holder may have hidden it.
        mInviteNumIconIv.visibility = View.VISIBLE
        if (null != context) {
            ImageLoader.loadAvatar(context, info.avatar_url, mAvatarIv)
        }
        mNameTv.text = info.nickname
        mInviteNumTv.text = info.invite_num
        // The amount is formatted first and then placed into the ra_amount string.
        mMoneyTv.text = if (null != context) context.getString(R.string.ra_amount, FormatUtils.formatAmount(info.amount)) else null
        // The divider is hidden only on the row whose rank is "1". Placeholder rows always show
        // it.
        if ("1" == info.rank)
            mLine.visibility = View.INVISIBLE
        else mLine.visibility = View.VISIBLE
        val color = ContextCompat.getColor(context, R.color.task_main)
        mLayout.setBackgroundColor(color)
    }
}
