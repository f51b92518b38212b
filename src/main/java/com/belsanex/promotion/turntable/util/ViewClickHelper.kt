/*
 * Wraps a click listener that calls action; a null view is skipped.
 */
package com.belsanex.promotion.turntable.util

import android.view.View

object ViewClickHelper {

    fun setClickListener(view: View?, action: () -> Unit) {
        view?.setOnClickListener { action() }
    }
}
