package com.belsanex.base.util;

import com.ixnobex.library.base.AppContextHolder;

/** Hook run by RunTime.init once the runtime store exists. */
public final class InitHelper {

    private InitHelper() {
    }

    /** Records the app context for the network-type lookup and logs that the runtime is ready. */
    public static void onRuntimeReady() {
        new NetworkUtil(AppContextHolder.getContext());
        Logger.info("InitHelper", "runtime ready");
    }
}
