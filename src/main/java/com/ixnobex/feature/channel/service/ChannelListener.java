package com.ixnobex.feature.channel.service;

/** Hears channel results; nothing is required. */
public interface ChannelListener {
}
