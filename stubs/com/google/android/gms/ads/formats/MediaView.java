// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.MediaView: a plain, empty
// FrameLayout.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
