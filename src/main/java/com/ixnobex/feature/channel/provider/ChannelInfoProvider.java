package com.ixnobex.feature.channel.provider;

import android.content.Context;

/** What the channel service reads about the app's channel setup. */
public interface ChannelInfoProvider {
    boolean isOpen();

    String getAppKey();

    Context getContext();

    boolean isAutoStart();

    boolean isDebugEnabled();

    String getChannel();

    boolean isCheckEnabled();
}
