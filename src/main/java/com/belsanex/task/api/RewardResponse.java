/*
 * Reward reply type that adds no fields of its own to BaseResponse.
 */
package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;

public final class RewardResponse extends BaseResponse {

}
