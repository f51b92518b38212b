package com.belsanex.task.api;

/** Reply of cashout/withdraw as the newer withdraw screen reads it (same fields). */
public class RedeemResponse extends WithdrawResponse {
}
