package com.belsanex.base.activation;

import com.ixnobex.feature.activation.publish.ActivationApi;
import com.ixnobex.feature.activation.publish.callback.ActivationListener;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.base.publish.ImplProvider;

/**
 * The app's activation entry: sets up the registered activation service
 * (com.ixnobex.feature.activation.core.ActivationManager) and starts it in the main process.
 * The listener hears whether a new did was obtained.
 */
public final class ActivationManager {

    public static final String CHANNEL = "gp";

    private ActivationManager() {
    }

    public static void activate(boolean isMainProcess, ActivationListener<DidEntity> listener) {
        if (!isMainProcess) {
            return;
        }
        ActivationConfig config = new ActivationConfig();
        config.open = true;
        config.autoStart = true;
        config.checkEnabled = true;
        config.channel = CHANNEL;
        config.listener = listener;
        ActivationApi api = ImplProvider.getImpl(ActivationApi.class);
        api.init(config);
        api.startActivation();
    }
}
