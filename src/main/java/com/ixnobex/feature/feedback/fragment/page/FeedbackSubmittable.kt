/*
 * Contract for a feedback page: whether it can submit, and doing the submission.
 */
package com.ixnobex.feature.feedback.fragment.page

interface FeedbackSubmittable {
    fun isCanSubmit(): Boolean
    fun onSubmit()
}
