/*
 * Pairs an ad error code with its message; only the code is publicly readable.
 */
package com.ixnobex.feature.ad.mediator.publish;

public final class AdErrorInfo {
    public int errorCode;
    private String errorMessage;

    public AdErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
