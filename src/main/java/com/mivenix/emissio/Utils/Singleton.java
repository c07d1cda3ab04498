/*
 * Runs as the application: Sugar starts through SugarApp, onCreate stores this object in a static
 * field, and getRequestQueue creates a single Volley queue on first use. Every screen calls
 * getInstance().addToRequestQueue, which tags the request and queues it.
 */
package com.mivenix.emissio.Utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orm.SugarApp;

/**
 * The application: initialises Sugar (through SugarApp) and holds the one Volley queue that
 * every screen adds its requests to.
 */
public class Singleton extends SugarApp {

    private static Singleton instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs, so it may be used only once the application
        // has been created.
        instance = this;
    }

    public static synchronized Singleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Created lazily against the application context, so the queue outlives any activity that
        // adds to it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag lets all requests of one kind be cancelled together with cancelAll.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
