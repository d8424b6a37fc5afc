package com.cydero.m95xiu.callback;

/**
 * Result of a follow / unfollow request.
 */
public interface FollowCallback {
    void onToggle(boolean isToFollow, boolean success);
}
