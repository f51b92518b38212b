/*
 * Mutable FAQ entry: id, title, content, and an upload flag that defaults to false.
 */
package com.ixnobex.feature.feedback.model

data class FAQModel(
    var id: String,
    var title: String,
    var content: String,
    var isUploadFile: Boolean = false
)
