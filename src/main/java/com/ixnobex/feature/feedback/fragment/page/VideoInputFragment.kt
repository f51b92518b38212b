/*
 * Adds one video slot to the image-input feedback page and includes the chosen video in the
 * submission. videoPath holds the current selection; a null or empty value means no video, and
 * updateVideo, isCanSubmit and onSubmit all read it. A video is set from filePreparedPath when the
 * view is created, or picked through goSelectVideo, whose result comes back in onActivityResult as
 * a content URI. That URI is resolved to a file path and checked against VIDEO_MAX_SIZE. After
 * each change, updateVideo redraws the slot and feedbackFragment.updateSubimtStatus re-evaluates
 * submission. onSubmit sends the text, images and video file to FeedbackNetworkManager.
 */
package com.ixnobex.feature.feedback.fragment.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.feature.feedback.R
import com.ixnobex.feature.feedback.util.BackgroundDrawableFactory
import com.ixnobex.feature.feedback.network.FeedbackNetworkManager
import com.ixnobex.library.base.util.ScreenUtil

import java.io.File

import skin.support.a.a.d

class VideoInputFragment : ImageInputFragment() {

    companion object {
        /**
         * Limit compared with getFileSize(file.length()), both for the prepared path and for a
         * picked video; a value equal to it is accepted.
         */
        const val VIDEO_MAX_SIZE = 30
    }

    /**
     * Set from outside before the view exists; onViewCreated adopts it only if the file exists and
     * is within the limit, and the delete button clears it.
     */
    var filePreparedPath: String? = null
    private var videoPath: String? = null
    /**
     * Each access looks the view up again through requireView, so these getters throw if used
     * while the fragment has no view.
     */
    private val LL_PictureLayout get() = requireView().findViewById<View>(R.id.LL_PictureLayout)
    private val LL_Bottom get() = requireView().findViewById<View>(R.id.LL_Bottom)
    private val flAddVideoParent get() = requireView().findViewById<View>(R.id.flAddVideoParent)
    private val flDeleteVideo get() = requireView().findViewById<View>(R.id.flDeleteVideo)
    private val ivAddVideo get() = requireView().findViewById<ImageView>(R.id.ivAddVideo)
    private val ivAdd get() = requireView().findViewById<View>(R.id.ivAdd)
    private val etDes get() = requireView().findViewById<EditText>(R.id.etDes)
    private val etContactInfo get() = requireView().findViewById<EditText>(R.id.etContactInfo)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.feedback_tips_upload_video, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LL_PictureLayout.setBackgroundDrawable(
            BackgroundDrawableFactory.createRoundedBackground(
                d.a(context, R.color.feedback_supplement_background),
                ScreenUtil.dp2px(context, 4f)
            )
        )

        // Size the video slot like the image slots and shift the delete button by one slot width
        LL_Bottom.post {
            // Runs inside post, after the current layout pass; requestLayout below applies the new
            // slot size and margin.
            flAddVideoParent.layoutParams.apply {
                width = imageSize
                height = imageSize
            }
            val params = flDeleteVideo.layoutParams as FrameLayout.LayoutParams
            // setMarginStart needs API 17; older devices fall back to leftMargin, which equals
            // start only in left-to-right layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(imageSize)
            } else {
                params.leftMargin = imageSize
            }
            // Assigning the params back is what makes the view use the edited margin.
            flDeleteVideo.layoutParams = params
            flAddVideoParent.requestLayout()
        }

        // Draws the empty state first, so the add icon shows unless a prepared or picked video
        // replaces it.
        updateVideo()


        flAddVideoParent.setOnClickListener {
            goSelectVideo()
        }
        flDeleteVideo.setOnClickListener {
            // Clearing filePreparedPath as well stops a recreated view from restoring the deleted
            // video.
            videoPath = null
            filePreparedPath = null
            updateVideo()
            feedbackFragment.updateSubimtStatus()
        }

        // A prepared file with a size value of 12 is adopted; one with 31 is ignored silently,
        // with no toast, unlike a picked video.
        if (filePreparedPath != null) {
            if (filePreparedPath!!.isNotEmpty()) {

                val file = File(filePreparedPath)
                if (file.exists()) {
                    val size = getFileSize(file.length())
                    if (size <= VIDEO_MAX_SIZE) {
                        videoPath = filePreparedPath
                        updateVideo()
                        feedbackFragment.updateSubimtStatus()
                    }
                }
            }
        }
    }

    private fun goSelectVideo() {
        // From API 23 a missing storage permission is requested with code 1, and this call returns
        // without opening the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity ?: throw NullPointerException(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                return
            }
        }
        try {
            //打开视频
            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            pickIntent.type = "video/*"
            // Request code 2 is the one onActivityResult treats as a picked video.
            startActivityForResult(pickIntent, 2)
        } catch (e: Exception) {
            // Failures to start the picker, such as no app handling the intent, are only logged.
            PLogger.warn(e.message)
        }
        return
    }


    private fun updateVideo() {
        // Empty state: the thumbnail is cleared to a blank drawable and hidden, the add icon shows
        // and delete hides.
        if (videoPath == null || videoPath!!.isEmpty()) {
            ivAddVideo.setImageDrawable(BitmapDrawable())
            flDeleteVideo.visibility = View.GONE
            ivAdd.visibility = View.VISIBLE
            ivAddVideo.visibility = View.GONE
            return
        }

        val context = context ?: throw NullPointerException()

        // Glide loads a frame of the local file, center-cropped and then rounded; the placeholder
        // and the error image are the same default picture.
        Glide.with(context)
            .load(videoPath)
            .apply(
                RequestOptions()
                    .transforms(
                        CenterCrop(),
                        RoundedCorners(resources.getDimensionPixelOffset(R.dimen.feedback_8dp))
                    )
                    .placeholder(d.c(context, R.drawable.picture_default_image))
                    .error(d.c(context, R.drawable.picture_default_image))
            )
            .into(ivAddVideo)
        // Mirror of the empty branch: the thumbnail and delete are shown and the add icon is
        // hidden.
        flDeleteVideo.visibility = View.VISIBLE
        ivAdd.visibility = View.GONE
        ivAddVideo.visibility = View.VISIBLE
    }

    override fun isCanSubmit(): Boolean {
        // && binds tighter than ||, so this means the parent's condition, or a non-null, non-empty
        // video path.
        return super.isCanSubmit() || videoPath != null && videoPath!!.isNotEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //获取视频路径
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val uri: Uri = data.data ?: throw NullPointerException()
            // Reads the picked item's file path from the MediaStore DATA column.
            val proj = arrayOf(MediaStore.Video.Media.DATA)
            val context: Context = activity ?: throw NullPointerException()
            val actualVideocursor: Cursor? = context.contentResolver.query(uri, proj, null, null, null)
            try {
                if (actualVideocursor != null) {
                    actualVideocursor.moveToFirst()
                    val path: String? = actualVideocursor.getString(actualVideocursor.getColumnIndex(proj[0]))
                    // A null path or a missing file changes nothing, and any earlier video is
                    // kept.
                    val file = if (path != null) File(path) else null
                    if (file != null && file.exists()) {
                        videoPath = path
                        // videoPath is assigned before the check, so an oversized pick, for
                        // example with size 31 against 30, also drops any earlier video.
                        if (getFileSize(file.length()) > VIDEO_MAX_SIZE) {
                            videoPath = null
                            Toast.makeText(this.context, R.string.feedback_upload_picture_too_large, Toast.LENGTH_LONG).show()
                        }
                        // Both the submit status and the slot refresh whether the pick was kept or
                        // rejected.
                        feedbackFragment.updateSubimtStatus()
                        updateVideo()
                    }
                }
            } catch (e: Exception) {
                // Errors from the query or the column lookup are printed, and finally closes the
                // cursor in every case.
                e.printStackTrace()
            } finally {
                actualVideocursor?.close()
            }
        }
        // Every result, including code 2, is also passed to super.
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onSubmit() {
        // With path v.mp4 and description lag the text becomes "commit for playback  video v.mp4
        // link lag"; with neither it is the prefix alone.
        var netTxt = "commit for playback "

        if (videoPath != null && videoPath!!.isNotEmpty()) {
            netTxt += " video $videoPath"
        }

        if (etDes.text != null && etDes.text!!.isNotEmpty()) {
            netTxt += " link "
        }
        netTxt += etDes.text
        // The contact-info field is passed as the faqId argument.
        var faqId: String = etContactInfo.text.toString()

        // Images come from the parent's list builder; the video goes as a File only when one is
        // selected, otherwise null.
        val mUploadImageList = buildUploadImageList()
        FeedbackNetworkManager.commitFeedback(
            netTxt,
            faqId,
            mUploadImageList,
            if (videoPath != null && videoPath!!.isNotEmpty()) File(videoPath) else null
        )
    }
}
