package com.belsanex.pancard;

/**
 * Hears how a PAN-card upload ended. onSuccess gets the upload's result code: 1 uploaded (now
 * under review), 4001 already under review, 4002 already accepted. onFail gets any other code
 * (4003 the card belongs to another account, -1 no answer) with the server's message.
 */
public interface PanCardUploadListener {

    void onSuccess(int code);

    void onFail(int code, String msg);
}
