/*
 * Callback reporting whether an image upload succeeded, with its path.
 */
package com.ixnobex.feature.feedback.network

interface IFeedbackUploadImg {
    fun onUpload(isSuccess: Boolean, path: String)
}
