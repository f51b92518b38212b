/*
 * Runs the feedback screen: a ViewPager of upload pages, tab headers with a sliding underline, and
 * a submit button. onCreateView reads the arguments. Those arguments set the logging source and
 * decide whether a video page, given any prepared file, follows the screenshot page. onViewCreated
 * then builds the page list, the adapter and the listeners, in that order, and picks the starting
 * page. The shared fragments list is indexed by the pager's current item for the adapter, for the
 * submit button's enabled state and for the submit action. Both cancel and dismissal of the submit
 * dialog pop back and post FEEDBACK_CLOSE on the default EventBus.
 */
package com.ixnobex.feature.feedback.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.viewpager.widget.ViewPager

import com.ixnobex.feature.feedback.R
import com.ixnobex.feature.feedback.service.FeedbackService
import com.ixnobex.feature.feedback.ui.dialog.LoadingDialog
import com.ixnobex.feature.feedback.ui.dialog.SubmitDialog
import com.ixnobex.feature.feedback.util.BackgroundDrawableFactory
import com.ixnobex.feature.feedback.util.FeedbackLogger
import com.ixnobex.feature.feedback.fragment.page.ImageInputFragment
import com.ixnobex.feature.feedback.fragment.page.UploadFragment
import com.ixnobex.feature.feedback.fragment.page.VideoInputFragment
import com.ixnobex.library.base.AppContextHolder as AppContext
import com.ixnobex.library.base.util.NetworkUtil

import org.greenrobot.eventbus.EventBus

import plugin.host.app.delegate.ServiceRegistry

import skin.support.a.a.d

class FeedbackFragment : FeedbackBaseFragment() {
    private var contentView: View? = null
    private var mPageAdapter: FragmentPagerAdapter? = null
    private var loadingDialog: LoadingDialog? = null
    private var isSlideFile = false
    /**
     * Source tag passed as the first argument of every FeedbackLogger event; it keeps this value
     * only when the fragment has no arguments at all.
     */
    private var from: String = "slidebar"
    /**
     * An empty string means no prepared file, which together with isSlideFile decides whether the
     * video page exists.
     */
    private var filePath: String = ""

    /**
     * Pages in pager order; index 0 is always the screenshot page, and index 1, when present, is
     * the video page.
     */
    var fragments = mutableListOf<UploadFragment>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_feedback_upload, container, false)
        // Bundle.getString gives null for a missing key, so the fallback covers both missing
        // arguments and a missing key; getBoolean gives false instead, so the isSlideFile fallback
        // only applies when arguments is null.
        from = arguments?.getString(FROM) ?: from
        filePath = arguments?.getString(FILE_PATH) ?: ""
        isSlideFile = arguments?.getBoolean(IS_SLIDE_FILE) ?: isSlideFile
        FeedbackLogger.logEvent(from, "imp")
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            // Push the toolbar below the status bar
            val params = requireView().findViewById<FrameLayout>(R.id.toolbar).layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = getStatusBarHeight(requireContext())
        }
        ServiceRegistry.register(FeedbackService::class.java)

        // The list is rebuilt on every view creation, so a recreated view does not stack pages on
        // top of the earlier ones.
        fragments.clear()
        fragments.add(ImageInputFragment().apply {
            titleText = this@FeedbackFragment.resources.getString(R.string.select_screenshot)
            hideText = this@FeedbackFragment.resources.getString(R.string.what_is_the_problem_you_meet2)
        })
        // The video page (last) is there when a file is attached or the FAQ entry asks for one.
        if (filePath.isNotEmpty() || isSlideFile) fragments.add(VideoInputFragment().apply { filePreparedPath = filePath })

        requireView().findViewById<LinearLayout>(R.id.llFeedbackBar).visibility = View.GONE

        mPageAdapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]

            // The child fragment manager may hand back a page it kept from an earlier view, so the
            // list is pointed at the instance actually attached.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = super.instantiateItem(container, position)
                if (page is UploadFragment && position < fragments.size) fragments[position] = page
                return page
            }

            override fun getCount(): Int = fragments.size
        }

        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = mPageAdapter

        // A new dialog is made for each view and dismissed in onDestroyView, so showLoading and
        // hidLoading act on this view's dialog.
        loadingDialog = LoadingDialog(context)
        BackgroundDrawableFactory.applyBackground(requireView().findViewById<Button>(R.id.btnSubmit), view.context)
        initEvent()
        updateSubimtStatus()

        // With a file attached or coming from the slide file entry, jump past the last page
        val position = if (filePath.isNotEmpty() || isSlideFile) mPageAdapter?.count ?: 0 else 0
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = position
        // The page change listener is already attached, so a move to another page logs through
        // onPageSelected; staying on page 0 fires no callback, so it is logged here.
        if (position == 0) {
            reporterPV(requireView().findViewById<ViewPager>(R.id.viewpager).currentItem)
        }
    }

    override fun onDestroyView() {
        // The loading dialog is dismissed before the view is torn down so it is not left showing
        // over a view that is gone; the "back" event is logged on every view teardown.
        loadingDialog?.dismiss()
        super.onDestroyView()
        FeedbackLogger.logEvent(from, "back")
    }

    private fun initEvent() {
        requireView().findViewById<FrameLayout>(R.id.cancelLayout).setOnClickListener {
            // The keyboard is hidden using the focused view's window token, or the decor view's
            // token when nothing has focus, before leaving the screen.
            val view = activity?.currentFocus
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
            }
            activity?.onBackPressed()
            EventBus.getDefault().post(FEEDBACK_CLOSE)
        }

        requireView().findViewById<TextView>(R.id.uploadFirstTab).setOnClickListener {
            updateLinePosition(0)
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        }

        requireView().findViewById<TextView>(R.id.uploadSecondTab).setOnClickListener {
            updateLinePosition(1)
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        }

        requireView().findViewById<TextView>(R.id.uploadThirdTab).setOnClickListener {
            updateLinePosition(2)
            requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        }

        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Each page switch moves the underline, refreshes whether submit is allowed for the
            // new page, and logs that page's impression.
            override fun onPageSelected(position: Int) {
                updateLinePosition(position)
                updateSubimtStatus()
                reporterPV(position)
            }
        })

        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Without a network connection only a toast is shown; the page is not asked to submit
            // and no dialog appears.
            if (!NetworkUtil.isConnected(AppContext.get())) {
                Toast.makeText(context, this.getString(R.string.no_networt_connect), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The page under the pager's current item does its own submission; the dialog that
            // follows closes the screen the same way cancel does once it is dismissed.
            fragments[requireView().findViewById<ViewPager>(R.id.viewpager).currentItem].onSubmit()
            val submitDialog = SubmitDialog(activity!!)
            submitDialog.setOnDismissListener {
                activity?.onBackPressed()
                EventBus.getDefault().post(FEEDBACK_CLOSE)
            }
            submitDialog.show()
            FeedbackLogger.logEvent(from, "submit")
        }
    }

    private fun reporterPV(index: Int) {
        when (index) {
            0 -> {
                FeedbackLogger.logEvent(from, "imp_app_error")
            }
            1 -> {
                FeedbackLogger.logEvent(from, "imp_suggestion")
            }
            2 -> {
                FeedbackLogger.logEvent(from, "imp_playback_error")
            }
        }
    }

    /**
     * Enables submit only when the current page reports it can submit, dimming the button to half
     * alpha otherwise. Any throw, such as one raised before the view exists, is swallowed and
     * leaves the button as it was.
     */
    fun updateSubimtStatus() {
        try {
            if (fragments[requireView().findViewById<ViewPager>(R.id.viewpager).currentItem].isCanSubmit()) {
                requireView().findViewById<Button>(R.id.btnSubmit).alpha = 1f
                requireView().findViewById<Button>(R.id.btnSubmit).isClickable = true
            } else {
                requireView().findViewById<Button>(R.id.btnSubmit).alpha = 0.5f
                requireView().findViewById<Button>(R.id.btnSubmit).isClickable = false
            }
        } catch (t: Throwable) {

        }
    }

    fun getDiskCachePath(context: Context): String {
        // The external cache is used when external storage is mounted or is built in; otherwise
        // the internal cache directory is returned.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable()) {
            context.externalCacheDir!!.path
        } else {
            context.cacheDir.path
        }
    }

    fun showLoading() {
        // Nothing is shown or dismissed once the activity is gone or finishing, so no dialog is
        // touched on a window that is closing.
        if (activity == null || activity!!.isFinishing) {
            return
        }
        loadingDialog?.show()
    }

    fun hidLoading() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        loadingDialog?.dismiss()
    }

    private fun updateLinePosition(position: Int) {
        val screenWidth = resources.displayMetrics.widthPixels
        val gapWidth = screenWidth / 3
        // Each tab gets a third of the screen width, and the line is centred in its slot; for
        // example, a 1080 px screen gives 360 px slots, and a 60 px line at position 1 moves to
        // 360 + (360 - 60) / 2 = 510 px.
        val lineTranslateX = gapWidth * position + (gapWidth - resources.getDimensionPixelOffset(R.dimen.feedback_linewidth)) / 2f
        requireView().findViewById<View>(R.id.bottomLineView).animate()
            .translationX(lineTranslateX).setDuration(250)
            .setInterpolator(FastOutLinearInInterpolator()).start()

        val tabLayout = requireView().findViewById<LinearLayout>(R.id.llTagParent)
        // All tab labels are first reset to the grey color, then only the selected one is set to
        // the dark color.
        for (i in 0 until tabLayout.childCount) {
            (requireView().findViewById<LinearLayout>(R.id.llTagParent).getChildAt(i) as TextView).setTextColor(d.a(context, R.color.ft_three_gray_999))
        }
        (requireView().findViewById<LinearLayout>(R.id.llTagParent).getChildAt(position) as TextView).setTextColor(d.a(context, R.color.ft_five_black_333))
    }

    companion object {
        /**
         * Posted on the default EventBus whenever the screen closes, by cancel or after the submit
         * dialog is dismissed.
         */
        const val FEEDBACK_CLOSE = "feedback_close"
        const val FEEDBACK_SELECT_IMAGE = 0x01
        /**
         * The argument keys read in onCreateView.
         */
        const val FROM = "from"
        const val FILE_PATH = "file_path"
        const val IS_SLIDE_FILE = "is_slide_file"
    }
}
