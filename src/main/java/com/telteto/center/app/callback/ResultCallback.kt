/*
 * Reports whether an operation succeeded through a single boolean callback.
 */
package com.telteto.center.app.callback

interface ResultCallback {
    fun onResult(success: Boolean)
}
