package com.elnorex.phonelocation.net.net;

/**
 * An answer envelope that carries data. Not to be posted on EventBus: it is an ApiResponse and
 * would reach every ApiResponse subscriber.
 */
public class DataResponse<T> extends ApiResponse {

    private T data;

    public T getData() {
        return data;
    }
}
