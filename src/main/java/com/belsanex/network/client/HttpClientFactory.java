/*
 * Copies the user id and login type from the NetworkConstants singleton into a params map,
 * skipping each value that is null or empty. A same-named key that is already in the map is
 * overwritten.
 */
package com.belsanex.network.client;

import android.text.TextUtils;

import com.belsanex.network.constant.NetworkConstants;
import com.ixnobex.feature.network.okhttp.ParamsProcessor;

import java.util.Map;

/**
 * Params processor that adds the signed-in user's values (uid, login_type) to a request's params.
 */
public class HttpClientFactory implements ParamsProcessor {

    @Override
    public boolean process(Map<String, String> params) {
        boolean added = false;
        NetworkConstants constants = NetworkConstants.getInstance();
        if (!TextUtils.isEmpty(constants.getUserId())) {
            params.put("uid", constants.getUserId());
            added = true;
        }
        if (!TextUtils.isEmpty(constants.getLoginType())) {
            params.put("login_type", constants.getLoginType());
            added = true;
        }
        // True when at least one of uid or login_type was put.
        return added;
    }
}
