package com.ixnobex.feature.activation.publish;

import com.ixnobex.feature.activation.publish.config.ActivationConfig;

/** The activation service: registered in ImplProvider by the program (core.ActivationManager). */
public interface ActivationApi {
    void init(ActivationConfig config);

    void startActivation();

    void resetInstallFlags();

    void tryInstall();
}
