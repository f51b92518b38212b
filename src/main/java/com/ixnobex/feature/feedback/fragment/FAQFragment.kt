/*
 * Shows a help screen that lists FAQ entries and, on tap, swaps the same container to a detail
 * view of one entry, with curType recording which view is showing. FAQ data comes from a remote
 * config JSON string, or from a bundled asset when that string is empty, and is parsed into
 * faqData each time the view is created. The detail view turns inline anchor tags into clickable
 * spans and offers yes/no faces whose choice is logged on leaving the detail or destroying the
 * view. It also shows a support address that opens a mail app. A back callback is enabled only
 * while a detail is shown and the fragment is resumed, so back returns to the list before leaving
 * the screen.
 */
package com.ixnobex.feature.feedback.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.ixnobex.feature.base.host.ActivationReader
import com.ixnobex.feature.base.publish.ImplProvider
import com.ixnobex.feature.feedback.R
import com.ixnobex.feature.feedback.api.FeedbackSupport
import com.ixnobex.feature.feedback.util.BackgroundDrawableFactory
import com.ixnobex.feature.feedback.util.FeedbackLogger
import com.ixnobex.feature.feedback.model.FAQModel
import com.ixnobex.feature.feedback.network.FeedbackNetworkManager
import com.ixnobex.feature.remoteconfig.RemoteConfigManager
import com.ixnobex.library.base.util.JsonUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import skin.support.a.a.d
import skin.support.widget.SkinCompatImageView
import plugin.host.app.delegate.ServiceRegistry
import java.io.BufferedReader
import java.io.InputStreamReader

class FAQFragment : FeedbackBaseFragment() {

    /**
     * Source tag sent with every log event and to openFeedback; replaced by the FROM argument when
     * one is present.
     */
    private var from: String = "slidebar"
    /**
     * Which view fills llContent, TYPE_LIST or TYPE_DETAIL; back handling, logging and the upload
     * flag all branch on it.
     */
    private var curType = TYPE_LIST
    /**
     * Yes/no choice for the current detail, FACE_EMPTY until a face is tapped and reset to
     * FACE_EMPTY after back leaves a detail.
     */
    private var curFace = FACE_EMPTY
    /**
     * Last FAQ opened in a detail; it stays set after returning to the list, and the submit click
     * reads it only while curType is TYPE_DETAIL.
     */
    private var curFAQModel: FAQModel? = null
    lateinit var feedbackSupport: FeedbackSupport
    /**
     * Cleared and refilled in onViewCreated, so a recreated view reads the config again.
     */
    var faqData: MutableList<FAQModel> = mutableListOf()
    /**
     * These getters search the view tree on every access and throw through requireView outside the
     * view's lifetime.
     */
    private val toolbar get() = requireView().findViewById<View>(R.id.toolbar)
    private val llSubmit get() = requireView().findViewById<View>(R.id.llSubmit)
    private val flBack get() = requireView().findViewById<View>(R.id.flBack)
    private val llHotTitle get() = requireView().findViewById<View>(R.id.llHotTitle)
    private val llContent get() = requireView().findViewById<ViewGroup>(R.id.llContent)
    /**
     * Starts disabled; showDetail and onResume enable it, while showListData and onPause disable
     * it, so it only intercepts back while a detail is on screen.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            onBackPressed()
        }
    }

    companion object {
        private const val TYPE_LIST = 0
        private const val TYPE_DETAIL = 1
        private const val FACE_EMPTY = 0
        private const val FACE_YES = 2
        private const val FACE_NO = 1
        const val FROM = "from"
        const val ASSETS_FILE_NAME = "feedback_faq"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so closeFeedback only receives events
        // while a view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.feedback_faq_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // Keeps the default when the key is absent.
            from = it.getString(FROM, from)
        }
        feedbackSupport = ImplProvider.getImpl(FeedbackSupport::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val layoutParams = (toolbar.layoutParams as ViewGroup.MarginLayoutParams)
            // From API 21 the toolbar is pushed down by the height returned by getStatusBarHeight.
            layoutParams.topMargin = getStatusBarHeight(context!!)
        }
        var faqList = RemoteConfigManager.getConfig("app_ui", "feedback").getValue("faq_list")
        // Only a present but empty config value falls back to the bundled asset; a null value
        // skips both loads and leaves faqData empty.
        if (faqList != null && faqList.isEmpty()) {
            faqList = getFromAssets(context!!, ASSETS_FILE_NAME)
        }
        faqData.clear()
        if (faqList != null && faqList.isNotEmpty()) {
            // Each JSON element becomes one FAQModel, kept in order, and later one list row.
            faqData.addAll(JsonUtil.parseJsonList(faqList, FAQModel::class.java))
        }
        BackgroundDrawableFactory.applyBackground(llSubmit, view.context)
        llSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page field is help_feedback on the list and the FAQ id in a detail.
                if (curType == TYPE_LIST) {
                    FeedbackLogger.log("help_feedback", "page", "help_feedback", "from", from, "act", "feedback")
                } else if (curFAQModel != null) {
                    FeedbackLogger.log("help_feedback", "page", curFAQModel!!.id, "from", from, "act", "feedback")
                }
                // File upload is offered only from a detail whose FAQ has isUploadFile set.
                feedbackSupport.openFeedback(
                    requireActivity(), from,
                    curType != TYPE_LIST && curFAQModel != null && curFAQModel!!.isUploadFile
                )
            }

        })
        showListData()
        flBack.setOnClickListener {
            onBackPressed()
        }
        // Registering with this fragment as lifecycle owner ties the callback to the fragment's
        // lifecycle; its enabled flag alone decides whether it handles back.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    private fun onBackPressed() {
        // In a detail, back returns to the list, logs the face choice, then clears it so the next
        // detail starts fresh; otherwise the activity handles back.
        if (curType == TYPE_DETAIL) {
            showListData()
            uploadFace()
            curFace = FACE_EMPTY
        } else {
            activity?.onBackPressed()
        }
    }

    private fun showListData() {
        // Logged each time the list is shown, including on return from a detail.
        FeedbackLogger.log("help_feedback", "page", "help_feedback", "from", from)
        curType = TYPE_LIST
        llHotTitle.visibility = View.VISIBLE
        // Rebuilds every row from faqData; each row's click opens that entry's detail.
        llContent.removeAllViews()
        for (faq in faqData) {
            val view = layoutInflater.inflate(R.layout.faq_item, llContent, false)
            val textView = view.findViewById<TextView>(R.id.tvTitle)
            textView.text = faq.title
            llContent.addView(view)
            view.setOnClickListener {
                showDetail(faq)
            }
        }
        onBackPressedCallback.isEnabled = false
    }

    private fun showDetail(faqModel: FAQModel) {
        curType = TYPE_DETAIL
        llHotTitle.visibility = View.GONE
        curFAQModel = faqModel
        llContent.removeAllViews()
        val view = layoutInflater.inflate(R.layout.item_faq_detail, llContent, false)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val tvDes = view.findViewById<TextView>(R.id.tvContent)
        val tvEmail = view.findViewById<TextView>(R.id.tvEmail)
        val ivNo = view.findViewById<SkinCompatImageView>(R.id.iv_no)
        val ivYes = view.findViewById<SkinCompatImageView>(R.id.iv_yes)
        // The two faces act as a toggle pair: tapping the selected face clears it, tapping the
        // other selects it and resets its partner. Example: with curFace FACE_YES, tapping no
        // gives FACE_NO with yes unselected; tapping no again gives FACE_EMPTY.
        ivNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ivYes.applySkin()
                ivNo.applySkin()
                if (curFace == FACE_NO) {
                    ivNo.setImageResource(R.drawable.icon_no_unselect)
                    curFace = FACE_EMPTY
                } else {
                    ivNo.setImageResource(R.drawable.icon_no_select)
                    ivNo.clearColorFilter()
                    curFace = FACE_NO
                }
                ivYes.setImageResource(R.drawable.icon_yes_unselect)
            }

        })
        ivYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ivYes.applySkin()
                ivNo.applySkin()
                if (curFace == FACE_YES) {
                    ivYes.setImageResource(R.drawable.icon_yes_unselect)
                    curFace = FACE_EMPTY
                } else {
                    ivYes.setImageResource(R.drawable.icon_yes_select)
                    ivYes.clearColorFilter()
                    curFace = FACE_YES
                }
                ivNo.setImageResource(R.drawable.icon_no_unselect)
            }

        })
        tvTitle.text = faqModel.title
        // contentText starts empty, so the span offsets parseFaq records match positions in the
        // returned text.
        val srb = parseFaq(faqModel, StringBuilder())
        tvDes.text = srb
        // LinkMovementMethod lets the ClickableSpans receive taps.
        tvDes.movementMethod = LinkMovementMethod.getInstance()
        //add long sentence for email
        val title = resources.getString(R.string.text_help_desc)
        // Remote config can override the support address; feedbackSupport.email is the default.
        val email =
            RemoteConfigManager.getConfig("app_ui", "feedback").getValue("email", feedbackSupport.email)
        // The address follows the help text, so its spans cover title.length up to title.length +
        // email.length; a 10-char text and a 15-char address give 10..25.
        val text = title + email
        val spannableString = SpannableString(text)
        val start = title.length
        val end = title.length + email.length
        spannableString.setSpan(
            ForegroundColorSpan(d.a(context, R.color.color_accent)),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Tapping the address logs a gmail action and starts the mail flow.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                FeedbackLogger.log(
                    "help_feedback",
                    "page",
                    faqModel.id,
                    "from",
                    from,
                    "act",
                    "gmail"
                )
                sendEmail(email)
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvEmail.movementMethod = LinkMovementMethod.getInstance()
        tvEmail.text = spannableString

        llContent.addView(view)
        onBackPressedCallback.isEnabled = true
    }

    private fun sendEmail(email: String) {
        // Before composing, a feedback record carrying the did and sid is committed through
        // FeedbackNetworkManager with empty extra text and no attachments.
        val activationReader: ActivationReader = ServiceRegistry.get(ActivationReader::class.java)
        FeedbackNetworkManager.commitFeedback(
            "commit for email did = " + activationReader.did + " sid = " + activationReader.sid,
            "",
            ArrayList()
        )
        var deviceInfo = feedbackSupport.getDeviceInfo()
        // When no device info is available, the body falls back to many blank lines, a divider, a
        // note and the sid/did.
        if (deviceInfo.isEmpty()) {
            deviceInfo =
                "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n----------------------------------------------------\n" +
                        " your device info will help us solve problems or improve experience.\n" +
                        "\n>device info:" + activationReader.sid + "/" + activationReader.did
        }
        var intent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a bare mailto: URI targets email apps; the recipient goes in
        // EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"))
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSupport.subject)
        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo)
        activity?.let {
            // The intent starts only if some app resolves it; otherwise the tap ends after the
            // commit and the log.
            if (intent.resolveActivity(it.packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables back interception after onPause disabled it, but only if a detail is still
        // showing.
        if (curType == TYPE_DETAIL) {
            onBackPressedCallback.isEnabled = true
        }
    }

    override fun onPause() {
        super.onPause()
        onBackPressedCallback.isEnabled = false
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register in onCreateView; a face chosen before the view goes away is
        // still logged here.
        EventBus.getDefault().unregister(this)
        uploadFace()
    }

    private fun uploadFace() {
        // Logs solved or unsolved for the last opened FAQ, with an empty id if none was opened;
        // FACE_EMPTY logs nothing.
        if (curFace == FACE_YES) {
            FeedbackLogger.log(
                "help_feedback",
                "page",
                curFAQModel?.id ?: "",
                "from",
                from,
                "act",
                "solved"
            )
        } else if (curFace == FACE_NO) {
            FeedbackLogger.log(
                "help_feedback",
                "page",
                curFAQModel?.id ?: "",
                "from",
                from,
                "act",
                "unsolved"
            )
        }
    }

    /**
     * Strips `<a ...='url'>title</a>` tags from the FAQ content into [contentText]
     * and turns each link title into a clickable span.
     */
    private fun parseFaq(faqModel: FAQModel, contentText: StringBuilder): SpannableString {
        // Each pass cuts the text up to the next </a>, copies what precedes <a into contentText,
        // then the link title, and records its span. Example: "See <a href='u'>here</a> now" gives
        // the segment "See <a href='u'>here". contentText becomes "See " (start 4), then "See
        // here" (end 8), with url u. The tail " now" is appended after the loop, giving "See here
        // now" with a span over 4..8.
        var content = faqModel.content
        val spanList = ArrayList<TextSpanModel>()
        while (true) {
            var closeIndex = content.indexOf("</a>")
            if (closeIndex < 0) {
                break
            }
            val segment = content.substring(0, closeIndex)
            // Skips the four characters of </a> so the next pass starts after this link.
            closeIndex += 4
            content = content.substring(closeIndex)
            val openIndex = segment.indexOf("<a")
            if (openIndex >= 0) {
                val spanModel = TextSpanModel()
                contentText.append(segment.substring(0, openIndex))
                spanModel.start = contentText.length
                val tagEnd = segment.indexOf(">", openIndex)
                if (tagEnd >= 0) {
                    val linkTitle = segment.substring(tagEnd + 1)
                    contentText.append(linkTitle)
                    spanModel.title = linkTitle
                    spanModel.end = contentText.length
                    val tag = segment.substring(openIndex, tagEnd)
                    // The url is taken between the first and last single quote of the opening tag;
                    // a tag without quotes keeps its title as plain text and adds no span.
                    var urlStart = tag.indexOf("'")
                    val urlEnd = tag.lastIndexOf("'")
                    if (urlStart >= 0 && urlEnd >= 0) {
                        urlStart++
                        spanModel.url = tag.substring(urlStart, urlEnd)
                        spanList.add(spanModel)
                    }
                }
            }
        }
        // Whatever follows the last </a>, or the whole content when there is none, is appended as
        // plain text.
        contentText.append(content)
        val spannableString = SpannableString(contentText)
        for (spanModel in spanList) {
            setTextStyle(spannableString, spanModel.start, spanModel.end, spanModel.url, spanModel.title, faqModel.id)
        }
        return spannableString
    }

    private fun setTextStyle(
        spannableString: SpannableString,
        start: Int,
        end: Int,
        url: String,
        title: String,
        faqId: String
    ) {
        // Underline, accent color and click handler share one range; a click opens the url with
        // its title and logs the action.
        spannableString.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.color_accent)),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                feedbackSupport.openLink(url, title)
                FeedbackLogger.log("help_feedback", "page", faqId, "from", from, "act", "smartmuxer")
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun getFromAssets(context: Context, fileName: String): String? {
        try {
            // Reads the asset line by line and joins the lines with no separator; any failure,
            // such as a missing asset, returns null, which onViewCreated treats as no data.
            val inputReader = InputStreamReader(context.resources.assets.open(fileName))
            BufferedReader(inputReader).use { bufReader ->
                var line: String? = ""
                var result = ""
                line = bufReader.readLine()
                while (line != null) {
                    result += line
                    line = bufReader.readLine()
                }
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Subscribe
    fun closeFeedback(event: String) {
        // Other String events on the bus are ignored; the matching one is forwarded to the
        // activity's onBackPressed.
        if (event == "feedback_close") {
            activity?.let {
                it.onBackPressed()
            }
        }
    }

    /** Position of a link title inside the parsed FAQ text and the url it points to. */
    data class TextSpanModel(
        var start: Int = 0,
        var end: Int = 0,
        var url: String = "",
        var title: String = ""
    )
}
