package com.alvovia.common.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder of one Volley queue; getInstance returns null until init has run.
 */
public class RequestRunner implements RequestDispatcher {

    private static RequestRunner instance;
    private RequestQueue requestQueue;

    public static void init(Context context) {
        // Later calls keep the first queue and ignore their context.
        if(instance == null) instance = new RequestRunner(context);
    }

    private RequestRunner(Context context) {
        // The application context keeps the queue from holding on to an Activity.
        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());

    }

    public static RequestRunner getInstance() {
        return instance;
    }

    @Override
    public void dispatch(String url, final ResponseHandler handler) {
        Request request = null;
        // A null handler is treated as NULL, so the request is still sent with its reply
        // discarded.
        ResponseHandler.ResponseType returnType = handler!= null ? handler.getResponseType(): ResponseHandler.ResponseType.NULL;
        switch(returnType) {
            case STRING:
                request = new StringRequest(StringRequest.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (handler != null) {
                                    handler.onResponse(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null) {
                            // Failures arrive as a null String, so handlers must read null as an
                            // error. The cast picks this overload; a bare null would be ambiguous.
                            handler.onResponse((String) null);
                        }
                    }
                });
            break;
            case BYTES:
                request = new ByteArrayRequest(StringRequest.Method.GET, url,
                        new Response.Listener<byte[]>() {
                            @Override
                            public void onResponse(byte[] response) {
                                if (handler != null) {
                                    handler.onResponse(response);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (handler != null) {
                            // Failures arrive as a null array; the cast selects the byte[]
                            // overload.
                            handler.onResponse((byte[]) null);
                        }
                    }
                });
            break;
            case NULL:
                // The GET is sent for its effect only; both callbacks do nothing.
                request = new StringRequest(StringRequest.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            break;
            // Not reached with the three current enum values; a new ResponseType must get its own
            // case.
            default:
                throw new IllegalStateException("undef returnType in RestProviderVolley callback:" + handler + " returnType:"+returnType);
        }

        if (request != null) {
            this.requestQueue.add(request);
        }
    }
}
