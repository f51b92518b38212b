/*
 * Shows banner images in a ViewPager that fills this frame, and passes its scroll events and page
 * taps to one PageListener. Each setBuildViewPager call replaces the pager's adapter. Each page is
 * an ImageView built on demand and removed when the pager releases it.
 */
package com.belsanex.task.ui.frm.task

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belsanex.base.ImageLoader
import com.belsanex.task.model.TaskBanner

/**
 * The banner row of the task list: a pager of banner images; [listener] hears scrolling and the
 * click on a page (by position in [banners]).
 */
class TaskBannerViewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface PageListener {
        fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
        fun onPageScrollStateChanged(state: Int)
        fun onPageClicked(position: Int)
    }

    val viewPager: ViewPager? = ViewPager(context)
    val banners: MutableList<TaskBanner.Banner> = ArrayList()
    var count = 0
    var listener: PageListener? = null

    init {
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Page selection is not passed on; listeners learn about pages only through the scroll
            // callbacks.
            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                listener?.onPageScrollStateChanged(state)
            }
        })
    }

    /** Shows [list] as the pages, one image each. */
    fun setBuildViewPager(list: List<TaskBanner.Banner>) {
        // Copies the list, so later changes to the caller's list do not change the page count the
        // adapter reports. For example, clearing the caller's list after this call still leaves
        // the same pages.
        val pages = ArrayList(list)
        viewPager?.adapter = object : PagerAdapter() {
            override fun getCount(): Int = pages.size

            // The page's key object is the ImageView itself, which instantiateItem returns.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = ImageView(container.context)
                image.scaleType = ImageView.ScaleType.FIT_XY
                ImageLoader.loadImage(container.context, pages[position].image, image)
                // The position passed on is the index into the list given to setBuildViewPager.
                image.setOnClickListener { listener?.onPageClicked(position) }
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
    }
}
