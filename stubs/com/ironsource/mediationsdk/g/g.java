// Stand-in for IronSource's demand-only interstitial listener as the app imports it under its
// obfuscated name com.ironsource.mediationsdk.g.g. Every call carries the instance id.
package com.ironsource.mediationsdk.g;

import com.ironsource.mediationsdk.d.c;

public interface g {
    /** The interstitial is ready. */
    void c(String instanceId);

    /** Loading failed. */
    void a(String instanceId, c error);

    /** Shown. */
    void d(String instanceId);

    /** Showing failed. */
    void b(String instanceId, c error);

    /** Clicked. */
    void b(String instanceId);

    /** Closed. */
    void a(String instanceId);
}
