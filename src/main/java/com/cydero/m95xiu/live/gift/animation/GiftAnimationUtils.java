/*
 * Helpers for gift animations that look up gifts by id in GiftManager. They size animation frames
 * to a share of the screen width, build a looping frame animation from bitmaps and per-frame
 * intervals, add a sender-name label to a layout, and play a gift's sound. They also read a loop
 * count or display duration, with defaults. Each lookup falls back to a fixed value when the gift
 * is unknown.
 */
package com.cydero.m95xiu.live.gift.animation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.StrokeTextView;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.sound.SoundHandle;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.List;

public class GiftAnimationUtils {

	/**
	 * context must be an Activity because of the cast. Target width is the display width times
	 * 0.65 for anim type 11 or an unknown gift, times 0.5 for type 0, and full width for other
	 * types. Both axes use the same factor, so the aspect ratio holds: on a 1080 px display with
	 * type 0 the target is 540, so a 270 x 200 frame becomes 540 x 400.
	 */
	public static Bitmap scaleFrame(Context context, Bitmap bitmap, int giftId) {
		int width = AndroidUtils.getDisplayWidth((Activity) context);
		GiftBean bean = GiftManager.getInstance().getGiftBean(giftId);
		if (bean != null) {
			int animType	= bean.getAnimType();
			if (animType == 11) {
				width = (int)(width * 0.65);
			}
			if (animType == 0) {
				width = (int)(width * 0.5);
			}
		} else {
			width = (int)(width * 0.65);
		}
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleX = (float)width / w;
		Matrix m = new Matrix();
		m.postScale(scaleX, scaleX);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		return newbmp;
	}
	
	public static AnimationDrawable createFrameAnimation(Context context, int giftId, List<Bitmap> bitmaps) {
		AnimationDrawable anim = new AnimationDrawable();
		GiftBean bean = GiftManager.getInstance().getGiftBean(giftId);
		
		// Returns null rather than a partial animation when the gift is unknown, a list is null or
		// empty, or the interval and bitmap counts differ.
		if (bean == null)
			return null;
		
		List<Integer> durations = GiftManager.getInstance().getTimeIntervals(giftId);
		
		if (durations == null || bitmaps == null)
			return null;

		int count = bean.getAnimsCount();
		AppLog.error("aaaa", "count:" + count + ";bmp size:" + bitmaps.size());
		AppLog.error("aaaa", "durations.size():" + durations.size());
		if (durations.size() < 1 || bitmaps.size() < 1)
			return null;
		if (durations.size() != bitmaps.size())
			return null;
		
		try {
			Bitmap newbmp;
			// Iterates up to the gift's anims count, not the list size. An index past the lists'
			// end throws, and the catch below returns null.
			for(int i = 0; i < bean.getAnimsCount(); i++) {
				Bitmap _b = bitmaps.get(i);
				// A null frame is skipped, so the animation can end up with fewer frames than the
				// lists.
				if (_b == null) {
					AppLog.error("aaaa", "动画BMP为空");
					continue;
				}
				
				newbmp = scaleFrame(context, bitmaps.get(i), giftId);
				anim.addFrame(new BitmapDrawable(context.getResources(), newbmp), durations.get(i));
				AppLog.error("aaaa", "动画BMP不为空");
			}
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// Repeats until stopped instead of playing once.
		anim.setOneShot(false);
		return anim;
	}

	public static void addNicknameView(Context context, ViewGroup parent, ViewGroup.LayoutParams layoutParams, String name) {
		// Keeps at most six characters and adds "...", so "abcdefgh" shows as "abcdef...". name
		// must not be null.
		String shortName = name.length() > 6 ? name.substring(0, 6) + "..." : name;
		StrokeTextView textView = new StrokeTextView(context);
		textView.setLayoutParams(layoutParams);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.gift_user_name_bg);
		textView.setTextColor(context.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));

		textView.setText(shortName + "  送");
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.gift_send_nickname_size));
		
		parent.addView(textView);
	}
	
	public static void fillGiftProgress(int giftId) {
		// Plays nothing when audio is switched off in preferences.
		if (!AppPreferences.getInstance().isAudioOn()){
			return;
		}

		SoundHandle soundHandle = null;
		GiftBean gift = GiftManager.getInstance().getGiftBean(giftId);
		// 礼物自带声音时播放该声音，否则播放gs_02
		if(gift != null){
			String giftsound = gift.getAnimAudio();

			// The sound map is keyed by the gift's audio name. An empty or missing name, or an
			// unknown gift, falls back to the gs_02 entry. A key absent from the map leaves
			// soundHandle null and nothing plays.
			if(giftsound != null && !giftsound.equals("")){
				soundHandle = (SoundHandle) LokApp.getInstance().getAppManager().getSoundMap().get(giftsound);
			}else{
				soundHandle = (SoundHandle) LokApp.getInstance().getAppManager().getSoundMap().get("gs_02");
			}
		}else{
			soundHandle = (SoundHandle) LokApp.getInstance().getAppManager().getSoundMap().get("gs_02");
		}

		if(soundHandle != null){
			soundHandle.play(100);
		}
		
	}
	
	public static int getLoopCount(int giftId) {
		GiftBean bean = GiftManager.getInstance().getGiftBean(giftId);
		if(bean != null){
			int loops = bean.getAnimValue();
			// An anim value of 0 or an unknown gift gives 3 loops.
			return loops == 0 ? 3 : loops;
		}else{
			return 3;
		}
	}
	
	public static int getDisplayDuration(int giftId) {
		GiftBean bean = GiftManager.getInstance().getGiftBean(giftId);
		if(bean != null){
			int duration = bean.getAnimValue();
			// Reads the same anim value as getLoopCount; 0 or an unknown gift gives 3000.
			return duration == 0 ? 3000 : duration;
		}else{
			return 3000;
		}
	}
	
}
