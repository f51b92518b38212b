/*
 * Builds the area-code list request for the account/nations path with an empty parameter set; the
 * reply, parsed as NationModel, goes to the given callback.
 */
package com.belsanex.login.network;

import com.belsanex.login.api.AccountRequest;

/**
 * Asks for the area-code list; the reply is a {@link NationModel}.
 */
public final class NationRequest extends AccountRequest<NationModel> {

    private NationRequest(boolean debug, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        super(debug, "account/nations", params(), callback, NationModel.class);
    }

    public static NationRequest create(boolean debug, com.ixnobex.feature.network.okhttp.callback.ResponseCallback<?> callback) {
        return new NationRequest(debug, callback);
    }
}
