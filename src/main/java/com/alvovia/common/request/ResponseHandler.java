package com.alvovia.common.request;

public interface ResponseHandler {
    /**
     * Picks which onResponse overload RequestRunner calls; NULL means the reply is dropped.
     */
    public enum ResponseType {
        BYTES,
        STRING,
        NULL
    };
    void onResponse(byte[] response);

    void onResponse(String response);

    ResponseType getResponseType();
}
