/*
 * Shows a modal dialog with a title bar, two logo images, an exchange code, a status message and a
 * customer-service phone line, and reports through ResultListener how the user left it. The
 * constructor builds the whole view tree in buildLayout, sizing most parts as fractions of the
 * screen height and the window as 80% of the screen width. The status message depends on two
 * entries read from the "vacmsg" preferences, one of which is decrypted and compared with the
 * device ID. The listener receives 1 when the back-to-game button is released, and 2 when the
 * close button is released or the Back key is pressed; each of these paths then dismisses the
 * dialog.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltavik.crypto.DesUtil;
import com.teltavik.tools.KeyProvider;
import com.teltavik.tools.UiHelper;
import com.teltavik.tools.ViewUtils;

public class ExchangeDialog extends Dialog {
	/**
	 * Called by both touch handlers and by onKeyDown without a null check, so the constructor must
	 * be given a non-null listener.
	 */
	private ResultListener listener;
	/**
	 * Must be an Activity, because buildLayout casts it to reach the window manager and read the
	 * display metrics.
	 */
	public Context context;
	/**
	 * Used only to load the two logo bitmaps.
	 */
	private UiHelper uiHelper;

	/**
	 * The layout is built here, so the dialog is ready to show once constructed. cpname becomes
	 * the phone number after the hotline label, and buildLayout is given an empty name.
	 */
	public ExchangeDialog(Context context, String cpname, String exchangecode, ResultListener onSucessListener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = onSucessListener;
		this.uiHelper = new UiHelper(this.context);
		buildLayout("", exchangecode, cpname);
	}

	/**
	 * Opens the private preference file named key and returns the string stored under k, or ""
	 * when that entry is absent, so callers test for "" rather than null.
	 */
	private String readPreference(Context context, String key, String k) {
		SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		String value = preferences.getString(k, "");
		return value;
	}

	/**
	 * Builds every view in code, wires the two touch handlers, sets the content view and finally
	 * resizes the window.
	 */
	private void buildLayout(String name, String exchangecode, String companyphone) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 灰线
		int line = UiHelper.dp(1f);
		int backborder = UiHelper.dp(2f);
		// 边框内边距
		int wall = UiHelper.dp(3f);
		int wall5 = UiHelper.dp(5f);
		int titleheight = UiHelper.dp(20f);
		// 图片的宽高
		int imageh = UiHelper.dp(30f);
		int imagew = UiHelper.dp(40f);
		// 内部间距
		int insideborder = UiHelper.dp(10f);
		int inside = UiHelper.dp(50f);
		int donedis = UiHelper.dp(70f);
		int exchangeTopdis = UiHelper.dp(70f);
		int textdis = UiHelper.dp(110f);
		int backclose = UiHelper.dp(150f);
		int taskname = UiHelper.dp(200f);

		// The attributes are captured here but changed and written back only at the end, after the
		// content view is set.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For a 1080 px wide screen this gives (int)(1080 * 0.8) = 864 px, used both for the
		// scroll view and for the window width.
		int dipwith = (int) (dm.widthPixels * 0.8);

		int width = dipwith;
		
		int allheight = dm.heightPixels;

		// Integer division truncates at each step. For a 1920 px tall screen: space_small =
		// 1920/5/40 = 9, _newdis_0 = 144, leanguagew = 192, exchangedoneh = 480, buttonlayoutH =
		// 320, donePadding = 3840/25 = 153.
		int space_small = allheight / 5/40;
		
		int space_tiny = allheight *  1/40;
		
		int _newdis_0 = allheight *  3/40;

		int leanguagew = allheight *  2 / 20;
		int exchangedoneh = allheight *  5/20;
		int buttonlayoutH = allheight * 5 / 30;
		int donePadding = allheight * 2 / 25;

		Log.v("xyf", "dm.widthPixels =" + dm.widthPixels + ";dm.heightPixels = " + dm.heightPixels);
		System.out.println("dipwith = " + dipwith);
		// The window background is fully transparent (alpha 0), so only the rounded grey
		// background of main is visible.
		getWindow().setBackgroundDrawable(ViewUtils.roundedDrawable(.1f, Color.argb(00, 255, 255, 255)));

		ScrollView scrollView = new ScrollView(context);
		// The scroll view takes the full screen height. Its top padding of _newdis_0 (144 px at
		// 1920) pushes the card down from the top edge.
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(width, allheight));
		scrollView.setPadding(0, _newdis_0, 0, 0);

		LinearLayout main = new LinearLayout(context);
		main.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundDrawable(ViewUtils.roundedDrawable(10, Color.rgb(240, 240, 240)));

		// title
		RelativeLayout title = new RelativeLayout(context);
		// -1 is MATCH_PARENT. The title bar height is one tenth of the screen height.
		title.setLayoutParams(new ViewGroup.LayoutParams(-1, leanguagew));
		title.setPadding(0, wall, wall5, wall);

		ViewUtils.setRoundedCorners(title, 10f);

		// The close button is a square of imageh on each side, pinned to the right and centred
		// vertically in the title bar.
		RelativeLayout.LayoutParams CparmsClose = new RelativeLayout.LayoutParams(imageh, imageh);
		CparmsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		CparmsClose.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout.LayoutParams CparmsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		CparmsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView name_title = new TextView(context);
		name_title.setText("中国联通沃商店统一支付");
		name_title.setTextColor(Color.WHITE);
		name_title.setLayoutParams(CparmsTitle);

		final Button buttonclose = new Button(context);
		// If the image fails to load, the error is only printed and the button keeps its default
		// background.
		try {
			buttonclose.setBackgroundDrawable(ViewUtils.loadDrawable(context, "close" + ".png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		buttonclose.setLayoutParams(CparmsClose);

		title.addView(name_title);
		title.addView(buttonclose);

		LinearLayout middle = new LinearLayout(context);
		middle.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		middle.setOrientation(LinearLayout.HORIZONTAL);
		middle.setGravity(Gravity.CENTER);
		middle.setBackgroundColor(Color.rgb(255, 240, 240));
		middle.setPadding(0, space_small, 0, space_small);

		LinearLayout liantLayout = new LinearLayout(context);
		liantLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		liantLayout.setOrientation(LinearLayout.VERTICAL);
		liantLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView lianimage = new ImageView(context);
		// The logo height is 8/50 of the screen height, for example 15360/50 = 307 px at 1920.
		// Width follows from adjustViewBounds.
		lianimage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, allheight *  8/50));
		lianimage.setImageBitmap(uiHelper.loadBitmap(this, "chinaunicom.png"));
		lianimage.setAdjustViewBounds(true);
		liantLayout.addView(lianimage);

		// 竖线
		View linearlayout = new View(context);
		linearlayout.setLayoutParams(new ViewGroup.LayoutParams(line, LayoutParams.MATCH_PARENT));
		linearlayout.setBackgroundColor(Color.rgb(255, 240, 240));
		linearlayout.setPadding(imageh, 0, imageh, 0);

		LinearLayout storeLayout = new LinearLayout(context);
		storeLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		storeLayout.setOrientation(LinearLayout.VERTICAL);
		storeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		storeLayout.setPadding(insideborder, 0, 0, 0);
		ImageView storeimage = new ImageView(context);
		// Evaluated left to right with truncation: 307 * 76 / 112 = 208 px at 1920, keeping this
		// logo shorter than the first.
		storeimage.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, allheight *  8/50 * 76/112));
		storeimage.setImageBitmap(uiHelper.loadBitmap(this, "wostore_logo.png"));
		storeimage.setAdjustViewBounds(true);
		storeLayout.addView(storeimage);

		middle.addView(liantLayout);
		middle.addView(linearlayout);
		middle.addView(storeLayout);

		View lineViewWidth = new View(context);

		lineViewWidth.setLayoutParams(new ViewGroup.LayoutParams(-1, line));
		lineViewWidth.setBackgroundColor(Color.rgb(116, 116, 116));

		LinearLayout done = new LinearLayout(context);
		done.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, exchangedoneh));
		done.setOrientation(LinearLayout.HORIZONTAL);
		done.setGravity(Gravity.CENTER_HORIZONTAL);
		done.setPadding(0, donePadding, 0, donePadding);

		// 内容
		TextView editcontent = new TextView(context);
		// Holds the exchange code passed to the constructor, in a row 50 dp tall.
		LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, inside);
		editcontent.setLayoutParams(layoutParams);
		editcontent.setText(exchangecode);
		editcontent.setGravity(Gravity.RIGHT);
		editcontent.setTextColor(Color.BLACK);
		editcontent.setTextSize(24);

		done.addView(editcontent);

		LinearLayout bo = new LinearLayout(context);
		bo.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, buttonlayoutH));
		bo.setOrientation(LinearLayout.HORIZONTAL);
		bo.setGravity(Gravity.CENTER);
		final Button buttonBack = new Button(context);

		// The button width is 4/13 of the dialog width, for example 864 * 4 / 13 = 265 px.
		LayoutParams layoutParams2 = new ViewGroup.LayoutParams(width * 4 / 13, inside);

		buttonBack.setLayoutParams(layoutParams2);
		buttonBack.setText("返回游戏");

		buttonBack.setTextColor(Color.WHITE);

		try {
			buttonBack.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode" + ".9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		bo.addView(buttonBack);

		LinearLayout linear1 = new LinearLayout(context);
		linear1.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linear1.setGravity(Gravity.CENTER_HORIZONTAL);
		linear1.setOrientation(LinearLayout.VERTICAL);
		linear1.setPadding(0, space_small, 0, 0);

		View lineView = new View(context);
		lineView.setLayoutParams(new ViewGroup.LayoutParams((int) (width * .8), line));

		lineView.setBackgroundColor(Color.rgb(150, 150, 150));

		linear1.addView(lineView);

		LinearLayout linear2 = new LinearLayout(context);
		linear2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		linear2.setOrientation(LinearLayout.VERTICAL);
		linear2.setPadding(0, space_small, 0, space_small);

		TextView textperfect = new TextView(context);
		LayoutParams layoutParamstextperfect = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textperfect.setLayoutParams(layoutParamstextperfect);
		textperfect.setGravity(Gravity.CENTER);

		String assumename = "i";
		String assumephone = "p";

		// Both entries come from the same "vacmsg" file under the keys "i" and "p". A missing
		// entry yields "".
		String savedName = readPreference(context, "vacmsg", assumename);
		String phoned = readPreference(context, "vacmsg", assumephone);

		// The empty check short-circuits, so decrypt runs only on a stored value. The follow-up
		// message appears only when the decrypted "i" entry equals the device ID and the "p" entry
		// is non-empty. Every other case shows the first-use message about the 0.1 yuan SMS fee.
		if (savedName.equals("") || !DesUtil.decrypt(savedName, KeyProvider.getKey()).equals(ViewUtils.getDeviceId(context))) {
			textperfect.setText("感谢支持正版应用(首次使用需0.1元短信费)");
		} else {
			if (!phoned.equals("")) {
				textperfect.setText("感谢支持正版应用，轻松点击获得更多乐趣！");
			} else {
				textperfect.setText("感谢支持正版应用(首次使用需0.1元短信费)");
			}
		}
		textperfect.setTextColor(Color.rgb(100, 100, 100));
		textperfect.setTextSize(10);

		TextView tHotline = new TextView(context);
		LayoutParams lHotline = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tHotline.setLayoutParams(lHotline);
		tHotline.setGravity(Gravity.CENTER);

		String hotline = "客服电话:" + companyphone;
		SpannableString sHotline = new SpannableString(hotline);
		ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.rgb(100, 100, 100));
		// The label "客服电话:" is 5 characters, so characters 0–5 are grey and the phone number from
		// index 5 to the end is blue.
		sHotline.setSpan(grayColor, 0, "客服电话:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan blueColor = new ForegroundColorSpan(Color.rgb(14, 36, 241));
		sHotline.setSpan(blueColor, "客服电话:".length(), sHotline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tHotline.setText(sHotline);
		tHotline.setTextSize(10);

		linear2.addView(textperfect);
		linear2.addView(tHotline);

		main.addView(title);
		main.addView(middle);

		main.addView(lineViewWidth);
		main.addView(done);
		main.addView(bo);
		main.addView(linear1);
		main.addView(linear2);

		scrollView.addView(main);
		
		// 返回游戏按钮
		buttonBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
					try {
						buttonBack.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode" + ".9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					buttonBack.setClickable(false);
					listener.onResult(1);
					dismiss();
					break;
				case MotionEvent.ACTION_DOWN:
					try {
						buttonBack.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode_click" + ".9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					try {
						buttonBack.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode" + ".9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				return true;
			}
		});

		// Reacts only to ACTION_UP, reporting 2 and dismissing. Returning false leaves each event
		// to the button's own handling.
		buttonclose.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
					buttonclose.setClickable(false);
					listener.onResult(2);
					dismiss();
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		setContentView(scrollView);
		
		// The window is sized to the 80% width and the full screen height, matching the scroll
		// view's layout params.
		params.width = dipwith;
		params.height = allheight;
		getWindow().setAttributes(params);
		// Touches outside the dialog do not close it, so only the two buttons or the Back key end
		// it.
		setCanceledOnTouchOutside(false);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event of a press reports 2, so a held key does not report again on
		// repeats. The event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listener.onResult(2);
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * resultCode is 1 for the back-to-game button and 2 for the close button or the Back key.
	 */
	public interface ResultListener {
		public void onResult(int resultCode);
		
	}
}
