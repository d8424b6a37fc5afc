/*
 * Builds a modal payment-code dialog entirely in code, with no layout XML. It shows a title strip,
 * two logos, a line naming the product and its price, a numeric field for a code of up to six
 * digits, two image buttons and a description. The constructor builds the whole view tree once
 * through buildLayout, sizing every part from the activity's screen metrics, so the Context passed
 * in must be an Activity. Results leave through PayCallback: confirming with non-empty input
 * reports 6 and the trimmed code, while the cancel or close button reports 2 and "0". Each of
 * these paths then dismisses the dialog, and overrides below stop the back key and outside taps
 * from closing it.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavik.crypto.DesUtil;
import com.teltavik.tools.KeyProvider;
import com.teltavik.tools.UiHelper;
import com.teltavik.tools.ViewUtils;

public class CodeInputDialog extends Dialog {

	/**
	 * Receives the dialog's outcome; result 6 carries the entered code, and result 2 carries "0"
	 * for a cancel.
	 */
	public interface PayCallback {
		void onCodeEntered(int result, String payCode);
	}

	/**
	 * Held so the touch listeners can load drawables and cast it to Activity after construction;
	 * casting a non-Activity context throws ClassCastException.
	 */
	private Context context;
	/**
	 * Read only when the confirm button is released; it is a field so the anonymous listener can
	 * reach it.
	 */
	private EditText inputField;
	private PayCallback callback;
	/**
	 * Created before buildLayout runs, because buildLayout uses it to load the logo bitmaps.
	 */
	private UiHelper helper;

	/**
	 * PayDescribe is shown as the blue description text. length must parse as a decimal integer,
	 * or Integer.parseInt throws NumberFormatException out of this constructor.
	 */
	public CodeInputDialog(Context context, String productName, String length,
			String PayDescribe, PayCallback callback) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.callback = callback;
		helper = new UiHelper(this.context);
		// Runs last, after callback and helper are set, because the listeners it installs capture
		// both.
		buildLayout(productName, length, PayDescribe);
	}

	/**
	 * Reads a string from a private SharedPreferences file and returns "" when the key is absent,
	 * so callers can compare against "" instead of checking for null.
	 */
	private String getPreference(Context context, String name, String key) {
		String validFlag = "";
		SharedPreferences preferences = context.getSharedPreferences(name,
				Activity.MODE_PRIVATE);
		validFlag = preferences.getString(key, "");
		return validFlag;
	}

	/**
	 * Builds the view tree top to bottom and adds each section to a vertical LinearLayout inside a
	 * ScrollView. It then wires the three touch listeners, sets that tree as content and resizes
	 * the window to match.
	 */
	private void buildLayout(String ProductName, String PriceLength,
			String PayDescribe) {
		// Android requires window features to be requested before setContentView, which is called
		// at the end of this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		// Most of these dp values are unused; the layout is sized mainly from the screen-derived
		// pixel values below.
		int lineHeight = UiHelper.dp(1);
		int lineHeight2 = UiHelper.dp(2);
		int padding = UiHelper.dp(3);
		int padding2 = UiHelper.dp(5);
		int padding_20 = UiHelper.dp(20);
		int padding_30 = UiHelper.dp(30);
		int padding_40 = UiHelper.dp(40);
		int padding_10 = UiHelper.dp(10);
		int padding_50 = UiHelper.dp(50);
		int padding_70 = UiHelper.dp(70);
		int padding_70_ = UiHelper.dp(70);
		int padding_110 = UiHelper.dp(110);
		int padding_150 = UiHelper.dp(150);
		int padding_200 = UiHelper.dp(200);
		ViewGroup.LayoutParams params1;
		ViewGroup.LayoutParams params2;
		ViewGroup.LayoutParams params3;
		ViewGroup.LayoutParams params4;
		RelativeLayout.LayoutParams params5;
		RelativeLayout.LayoutParams params6;

		// Fetched now but changed and applied only after setContentView, so the window ends up
		// exactly dipwith by dipheight.
		WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();
		 DisplayMetrics dm = new DisplayMetrics();   
		 ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		 // The dialog takes 80% of the screen width, for example 0.8 × 1080 = 864 px; the height
		 // stays the full screen height.
		 int dipwith = (int) (0.8*(double)dm.widthPixels);
		 int dipheight = dm.heightPixels;
		 // Each section height is an integer fraction of the screen height. For a 1920 px screen:
		 // title_height = 1920/5/40 = 9, dialog_height = 48, height_padding = 144,
		 // keybutton_height = 192. Integer division truncates at every step.
		 int title_height = 1*dipheight/5/40;
		 int dialog_height = 1*dipheight/40;
		 int height_padding = 3*dipheight/40;
		 int divider_height = 1*dipheight/50;
		 int keybutton_height = 2*dipheight/20;
		 // For 1920 px, info_height is 192 and input_layout_height is 5 × 1920 / 30 = 320. The
		 // same value goes to button_layout_height.
		 int logo_height = 6*dipheight/20;
		 int info_height = 2*dipheight/20;
		 int input_layout_height = 5*dipheight/30;
		 int button_layout_height = 5*dipheight/30;
		 Log.v("","dm.widthPixels ="+dm.widthPixels+";dm.heightPixels = "+dm.heightPixels);
		 System.out.println("dipwith = "+dipwith);

		// A fully transparent window background, so only the rounded grey panel of base is
		// visible.
		getWindow().setBackgroundDrawable(
				ViewUtils.roundedDrawable(0.10f, Color.argb(0, 255, 255, 255)));

		// The ScrollView lets the fixed-height sections scroll when they do not fit the window.
		// Its top padding pushes the panel down by height_padding.
		ScrollView dialog = new ScrollView(context);
		params1 = new ViewGroup.LayoutParams(
				dipwith, dipheight);
		dialog.setLayoutParams(params1);
		dialog.setPadding(0, height_padding, 0, 0);

		/**
		 * ScrollView内部布局，包括标题栏和主要内容
		 */
		LinearLayout base = new LinearLayout(context);
		params2 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		base.setLayoutParams(params2);
		base.setOrientation(LinearLayout.VERTICAL);
		base.setBackgroundDrawable(ViewUtils.roundedDrawable(10f,
				Color.rgb(0xf0, 0xf0, 0xf0)));

		/**
		 * 标题栏
		 */
		RelativeLayout basetitle = new RelativeLayout(context);
		// The title strip gets the fixed keybutton_height, which overrides the WRAP_CONTENT given
		// a line earlier.
		params1 = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params1.height = keybutton_height;
		basetitle.setLayoutParams(params1);
		basetitle.setPadding(0, padding, padding2, padding);
		ViewUtils.setRoundedCorners(basetitle, 10);

			/**
			 * 标题栏右侧关闭按钮的布局参数
			 */
			params5 = new RelativeLayout.LayoutParams(padding_30, padding_30);
			// Rules that pin a 30 dp square to the right edge of the title strip, centred
			// vertically.
			params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params5.addRule(RelativeLayout.CENTER_VERTICAL);			
			// White centred title text; params6 centres it in the RelativeLayout.
			TextView Title_ = new TextView(context);
			params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params6.addRule(RelativeLayout.CENTER_IN_PARENT);
			Title_.setText("中国联通沃商店统一支付");
			Title_.setTextColor(0xFFFFFFFF);
			Title_.setLayoutParams(params6);
			
			// Close button created with the right-aligned params; its touch listener is set near
			// the end of the method.
			Button Title_close = new Button(context);
			Title_close.setLayoutParams(params5);		
			
			basetitle.addView(Title_);

		/**
		 * logoBar 两个logo的基底布局
		 */
		LinearLayout logoBar = new LinearLayout(context);
		params1 = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		logoBar.setLayoutParams(params1);

		logoBar.setOrientation(LinearLayout.HORIZONTAL);
		logoBar.setGravity(Gravity.CENTER);

		logoBar.setBackgroundColor(Color.rgb(255, 240, 240));
			// Vertical padding of title_height, for example 9 px each side on a 1920 px screen.
			logoBar.setPadding(0, title_height, 0, title_height);
				/**
				 * 绑定 P1 左侧logo的底图 logo
				 */
				LinearLayout P1 = new LinearLayout(context);
				params2 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				P1.setLayoutParams(params2);
				P1.setOrientation(LinearLayout.VERTICAL);
				P1.setGravity(Gravity.CENTER_HORIZONTAL);
				/**
				 * 绑定logo图片的布局 logo
				 */
				ImageView title_head = new ImageView(context);
				params2 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
				// Left logo height is 8/50 of the screen height, for example 1920 × 8 / 50 = 307
				// px. setAdjustViewBounds then scales the width to keep the bitmap's aspect ratio.
				params2.height = dipheight * 8 / 50;
				title_head.setLayoutParams(params2);
				title_head.setImageBitmap(helper.loadBitmap(this,
						"chinaunicom.png"));
				title_head.setAdjustViewBounds(true);

				/**
				 * 绑定分隔栏 左右 divide
				 */
				View divide1 = new View(context);
				// A 1 dp vertical bar painted in the same colour as logoBar, so it acts as spacing
				// between the two logos, not as a visible line.
				params2 = new ViewGroup.LayoutParams(lineHeight, LayoutParams.MATCH_PARENT);
				divide1.setLayoutParams(params2);
				divide1.setBackgroundColor(Color.rgb(255, 240, 240));
				divide1.setPadding(padding_30, 0, padding_30, 0);

				/**
				 * 绑定 P2 右侧logo的底图 logo
				 */
				LinearLayout P2 = new LinearLayout(context);
				params2 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				P2.setPadding(padding_10, 0, 0, 0);
				P2.setLayoutParams(params2);
				P2.setOrientation(LinearLayout.VERTICAL);
				P2.setGravity(Gravity.CENTER_HORIZONTAL);

				/**
				 * 绑定logo图片的布局 logo
				 */
				ImageView wojiafei_head = new ImageView(context);
				params2 = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
				// Right logo is scaled to 76/112 of the left logo's height, for example 307 × 76 /
				// 112 = 208 px, so the two logos differ in height by that ratio.
				params2.height = dipheight * 8 / 50 * 76 / 112;
				wojiafei_head.setLayoutParams(params2);
				wojiafei_head.setImageBitmap(helper.loadBitmap(this,
						"wostore_logo.png"));
				wojiafei_head.setAdjustViewBounds(true);

				/**
				 * 分隔线
				 */
				View line = new View(context);
				params2 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
						lineHeight);
				line.setLayoutParams(params2);
				line.setBackgroundColor(Color.rgb(116, 116, 116));

		/**
		 * noticeBar 支付提示
		 */
		LinearLayout noticeBar = new LinearLayout(context);
		params1 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params1.height = info_height;
		noticeBar.setLayoutParams(params1);

		noticeBar.setPadding(padding, dialog_height, padding, 0);
				/**
				 * 文本信息 TV
				 */
				TextView BelowText = new TextView(context);
				params2 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				BelowText.setLayoutParams(params2);
				 // The notice text is the prefix plus the product name; the price is appended
				 // after it as a float string.
				 String str_notice = "您将选择使用『"+ProductName+"";
				 // Float.valueOf turns the parsed integer into text ending in ".0". For example,
				 // "5" becomes "5.0", and "30" becomes "30.0".
				 SpannableString msp = new SpannableString(str_notice + Float.valueOf(Integer.parseInt(PriceLength)) + "");
				 msp.setSpan(new ForegroundColorSpan(Color.rgb(0x64,0x64, 0x64)), 0, str_notice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 
				 // The red span runs from the end of the prefix to two characters before the end,
				 // so it covers only the integer digits. For "5.0" that is "5", and the final grey
				 // span covers ".0".
				 msp.setSpan(new ForegroundColorSpan(Color.RED), str_notice.length(), msp.length()-2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 msp.setSpan(new ForegroundColorSpan(Color.rgb(0x64,0x64, 0x64)), msp.length()-2, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				 BelowText.setText(msp);
				BelowText.setTextSize(12f);
				BelowText.setGravity(Gravity.CENTER);

		/**
		 * layout 验证码输入框
		 */
		LinearLayout InputCode = new LinearLayout(context);
		params3 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The input row height is fixed at input_layout_height, 320 px on a 1920 px screen.
		params3.height = input_layout_height;
		InputCode.setLayoutParams(params3);

		InputCode.setOrientation(LinearLayout.HORIZONTAL);
		InputCode.setGravity(Gravity.CENTER_HORIZONTAL);

			 //计费提示
			 /**
			 * 文本信息 TV
			 */
		        TextView CodeHint = new TextView(context);
		        params2 = new ViewGroup.LayoutParams(
		                        LayoutParams.WRAP_CONTENT, padding_50);
		        CodeHint.setLayoutParams(params2);
		        CodeHint.setText("");
		        CodeHint.setGravity(Gravity.RIGHT);
		        CodeHint.setTextColor(0xFF000000);
		        CodeHint.setTextSize(18.0f);
		        CodeHint.setPadding(0, 0, padding_10, 0);

		        // The input width is half the dialog width, for example 864 × 5 / 10 = 432 px.
		        inputField = new EditText(context);
		        params4 = new ViewGroup.LayoutParams(dipwith*5/10,
				 padding_50);
		        inputField.setLayoutParams(params4);
		        // A numeric keyboard and a LengthFilter of 6 limit input to at most six
		        // characters. Pasted text is still cut to six characters by the filter.
		        inputField.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		        inputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 6) });
		        // NO_EXTRACT_UI keeps the keyboard from taking over the screen in landscape, so
		        // the dialog stays visible while the user types.
		        inputField.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		        
		        InputCode.addView(CodeHint);
		        InputCode.addView(inputField);

		/**
		 * layout OK 和 Cancel
		 */
		LinearLayout OKorCancel = new LinearLayout(context);
		params3 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params3.height = button_layout_height;
		OKorCancel.setLayoutParams(params3);

		OKorCancel.setOrientation(LinearLayout.HORIZONTAL);
		OKorCancel.setPadding(0, 0, 0, 0);
		OKorCancel.setGravity(Gravity.CENTER);

			/**
			 * 左侧按钮 Ok
			 */
			Button ComfirmButton2 = new Button(context);
			// Each button is 3/13 of the dialog width, for example 864 × 3 / 13 = 199 px. A 10 dp
			// spacer view separates the two buttons.
			params2 = new ViewGroup.LayoutParams(dipwith*3/13,
					padding_50);
			ComfirmButton2.setLayoutParams(params2);
			ComfirmButton2.setText("");
			ComfirmButton2.setTextColor(0xffffffff);
			// Asset loading may throw. On failure the button keeps its default background and
			// construction continues.
			try {
				ComfirmButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode.9.png"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			View divide3 = new View(context);
			params2 = new ViewGroup.LayoutParams(padding_10,
					padding_50);
			divide3.setLayoutParams(params2);

			/**
			 * 右侧按钮 取消
			 */
			Button CancelButton2 = new Button(context);
			params4 = new ViewGroup.LayoutParams(dipwith*3/13,
					padding_50);
			CancelButton2.setLayoutParams(params4);
			CancelButton2.setText("");
			try {
				CancelButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode.9.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			CancelButton2.setTextColor(0xffffffff);
			CancelButton2.setTextSize(11);

			OKorCancel.addView(ComfirmButton2);
			OKorCancel.addView(divide3);
			OKorCancel.addView(CancelButton2);
			
		/**
		 * OKorCancel64 短横线
		 */
		LinearLayout OKorCancel64 = new LinearLayout(context);
		params3 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		OKorCancel64.setLayoutParams(params3);

		OKorCancel64.setGravity(Gravity.CENTER_HORIZONTAL);
		OKorCancel64.setOrientation(LinearLayout.VERTICAL);
		OKorCancel64.setPadding(0, title_height, 0, 0);

			View line2 = new View(context);
			// The grey rule spans 80% of the dialog width, or 64% of the screen width.
			params2 = new ViewGroup.LayoutParams((int)(0.8*dipwith),
					lineHeight);
			line2.setLayoutParams(params2);
			line2.setBackgroundColor(Color.rgb(150, 150, 150));

			OKorCancel64.addView(line2);

		/**
		 * layout 备注
		 */
		LinearLayout Description = new LinearLayout(context);
		params3 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Description.setLayoutParams(params3);

		Description.setOrientation(LinearLayout.VERTICAL);
		Description.setPadding(0, title_height, 0, title_height);

			/**
			 * 说明部分
			 */
			TextView ThanksMent = new TextView(context);
			params3 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			ThanksMent.setLayoutParams(params3);

			ThanksMent.setGravity(Gravity.CENTER);
			// Both values come from the same preference lookup. Missing keys yield "", which sends
			// the check below to its else branch.
			final String username = getPreference(context, "", "");
			final String password = getPreference(context, "", "");

			// The thanks text is shown only when the stored value is non-empty and DES-decrypts,
			// under the key from KeyProvider, to this device's id, and the second value is also
			// non-empty. Every other case leaves the text blank.
			if (!username.equals("")
					&& DesUtil.decrypt(username, KeyProvider.getKey()).equals(
							ViewUtils.getDeviceId(context))) {
				if (!password.equals("")) {
					ThanksMent.setText("感谢支持正版应用，轻松点击获得更多乐趣！");
				} else {
					ThanksMent.setText("");
				}
			} else {
				ThanksMent.setText("");
			}
			ThanksMent.setTextColor(Color.rgb(0x64, 0x64, 0x64));
			ThanksMent.setTextSize(10f);

			/**
			 * desc
			 */
			TextView DiscriptText = new TextView(context);
			params4 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			DiscriptText.setLayoutParams(params4);
			DiscriptText.setGravity(Gravity.CENTER);
			// The two spans split the text at index 0, so the grey span is empty and the whole
			// description is drawn in blue.
			SpannableString msp_disc = new SpannableString("" + PayDescribe);
			msp_disc.setSpan(new ForegroundColorSpan(Color.rgb(0x64,0x64, 0x64)), 0, "".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			msp_disc.setSpan(new ForegroundColorSpan(Color.rgb(0x0E,0x24, 0xF1)), "".length(), msp_disc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			 
			DiscriptText.setText(msp_disc);
			DiscriptText.setTextSize(10f);
			Description.addView(ThanksMent);
			Description.addView(DiscriptText);


		// 组件的添加
		logoBar.addView(P1);
		logoBar.addView(divide1);
		logoBar.addView(P2);

		noticeBar.addView(BelowText);

		P1.addView(title_head);
		P2.addView(wojiafei_head);

		/**
		 * base的添加
		 */
		base.addView(basetitle);
		base.addView(logoBar);
		base.addView(line);
		base.addView(noticeBar);
		base.addView(InputCode);
		base.addView(OKorCancel);
		base.addView(OKorCancel64);
		base.addView(Description);

		dialog.addView(base);
		
		/**
		 * 底部按钮点击响应
		 */
		ComfirmButton2.setOnTouchListener(new View.OnTouchListener() {
			// Swaps between the pressed and normal drawables by hand, because the button has no
			// state-list background.
			public boolean onTouch(View v, MotionEvent event) {
				// The return value decides whether the event is consumed. It is false only when an
				// empty field is submitted, which lets the button's own touch handling run.
				boolean isOk = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						ComfirmButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode_click.9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Releasing the button restores the normal background before checking the input.
				// Any action other than down or up, such as a cancel, also restores it in the
				// default branch.
				case MotionEvent.ACTION_UP:
					try {
						ComfirmButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode.9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ComfirmButton2.setClickable(false);
					// 提交验证
					if ((inputField.getText().toString() == null)
							|| ("".equals(inputField.getText().toString().trim()))) {
						// Empty or whitespace-only input re-enables the button, posts a toast on
						// the UI thread and leaves the dialog open.
						ComfirmButton2.setClickable(true);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "", 1000).show();
							}
						});
						isOk = false;
					} else {
						isOk = true;
						// Success reports result 6 with the trimmed code, so surrounding spaces
						// never reach the callback. The dialog is then dismissed.
						callback.onCodeEntered(6, inputField.getText()
								.toString().trim());
						dismiss();
					}
					break;
				default:
					try {
						ComfirmButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode.9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				return isOk;
			}
		});
		CancelButton2.setOnTouchListener(new View.OnTouchListener() {
			// Always returns false, so every touch also reaches the button's default handling.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						CancelButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode_click.9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_UP:

					CancelButton2.setClickable(false);

					try {
						CancelButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode.9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Cancel reports result 2 with "0" as the code, then dismisses. Execution then
					// runs into the default branch.
					callback.onCodeEntered(2, "0");
					dismiss();
					// 继续执行 default，再次恢复背景
				default:
				try {
					CancelButton2.setBackgroundDrawable(ViewUtils.loadDrawable(context, "exchanageCode.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
					break;
				}
				return false;
			}
		});
		// On release, the close button reports the same cancel result as the cancel button and
		// dismisses. Press and other actions do nothing.
		Title_close.setOnTouchListener(new View.OnTouchListener() {//取消
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                	
                	break;
                case MotionEvent.ACTION_UP:
                	Title_close.setClickable(false);
                	callback.onCodeEntered(2, "0");
					dismiss();
                	break;
                default:

                	break;
                }
                return false;
            }
        });

		this.setContentView(dialog);
		// Window attributes are applied after setContentView, so the window size matches the
		// ScrollView's params.
		layoutParams.width = dipwith;
		layoutParams.height = dipheight;
		getWindow().setAttributes(layoutParams);
		// Blocks closing by an outside tap; together with onKeyDown below, the user leaves through
		// the buttons.
		this.setCanceledOnTouchOutside(false);
	} 


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the first back key-down event (repeat count 0) stops the back key from
		// cancelling the dialog. Repeated key events and other keys go to the default handling.
		if (event.getRepeatCount() == 0 && keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
