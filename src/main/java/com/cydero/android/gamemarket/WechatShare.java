/*
 * Only declares the share outcome callback interface; it keeps no state of its own.
 */
package com.cydero.android.gamemarket;

/**
 * 微信分享. Holds the listener the share listeners (WechatShareListener1..6) report each outcome to.
 */
public class WechatShare {

	/**
	 * state: 0 complete, 1 cancel, 2 error.
	 */
	public interface OnShareStateListener {
		void isSuccess(int state);
	}
}
