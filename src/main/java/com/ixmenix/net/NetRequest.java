/*
 * Builds JacksonRequest objects and adds them to the queue held by HttpManager, then either blocks
 * for the result or reports through listeners. For GET and DELETE, both entry points first move
 * the parameters into the URL query string and clear them, so the request carries no body.
 */
package com.ixmenix.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;

import java.net.URLEncoder;
import java.util.Map;

public class NetRequest {

    /**
     * 同步请求
     */
    public static <T> T doSyncRequest(Context context, String url, Map<String, String> params, Map<String, String> header, int method, Class<T> clazz) {

        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            url = NetRequest.encodeParameters(url, params, "UTF-8");
            params = null;
        }

        // The future serves as both the success and the error listener, so get returns the parsed
        // object or throws with the Volley error as its cause.
        RequestFuture<T> future = RequestFuture.newFuture();

        JacksonRequest<T> req = new JacksonRequest<T>(context, method, url, params, header, clazz, future, future);

        HttpManager.getInstance(context).addRequest(req);

        T t = null;

        // Blocks the calling thread until the response arrives; any failure, including a
        // ParseError or an interruption, is printed and becomes a null return.
        try {
            t = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }


    /**
     * 异步请求
     */
    public static <T> void doRequest(Context context, String url, Map<String, String> params,
                                     Map<String, String> header, int method, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {

        if (method == Request.Method.GET || method == Request.Method.DELETE) {
            url = NetRequest.encodeParameters(url, params, "UTF-8");
            params = null;
        }

        JacksonRequest<T> req = new JacksonRequest<T>(context, method, url, params, header, clazz, listener, errorListener);

        HttpManager.getInstance(context).addRequest(req);

    }

    private static String encodeParameters(String url,
                                           Map<String, String> params,
                                           String paramsEncoding) {
        // Appends "?" plus key=value& pairs, so "/p" with {a=1} becomes "/p?a=1&". The URL comes
        // back unchanged when params are null or empty, or when encoding throws, because it is
        // reassigned only after the loop.
        if (params != null && params.size() > 0) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(),
                            paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(),
                            paramsEncoding));
                    encodedParams.append('&');
                }

                url = url + "?" + encodedParams.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

}
