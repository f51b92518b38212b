/*
 * Sends user feedback to a server and uploads the files that go with it. commitFeedback posts the
 * text and a list of paths. When that succeeds, it zips the directory at the configured path and
 * uploads it, then uploads an optional extra file. uploadFile moves the work onto TaskExecutor.
 * From there, uploadImg or zipFile sets the shared mFile, getUploadPath asks upLoadFileApi for a
 * put URL, and putFile sends mFile with HTTP PUT. The init call must come first. mFile and
 * upLoadImage hold only one upload at a time, so a later call replaces the file and the listener
 * of an earlier one.
 */
package com.ixnobex.feature.feedback.network

import android.text.TextUtils

import com.ixnobex.feature.base.publish.log.PLogger
import com.ixnobex.feature.feedback.FeedbackApplication
import com.ixnobex.feature.feedback.util.FeedbackLogger
import com.ixnobex.feature.feedback.util.FeedbackZipper
import com.ixnobex.feature.feedback.model.FeedbackDataEntity
import com.ixnobex.feature.network.NetConfig
import com.ixnobex.feature.network.okhttp.HttpCallbacks.ResponseCallback
import com.ixnobex.feature.network.okhttp.HttpClientConfig
import com.ixnobex.library.base.util.FileOps
import com.ixnobex.library.base.util.thread.TaskRunner as TaskExecutor
import com.ixnobex.library.base.entity.BaseRequestEntity

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

import okio.BufferedSink
import okio.Okio
import okio.Source

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.Util

object FeedbackNetworkManager {

    /**
     * When host is null or empty, uploadFile reports failure at once and commitFeedback returns
     * without sending anything.
     */
    var host: String? = null

    var api: String? = null

    var path: String? = null

    var upLoadFileApi: String? = null

    /**
     * Holds the file of the current upload. uploadImg or zipFile sets it, and getUploadPath and
     * putFile read it, so two overlapping uploads overwrite each other's file.
     */
    private var mFile: File? = null

    /**
     * Each uploadFile call replaces this listener, so every result is reported to the most recent
     * caller.
     */
    var upLoadImage: IFeedbackUploadImg? = null

    /**
     * Only zip uploads retry, while the counter is at most 1. A first failure at 0 retries and
     * sets it to 1, the second retries and sets it to 2, and the third reports failure: three
     * attempts in all.
     */
    var getUploadPathRetryTime = 0

    var putfileRetryTime = 0

    private var tag = FeedbackNetworkManager::class.java.simpleName

    fun init(host: String, api: String, upLoadFileApi: String, path: String?) {
        this.host = host
        this.api = api
        this.path = path
        this.upLoadFileApi = upLoadFileApi
    }

    /**
     * host, api and upLoadFileApi must be set on the builder, or the !! operators throw a
     * NullPointerException; path may stay null.
     */
    fun init(builder: Builder) {
        init(builder.host!!, builder.api!!, builder.upLoadFileApi!!, builder.path)
    }

    /**
     * Checks the configuration on the calling thread, then runs the image or zip work on
     * TaskExecutor, because getUploadPath and putFile make blocking network calls.
     */
    fun uploadFile(isImg: Boolean, feedbackId: String?, path: String?, uploadImg: IFeedbackUploadImg?) {
        upLoadImage = uploadImg
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(upLoadFileApi)) {
            uploadImg?.onUpload(false, "")
        } else {
            TaskExecutor.execute(Runnable {
                if (isImg) {
                    uploadImg(path, feedbackId)
                } else {
                    zipFile(path, feedbackId)
                }
            })
        }
    }

    /**
     * Passes isImg as true to getUploadPath, so image uploads never retry.
     */
    internal fun uploadImg(path: String?, fileId: String?) {
        if (TextUtils.isEmpty(path)) {
            upLoadImage?.onUpload(false, "")
            return
        }
        mFile = File(path)

        getUploadPath(true, fileId)
    }

    /**
     * Nothing is returned to the caller; the outcome is only logged through FeedbackLogger. The
     * list passed in is changed in place when extraFile is given.
     */
    fun commitFeedback(des: String, contactInfo: String, list: MutableList<String>, extraFile: File? = null) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(api)) {
            return
        }

        FeedbackLogger.report(FeedbackLogger.actionCommit(), FeedbackLogger.keyStatus(), FeedbackLogger.statusStart())
        // The same id is used later to upload extraFile, so randomUploadPath produces the same key
        // there as the one listed here. The key is sent to the server before the file exists.
        var extraId = UUID.randomUUID().toString()
        if (extraFile != null) {
            list.add(0, randomUploadPath(extraFile, extraId))
        }

        // On success, the configured path is zipped and uploaded under the returned feedback_id.
        // Once that finishes, extraFile is uploaded under extraId.
        FeedbackRequest.newFeedbackRequest(des, contactInfo, list, object: ResponseCallback<BaseRequestEntity<FeedbackDataEntity>> {
            override fun onResponseSuccess(listBaseRequestEntity: BaseRequestEntity<FeedbackDataEntity>, o: Any, isFromCache: Boolean) {
                if (listBaseRequestEntity.isSuccess && listBaseRequestEntity.data != null) {
                    FeedbackLogger.report(FeedbackLogger.actionCommit(), FeedbackLogger.keyStatus(), FeedbackLogger.statusSuccess())
                    PLogger.info("onResponseSuccess${listBaseRequestEntity.data.feedback_id}====path===${path}")
                    uploadFile(false, listBaseRequestEntity.data.feedback_id, path, object : IFeedbackUploadImg {
                        override fun onUpload(isSuccess: Boolean, path: String) {
                            // This runs whether or not the zip upload succeeded, because isSuccess
                            // is not checked.
                            if (extraFile != null) {
                                uploadFile(true, extraId, extraFile.absolutePath, object : IFeedbackUploadImg {
                                    override fun onUpload(isSuccess: Boolean, path: String) {
                                        if (isSuccess) {
                                            PLogger.verbose("video upload finish")
                                        }
                                    }
                                })
                            }
                        }
                    })

                } else {
                    FeedbackLogger.report(FeedbackLogger.actionCommit(), FeedbackLogger.keyStatus(), FeedbackLogger.statusFail())

                }
            }

            override fun onResponseFailure(e: Exception, o: Any) {
                PLogger.info("onResponseFailure${e.message}")
                FeedbackLogger.report(FeedbackLogger.actionCommit(), FeedbackLogger.keyStatus(), FeedbackLogger.statusFail())
            }

        })
                .sendRequest()
    }

    /**
     * Resetting both counters gives each new zip upload its full set of retries.
     */
    internal fun zipFile(path: String?, feedbackId: String?) {
        putfileRetryTime = 0
        getUploadPathRetryTime = 0
        // A missing path or feedback id ends the upload and reports failure to the listener.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(feedbackId)){
            upLoadImage?.onUpload(false, "")
            return
        }
        val tempDir = File(FeedbackApplication.application!!.cacheDir.absolutePath + File.separator + "zip_temp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        try {
            // Clearing the temp directory first keeps files left by an earlier run out of the new
            // archive.
            tempDir.deleteRecursively()

            FileOps.copy(path, tempDir.absolutePath)

            // A millisecond timestamp gives each archive its own name in the cache directory.
            mFile = File(getCacheDir(), System.currentTimeMillis().toString() + "PLog.zip")
            //压缩文件
            FeedbackZipper.zip(tempDir.absolutePath, mFile!!.absolutePath)

            // delete temp dir
            FileOps.delete(tempDir.absolutePath)

            // Success of the zip step is judged only by whether the archive file exists.
            if (mFile!!.exists()) {
                PLogger.info("succ zip file ！")
                getUploadPath(false, feedbackId)
            } else {
                PLogger.info("zip file not exists ！")
                upLoadImage?.onUpload(false, "")
            }
        } catch (e: Exception) {
            PLogger.info("zipFile $e")
            upLoadImage?.onUpload(false, "")
        }
    }

    /**
     * Uses external cache storage when it is available and falls back to internal cache when
     * externalCacheDir is null. It creates a "cache" subdirectory if needed.
     */
    fun getCacheDir(): File {
        var cacheDir = FeedbackApplication.application!!.externalCacheDir
        if (cacheDir == null) {
            cacheDir = FeedbackApplication.application!!.cacheDir
        }
        val path = cacheDir!!.absolutePath + File.separator + "cache"
        val sdk = File(path)
        if (!sdk.exists()) {
            sdk.mkdirs()
        }

        return sdk
    }

    /**
     * Builds the temporary server key from the common "anm" parameter, the id and the file's
     * extension. For example, "clip.mp4" with id "abc" gives ".../feedback/abc.mp4". A null file,
     * a name without a dot, or a name ending in a dot such as "clip." (empty suffix) gives ".png".
     * A null id is replaced with a random UUID.
     */
    private fun randomUploadPath(file: File?, fileId: String?): String {
        val anm = NetConfig.getCommonParams()["anm"] as String?
        //temp upload path
        val id = fileId ?: UUID.randomUUID().toString()
        val name = file?.name
        val suffix = if (name != null) {
            val index = name.lastIndexOf(".")
            if (index >= 0) name.substring(index + 1) else ""
        } else {
            null
        }
        if (suffix != null && suffix.isNotEmpty()) {
            return "tmp/recycle/1m/client/upload/" + anm + "/feedback/" + id + "." + suffix
        }
        return "tmp/recycle/1m/client/upload/" + anm + "/feedback/" + id + ".png"
    }

    /**
     * Zip uploads use the key "<fileId>.zip", and image uploads use a key from randomUploadPath.
     * The request runs synchronously with execute, so it must stay on a background thread.
     */
    internal fun getUploadPath(isImg: Boolean, fileId: String?) {
        val anm = NetConfig.getCommonParams()["anm"] as String?
        val name: String
        var uploadPath = "tmp/recycle/1m/client/upload/" + anm + "/feedback/" + fileId + ".zip"
        if (isImg) {
            name = FeedbackLogger.typeImage()
            uploadPath = randomUploadPath(mFile!!, fileId)
        } else {
            name = FeedbackLogger.typeZip()
        }
        try {
            FeedbackLogger.report(FeedbackLogger.actionUploadPath(), FeedbackLogger.keyStatus(), FeedbackLogger.statusStart(), FeedbackLogger.keyType(), name)

            val response = FeedbackRequestApi.getRequestApi().getUploadTempPath(upLoadFileApi!!, uploadPath).execute()
            // Continues only when the HTTP call succeeds and the body reports success; url_put is
            // then the address for the PUT.
            if (response.isSuccessful && response.body() != null && response.body()!!.isSuccess) {
                val url = response.body()!!.data.url_put
                //continue upload file
                PLogger.verbose("succ get upload path!")
                // putFile runs before the success event is logged, so that event comes after the
                // first put attempt.
                putFile(isImg, url, uploadPath)
                FeedbackLogger.report(FeedbackLogger.actionUploadPath(), FeedbackLogger.keyStatus(), FeedbackLogger.statusSuccess(), FeedbackLogger.keyType(), name)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PLogger.info("getUploadPath $e")
        }
        FeedbackLogger.report(FeedbackLogger.actionUploadPath(), FeedbackLogger.keyStatus(), FeedbackLogger.statusFail(), FeedbackLogger.keyType(), name)

        // A failed zip upload retries on TaskExecutor while the counter allows it. Otherwise,
        // including for every image failure, the listener gets the key with a failure flag.
        if (!isImg && getUploadPathRetryTime <= 1) {
            TaskExecutor.executeWithName("", Runnable {
                getUploadPathRetryTime ++
                getUploadPath(isImg, fileId)
            })
        } else {
            upLoadImage?.onUpload(false, uploadPath)
        }

    }

    /**
     * Returns true only when the first attempt gets status 200. Any retry runs later and reports
     * its result only through upLoadImage.
     */
    internal fun putFile(isImg: Boolean, urlPut: String?, filename: String): Boolean {
        val file = mFile
        if (file == null) {
            upLoadImage?.onUpload(false, filename)
            return false
        }

        val body = object : RequestBody() {
            // A null content type means the body adds no Content-Type header.
            override fun contentType(): MediaType? {
                return null
            }

            override fun contentLength(): Long {
                return file.length()
            }

            // Copies the file in chunks of up to 8192 bytes and flushes after each one, so the
            // whole file is never held in memory.
            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = Okio.source(file)
                    var len = source.read(sink.buffer(), 8192L)
                    while (len != -1L) {
                        //以流的形式写入到request body中
                        sink.flush()
                        len = source.read(sink.buffer(), 8192L)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    Util.closeQuietly(source)
                }
            }
        }

        val name: String
        if (isImg) {
            name = FeedbackLogger.typeImage()
        } else {
            name = FeedbackLogger.typeZip()
        }
        FeedbackLogger.report(FeedbackLogger.actionPutFile(), FeedbackLogger.keyStatus(), FeedbackLogger.statusStart(), FeedbackLogger.keyType(), name)

        val request = Request.Builder().url(urlPut).put(body).build()
        // A new client is built for each put, with 60-second connect and read timeouts and a
        // 300-second write timeout. HttpClientConfig then applies its settings to it.
        val builder = OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(5 * 60, TimeUnit.SECONDS)
        HttpClientConfig.init()
        HttpClientConfig.configure(builder)
        val mClient = builder.build()

        try {
            val response = mClient.newCall(request).execute()

            response?.use {
                // Only exactly 200 counts as success; any other status falls through to the retry
                // logic.
                if (response.code() == 200) {
                    PLogger.verbose("succ put PLog file! ${urlPut}")
                    // The temporary zip archive is deleted after a successful upload. An image
                    // file is kept, because it came from the caller's path.
                    if (!isImg) {
                        file.delete()
                    }
                    upLoadImage?.onUpload(true, filename)
                    FeedbackLogger.report(FeedbackLogger.actionPutFile(), FeedbackLogger.keyStatus(), FeedbackLogger.statusSuccess(), FeedbackLogger.keyType(), name)
                    return true
                }
            }
        } catch (e: IOException) {
            PLogger.info("putFile $e")
        }

        if (!isImg && putfileRetryTime <= 1) {
            TaskExecutor.executeWithName("", Runnable {
                putfileRetryTime ++
                putFile(isImg, urlPut, filename)
            })
        } else {
            upLoadImage?.onUpload(false, filename)
        }

        // The fail event is logged even when a retry has been scheduled, so one upload can log
        // several failures before it succeeds.
        FeedbackLogger.report(FeedbackLogger.actionPutFile(), FeedbackLogger.keyStatus(), FeedbackLogger.statusFail(), FeedbackLogger.keyType(), name)

        return false
    }
    
    /**
     * A fluent holder for init(Builder). Each setter returns the same builder so calls can be
     * chained.
     */
    class Builder {
        internal var host: String? = null

        internal var api: String? = null

        internal var upLoadFileApi: String? = null

        internal var path: String? = null

        fun host(host: String): Builder {
            this.host = host
            return this
        }

        fun api(api: String): Builder {
            this.api = api
            return this
        }

        fun upLoadFileApi(upLoadFileApi: String): Builder {
            this.upLoadFileApi = upLoadFileApi
            return this
        }

        fun path(path: String): Builder {
            this.path = path
            return this
        }

    }

}
