/*
 * Serializable result holding a name, a flag, a count and a message. The class assigns none of
 * them, so a new instance reports null, false, 0 and null.
 */
package com.teltavik.model;

import java.io.Serializable;

public class PayResult implements Serializable {


    private String name;
    private boolean enabled;
    private int count;
    private String message;

    public String getName() {
        return name;
    }


    public int getCount() {
        return count;
    }

    public String getMessage() {
        return message;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
