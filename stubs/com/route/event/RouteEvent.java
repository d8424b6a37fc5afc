package com.route.event;

import org.json.JSONObject;

/**
 * Stand-in for the third-party Pomelo-style chat client's push event (com.route.event, not served
 * by any registry). Own code, written from its one caller, LivePomelo.
 */
public class RouteEvent {

    private final JSONObject message;

    RouteEvent(JSONObject message) {
        this.message = message;
    }

    /**
     * The pushed line as received, {"route":"onChat","body":{...}}: the listeners read its "body".
     * For "disconnect" it is an empty object.
     */
    public JSONObject getRoute() {
        return message;
    }
}
