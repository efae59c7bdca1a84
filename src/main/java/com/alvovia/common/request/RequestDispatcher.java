package com.alvovia.common.request;

/**
 * Dispatches a request for url; responseHandler receives the result.
 */
public interface RequestDispatcher {
    public void dispatch(String url, ResponseHandler responseHandler);
}
