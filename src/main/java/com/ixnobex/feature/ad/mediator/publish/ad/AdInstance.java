package com.ixnobex.feature.ad.mediator.publish.ad;

import android.app.Activity;

/**
 * A full-screen ad (interstitial or rewarded) shown over an activity.
 */
public interface AdInstance extends AdItem {

    Object getAd();

    void show(Activity activity);

    String getAdTitle();

    String getAdBody();

    String getAdCallToAction();
}
