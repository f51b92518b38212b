/*
 * Builds GradientDrawables of one solid colour with rounded corners; applyBackground takes both
 * from the feedback resources, the other two from the caller.
 */
package com.ixnobex.feature.feedback.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.content.ContextCompat
import com.ixnobex.feature.feedback.R

/** Rounded solid backgrounds of the feedback pages. */
object BackgroundDrawableFactory {

    /** Accent-coloured rounded background of the submit buttons. */
    fun applyBackground(view: View, context: Context) {
        // The dimension resolves to whole pixels, which cornerRadius then takes as a float.
        val radius = context.resources.getDimensionPixelSize(R.dimen.feedback_button_radius)
        view.background = createRoundedDrawable(ContextCompat.getColor(context, R.color.color_accent), radius)
    }

    fun createRoundedDrawable(color: Int, radius: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = radius.toFloat()
        return drawable
    }

    /**
     * Same result as createRoundedDrawable; each call returns a new drawable.
     */
    fun createRoundedBackground(color: Int, radius: Int): Drawable = createRoundedDrawable(color, radius)
}
