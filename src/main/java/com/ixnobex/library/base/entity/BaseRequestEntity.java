package com.ixnobex.library.base.entity;

/**
 * The envelope of every server answer: {@code {"status": 1, "msg": "...", "data": {...}}}.
 * Status 1 means success.
 */
public class BaseRequestEntity<T> {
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
        return status == 1;
    }
}
