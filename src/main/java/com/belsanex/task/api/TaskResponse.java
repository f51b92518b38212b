package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;

/**
 * Reply of user/set_info: status 1 is success; 50 and 55 are the two Paytm errors the screen
 * explains (see PaytmPresenter).
 */
public class TaskResponse extends BaseResponse {

    public static final int STATUS_PAYTM_ERROR_50 = 50;
    public static final int STATUS_PAYTM_ERROR_55 = 55;

    public static int getStatusPaytmError50() {
        return STATUS_PAYTM_ERROR_50;
    }

    public static int getStatusPaytmError55() {
        return STATUS_PAYTM_ERROR_55;
    }
}
