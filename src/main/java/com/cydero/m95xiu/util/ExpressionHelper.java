/*
 * Turns chat text into styled text for a TextView. Ordinary text only goes through
 * ExpressionUtil.toSpannable. Text with the gift prefix also has its avatar JSON split off into up
 * to three ImageViews, and its gift, wealth-level and anchor-level tags are covered by ImageSpans.
 * Each tag kind is one regex pass over the caller's SpannableStringBuilder, with replaceMatches
 * handling one match per recursive call. Gift tags get a default thumbnail at once and, when
 * GiftManager knows the id, a downloaded image later, after which the TextView text is set again.
 * Level tags map to drawables through parallel tag and icon arrays.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于将表情信息输出到TextView
 */

public class ExpressionHelper {

	/**
	 * Index i pairs with wealthLevelIcons[i] in buildWealthLevelMap, so both arrays must keep the
	 * same 28 entries in the same order.
	 */
	public static final String[] WEALTH_LEVEL_TAGS = { "[wLev:0]",
			"[wLev:1]", "[wLev:2]", "[wLev:3]", "[wLev:4]", "[wLev:5]",
			"[wLev:6]", "[wLev:7]", "[wLev:8]", "[wLev:9]", "[wLev:10]",
			"[wLev:11]", "[wLev:12]", "[wLev:13]", "[wLev:14]", "[wLev:15]",
			"[wLev:16]", "[wLev:17]", "[wLev:18]", "[wLev:19]", "[wLev:20]",
			"[wLev:21]", "[wLev:22]", "[wLev:23]", "[wLev:24]", "[wLev:25]",
			"[wLev:26]", "[wLev:27]" };

	/**
	 * Index i pairs with starLevelIcons[i] in buildAnchorLevelMap, so both arrays must keep the
	 * same 56 entries in the same order.
	 */
	public static final String[] ANCHOR_LEVEL_TAGS = { "[aLev:0]",
			"[aLev:1]", "[aLev:2]", "[aLev:3]", "[aLev:4]", "[aLev:5]",
			"[aLev:6]", "[aLev:7]", "[aLev:8]", "[aLev:9]", "[aLev:10]",
			"[aLev:11]", "[aLev:12]", "[aLev:13]", "[aLev:14]", "[aLev:15]",
			"[aLev:16]", "[aLev:17]", "[aLev:18]", "[aLev:19]", "[aLev:20]",
			"[aLev:21]", "[aLev:22]", "[aLev:23]", "[aLev:24]", "[aLev:25]",
			"[aLev:26]", "[aLev:27]", "[aLev:28]", "[aLev:29]", "[aLev:30]",
			"[aLev:31]", "[aLev:32]", "[aLev:33]", "[aLev:34]", "[aLev:35]",
			"[aLev:36]", "[aLev:37]", "[aLev:38]", "[aLev:39]", "[aLev:40]",
			"[aLev:41]", "[aLev:42]", "[aLev:43]", "[aLev:44]", "[aLev:45]",
			"[aLev:46]", "[aLev:47]", "[aLev:48]", "[aLev:49]", "[aLev:50]",
			"[aLev:51]", "[aLev:52]", "[aLev:53]", "[aLev:54]", "[aLev:55]" };

	/** 富豪等级drawable */
	public static final int[] wealthLevelIcons = {
			R.drawable.wealth_level_0, R.drawable.wealth_level_1,
			R.drawable.wealth_level_2, R.drawable.wealth_level_3,
			R.drawable.wealth_level_4, R.drawable.wealth_level_5,
			R.drawable.wealth_level_6, R.drawable.wealth_level_7,
			R.drawable.wealth_level_8, R.drawable.wealth_level_9,
			R.drawable.wealth_level_10, R.drawable.wealth_level_11,
			R.drawable.wealth_level_12, R.drawable.wealth_level_13,
			R.drawable.wealth_level_14, R.drawable.wealth_level_15,
			R.drawable.wealth_level_16, R.drawable.wealth_level_17,
			R.drawable.wealth_level_18, R.drawable.wealth_level_19,
			R.drawable.wealth_level_20, R.drawable.wealth_level_21,
			R.drawable.wealth_level_22, R.drawable.wealth_level_23,
			R.drawable.wealth_level_24, R.drawable.wealth_level_25,
			R.drawable.wealth_level_26, R.drawable.wealth_level_27 };

	public static final int[] liveGiftThumbIcons = {
			R.drawable.live_gift_thumb_default,

	};

	/**
	 * Indexed in step with ANCHOR_LEVEL_TAGS, so the tag "[aLev:N]" maps to star_level_N.
	 */
	public static final int[] starLevelIcons = {
			R.drawable.star_level_0, R.drawable.star_level_1,
			R.drawable.star_level_2, R.drawable.star_level_3,
			R.drawable.star_level_4, R.drawable.star_level_5,
			R.drawable.star_level_6, R.drawable.star_level_7,
			R.drawable.star_level_8, R.drawable.star_level_9,
			R.drawable.star_level_10, R.drawable.star_level_11,
			R.drawable.star_level_12, R.drawable.star_level_13,
			R.drawable.star_level_14, R.drawable.star_level_15,
			R.drawable.star_level_16, R.drawable.star_level_17,
			R.drawable.star_level_18, R.drawable.star_level_19,
			R.drawable.star_level_20, R.drawable.star_level_21,
			R.drawable.star_level_22, R.drawable.star_level_23,
			R.drawable.star_level_24, R.drawable.star_level_25,
			R.drawable.star_level_26, R.drawable.star_level_27,
			R.drawable.star_level_28, R.drawable.star_level_29,
			R.drawable.star_level_30, R.drawable.star_level_31,
			R.drawable.star_level_32, R.drawable.star_level_33,
			R.drawable.star_level_34, R.drawable.star_level_35,
			R.drawable.star_level_36, R.drawable.star_level_37,
			R.drawable.star_level_38, R.drawable.star_level_39,
			R.drawable.star_level_40, R.drawable.star_level_41,
			R.drawable.star_level_42, R.drawable.star_level_43,
			R.drawable.star_level_44, R.drawable.star_level_45,
			R.drawable.star_level_46, R.drawable.star_level_47,
			R.drawable.star_level_48, R.drawable.star_level_49,
			R.drawable.star_level_50, R.drawable.star_level_51,
			R.drawable.star_level_52, R.drawable.star_level_53,
			R.drawable.star_level_54, R.drawable.star_level_55 };

	/**
	 * Passes true for needLoadAvatar but no ImageViews, so avatar JSON is still parsed and cut
	 * from the text, yet no image is set anywhere.
	 */
	public static void setRichText(Context context, TextView tv, String text,
			SpannableStringBuilder stringBuilder) {
		setRichText(context, true, tv, text, null, null, null, stringBuilder);
	}

	/**
	 * Appends to stringBuilder rather than replacing its contents, so the tag scans also cover any
	 * text the caller put in it earlier; the finished builder becomes the TextView text.
	 */
	public static void setRichText(Context context, boolean needLoadAvatar,
			TextView tv, String text, ImageView iv0, ImageView iv1,
			ImageView iv2, SpannableStringBuilder stringBuilder) {
		if (text.startsWith("[gift_start]")) {
			// Cuts the 12-character "[gift_start]" prefix; for example "[gift_start]hi[gift:5]"
			// becomes "hi[gift:5]".
			text = text.substring(12, text.length());
			// 提取头像地址
			int imgIvIndex = text.indexOf("[avatarImg:");
			// An avatar tag at index 0 is not extracted, since the check needs text before it. The
			// avatar part runs from after the 11-character tag to the last ']' in the text, so
			// "hi[avatarImg:{...}]" gives "{...}", and everything from the tag on is dropped.
			if (imgIvIndex > 0) {
				String avatarTexts = text.substring(imgIvIndex + 11,
						text.lastIndexOf("]"));

				loadAvatarImages(context, needLoadAvatar, avatarTexts, iv0,
						iv1, iv2);
				text = text.substring(0, imgIvIndex);
			}

			// toSpannable runs first so the three tag passes below scan its output in the builder.
			stringBuilder.append(ExpressionUtil.toSpannable(context, tv, text));

			applyGiftExpressions(context, tv, stringBuilder);
			applyWealthLevels(context, tv, stringBuilder);
			applyAnchorLevels(context, tv, stringBuilder);

			tv.setText(stringBuilder, BufferType.SPANNABLE);
		} else {
			// Text without the gift prefix gets no avatar, gift or level handling.
			stringBuilder.append(ExpressionUtil.toSpannable(context, tv, text));
			tv.setText(stringBuilder, BufferType.SPANNABLE);
		}
	}

	/**
	 * All three views are made visible with placeholders before needLoadAvatar is checked. Only
	 * iv0 and iv2 get downloaded avatars, from img1 and img2; iv1 keeps its fixed icon.
	 */
	private static void loadAvatarImages(Context context,
			boolean needLoadAvatar, String text, ImageView iv0, ImageView iv1,
			ImageView iv2) {
		AppLog.info("aaaa", "" + text);

		if (iv0 != null) {
			iv0.setVisibility(View.VISIBLE);
			iv0.setImageResource(R.drawable.img_user_icon);
		}
		if (iv1 != null) {
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageResource(R.drawable.dynamic_sendgift);
		}
		if (iv2 != null) {
			iv2.setVisibility(View.VISIBLE);
			iv2.setImageResource(R.drawable.img_user_icon);
		}

		if (!needLoadAvatar) {
			return;
		}

		// Anything not starting with '{' is treated as carrying no avatar data.
		if (text == null || !text.startsWith("{")) {
			return;
		}
		try {
			JSONObject json = new JSONObject(text);

			// getString throws when a key is missing, so JSON lacking either key loads neither
			// avatar and only logs the error.
			String avatar0 = json.getString("img1");
			String avatar1 = json.getString("img2");
			if (iv0 != null) {
				ImageLoader.loadImage(context, avatar0, iv0,
						R.drawable.img_user_icon);
			}
			if (iv2 != null) {
				ImageLoader.loadImage(context, avatar1, iv2,
						R.drawable.img_user_icon);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppLog.error("exception", "解析主播和用户头像错误");
		}
	}

	/**
	 * Built anew on each call; each tag maps to the icon at the same index.
	 */
	private final static HashMap<String, Integer> buildWealthLevelMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < WEALTH_LEVEL_TAGS.length; i++) {
			map.put(WEALTH_LEVEL_TAGS[i], wealthLevelIcons[i]);
		}
		return map;
	}

	private final static HashMap<String, Integer> buildAnchorLevelMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		for (int i = 0; i < ANCHOR_LEVEL_TAGS.length; i++) {
			map.put(ANCHOR_LEVEL_TAGS[i], starLevelIcons[i]);
		}
		return map;
	}

	private static void applyGiftExpressions(final Context context,
			final TextView tv, SpannableStringBuilder stringBuilder) {
		String pattern = "\\[gift:(\\d+)\\]";
		// 17 selects the gift branch in replaceMatches, just as 34 and 51 below select the wealth
		// and anchor branches.
		applyPattern(context, tv, pattern, 17, stringBuilder);
	}

	private static void applyWealthLevels(Context context, TextView tv,
			SpannableStringBuilder stringBuilder) {
		String pattern = "\\[wLev:(\\d+)\\]";
		applyPattern(context, tv, pattern, 34, stringBuilder);

	}

	private static void applyAnchorLevels(Context context, TextView tv,
			SpannableStringBuilder stringBuilder) {
		String pattern = "\\[aLev:(\\d+)\\]";
		applyPattern(context, tv, pattern, 51, stringBuilder);
	}

	private static void applyPattern(final Context context, TextView tv,
			String patternStr, int type, SpannableStringBuilder stringBuilder)
	{
		// Matching ignores letter case, but the level lookups use the exact matched text. For
		// example "[WLEV:3]" matches yet finds no icon and stays plain text.
		Pattern pattern = java.util.regex.Pattern.compile(patternStr,
				java.util.regex.Pattern.CASE_INSENSITIVE);

		// Any exception during replacement is logged and dropped; spans already set stay in place.
		try {
			replaceMatches(context, tv, type, stringBuilder, pattern, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}

	}

	/**
	 * Each call handles the first usable match at or after nowPos, then recurses from that match's
	 * end and leaves its own loop. Spans do not change the characters, so offsets stay valid
	 * across calls. Example: in "a[wLev:2]b[wLev:5]" the first call spans 1..9, then recurses with
	 * nowPos 9 and spans 10..18; since 18 equals the length, it stops there.
	 */
	private static void replaceMatches(Context context, TextView tv, int type,
			SpannableStringBuilder stringBuilder, Pattern pattern, int nowPos) {
		Matcher matcher = pattern.matcher(stringBuilder);
		while (matcher.find()) {
			String rs = matcher.group();
			// Matches before nowPos were already handled by an outer call.
			if (matcher.start() < nowPos) {
				continue;
			}

			int resourceId = 0;
			// Each branch sets these; a resourceId still 0 means no icon was found for the tag.
			float widthFactor = 0;
			float heightFactor = 0;
			if (type == 17) {
				GiftBean giftBean = GiftManager.getInstance().getGiftBean(
						parseGiftId(rs));

				int start = matcher.start();
				int end = start + rs.length();
				// The default thumbnail, giftIconSize square, is set at once, whether or not a
				// bean was found.
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.live_gift_thumb_default); // 默认图片
				drawable.setBounds(0, 0, UiConstants.giftIconSize, UiConstants.giftIconSize);
				ImageSpan imageSpan = new ImageSpan(drawable,
						DynamicDrawableSpan.ALIGN_BASELINE);
				stringBuilder.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				// A known gift gets its downloaded image over the same character range later, when
				// loadImageSpan's callback fires.
				if (giftBean != null) {
					loadImageSpan(tv, matcher.start(), end, stringBuilder,
							giftBean.getGiftImage(), UiConstants.giftIconSize,
							UiConstants.giftIconSize);
				}

				// Recurses only when characters remain after this tag; a tag ending the text ends
				// the scan.
				if (end < stringBuilder.length()) {
					replaceMatches(context, tv, type, stringBuilder, pattern,
							end);
				}

				break;

			} else { // 财富和明星等级
				if (type == 34) {
					resourceId = buildWealthLevelMap().get(rs) == null ? 0
							: buildWealthLevelMap().get(rs);
					widthFactor = UiConstants.wealthIconWidthScale;
					heightFactor = UiConstants.wealthIconHeightScale;
				} else if (type == 51) {
					resourceId = buildAnchorLevelMap().get(rs) == null ? 0
							: buildAnchorLevelMap().get(rs);
					widthFactor = 1f;
					heightFactor = 1f;
				}

				// A tag with no icon, such as "[wLev:40]" beyond the 28 wealth entries, is left as
				// plain text and the loop moves on to the next match.
				if (0 == resourceId) {
					continue;
				}

				Drawable drawable = context.getResources().getDrawable(
						resourceId);
				// Negative scale factors are clamped to 0, giving a zero-size drawable.
				heightFactor = heightFactor < 0 ? 0 : heightFactor;
				widthFactor = widthFactor < 0 ? 0 : widthFactor;

				// Bounds are the drawable's minimum size scaled by the factors; for example a
				// 40x20 icon with factors 1.5 and 1 gets bounds 60x20.
				drawable.setBounds(0, 0,
						(int) (widthFactor * drawable.getMinimumWidth()),
						(int) (heightFactor * drawable.getMinimumHeight()));
				ImageSpan imageSpan = new ImageSpan(drawable,
						DynamicDrawableSpan.ALIGN_BASELINE);
				int end = matcher.start() + rs.length();
				stringBuilder.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				if (end < stringBuilder.length()) {
					replaceMatches(context, tv, type, stringBuilder, pattern,
							end);
				}

				break;
			}
		}
	}

	/**
	 * For example "[gift:12]" gives "12" and then 12. Null, any other shape, or digits too large
	 * for an int give 0.
	 */
	private static int parseGiftId(String str) {
		if (str == null) {
			return 0;
		}

		if (str.startsWith("[gift:") && str.endsWith("]")) {
			int start = str.indexOf("[gift:");
			int end = str.indexOf("]");
			String result = str.substring(start + 6, end);
			int giftId = 0;
			try {
				giftId = Integer.valueOf(result);
			} catch (NumberFormatException e) {
				e.printStackTrace();

			}
			return giftId;

		} else {
			return 0;
		}
	}

	/**
	 * Loads through the LokApp application context. On completion it adds an ImageSpan of the
	 * bitmap, sized width by height, over start..end of the same builder. It then sets the builder
	 * on tv again so the view shows the change.
	 */
	public static void loadImageSpan(final TextView tv, final int start, final int end, final SpannableStringBuilder stringBuilder, String giftImageUrl,
			final int width, final int height) {
		ImageLoader.loadImageWithListener(LokApp.getInstance(),giftImageUrl,new ImageLoader.ImageLoadListener() {
			@Override
			public void onLoadingComplete(String imageUri,
					View view, Bitmap loadedImage) {
				Drawable drawable = new BitmapDrawable(loadedImage);
				if (drawable != null) {
					drawable.setBounds(0, 0, width, height);
					ImageSpan imageSpan = new ImageSpan(drawable,
							DynamicDrawableSpan.ALIGN_BASELINE);
					stringBuilder.setSpan(imageSpan, start, end,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					if (tv != null) {
						tv.setText(stringBuilder, BufferType.SPANNABLE);
					}
				}
			};
		}
		);
	}

}
