package com.ixnobex.feature.network;

import com.ixnobex.feature.network.publish.PublicParamsProvider;
import com.ixnobex.feature.network.publish.config.AppNetConfig;
import com.ixnobex.feature.network.publish.config.ParamProvider;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the network configuration of the app and gives out its public params. The app hands the
 * configuration over through {@link PublicParamsProvider#setConfig}; this class is that provider.
 */
public final class NetConfig implements PublicParamsProvider {

    private static volatile AppNetConfig config;

    public NetConfig() {
    }

    public static AppNetConfig getConfig() {
        return config;
    }

    /**
     * The public params as a new sorted map each time (callers add their own entries to it):
     * {@code anm} = the app identity, plus what the configured ParamProvider gives.
     */
    public static Map<String, String> getPublicParams() {
        TreeMap<String, String> params = new TreeMap<>();
        AppNetConfig c = config;
        if (c == null) {
            return params;
        }
        if (c.getAppIdentity() != null) {
            params.put("anm", c.getAppIdentity());
        }
        ParamProvider provider = c.getParamProvider();
        Map<String, String> provided = provider == null ? null : provider.getParams();
        if (provided != null) {
            params.putAll(provided);
        }
        return params;
    }

    /** The public params, read-only. */
    public static Map<String, Object> getCommonParams() {
        return Collections.<String, Object>unmodifiableMap(getPublicParams());
    }

    @Override
    public Map<String, String> getParams() {
        return getPublicParams();
    }

    @Override
    public void setConfig(AppNetConfig config) {
        NetConfig.config = config;
    }
}
