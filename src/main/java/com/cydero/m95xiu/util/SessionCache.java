/*
 * A lazily created, synchronized singleton that holds the account's uid and session id as strings.
 */
package com.cydero.m95xiu.util;

/**
 * The uid and session id of the logged-in account, kept in memory (set on login, cleared on
 * logout).
 */
public class SessionCache {
    private static SessionCache instance;
    /**
     * Both fields start non-null; setSession stores whatever it is given, null included.
     */
    private String uid = "";
    private String sessionId = "";

    public static synchronized SessionCache getInstance() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    public void setSession(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }
}
