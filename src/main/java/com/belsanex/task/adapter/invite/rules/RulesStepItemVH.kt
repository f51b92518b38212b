/*
 * Binds one rule step. The title and content pass through FormatUtils.formatText, and the step
 * image is loaded with a Glide listener. When loading succeeds, setImagePic sizes the image view
 * from the item's image_w and image_h, given in dp, before the picture is shown.
 */
package com.belsanex.task.adapter.invite.rules

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.belsanex.base.ImageLoader
import com.belsanex.base.util.FormatUtils
import com.belsanex.task.R
import com.belsanex.task.model.RulesStep
import com.ixnobex.library.base.util.DensityUtil

class RulesStepItemVH constructor(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val mTitleTv:TextView?
    private val mContentTv:TextView?
    private val mImageIv: ImageView?



    init {
        mTitleTv = itemView.findViewById<TextView>(R.id.title_tv)
        mContentTv = itemView.findViewById<TextView>(R.id.content_tv)
        mImageIv = itemView.findViewById<ImageView>(R.id.image_iv)
    }
    fun setInfo(info: RulesStep.StepItem?, whereAt: Int) {

        mTitleTv?.text = FormatUtils.formatText(info?.title)
        mContentTv?.text = FormatUtils.formatText(info?.content)
        val context = mImageIv?.context
        if(context != null) {
            // The listener runs after setInfo returns, so it captures this call's info. Returning
            // false from both callbacks lets Glide carry on with its default handling, which on
            // success also sets the drawable on the target.
            ImageLoader.loadImage(context,info?.image, mImageIv, object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    return false
                }

                // Resizes the image view once the picture is loaded
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    setImagePic(resource,info)
                    return false
                }

            })
        }

    }

    /**
     * Resizes the view only when its params are margin params and both dimensions are present;
     * otherwise the view keeps its layout size. For example, image_w 300 and image_h 150 become
     * their pixel equivalents for the screen density.
     */
    private fun setImagePic(dataSource:Drawable?, info:RulesStep.StepItem?) {
        val layoutParams: ViewGroup.LayoutParams? = mImageIv?.layoutParams

        // as? yields null for params that are not MarginLayoutParams, and a null here skips the
        // resize.
        val margin:ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams
        if(margin != null && dataSource != null && mImageIv != null && info != null && info?.image_w != null && info?.image_h != null){
            val context = mImageIv?.context
            margin.width = DensityUtil.dpToPx(context,info!!.image_w!!)
            margin.height = DensityUtil.dpToPx(context,info!!.image_h!!)
            mImageIv.setImageDrawable(dataSource)
        }
    }
}
