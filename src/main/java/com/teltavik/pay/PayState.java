package com.teltavik.pay;

/**
 * State of one pay dialog session.
 */
public class PayState {
}
