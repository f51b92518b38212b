/*
 * Binds one invite history entry to its row: rank number, name, formatted cash score and a
 * circular avatar, plus a divider line below. Every field accepts a null entry, and each bind sets
 * the divider's visibility.
 */
package com.belsanex.task.adapter.invite.history

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belsanex.base.ImageLoader
import com.belsanex.base.util.PackageUtil
import com.belsanex.task.R
import com.belsanex.task.model.InviteHistoryItem

class InviteHistoryItemVh(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mRankTv: TextView = itemView.findViewById(R.id.rank_tv)

    private val mNameTv: TextView = itemView.findViewById(R.id.name_tv)

    private val mScoreTv: TextView = itemView.findViewById(R.id.score_tv)

    private val mAvatarIv: ImageView = itemView.findViewById(R.id.avatar_iv)

    private val mLineView: View = itemView.findViewById(R.id.line)

    fun setInfo(info: InviteHistoryItem?, isLast: Boolean) {
        val context = itemView.context
        // Shows the index as text, or clears the text when the entry or its index is null.
        mRankTv.text = (info?.index)?.let {
            "$it"
        }
        mNameTv.text = info?.name
        // The score goes through PackageUtil.formatCash and is then inserted into a format string
        // taken from resources.
        mScoreTv.text = context?.getString(2131689997, PackageUtil.formatCash(info?.score_cash))

        if (context != null) {
            // The avatar loads only when the item has an image. Otherwise the ImageView shows the default photo.
            if (!(info?.img.isNullOrEmpty())) {
                ImageLoader.loadCircleImage(
                        context,
                        info?.img,
                        mAvatarIv
                )
            } else {
                mAvatarIv.setImageResource(R.drawable.default_photo)
            }
        }

        // Both branches are needed because a recycled row that was last may be reused mid-list and
        // must show its line again.
        if (isLast) {
            mLineView.visibility = View.GONE
        } else {
            mLineView.visibility = View.VISIBLE
        }
    }
}
