package com.belsanex.task.util;

import java.util.Map;

/** Param helpers of the older withdraw screen; {@link Signer} signs in place like ParamsSigner. */
public final class RequestParams {

    private RequestParams() {
    }

    public static final class Signer {

        private Signer() {
        }

        public static Map<String, String> sign(Map<String, String> params) {
            return ParamsSigner.sign(params);
        }
    }
}
