package com.ixnobex.feature.ad.mediator.publish.adapter;

/**
 * Gives the adapter for a platform ("facebook", "admob", ...) and format ("native", "reward",
 * ...), or null when there is none.
 */
public interface AdAdapterFactory {

    AdAdapter createAd(String platform, String format);
}
