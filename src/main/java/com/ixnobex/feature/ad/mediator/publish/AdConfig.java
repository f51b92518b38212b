/*
 * Holds a placement's ad settings: whether it preloads or may be cached, its priority, the adapter
 * factory that creates network adapters, and its list of platform requests. Instances are meant to
 * come from Builder, which applies defaults that a directly constructed AdConfig lacks: ready
 * becomes true and priority is at least 1.
 */
package com.ixnobex.feature.ad.mediator.publish;

import com.ixnobex.feature.ad.mediator.platform.AdRequest2;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapterFactory;

import java.util.List;

public final class AdConfig {

    public String placementId;
    public boolean preload = false;
    public AdAdapterFactory adapter;
    public List<AdRequest2> platforms;
    /**
     * Package-private and readable only through isReady; the builder always sets it to true.
     */
    boolean ready;
    boolean cacheable = false;
    public int priority;

    public final boolean isReady() {
        return ready;
    }

    public final boolean isCacheable() {
        return cacheable;
    }

    public static final class Builder {
        private String placementId;
        private boolean preload = false;
        private AdAdapterFactory adapter;
        private boolean ready = true;
        private boolean cacheable = false;
        private int priority;
        private List<AdRequest2> platforms;

        public final Builder setPreload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public final Builder setAdapter(AdAdapterFactory factory) {
            this.adapter = factory;
            return this;
        }

        public final Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public final Builder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public final Builder setPlatforms(List<AdRequest2> platforms) {
            this.platforms = platforms;
            return this;
        }

        public final AdConfig build() {
            AdConfig config = new AdConfig();
            config.preload = this.preload;
            config.placementId = this.placementId;
            config.adapter = this.adapter;
            config.ready = this.ready;
            // a preloaded placement is always cacheable
            if (!this.cacheable) {
                // Example: cacheable true stays true whatever preload is; with cacheable false,
                // preload true gives true and preload false gives false.
                this.cacheable = this.preload;
            }
            config.cacheable = this.cacheable;
            // Zero or negative priorities become 1, so an unset 0 or a -2 yields 1, while 3 stays
            // 3.
            config.priority = this.priority > 0 ? this.priority : 1;
            config.platforms = this.platforms;
            return config;
        }
    }
}
