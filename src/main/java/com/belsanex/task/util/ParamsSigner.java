package com.belsanex.task.util;

import com.ixnobex.feature.network.okhttp.SignHelper;

import java.util.Map;

/**
 * Signs task requests in place: puts {@code sign} (see SignHelper) into the given map, computed
 * over every other param in it. Params added afterwards are not covered by the signature.
 */
public final class ParamsSigner {

    private ParamsSigner() {
    }

    public static <M extends Map<String, String>> M sign(M params) {
        if (params == null) {
            return null;
        }
        Map<String, String> signed = SignHelper.sign(params);
        params.put(SignHelper.KEY_SIGN, signed.get(SignHelper.KEY_SIGN));
        return params;
    }
}
