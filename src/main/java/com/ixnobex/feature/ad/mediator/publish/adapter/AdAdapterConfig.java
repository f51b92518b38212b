package com.ixnobex.feature.ad.mediator.publish.adapter;

import com.ixnobex.feature.ad.mediator.publish.AdExtras;

/**
 * What one waterfall request hands to an adapter.
 */
public class AdAdapterConfig {
    /** The platform's unit id the adapters load. */
    public String adUnitId;
    /** AdChoices corner, see AdChoicesUtils. */
    public int adChoicesPosition = 1;
    public String placementId;
    public int count;
    public String unitId;
    public String ext;
    public String configVer;
    public AdExtras extras;
    public String reqId;

    public static class Params {
        public String placementId;
        public int count;
        public String unitId;
        public String ext;
        public String configVer;
        public AdExtras extras;
        public String reqId;
    }
}
