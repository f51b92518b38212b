package com.ixnobex.feature.ad.mediator.util;

import com.ixnobex.feature.ad.mediator.entity.AdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * No-fill back-off: after 3 failures in a row a unit is skipped for 10 minutes from the last
 * failure; a fill clears its count.
 */
public final class AdRequestTracker {
    private static final int MAX_FAILS = 3;
    private static final long BACK_OFF_MS = 10 * 60 * 1000L;
    private static final Map<String, long[]> FAILS = new HashMap<>();

    private AdRequestTracker() {
    }

    private static String key(AdRequest request) {
        return request.getPlatform() + request.getUnitid();
    }

    /** long[]{failures in a row, time of the last one}. */
    public static synchronized void record(AdRequest request, boolean success, int errorCode) {
        if (success) {
            recordSuccess(request);
            return;
        }
        long[] fails = FAILS.get(key(request));
        if (fails == null) {
            fails = new long[2];
            FAILS.put(key(request), fails);
        }
        fails[0]++;
        fails[1] = System.currentTimeMillis();
    }

    public static synchronized void recordSuccess(AdRequest request) {
        FAILS.remove(key(request));
    }

    public static synchronized boolean isNoFillLimited(AdRequest request) {
        if (request == null) {
            return false;
        }
        long[] fails = FAILS.get(key(request));
        return fails != null && fails[0] >= MAX_FAILS
                && System.currentTimeMillis() - fails[1] < BACK_OFF_MS;
    }
}
