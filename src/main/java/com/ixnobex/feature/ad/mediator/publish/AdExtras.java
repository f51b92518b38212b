/*
 * Carries optional request context for an ad load as read-only values; the preload-image flag is
 * the only field with a setter. It is Serializable so it can pass through Java serialization.
 */
package com.ixnobex.feature.ad.mediator.publish;

import java.io.Serializable;
import java.util.HashMap;

public final class AdExtras implements Serializable {

    private String keyWords;
    private String videoId;
    private String referer;
    private String cat;
    private boolean supportVideo;
    private String title;
    private boolean mIsPreloadImg;
    /**
     * The getter returns this map itself, so a change made by one caller is seen by every reader;
     * it stays null unless assigned.
     */
    private HashMap<String, String> requestMap;

    public final String getKeyWords() {
        return keyWords;
    }

    public final String getVideoId() {
        return videoId;
    }

    public final String getReferer() {
        return referer;
    }

    public final boolean isSupportVideo() {
        return supportVideo;
    }

    public final boolean isPreloadImg() {
        return mIsPreloadImg;
    }

    public final String getTitle() {
        return title;
    }

    public final String getCat() {
        return cat;
    }

    public final void setIsPreloadImg(boolean preloadImg) {
        this.mIsPreloadImg = preloadImg;
    }

    public final HashMap<String, String> getRequestMap() {
        return requestMap;
    }
}
