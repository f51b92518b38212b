/*
 * Copies the NetworkConstants user values onto a stats event on every call.
 */
package com.belsanex.network.common;

import com.belsanex.network.constant.NetworkConstants;
import com.ixnobex.feature.base.host.StatsEvent;

/**
 * Adds the signed-in user's values to a stats event.
 */
public final class NetworkHelper {

    private NetworkHelper() {
    }

    public static void addCommonParams(StatsEvent event) {
        NetworkConstants constants = NetworkConstants.getInstance();
        // There is no empty check here, so an empty uid is still added.
        event.addParam("uid", constants.getUserId());
        event.addParam("login_type", constants.getLoginType());
    }
}
