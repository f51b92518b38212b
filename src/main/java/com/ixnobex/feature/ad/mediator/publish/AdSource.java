/*
 * Supplies ad loaders per placement id after receiving a placement's AdConfig.
 */
package com.ixnobex.feature.ad.mediator.publish;

import android.content.Context;

public interface AdSource {

    void setListener(AdConfig adConfig);

    AdLoader2 createAd(Context context, String placementId);
}
