package com.ixnobex.feature.channel.service;

/** Hears channel state changes; nothing is required. */
public interface ChannelStateListener {
}
