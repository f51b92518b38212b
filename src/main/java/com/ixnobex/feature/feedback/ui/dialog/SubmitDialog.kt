package com.ixnobex.feature.feedback.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import com.ixnobex.feature.feedback.R

/** "Feedback submitted" confirmation; its OK button dismisses it (the caller then closes the form). */
class SubmitDialog(activity: Activity) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.feedback_submit_dialog)
        findViewById<View>(R.id.btnSubmitOk).setOnClickListener { dismiss() }
    }
}
