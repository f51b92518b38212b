package com.belsanex.pancard.stats;

import java.util.TreeMap;

/**
 * Remembers the result code of the last PAN-card upload of this run and adds it to the requests
 * that report it (the payment request params).
 */
public final class PanCardTracker {

    private static volatile int lastUploadCode;

    private PanCardTracker() {
    }

    public static void onUploadResult(int code) {
        lastUploadCode = code;
    }

    public static void addParams(TreeMap<String, String> params) {
        if (lastUploadCode != 0) {
            params.put("pan_card_code", String.valueOf(lastUploadCode));
        }
    }
}
