package com.ixnobex.feature.channel.service;

/** The channel (install source) service, registered in ImplProvider when the program has one. */
public interface ChannelService {
    void addStateListener(ChannelStateListener listener);

    void addChannelListener(ChannelListener listener);

    /** Gives the service the store activation keeps its state in. */
    void registerProvider(Object provider);
}
