package com.ixnobex.feature.network.publish.response;

/**
 * The server's reply envelope {@code {"status": int, "msg": String, "data": T}}; status 1 is
 * success.
 */
public class ResponseEntry<T> {

    public static final int STATUS_SUCCESS = 1;

    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }
}
