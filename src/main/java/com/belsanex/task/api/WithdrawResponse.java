package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;

/**
 * Reply of cashout/withdraw: status 1 done, 2 refused, 3 balance too low, negative with a message
 * to show.
 */
public class WithdrawResponse extends BaseResponse {
}
