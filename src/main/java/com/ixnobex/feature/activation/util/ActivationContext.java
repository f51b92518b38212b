/*
 * Lets activation code reach the application context, taken from AppContextHolder, through one
 * place.
 */
package com.ixnobex.feature.activation.util;

import android.content.Context;

import com.ixnobex.library.base.AppContextHolder;

/** The application context activation works with. */
public final class ActivationContext {
    private ActivationContext() {
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
