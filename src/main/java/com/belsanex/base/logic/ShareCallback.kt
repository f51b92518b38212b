package com.belsanex.base.logic

import android.content.Intent
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Starts a prepared share sheet for the result of the fragment that asked for it, with its request
 * code, so the result comes back to that fragment's onActivityResult. The fragment is held weakly:
 * a share prepared after it went away starts nothing.
 */
class ShareCallback(private val fragment: WeakReference<Fragment>, private val requestCode: Int,
                    val vendor: String, val extra: Map<String, String>?) {

    /** false when the fragment is gone or no app can take the share. */
    fun startShare(intent: Intent): Boolean {
        val f = fragment.get() ?: return false
        if (!f.isAdded) return false
        return try {
            @Suppress("DEPRECATION")
            f.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            false
        }
    }
}
