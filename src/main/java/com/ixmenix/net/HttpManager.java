/*
 * Lazily builds one process-wide Volley queue, to which every caller adds requests.
 */
package com.ixmenix.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the process, built on the application context.
 */
public class HttpManager {

    private static HttpManager instance;

    private RequestQueue requestQueue;

    private HttpManager(Context context) {
        // The application context keeps the queue from holding on to an activity. Only the first
        // caller's context is ever used.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized HttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpManager(context);
        }
        return instance;
    }

    public void addRequest(Request<?> request) {
        requestQueue.add(request);
    }
}
