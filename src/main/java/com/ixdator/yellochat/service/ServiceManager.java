package com.ixdator.yellochat.service;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley RequestQueue; every ServiceManager, from getInstance or new, sends
 * through it.
 */
public class ServiceManager {

    private static ServiceManager instance;
    private static RequestQueue requestQueue;

    private Context context;

    public ServiceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        synchronized (ServiceManager.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context);
            }
            return requestQueue;
        }
    }

    /**
     * Sends the request to the network; its answer is not kept in the cache unless addToCache is
     * called for it.
     */
    public <T> void addToRequestQueue(Request<T> request) {
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * Keeps the answer of a queued request in Volley's disk cache (under its URL).
     */
    public <T> void addToCache(Request<T> request) {
        request.setShouldCache(true);
    }
}
