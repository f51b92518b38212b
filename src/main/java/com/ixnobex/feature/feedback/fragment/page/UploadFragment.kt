/*
 * Combines the feedback base fragment with the FeedbackSubmittable contract for pages.
 */
package com.ixnobex.feature.feedback.fragment.page

import com.ixnobex.feature.feedback.fragment.FeedbackBaseFragment

abstract class UploadFragment : FeedbackBaseFragment(), FeedbackSubmittable
