package com.route.event;

/**
 * Stand-in for the third-party Pomelo-style chat client's push callback (com.route.event, not
 * served by any registry). Own code, written from its one caller, LivePomelo.
 */
public interface RouteEventListener {

    void onEvent(RouteEvent event);
}
