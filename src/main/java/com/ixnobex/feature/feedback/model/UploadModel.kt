/*
 * Mutable upload record: local path, success flag, and an optional remote path.
 */
package com.ixnobex.feature.feedback.model

data class UploadModel(
    var path: String,
    var isSuccess: Boolean,
    var netPath: String?
)
