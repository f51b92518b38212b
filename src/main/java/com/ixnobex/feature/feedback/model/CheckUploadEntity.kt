package com.ixnobex.feature.feedback.model

/** data of the upload-path answer: the URL the file is PUT to. */
data class CheckUploadEntity(var url_put: String = "")
