package com.ixnobex.feature.feedback.model

/** data of the feedback commit answer: the id the log zip is uploaded under. */
data class FeedbackDataEntity(var feedback_id: String = "")
