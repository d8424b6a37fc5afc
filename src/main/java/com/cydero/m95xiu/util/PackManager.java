/*
 * A lazily created singleton that answers whether the gift pack is still unclaimed, using a flag
 * in AppPreferences, and owns at most one claim dialog at a time. The dialog's show and dismiss
 * events are relayed to the single PackListener, and canShowHeadlinesGift reads the same dialog.
 * release drops the listener and closes the dialog.
 */
package com.cydero.m95xiu.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.cydero.m95xiu.View.GiftPackageDialog;
import com.cydero.m95xiu.callback.MessageCallback;

/**
 * 新手礼包: whether the user still has the gift pack to claim (claimed is stored in AppPreferences)
 * and its claim dialog. The PackListener hears when that dialog shows and closes.
 */
public class PackManager {

	private static PackManager instance;

	private PackListener packListener;
	private GiftPackageDialog packDialog;

	public static PackManager getInstance() {
		if (instance == null) {
			synchronized (PackManager.class) {
				if (instance == null) {
					instance = new PackManager();
				}
			}
		}
		return instance;
	}

	private PackManager() {
	}

	public boolean hasPack() {
		return !AppPreferences.getInstance().isGiftPackClaimed();
	}

	public void markPackReceived() {
		AppPreferences.getInstance().setGiftPackClaimed(true);
	}

	/**
	 * The headlines gift entry stays hidden while the pack dialog is on screen.
	 */
	public boolean canShowHeadlinesGift() {
		return packDialog == null || !packDialog.isShowing();
	}

	public void setPackListener(PackListener packListener) {
		this.packListener = packListener;
	}

	/**
	 * listener hears whether the pack was claimed.
	 */
	public void showPackDialog(Activity activity, MessageCallback listener) {
		// A second call while the dialog is up does nothing, so the earlier callback stays in
		// place.
		if (packDialog != null && packDialog.isShowing()) {
			return;
		}
		packDialog = new GiftPackageDialog(activity);
		packDialog.setListener(listener);
		// packListener is read when the event fires, not when the dialog is built, so a listener
		// set later still hears it.
		packDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (packListener != null) {
					packListener.onGuideChanged(true);
				}
			}
		});
		packDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (packListener != null) {
					packListener.onGuideChanged(false);
				}
			}
		});
		packDialog.show();
	}

	public void release() {
		// The listener is cleared first, so the dismiss below does not report
		// onGuideChanged(false).
		packListener = null;
		if (packDialog != null && packDialog.isShowing()) {
			packDialog.dismiss();
		}
		// Cleared after dismissing, so canShowHeadlinesGift answers true and the next
		// showPackDialog builds a fresh dialog.
		packDialog = null;
	}

	public interface PackListener {
		/**
		 * isShowing: the pack dialog has just shown (true) or closed (false).
		 */
		void onGuideChanged(boolean isShowing);
	}
}
