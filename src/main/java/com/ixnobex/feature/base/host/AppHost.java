package com.ixnobex.feature.base.host;

import android.content.Context;

/** What the host app gives the features: registered in ImplProvider. */
public interface AppHost {
    Context getContext();
}
