/*
 * Sets up an edit text for a short numeric code in its constructor and forwards its text changes
 * to whatever watcher the screen assigns later. A single internal watcher is registered once and
 * reads the public field on every event. So the field can be set, replaced or cleared at any time
 * without adding or removing listeners.
 */
package com.belsanex.login.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The 4-digit code field: digits only, at most 4, spread out; every change is handed to
 * {@link #textWatcher} (set by the screen).
 */
public class VerifyCodeEt extends AppCompatEditText {

    private static final int CODE_LENGTH = 4;

    public TextWatcher textWatcher;

    public VerifyCodeEt(Context context) {
        this(context, null);
    }

    public VerifyCodeEt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter also cuts text set in code, e.g. pasting or setting 123456 leaves
        // 1234.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        setTextSize(24);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(s);
                }
            }
        });
    }

    public String getTextStr() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void setTextStr(String code) {
        setText(code);
        Editable text = getText();
        // The cursor goes by the resulting text's length, not the code's, since the filter may
        // have shortened it; a null code gives position 0.
        setSelection(text == null ? 0 : text.length());
    }

    public void clear() {
        // Clearing fires the forwarded watcher too, so the screen sees the empty field.
        setText("");
    }
}
