/*
 * Exposes the activation configuration through the channel provider interface. Each getter except
 * getContext reads the config held by the registered ActivationManager. While that config is still
 * null, the boolean getters return false and the string getters return an empty string, so callers
 * can query the provider before init has run.
 */
package com.ixnobex.feature.activation.core;

import android.content.Context;

import com.ixnobex.feature.activation.util.ActivationContext;
import com.ixnobex.feature.channel.provider.ChannelInfoProvider;

public class ActivationChannelInfo implements ChannelInfoProvider {
    @Override
    public final boolean isOpen() {
        return ActivationManager.getInstance().config != null && ActivationManager.getInstance().config.open;
    }

    @Override
    public final String getAppKey() {
        return ActivationManager.getInstance().config != null ?
                ActivationManager.getInstance().config.appKey : "";
    }

    @Override
    public final Context getContext() {
        // The only getter that does not read the manager's config; it returns whatever
        // ActivationContext currently holds.
        return ActivationContext.getContext();
    }

    @Override
    public final boolean isAutoStart() {
        return ActivationManager.getInstance().config != null && ActivationManager.getInstance().config.autoStart;
    }

    @Override
    public final boolean isDebugEnabled() {
        return ActivationManager.getInstance().config != null && ActivationManager.getInstance().config.debugEnabled;
    }

    @Override
    public final String getChannel() {
        return ActivationManager.getInstance().config != null ?
                ActivationManager.getInstance().config.channel : "";
    }

    @Override
    public final boolean isCheckEnabled() {
        return ActivationManager.getInstance().config != null && ActivationManager.getInstance().config.checkEnabled;
    }
}
