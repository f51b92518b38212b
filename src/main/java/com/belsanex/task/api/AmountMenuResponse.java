package com.belsanex.task.api;

import com.belsanex.network.base.BaseResponse;
import com.belsanex.task.model.WithdrawItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of cashout/amount_menu: the withdraw amounts offered, in {@code data}. */
public class AmountMenuResponse extends BaseResponse {

    @SerializedName("data")
    public List<WithdrawItem> data;

    public List<WithdrawItem> getData() {
        return data;
    }
}
