/*
 * Keeps the PayState handed to its constructor.
 */
package com.teltavik.pay;

/**
 * Controller of one pay dialog session, over its PayState.
 */
public class PayController {
	private PayState payState;

	public PayController(PayState payState) {
		this.payState = payState;
	}
}
