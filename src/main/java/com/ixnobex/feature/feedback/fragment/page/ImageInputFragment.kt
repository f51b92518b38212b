/*
 * Lets the user write a feedback description and attach up to four images. Each image is uploaded
 * as soon as it is picked, and on submit the text, the contact and the uploaded server paths are
 * sent. A picked image goes from onActivityResult into uploadArray, appears as a thumbnail in the
 * llImage strip through updateImage, and is sent by uploadImage, which compresses files over
 * maxPictureSize MB first. The upload callback writes netPath and isSuccess onto the same
 * UploadModel, and buildUploadImageList later keeps only entries that have a netPath. The parent
 * FeedbackFragment supplies the loading indicator, the cache directory and the submit button
 * state, so this page must be hosted as its child.
 */
package com.ixnobex.feature.feedback.fragment.page

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.feature.feedback.R
import com.ixnobex.feature.feedback.util.BackgroundDrawableFactory
import com.ixnobex.feature.feedback.util.ImageCompressor
import com.ixnobex.feature.feedback.fragment.FeedbackFragment
import com.ixnobex.feature.feedback.model.UploadModel
import com.ixnobex.feature.feedback.network.FeedbackNetworkManager
import com.ixnobex.feature.feedback.network.IFeedbackUploadImg
import com.ixnobex.library.base.util.ScreenUtil
import com.ixnobex.library.base.util.ToastUtil
import com.ixnobex.library.base.util.thread.TaskRunner as TaskExecutor

import java.io.File
import java.util.UUID

import skin.support.a.a.d

open class ImageInputFragment : UploadFragment(){
    companion object{
        /**
         * Bytes in one megabyte, used to turn file lengths into MB.
         */
        const val SIZE_MB: Long = 1024L*1024L
        /**
         * Request code for the image picker; goSelectImage also uses the same value 1 as its
         * permission request code.
         */
        const val REQUEST_CODE_IMAGE = 1
        const val REQUEST_CODE_VIDEO = 2
    }
    /**
     * Applied to the title view in onViewCreated, so it must be set before the view is created.
     */
    var titleText = ""
    /**
     * Shown as the description hint in onViewCreated, so it must be set before the view is
     * created.
     */
    var hideText = ""
    /**
     * Side length in pixels of each square thumbnail; stays 0 until initView's posted block has
     * measured llImage.
     */
    protected var imageSize: Int = 0
    // 最大字数
    private var maxLength = 1000
    /**
     * 图片传输限制，以MB为单位
     */
    private val maxPictureSize = 3
    /**
     * 上传文件列表
     */
    protected var uploadArray: MutableList<UploadModel> = mutableListOf()

    /**
     * Converts a byte count to MB as a fraction, e.g. 3,670,016 bytes gives 3.5.
     */
    fun getFileSize(originSize: Long): Double{
        return executeDivide(originSize, SIZE_MB)
    }

    private fun executeDivide(`val`: Long, newUnit: Long): Double {
        return `val`.toDouble() / newUnit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.feature_feedback_fragment_input_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        feedbackFragment.updateSubimtStatus() // the form set the button before this page had a view
        requireView().findViewById<EditText>(R.id.etDes)?.hint = hideText
        requireView().findViewById<TextView>(R.id.title)?.text = titleText
    }

    private fun initView() {
        // Posted so the strip has been laid out and reports a real width; before layout the width
        // would be 0.
        requireView().findViewById<LinearLayout>(R.id.llImage).post{
            if(requireView().findViewById<LinearLayout>(R.id.llImage) == null){
                return@post
            }
            val margin = context?.resources?.getDimensionPixelOffset(R.dimen.feedback_am8) ?: 0
            val width = requireView().findViewById<LinearLayout>(R.id.llImage).width
            // Four slots share the width minus four margins, e.g. width 1000 and margin 20 give
            // (1000 - 80) / 4 = 230 px per thumbnail and a strip height of 250.
            imageSize = (width - 4 * margin) / 4
            requireView().findViewById<LinearLayout>(R.id.llImage).layoutParams.height = imageSize + (context?.resources?.getDimensionPixelOffset(R.dimen.feedback_am8) ?: 0)
            requireView().findViewById<LinearLayout>(R.id.llImage).requestLayout()
            // Thumbnails are first built here rather than directly in initView so that they use
            // the computed imageSize.
            updateImage()
        }
        updateTextNum()
        val filters = arrayOfNulls<InputFilter>(1)
        // Input longer than maxLength (1000) characters is cut off, so the counter never goes past
        // its "/1000" limit.
        filters[0] = InputFilter.LengthFilter(maxLength)
        requireView().findViewById<EditText>(R.id.etDes).filters = filters
        // All three panels get the same white background with 4 dp rounded corners.
        requireView().findViewById<LinearLayout>(R.id.info_layout).setBackgroundDrawable(BackgroundDrawableFactory.createRoundedDrawable(
            d.a(context, R.color.feedback_colorWhite), ScreenUtil.dp2px(context, 4f)))
        requireView().findViewById<LinearLayout>(R.id.content_layout).setBackgroundDrawable(BackgroundDrawableFactory.createRoundedDrawable(
            d.a(context, R.color.feedback_colorWhite), ScreenUtil.dp2px(context, 4f)))
        requireView().findViewById<LinearLayout>(R.id.additional_layout).setBackgroundDrawable(BackgroundDrawableFactory.createRoundedDrawable(
            d.a(context, R.color.feedback_colorWhite), ScreenUtil.dp2px(context, 4f)))
    }

    fun initEvent(){
        // Catches taps on a thumbnail's delete icon by screen position. Returning true on
        // ACTION_DOWN claims the gesture, so the matching ACTION_UP is also delivered here.
        requireView().findViewById<LinearLayout>(R.id.llImage).setOnTouchListener(object: View.OnTouchListener {
            private var pressed = false
            private var pressedIndex: Int = 0
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(event != null && event.action == MotionEvent.ACTION_DOWN){
                    pressed = false
                    pressedIndex = 0
                    // The down event is consumed only when it lands on a delete icon; otherwise
                    // the strip's children handle the touch.
                    if (isTouchOnImage(event)){
                        return true
                    }
                }else if(event != null && event.action == MotionEvent.ACTION_UP){
                    if(pressed){
                        // A delete needs both down and up on a delete icon; the up event's hit
                        // sets pressedIndex again, so the icon under the finger at release is the
                        // one removed.
                        if(isTouchOnImage(event)){
                            deleteImage(pressedIndex)
                            pressed = false
                            pressedIndex = 0
                        }
                        return true
                    }
                }
                // Once a delete press has started, intermediate events such as moves are also
                // consumed.
                if(pressed){
                    return true
                }
                return false
            }

            // Compares raw screen coordinates against the on-screen bounds of each child's
            // delete_image. Children without that view, such as the add tile, are skipped. On a
            // hit it sets pressed and pressedIndex as side effects.
            private fun isTouchOnImage(event: MotionEvent): Boolean {
                val x = event.rawX
                val y = event.rawY
                val panel = requireView().findViewById<LinearLayout>(R.id.llImage)
                for (i in 0 until panel.childCount) {
                    val item = panel.getChildAt(i)
                    val delete = item.findViewById<ImageView>(R.id.delete_image)
                    if(delete != null){
                        val location = intArrayOf(0, 0)
                        delete.getLocationOnScreen(location)
                        if (x >= location[0] && x <= location[0] + delete.width
                            && y >= location[1] && y <= location[1] + delete.height) {
                            pressedIndex = i
                            pressed = true
                            return true
                        }
                    }
                }
                return false
            }

        })
        requireView().findViewById<EditText>(R.id.etDes).addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // isCanSubmit depends on the text, so every edit refreshes the counter and the submit
            // button state.
            override fun afterTextChanged(s: Editable?) {
                updateTextNum()
                feedbackFragment.updateSubimtStatus()
            }

        })
    }

    /**
     * Rebuilds the whole strip from uploadArray; every add, delete and failed upload calls it,
     * which keeps the views and the list aligned.
     */
    private fun updateImage(){
        if(requireView().findViewById<LinearLayout>(R.id.llImage) == null){
            return
        }
        requireView().findViewById<LinearLayout>(R.id.llImage).removeAllViews()
        uploadArray.forEachIndexed { index, item ->
            requireView().findViewById<LinearLayout>(R.id.llImage).addView(createImage(item, index))
        }
        // The add tile is appended only while fewer than four entries exist, so four images fill
        // the strip.
        if(uploadArray.size < 4){
            requireView().findViewById<LinearLayout>(R.id.llImage).addView(createAddImage())
        }

        // Shows how many entries are attached.
        requireView().findViewById<TextView>(R.id.tvPhoneNum).text = uploadArray.size.toString()
    }

    /**
     * The first thumbnail has no start margin and later ones get feedback_am10, so spacing appears
     * only between items.
     */
    private fun createImage(uploadModel: UploadModel, index: Int):View{
        val item = LayoutInflater.from(context).inflate(R.layout.feature_feedback_item_image, requireView().findViewById<LinearLayout>(R.id.llImage), false)
        val imageParams = LinearLayout.LayoutParams(imageSize, imageSize)
        val margin = if(index > 0)(getContext()!!.resources.getDimensionPixelOffset(R.dimen.feedback_am10)) else 0
        // marginStart exists only from API 17; older versions fall back to leftMargin.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            imageParams.marginStart = margin
        }else{
            imageParams.leftMargin = margin
        }
        item.layoutParams = imageParams
        // The captured index stays valid because every removal rebuilds the strip with fresh
        // indexes.
        item.findViewById<ImageView>(R.id.delete_image).setOnClickListener {
            deleteImage(index)
        }
        val imageView = item.findViewById<ImageView>(R.id.image)
        Glide.with(imageView.context)
            .load(uploadModel.path)
            .apply(RequestOptions().transforms(CenterCrop(), RoundedCorners(imageView.resources.getDimensionPixelOffset(R.dimen.am3))))
            .into(imageView)

        // The flFail overlay marks entries not yet uploaded successfully, and tapping such a
        // thumbnail retries the upload.
        val loading = item.findViewById<FrameLayout>(R.id.flFail)
        if(uploadModel.isSuccess){
            loading.visibility= View.GONE
        }else{
            loading.visibility = View.VISIBLE
            item.setOnClickListener {
                if (!uploadModel.isSuccess){
                    uploadImage(uploadModel)
                }
            }
        }
        return item
    }

    /**
     * Out-of-range indexes are ignored instead of throwing.
     */
    private fun deleteImage(index: Int){
        if(index < uploadArray.size){
            uploadArray.removeAt(index)
            updateImage()
        }
    }

    /**
     * The tile is appended after the thumbnails, so it gets a start margin only when thumbnails
     * already precede it.
     */
    private fun createAddImage(): View {
        val item = LayoutInflater.from(context).inflate(R.layout.feature_feedback_item_add_image, requireView().findViewById<LinearLayout>(
            R.id.llImage), false)
        val imageParams = LinearLayout.LayoutParams(imageSize, imageSize)
        val margin = if(requireView().findViewById<LinearLayout>(R.id.llImage).childCount > 0)(getContext()!!.resources.getDimensionPixelOffset(R.dimen.feedback_am10)) else 0
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
            imageParams.marginStart = margin
        }else{
            imageParams.leftMargin = margin
        }
        item.layoutParams = imageParams
        item.setOnClickListener {
            goSelectImage()
        }
        return item
    }

    /**
     * Resolves the picked URI to a file path through the MediaStore DATA column. If there is no
     * row, no such column or a null value, the content is copied into the cache instead. The entry
     * is then added, the strip redrawn and the upload started. If the query returns null, or any
     * step throws, nothing is added; the cursor is closed in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK){
            if(data != null && data.data != null){
                val uri = data.data as Uri
                var path = ""
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor: Cursor? =
                    activity?.contentResolver?.query(uri, filePathColumn, null, null, null)

                if (cursor != null) {
                    try {
                        val columnIdx = cursor.getColumnIndex(filePathColumn[0])
                        path = (if (cursor.moveToFirst() && columnIdx >= 0) cursor.getString(columnIdx) else null)
                            ?: copyToCache(uri)
                        val uploadModel = UploadModel(path, true, null)
                        uploadArray.add(uploadModel)
                        updateImage()
                        uploadImage(uploadModel)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }finally {
                        cursor.close()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Streams the content into a randomly named .jpg in the parent's disk cache and returns its
     * absolute path; the extension is .jpg whatever the source type.
     */
    private fun copyToCache(uri: Uri): String {
        val out = File(feedbackFragment.getDiskCachePath(context!!) + "/" + UUID.randomUUID() + ".jpg")
        activity!!.contentResolver.openInputStream(uri)!!.use { input ->
            out.outputStream().use { input.copyTo(it) }
        }
        return out.absolutePath
    }

    /**
     * 上传图片到服务器
     */
    private fun uploadImage(uploadModel: UploadModel) {
        // Does nothing when the file does not exist. Files over 3 MB are compressed into a cache
        // copy first, e.g. a 5 MB picture that compresses to 2.4 MB is uploaded from the copy.
        var file = File(uploadModel.path)
        var isTempFile = false
        if (file.exists()) {
            val fileSize = file.length()
            if (getFileSize(fileSize) > maxPictureSize) {
                val outPath = feedbackFragment.getDiskCachePath(context!!) + "/" + UUID.randomUUID() + ".jpg"
                val path = file.absolutePath
                val result = ImageCompressor.compress(path, outPath)
                // An empty result means compression failed; this entry is dropped and the
                // strip redrawn without a message.
                if(result.isEmpty() && uploadArray.size > 0){
                    uploadArray.remove(uploadModel)
                    updateImage()
                    return
                }
                file = File(result)
                isTempFile = true
                // Still over 3 MB after compression: this entry is dropped and the user is
                // told the image is too large.
                if (getFileSize(file.length()) > maxPictureSize) {
                    if(uploadArray.size > 0) uploadArray.remove(uploadModel)
                    updateImage()
                    ToastUtil.show(context, R.string.image_too_large_tip)
                    return
                }
            }
            // The loading indicator is shown before the request and hidden in the callback
            // whatever the outcome.
            feedbackFragment.showLoading()
            FeedbackNetworkManager.uploadFile(
                true,
                null,
                file.absolutePath,
                object : IFeedbackUploadImg {
                    override fun onUpload(isSuccess: Boolean, filePath: String) {
                        // The callback is moved to the UI thread because it touches views and the
                        // shared UploadModel.
                        TaskExecutor.executeUI {
                            // Looked up with a safe cast because the page may be detached by the
                            // time the upload finishes; the view null checks likewise skip UI work
                            // after the view is gone.
                            val parent = parentFragment as? FeedbackFragment
                            parent?.hidLoading()
                            if (isSuccess) {
                                if (view != null) parent?.updateSubimtStatus()
                                uploadModel.netPath = filePath
                                uploadModel.isSuccess = true
                            } else {
                                uploadModel.isSuccess = false
                                if (view != null) {
                                    ToastUtil.show(context, R.string.net_err)
                                    updateImage()
                                }
                            }
                            // Only the compressed copy is removed after the upload finishes,
                            // whether it succeeded or failed; the picked file is left in place.
                            if(isTempFile && file.exists()){
                                file.delete()
                            }
                        }
                    }

                })
        }
    }

    /**
     * On Android 6.0 (API 23) and later, without write-storage permission it requests the
     * permission and returns; onRequestPermissionsResult reopens the picker.
     */
    private fun goSelectImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                return
            }
        }
        // If the picker cannot be started, for example when no app handles ACTION_PICK, the error
        // is only logged.
        try {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_CODE_IMAGE)
        } catch (e: Exception) {
            PLogger.d(e.message)
        }

    }

    /**
     * Checks the permission again instead of reading grantResults: if it is granted the picker
     * opens, otherwise a toast explains why it did not.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_IMAGE) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                goSelectImage()
            } else {
                Toast.makeText(context, R.string.tip_permission_write, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The cast throws if the parent is not a FeedbackFragment. Callers use it for the cache path,
     * the loading indicator and the submit state.
     */
    val feedbackFragment: FeedbackFragment
        get() = parentFragment as FeedbackFragment

    /**
     * Shows the current length and the limit, e.g. "12" beside "/1000".
     */
    private fun updateTextNum(){
        requireView().findViewById<TextView>(R.id.text_num_bottom)?.let {
            it.text = "/$maxLength"
        }
        requireView().findViewById<TextView>(R.id.text_num)?.let {
            it.text = requireView().findViewById<EditText>(R.id.etDes).text.length.toString()
        }
    }

    /**
     * Submitting is allowed with non-blank text or at least one attached entry, whether or not its
     * upload succeeded; whitespace-only text with no images returns false.
     */
    override fun isCanSubmit(): Boolean {
        val content = requireView().findViewById<EditText>(R.id.etDes)?.text?.trim()
        if(content != null && content.isNotEmpty()) return true
        if(uploadArray.size > 0) return true
        return false
    }

    /**
     * Only entries with a non-empty netPath, meaning successful uploads, are included; failed or
     * unfinished ones are left out.
     */
    protected fun buildUploadImageList(): MutableList<String> {
        val uploadImgList: MutableList<String> = mutableListOf()
        uploadArray.forEach {
            if(it.netPath != null && it.netPath!!.isNotEmpty()){
                uploadImgList.add(it.netPath!!)
            }
        }
        return uploadImgList
    }

    /**
     * The description and contact are sent as typed, without trimming.
     */
    override fun onSubmit(){
        val content = requireView().findViewById<EditText>(R.id.etDes).text.toString()
        val contact = requireView().findViewById<EditText>(R.id.etContactInfo).text.toString()
        FeedbackNetworkManager.commitFeedback(content, contact, buildUploadImageList())
    }
}
