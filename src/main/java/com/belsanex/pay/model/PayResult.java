package com.belsanex.pay.model;

/** The outcome of a payment: the error code (0 when none) and its message. */
public class PayResult {
    public int errCode;
    public String message;
}
