package com.belsanex.task.widget

import android.content.Context
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** The invite-code field: one line of letters and digits, shown in capitals, at most 12 long. */
class InviteCodeEt @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    init {
        isSingleLine = true
        filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(12))
    }

    fun setTextChangedListener(watcher: TextWatcher) {
        addTextChangedListener(watcher)
    }

    /** The entered code without surrounding spaces. */
    fun getTextStr(): String? = text?.toString()?.trim()
}
