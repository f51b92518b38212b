package com.ixnobex.feature.ad.mediator.publish.ad;

/**
 * One loaded ad, as pooled by the loader.
 */
public interface AdItem {

    String getPlatform();

    String getFormat();

    /** The pool finds a unique platform's entry by this tag. */
    default String tag() {
        return getPlatform();
    }

    default String description() {
        return getPlatform() + "/" + getFormat();
    }
}
