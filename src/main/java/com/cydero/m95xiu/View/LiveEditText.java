/*
 * Text input that also holds chat-addressing state: a receiver UserInfo2, null until set, and a
 * public-chat flag, true until set; the class stores these for callers and never reads them
 * itself.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cydero.m95xiu.live.model.UserInfo2;

public class LiveEditText extends EditText {
	private UserInfo2 reciverChater = null;
	private boolean publicChat = true;

	public LiveEditText(Context context) {
		super(context);
	}

	public LiveEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LiveEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserInfo2 getReciverChater() {
		return reciverChater;
	}

	public void setReciverChater(UserInfo2 reciverChater) {
		this.reciverChater = reciverChater;
	}

	public boolean isPublicChat() {
		return publicChat;
	}

	public void setIsPublicChat(boolean ispubliccha) {
		this.publicChat = ispubliccha;
	}
}
