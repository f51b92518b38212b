package com.ixnobex.feature.feedback.launcher

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Plain host of one feedback page (FAQFragment or FeedbackFragment), named in the intent and given
 * the intent's extras as arguments. The pages leave it through onBackPressed.
 */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pages move their toolbar below the status bar, so they are laid out behind it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        val name = intent.getStringExtra(EXTRA_FRAGMENT)
        if (savedInstanceState == null && name != null) {
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_FRAGMENT = "feedback_fragment"

        fun start(activity: Activity, fragment: Class<out Fragment>, args: Bundle) {
            val intent = Intent(activity, FeedbackActivity::class.java)
            intent.putExtras(args)
            intent.putExtra(EXTRA_FRAGMENT, fragment.name)
            activity.startActivity(intent)
        }
    }
}
