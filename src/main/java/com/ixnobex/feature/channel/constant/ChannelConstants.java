package com.ixnobex.feature.channel.constant;

public final class ChannelConstants {
    /** The install key when the install source is not known. */
    public static final String UNKNOWN_KEY = "unknown";

    private ChannelConstants() {
    }
}
