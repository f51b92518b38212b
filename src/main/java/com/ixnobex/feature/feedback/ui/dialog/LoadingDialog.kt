/*
 * A bare spinning ProgressBar in an untitled dialog with a transparent window background, so only
 * the spinner shows.
 */
package com.ixnobex.feature.feedback.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.ProgressBar

/** Spinner shown while a picked image uploads. */
class LoadingDialog(context: Context?) : Dialog(requireNotNull(context)) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ProgressBar(context))
        // Back and outside taps can't close it; only the caller's dismiss does.
        setCancelable(false)
    }
}
