package com.alvovia.common.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley request that hands the raw response body to its listener unchanged.
 */
public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        listener = successListener;
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // A null body becomes an error, so the listener only sees non-null arrays; cache entries
        // follow the response headers.
        return response.data == null ?
                Response.error(new ParseError(response)) :
                Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }
}
