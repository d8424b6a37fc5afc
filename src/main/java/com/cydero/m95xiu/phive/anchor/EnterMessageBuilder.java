/*
 * Builds the message shown when a user enters the room: the user name in the danmu username color
 * followed by a fixed suffix, or an empty builder when the user is null.
 */
package com.cydero.m95xiu.phive.anchor;

import android.text.SpannableStringBuilder;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.level.SpanHelper;

public class EnterMessageBuilder {

	public static SpannableStringBuilder buildEnterMessage(UserInfo2 ui2) {
		SpannableStringBuilder ssb = new SpannableStringBuilder("");
		if (ui2 != null) {
			ssb.append(SpanHelper.coloredText(
LokApp.getInstance(), ui2.getUserName(),
					R.color.phive_danmu_content_username));
			ssb.append(" 来了");
		}
		return ssb;
	}
}
