package com.route.event;

import org.json.JSONObject;

/**
 * Stand-in for the third-party Pomelo-style chat client's request callback (com.route.event, not
 * served by any registry). Own code, written from its one caller, LivePomelo.
 */
public interface RouteListener {

    /** Receives the "body" of the response line that carries the request's id. */
    void onResponse(JSONObject msg);
}
