/*
 * An image view that adds nothing to the skin-support base class; the one- and two-argument
 * constructors pass zero as the default style attribute.
 */
package com.ixnobex.feature.feedback.widget

import android.content.Context
import android.util.AttributeSet
import skin.support.widget.SkinCompatImageView

class FeedbackImageView : SkinCompatImageView {
    constructor(context: Context) : super(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
