/*
 * Carries the single answer of one permission request back to the caller that asked for it.
 */
package com.cydero.m95xiu.core;

/**
 * Result of a PermissionManager request: onGranted when every permission is held, else onDenied
 * with the first refused one.
 */
public abstract class PermissionCallback {

    public abstract void onGranted();

    /**
     * Gets the refused permission's name; it is an empty string when the request held no names at
     * all.
     */
    public abstract void onDenied(String permission);
}
