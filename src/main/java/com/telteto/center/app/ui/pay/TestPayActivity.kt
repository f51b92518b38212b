package com.telteto.center.app.ui.pay

import android.os.Bundle
import android.widget.TextView
import com.belsanex.base.ui.BaseActivity
import com.telteto.center.app.R

/**
 * Debug-only payment test screen opened from the profile's test row; it only shows its title.
 */
class TestPayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { setText(R.string.test_pay) })
    }
}
