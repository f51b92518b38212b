package com.belsanex.promotion.turntable.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Where the reward box animation plays. A plain image view (the app has no SVGA engine): the
 * source names the animation, the view shows its drawable.
 */
class SVGAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var source: String? = null
        private set

    fun stop() {
        animate().cancel()
    }

    companion object {
        @JvmStatic
        fun setSource(view: SVGAnimationView?, source: String) {
            view?.source = source
        }
    }
}
