package com.belsanex.base.module;

import android.content.Context;

/**
 * Opens a feature module's entry screen.
 */
public interface ModuleLauncher {

    void launch(Context context);
}
