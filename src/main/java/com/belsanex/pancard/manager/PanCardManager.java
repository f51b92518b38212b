package com.belsanex.pancard.manager;

import com.belsanex.pancard.PanCardUploadListener;

/**
 * Holds the one listener that hears the PAN-card upload results (the withdraw screen sets it
 * before it starts the upload screen).
 */
public final class PanCardManager {

    private static final PanCardManager INSTANCE = new PanCardManager();

    public PanCardUploadListener listener;

    private PanCardManager() {
    }

    public static PanCardManager getInstance() {
        return INSTANCE;
    }
}
