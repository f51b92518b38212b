/*
 * Formats each mediator event as one line, "name key=value key=value ...", and writes it through
 * AdLog.d under one tag. The public methods differ only in which fields they pass. Several of them
 * add an "ms" field that measures time since the request began.
 */
package com.ixnobex.feature.ad.mediator.util;

import com.ixnobex.feature.ad.mediator.entity.AdPlacement;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;

import java.util.List;

/**
 * The mediator's load, request and show events, one log line each under the tag "ad-event".
 */
public final class AdEventTracker {
    private static final String TAG = "ad-event";

    private AdEventTracker() {
    }

    /**
     * kv alternates key and value. The loop condition i + 1 < kv.length drops a trailing key that
     * has no value. For example, event("x", "a", 1, "b") gives "x a=1". A null key or value prints
     * as "null".
     */
    private static void event(String name, Object... kv) {
        StringBuilder sb = new StringBuilder(name);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append('=').append(kv[i + 1]);
        }
        AdLog.d(TAG, sb.toString());
    }

    /**
     * start must be a System.currentTimeMillis() reading. For example, start 1000 read at 1250
     * gives ms=250.
     */
    private static long since(long start) {
        return System.currentTimeMillis() - start;
    }

    /**
     * placement must not be null, because its id is read here.
     */
    public static void loadStart(AdPlacement placement, String configVer, String reqId) {
        event("load_start", "placement", placement.getId(), "ver", configVer, "req", reqId);
    }

    public static void requestStart(AdPlacement placement, String configVer, String reqId,
                                    String unitId, String platform) {
        event("request_start", "placement", placement.getId(), "ver", configVer, "req", reqId,
                "unit", unitId, "platform", platform);
    }

    public static void requestError(AdPlacement placement, String unitId, int code, String configVer,
                                    String reqId, long start, String platform) {
        event("request_error", "placement", placement.getId(), "unit", unitId, "code", code,
                "ver", configVer, "req", reqId, "ms", since(start), "platform", platform);
    }

    public static void loadSuccessTotal(AdPlacement placement, String unitId, String configVer,
                                        String reqId, long start, List<AdItem> ads) {
        // A null ad list is logged as count=0, not as a failure.
        event("load_success_total", "placement", placement.getId(), "unit", unitId, "ver", configVer,
                "req", reqId, "ms", since(start), "count", ads == null ? 0 : ads.size());
    }

    public static void loadSuccess(AdPlacement placement, String unitId, String configVer,
                                   String reqId, long start, List<AdItem> ads, String platform) {
        event("load_success", "placement", placement.getId(), "unit", unitId, "ver", configVer,
                "req", reqId, "ms", since(start), "count", ads == null ? 0 : ads.size(),
                "platform", platform);
    }

    public static void loadFailed(AdPlacement placement, String unitId, int code, String configVer,
                                  String reqId, long start) {
        event("load_failed", "placement", placement.getId(), "unit", unitId, "code", code,
                "ver", configVer, "req", reqId, "ms", since(start));
    }

    /**
     * The placement and unit arrive as plain ids here, so these events need no AdPlacement. ad
     * must not be null.
     */
    public static void impression(AdItem ad, String placementId, String unitId, String configVer) {
        event("impression", "placement", placementId, "unit", unitId, "ver", configVer,
                "platform", ad.getPlatform());
    }

    public static void click(AdItem ad, String placementId, String unitId, String configVer) {
        event("click", "placement", placementId, "unit", unitId, "ver", configVer,
                "platform", ad.getPlatform());
    }

    public static void completed(AdItem ad, String placementId, String unitId, String configVer) {
        event("completed", "placement", placementId, "unit", unitId, "ver", configVer,
                "platform", ad.getPlatform());
    }

    /** Placement config fetch: action start/restart/loading/fail/suc. */
    public static void track(String action, String configVer, int code) {
        // The action becomes part of the event name. For example, action "fail" logs "config_fail
        // ver=... code=...".
        event("config_" + action, "ver", configVer, "code", code);
    }
}
