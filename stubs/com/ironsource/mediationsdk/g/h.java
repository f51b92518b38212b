// Stand-in for IronSource's demand-only rewarded-video listener as the app imports it under its
// obfuscated name com.ironsource.mediationsdk.g.h. Every call carries the instance id.
package com.ironsource.mediationsdk.g;

import com.ironsource.mediationsdk.d.c;

public interface h {
    /** Loaded. */
    void e(String instanceId);

    /** Loading failed. */
    void b(String instanceId, c error);

    /** Opened. */
    void d(String instanceId);

    /** Showing failed. */
    void a(String instanceId, c error);

    /** Clicked. */
    void c(String instanceId);

    /** The user earned the reward. */
    void b(String instanceId);

    /** Closed. */
    void a(String instanceId);
}
