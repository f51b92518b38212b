/*
 * Wraps the field's text in a CharSequence that reads through to the source on every call, so the
 * masked display follows edits. charAt decides each index, and subSequence and toString are built
 * from charAt, so every read path masks the same way.
 */
package com.belsanex.pancard.widget;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/**
 * Shows a card number with all but its first two and last two characters as '*'. Only the shown
 * text changes; the field's text stays the number typed.
 */
public class CardIdMaskTransformation implements TransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new Masked(source);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }

    private static final class Masked implements CharSequence {
        /**
         * Kept as a reference, so length and characters always reflect the current text.
         */
        private final CharSequence source;

        Masked(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            // Example: "ABCDE1234F" (length 10) masks indices 2 to 7 and reads "AB******4F"; text
            // of four characters or fewer shows in full because that range is empty.
            return index >= 2 && index < source.length() - 2 ? '*' : source.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                sb.append(charAt(i));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            return subSequence(0, length()).toString();
        }
    }
}
