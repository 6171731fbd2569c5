package com.gardelin.fresh.bean;

/**
 * Envelope of every fresh API answer: {"status","message","data"}.
 */
public class BaseResponse<T> extends ErrorResponse {

    /**
     * The payload of type T; it stays null unless it is filled.
     */
    private T data;

    public T getData() {
        return data;
    }
}
