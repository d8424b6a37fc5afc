/*
 * Runs the chat entry bar: it reads text from a single-line field, applies length and
 * send-interval limits that depend on the user's VIP type, and hands the message to the activity's
 * player. A send can start from the IME send action, the Enter key or the send button. Each one
 * passes login, interval, mute and empty checks in that order. Showing the panel sets the hint,
 * resizes the window for the keyboard and raises the soft input, while hiding undoes this and
 * clears any reply target. Keyboard-hide callbacks record a time that isInputBlocked uses.
 */
package com.cydero.m95xiu.phive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.PhiveBaseActivity;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.phive.anchor.DanmuSettings;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

public class ChatInputPanel extends PhiveOverlayPanel implements
		View.OnClickListener, PhiveBaseActivity.KeyboardListener {
	private EditText inputEdit;
	private TextView sendButton;
	private ImageView giftButton;
	private InputMethodManager inputMethodManager;
	/**
	 * Last state handled by onVisibilityChanged2; a second request for the same state returns
	 * early, so the hint, soft-input mode and keyboard are not redone.
	 */
	private LevelConfig.ViewVisibilityState lastVisibility;
	/**
	 * User the next message replies to; when null the receiver id sent is "0". It is cleared only
	 * when the panel hides, so it lasts across several sends.
	 */
	private UserInfo2 replyTarget = null;
	/**
	 * Stamped only by a non-empty send, so blocked or empty attempts do not restart the wait in
	 * checkSendInterval.
	 */
	private long lastSendTime = 0l;

	private long lastKeyboardHideTime = 0l;

	public ChatInputPanel(PhiveBaseActivity activity) {
		super(activity, R.id.in_input);
		inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		bindViews();
	}

	private void bindViews() {
		inputEdit = (EditText) container.findViewById(R.id.et_input);
		inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		inputEdit.setSingleLine(true);
		// The IME send action and an Enter key both route to sendMessage and return true as
		// handled; other actions return false for default handling.
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendMessage();
					return true;
				}

				return false;

			}
		});
		inputEdit.setFilters(new InputFilter[] { new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				AppLog.info("phive_input", source + " " + start + " " + end
						+ " " + dest.toString() + " " + dstart + " " + dend);
				// Counts the text as it would be after replacing dstart..dend with the insert. An
				// input that would go over the limit is rejected whole rather than cut short.
				if (!checkLengthLimit(dest.length() - (dend - dstart) + (end - start))) {
					return "";
				}

				return source;
			}
		} });
		sendButton = (TextView) container.findViewById(R.id.tv_send);
		giftButton = (ImageView) container.findViewById(R.id.iv_gift);

		sendButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		activity.addKeyboardListener(this);
	}

	/**
	 * Any failed check returns before the text is read. An empty field only shows a toast saying
	 * the content cannot be empty.
	 */
	private void sendMessage() {
		if (!activity.ensureLoggedIn()) {
			return;
		}
		if (!checkSendInterval()) {
			return;
		}
		if (isMuted()) {
			return;
		}
		String text = inputEdit.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			lastSendTime = System.currentTimeMillis();
			// The receiver id is the reply target's user id turned into a string, or "0" with no
			// target. The field is emptied only after the player call.
			activity.getPlayer().sendMessage(text,
					replyTarget == null ? "0" : replyTarget.getUserId() + "","*");
			inputEdit.setText("");
		} else {
			AndroidUtils.showToast("发送内容不能为空~");
		}
	}

	/**
	 * Null is ignored and keeps any current target. A non-null target is stored before PAE_INPUT
	 * is raised, so if that event shows this panel the hint already carries the nickname.
	 */
	public void setReplyTarget(UserInfo2 target) {
		if (target != null) {
			replyTarget = target;
			activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_INPUT);
		}
	}

	private boolean isMuted() {
		if (activity.getGiftStore().isMuted()) {
			AndroidUtils.showToast("您已被禁言");
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Only VIP type 0 has a wait, 10 s; other types leave sendTime at 0, so the check passes.
	 * Example: last send at t, retry at t + 4000 gives 4000 < 10000, so a toast shows and false is
	 * returned.
	 */
	private boolean checkSendInterval() {
		long sendTime = 0;
		int toastId = 0;
		switch (AppPreferences.getInstance().getUser().getVipType()) {
		case 0:
			sendTime = 10 * 1000;
			toastId = R.string.phive_input_time_toast_novip;
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		default:
			break;
		}

		if (System.currentTimeMillis() - lastSendTime < sendTime) {
			if (toastId != 0) {
				AndroidUtils.showToast(activity, toastId);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The cap is 10 characters for VIP type 0, 30 for type 1 and 50 for types 2 and 3. Other
	 * values keep Integer.MAX_VALUE. Example: type 0, field holds 8, typing 3 gives 11 > 10, so
	 * the insert is rejected with a toast.
	 */
	private boolean checkLengthLimit(int length) {
		int max = Integer.MAX_VALUE;
		int toastId = 0;
		switch (AppPreferences.getInstance().getUser().getVipType()) {
		case 0:
			max = 10;
			toastId = R.string.phive_input_num_toast_novip;
			break;
		case 1:
			max = 30;
			toastId = R.string.phive_input_num_toast_vip;
			break;
		case 2:
			max = 50;
			toastId = R.string.phive_input_num_toast_max;
			break;
		case 3:
			max = 50;
			toastId = R.string.phive_input_num_toast_max;
			break;
		default:
			break;
		}

		if (length > max) {
			if (toastId != 0) {
				AndroidUtils.showToast(activity, toastId);
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Lifts the tip bar 2 dp while typing; hideInput puts it back to 0. Focus comes first so the
	 * keyboard has a target.
	 */
	public void showInput() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity
				.getTipBar().getContainer().getLayoutParams();
		layoutParams.bottomMargin = AndroidUtils.dpToPx(2);
		activity.getTipBar().getContainer().setLayoutParams(layoutParams);
		inputEdit.requestFocus();
		inputMethodManager.showSoftInput(inputEdit, 2);
	}

	public void hideInput() {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity
				.getTipBar().getContainer().getLayoutParams();
		layoutParams.bottomMargin = 0;
		activity.getTipBar().getContainer().setLayoutParams(layoutParams);
		inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(),
				0);
	}

	@Override
	public void onVisibilityChanged2(
			LevelConfig.ViewVisibilityState targetState,
			DanmuSettings.PhiveEventType event, long delay) {
		// A request matching the current shown state is dropped before anything else.
		if (targetState == LevelConfig.ViewVisibilityState.AE_VISIABLE
				&& isShown()) {
			return;
		}
		if (targetState == LevelConfig.ViewVisibilityState.AE_IN_VISIABLE
				&& !isShown()) {
			return;
		}
		if (lastVisibility == targetState) {
			return;
		}

		super.onVisibilityChanged2(targetState, event, delay);
		lastVisibility = targetState;
		switch (targetState) {
		case AE_VISIABLE:
			if (replyTarget == null) {
				inputEdit.setHint(R.string.phive_input_hint);
			} else {
				inputEdit.setHint(String.format(activity.getResources()
						.getString(R.string.phive_input_chater_hint),
						replyTarget.getNickName()));
			}

			container.setVisibility(View.VISIBLE);

			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			showInput();
			break;
		case AE_IN_VISIABLE:
			// The container hides 100 ms later, while the target is cleared and the keyboard
			// dismissed at once. unbindListeners removes the pending runnable.
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					container.setVisibility(View.INVISIBLE);
				}
			}, 100l);
			replyTarget = null;
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			hideInput();
			break;
		}
	}

	@Override
	public boolean handleBack() {
		return false;
	}

	@Override
	public void unbindListeners() {
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
			uiHandler = null;
		}
		if (activity != null) {
			activity.removeKeyboardListener(this);
		}
	}

	/**
	 * Built during construction, so it uses that thread's looper. Message 0 forwards PAE_GIFT to
	 * the activity.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_GIFT);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			sendMessage();
			break;
		case R.id.iv_gift:
			activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_INPUT_GIFT);
			break;
		}
	}

	// True while the keyboard is shown or was hidden less than 400 ms ago
	public boolean isInputBlocked() {

		// Example: keyboard hidden at t, call at t + 300 gives 300 < 400, so input is still
		// blocked.
		return activity.isKeyboardShown()
				|| System.currentTimeMillis() - lastKeyboardHideTime < 400l;
	}

	@Override
	public void onKeyboardChanged(boolean show, int height) {
		if (!show) {
			lastKeyboardHideTime = System.currentTimeMillis();
			activity.onLiveEvent(DanmuSettings.PhiveEventType.PAE_INPUT_KEYBOARD_HIDE);
		}
	}
}
