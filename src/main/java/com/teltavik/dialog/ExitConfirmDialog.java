/*
 * Builds a full-window exit-confirmation dialog entirely in code and reports the user's choice
 * through an ExitChoiceListener. The constructor stores the caller's context and listener, then
 * calls buildLayout. buildLayout reads the screen's pixel size and derives every width, height and
 * margin as a fraction of it. It picks one of two near-identical view trees by orientation, each a
 * header with two logos, a title bar, a warning message, a row of two buttons, a separator and a
 * footer, stacked inside a ScrollView. Each button sends a fixed code to the listener and
 * dismisses the dialog, while the first Back press and outside taps do not close it.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltavik.tools.MyApplication;
import com.teltavik.tools.SelectorFactory;
import com.teltavik.tools.ViewUtils;

/**
 * 退出确认 Dialog
 */
public class ExitConfirmDialog extends Dialog {
	

	/**
	 * Must be an Activity, because buildLayout casts it to Activity to reach the window manager
	 * and requested orientation; any other Context makes construction throw ClassCastException.
	 */
	private Context context;
	/**
	 * Both button handlers call this with no null check, so it must be non-null before the user
	 * can tap either button.
	 */
	private ExitChoiceListener listener;
	/**
	 * Uses the platform's full-window light theme rather than a floating dialog theme, so the
	 * content fills the window. The whole view tree is built here, so the dialog is ready once
	 * constructed and the caller only needs to show it.
	 */
	public ExitConfirmDialog(Context mContext, ExitChoiceListener listener) {
		super(mContext, android.R.style.Theme_Light);
		this.context = mContext;
		this.listener = listener;
	
		buildLayout();
	}

	/**
	 * Sizes come from raw pixel counts, not density-independent units, so proportions stay the
	 * same on every screen while text sizes follow the platform text appearances.
	 */
	private void buildLayout() {
		Activity activity = (Activity) context;
		// Must run before setContentView at the end of this method, because Android refuses window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm with the default display's current pixel size, so width and height swap when
		// the device rotates; the branch below picks its fractions to match.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度、高度
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// For a 720x1280 portrait screen these give 32, 64 and 16 px. The portrait branch uses the
		// width-based set below and the landscape branch uses this height-based set.
		int DIMEN_PADDING = height / 40; // 1/40 Padding
		int DIMEN_MARGIN = height * 2 / 40; // 2/40 Margin
		int DIMEN_SMALL_PADDING = height / 80; // 1/80 Padding
		
		
		// For width 720 these give 18, 36 and 9 px; Java integer division truncates, for example
		// 720/80 = 9.
		int width_DIMEN_PADDING = width / 40; // 1/40 Padding
		int width_DIMEN_MARGIN = width * 2 / 40; // 2/40 Margin
		int width_DIMEN_SMALL_PADDING = width / 80; // 1/80 Padding
		
		ScrollView myScrollView = new ScrollView(context);

		// Fixed to the full screen size, so when the stacked children are taller than the screen
		// the ScrollView lets the user scroll instead of clipping them.
		myScrollView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

		LinearLayout totalLayout = new LinearLayout(context);
		totalLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		totalLayout.setOrientation(LinearLayout.VERTICAL);

		// The portrait tree is built only when the activity has not requested landscape and
		// ViewUtils.isLandscape reports false; if either says landscape, the else branch builds
		// the landscape tree.
		if (
				activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						&& !ViewUtils.isLandscape(context)) {

			ViewGroup.LayoutParams headerParams;

			/**
			 * Header Layout: 头部布局 组成: LinearLayout + ImageView +
			 * ImageView Tips: 宽度为 父亲宽度，高度为12/150屏幕高
			 */

			// LinearLayout: 头部大布局,height: 12/150屏幕高, width: 屏幕宽
			headerParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					height * 12 / 150);
			// Header height is height*12/150, so 1280 gives 102 px. Its background and the two
			// centred logos form the top strip of the dialog.
			LinearLayout headertLayout = new LinearLayout(context);
			headertLayout.setLayoutParams(headerParams);
			headertLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"logo.9.png"));
			headertLayout.setOrientation(LinearLayout.HORIZONTAL);
			headertLayout.setGravity(Gravity.CENTER);

			// ImageView: 运营商 logo
			LinearLayout.LayoutParams carrierLogoParams = new LayoutParams(
					height * 10 / 150 * 253 / 112,
					height * 10 / 150);
			// The logo is height*10/150 tall and kept at a 253:112 aspect ratio. Integer division
			// truncates at each step from left to right: 1280*10/150 = 85, then 85*253/112 = 192,
			// giving 192x85 px.
			carrierLogoParams.rightMargin = width_DIMEN_PADDING;
			ImageView carrierLogoImageView = new ImageView(context);
			carrierLogoImageView.setLayoutParams(carrierLogoParams);
			carrierLogoImageView.setAdjustViewBounds(true);
			carrierLogoImageView.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"chinaunicom.png"));

			// ImageView: 商店 logo
			ViewGroup.LayoutParams storeLogoParams = new ViewGroup.LayoutParams(
					height * 10 / 150 * 253 / 112,
					height * 10 / 150 * 76 / 112);

			// Same width as the first logo but 76/112 of its height, so 85*76/112 = 57 px tall for
			// a 1280 screen.
			ImageView storeLogoImageView = new ImageView(context);
			storeLogoImageView.setLayoutParams(storeLogoParams);
			storeLogoImageView.setAdjustViewBounds(true);
			storeLogoImageView.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"wostore_logo.png"));

			headertLayout.addView(carrierLogoImageView);
			headertLayout.addView(storeLogoImageView);

			/**
			 * Title Layout: 标题布局 组成: RelativeLayout + TextView Tips:
			 * 宽度为 父亲宽度，高度为 1/15屏幕高
			 */

			// RelativeLayout: title布局, height: 1/15 屏幕高, width: 屏幕宽
			ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, height * 10 / 150);
			// Title bar is height*10/150 tall, which is 85 px at 1280, and holds only the centred
			// title text.
			RelativeLayout titleLayout = new RelativeLayout(context);
			titleLayout.setLayoutParams(titleParams);
			titleLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"tab_backguard.9.png"));

			// Button: 返回按钮
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
					height * 16 / 150, height * 8 / 150);
			backParams.leftMargin = width_DIMEN_PADDING;
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			final Button backButton = new Button(context);
			backButton.setLayoutParams(backParams);
			backButton.setBackgroundDrawable(SelectorFactory.createSelector(
					ViewUtils.loadDrawable(context, "back_gray.png"), ViewUtils.loadDrawable(context,
							"back_gray_click.png")));

			// TextView: 标题
			RelativeLayout.LayoutParams titleTVParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleTVParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView titleTextView = new TextView(context);
			// The appearance is applied before setTextColor because a text appearance also sets a
			// colour; reversing the two calls would lose the black set below.
			titleTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			titleTextView.setLayoutParams(titleTVParams);
			titleTextView.setText("手机话费支付");
			titleTextView.setTextColor(Color.parseColor("#000000"));

			titleLayout.addView(titleTextView);

			/**
			 * 中间布局 组成: LinearLayout + ImageView + TextView
			 */
			// LineareLayout: 中间大布局
			ViewGroup.LayoutParams langParams = new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			LinearLayout langLayout = new LinearLayout(context);
			langLayout.setLayoutParams(langParams);
			langLayout.setOrientation(LinearLayout.VERTICAL);
			langLayout.setBackgroundColor(Color.parseColor("#ededed"));

			// LineareLayout: 提示信息布局
			LayoutParams infoLangParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height * 12 / 33);
			// The message box is height*12/33 tall, which is 465 px at 1280, with width/40 margins
			// (18 px at 720) on all four sides.
			infoLangParams.setMargins(width_DIMEN_PADDING, width_DIMEN_PADDING,
					width_DIMEN_PADDING, width_DIMEN_PADDING);
			LinearLayout infoLangLayout = new LinearLayout(context);
			infoLangLayout.setLayoutParams(infoLangParams);
			infoLangLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLangLayout.setGravity(Gravity.CENTER);
			infoLangLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"mid_backguard.9.png"));

			// ImageView: 警告图标
			LayoutParams mobileIconParams = new LayoutParams(height * 2 / 33,
					height * 2 / 33);
			// Icon is a square height*2/33 on a side, which is 77 px at 1280, and the text beside
			// it is centred with it by the box's CENTER gravity.
			mobileIconParams.leftMargin = width_DIMEN_PADDING;
			ImageView mobileImageView = new ImageView(context);
			mobileImageView.setLayoutParams(mobileIconParams);
			mobileImageView.setAdjustViewBounds(true);
			mobileImageView.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"warning.png"));

			// TextView: 提示文本
			LayoutParams infoTVParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Small left margin (width/80) separates the text from the icon; the larger right
			// margin keeps wrapped text off the box edge.
			infoTVParams.setMargins(width_DIMEN_SMALL_PADDING, 0, width_DIMEN_PADDING, 0);
			final TextView mobileTextView = new TextView(context);
			mobileTextView.setLayoutParams(infoTVParams);
			mobileTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			mobileTextView.setText("如果现在放弃,将无法获得更好的游戏体验,是否确认?");
			mobileTextView.setTextColor(Color.BLACK);

			infoLangLayout.addView(mobileImageView);
			infoLangLayout.addView(mobileTextView);

			// LineareLayout: 按钮布局
			LayoutParams btnLParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height * 15 / 150);
			// Row height is height*15/150 (128 px at 1280). The bottom margin height*32/150 (273
			// px) pushes the separator and footer further down the screen.
			btnLParams.setMargins(0, 0, 0, height * 32 / 150);
			btnLParams.gravity = Gravity.CENTER;
			LinearLayout btnLayout = new LinearLayout(context);
			btnLayout.setLayoutParams(btnLParams);

			// Button: 返回按钮
			LayoutParams enterBtnParams = new LayoutParams(width * 30 / 66,
					LayoutParams.FILL_PARENT);
			// Each button is width*30/66 wide and the first has width*2/66 margins on both sides.
			// At width 720 that is 327 + 21 + 21 + 327 = 696 px, which fits inside the row with
			// room to spare.
			enterBtnParams.rightMargin = width * 2 / 66;
			enterBtnParams.leftMargin = width * 2 / 66;
			final Button enterBtn = new Button(context);
			enterBtn.setLayoutParams(enterBtnParams);
			enterBtn.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			enterBtn.setText("返回");
			enterBtn.setTextColor(Color.WHITE);
			enterBtn.setBackgroundDrawable(SelectorFactory.createSelector(
					ViewUtils.loadDrawable(context, "ensure.9.png"),
					ViewUtils.loadDrawable(context, "ensure_click.9.png")));

			// Button: 确认按钮
			LayoutParams cancleBtnParams = new LayoutParams(width * 30 / 66,
					LayoutParams.FILL_PARENT);
			// Labelled as the confirm action and styled with the second pair of background
			// drawables; its click handler below sends code 2.
			final Button cancleBtn = new Button(context);
			cancleBtn.setLayoutParams(cancleBtnParams);
			cancleBtn.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			cancleBtn.setText("确认");
			cancleBtn.setTextColor(Color.WHITE);
			cancleBtn.setBackgroundDrawable(SelectorFactory.createSelector(
					ViewUtils.loadDrawable(context, "cancel.9.png"),
					ViewUtils.loadDrawable(context, "cancel_click.9.png")));

			// Horizontal order in the row: the back button on the left, then the confirm button.
			btnLayout.addView(enterBtn);
			btnLayout.addView(cancleBtn);

			// Seperator
			View seperatorView = new View(context);
			// Width is 90% of the screen, truncated by the int cast (648 px at 720), centred
			// horizontally, and 1 px tall.
			LayoutParams sParams = new LayoutParams(
					(int) (width * 0.9), 1);
			sParams.gravity = Gravity.CENTER_HORIZONTAL;
			seperatorView.setLayoutParams(sParams);
			seperatorView.setBackgroundDrawable(ViewUtils.getDividerDrawable());

			/**
			 * 脚部布局 组成: RelativeLayout + TextView Tips: 宽度为
			 * 父亲宽度，高度为1/10屏幕高
			 */
			// RelativeLayout: 脚部大布局,height: 1/10 屏幕高, width: 屏幕宽
			LinearLayout.LayoutParams footParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height * 10 / 100);
			// Footer is height/10 tall (128 px at 1280), indented by width*2/40. It is a
			// RelativeLayout so its three texts can sit centre, left and right on one line.
			footParams.gravity = Gravity.CENTER_VERTICAL;
			footParams.leftMargin = width_DIMEN_MARGIN;
			RelativeLayout footLayout = new RelativeLayout(context);
			footLayout.setLayoutParams(footParams);

			// TextView: 版权信息
			RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			authorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView authorTextView = new TextView(context);
			authorTextView.setLayoutParams(authorParams);
			authorTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			authorTextView.setText("版权所有 示例公司");
			authorTextView.setTextColor(Color.parseColor("#b4b4b4"));

			// TextView: 版本信息
			RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			versionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			versionParams.addRule(RelativeLayout.CENTER_VERTICAL);
			TextView versionTextView = new TextView(context);
			versionTextView.setLayoutParams(versionParams);
			versionTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			// Shows the version name from MyApplication prefixed with V, pinned to the footer's
			// left edge.
			versionTextView.setText("V" + MyApplication.versionName);
			versionTextView.setTextColor(Color.parseColor("#b4b4b4"));
			// At most about six characters wide on a single line, so a long version name ends in
			// an ellipsis instead of wrapping into the centred text.
			versionTextView.setMaxEms(6);
			versionTextView.setEllipsize(TextUtils.TruncateAt.END);
			versionTextView.setSingleLine(true); // 防止自动拉到下一行

			// TextView: 兑换码按钮
			RelativeLayout.LayoutParams exchangeParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			exchangeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exchangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			exchangeParams.rightMargin = width_DIMEN_MARGIN;
			TextView exchangeTextView = new TextView(context);
			exchangeTextView.setLayoutParams(exchangeParams);
			exchangeTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			exchangeTextView.setText("兑换码");
			// setFlags replaces the paint's whole flag set, leaving underline as its only flag, so
			// the text is drawn underlined like a link.
			exchangeTextView.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			exchangeTextView.setTextColor(Color.RED);

			footLayout.addView(authorTextView);
			footLayout.addView(versionTextView);
			footLayout.addView(exchangeTextView);

			// Add to total Layout
			totalLayout.addView(headertLayout);
			// Together with the header added just before, these calls fix the top-to-bottom order:
			// header, title, message, buttons, separator, footer.
			totalLayout.addView(titleLayout);
			totalLayout.addView(infoLangLayout);
			totalLayout.addView(btnLayout);
			totalLayout.addView(seperatorView);
			totalLayout.addView(footLayout);

			// Back action. It sends code 5 to the listener and closes the dialog.
			enterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled while the listener runs, so a second tap arriving during the
					// callback is ignored.
					enterBtn.setEnabled(false);
					listener.onChoice(5);
					dismiss();
					// Re-enabled after dismiss so the button works again if the same dialog
					// instance is shown later.
					enterBtn.setEnabled(true);
				}

			});

			// Confirm action. It sends code 2 to the listener and then closes the dialog.
			cancleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					backButton.setEnabled(false);
					// The listener runs before dismiss, so it gets the choice while the dialog is
					// still showing.
					listener.onChoice(2);
					dismiss();
					enterBtn.setEnabled(true);
				}

			});

		} else {
			// Landscape tree. It has the same structure as the portrait one, but its fractions use
			// /100 of height, and its paddings and margins come from the height-based set.
			ViewGroup.LayoutParams headerParams;

			/**
			 * Header Layout: 头部布局 组成: LinearLayout + ImageView +
			 * ImageView Tips: 宽度为 父亲宽度，高度为12/100屏幕高
			 */

			// LinearLayout: 头部大布局,height: 12/100屏幕高, width: 屏幕宽
			headerParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					height * 12 / 100);
			// At 720 px height the header is 720*12/100 = 86 px tall.
			LinearLayout headertLayout = new LinearLayout(context);
			headertLayout.setLayoutParams(headerParams);
			headertLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"logo.9.png"));
			headertLayout.setOrientation(LinearLayout.HORIZONTAL);
			headertLayout.setGravity(Gravity.CENTER);

			// ImageView: 运营商 logo
			LinearLayout.LayoutParams carrierLogoParams = new LayoutParams(
					height * 10 / 100 * 253 / 112,
					height * 10 / 100);
			// Logo is 720*10/100 = 72 px tall and 72*253/112 = 162 px wide; the second logo below
			// is 72*76/112 = 48 px tall.
			carrierLogoParams.rightMargin = DIMEN_PADDING;
			ImageView carrierLogoImageView = new ImageView(context);
			carrierLogoImageView.setLayoutParams(carrierLogoParams);
			carrierLogoImageView.setAdjustViewBounds(true);
			carrierLogoImageView.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"chinaunicom.png"));

			// ImageView: 商店 logo
			ViewGroup.LayoutParams storeLogoParams = new ViewGroup.LayoutParams(
					height * 10 / 100 * 253 / 112,
					height * 10 / 100 * 76 / 112);

			ImageView storeLogoImageView = new ImageView(context);
			storeLogoImageView.setLayoutParams(storeLogoParams);
			storeLogoImageView.setAdjustViewBounds(true);
			storeLogoImageView.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"wostore_logo.png"));

			headertLayout.addView(carrierLogoImageView);
			headertLayout.addView(storeLogoImageView);

			/**
			 * Title Layout: 标题布局 组成: RelativeLayout + TextView Tips:
			 * 宽度为 父亲宽度，高度为 1/10屏幕高
			 */

			// RelativeLayout: title布局, height: 1/10 屏幕高, width: 屏幕宽
			ViewGroup.LayoutParams titleParams = new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, height * 10 / 100);
			RelativeLayout titleLayout = new RelativeLayout(context);
			titleLayout.setLayoutParams(titleParams);
			titleLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"tab_backguard.9.png"));

			// Button: 返回按钮
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
					height * 16 / 100, height * 8 / 100);
			backParams.leftMargin = DIMEN_PADDING;
			backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backParams.addRule(RelativeLayout.CENTER_VERTICAL);
			final Button backButton = new Button(context);
			backButton.setLayoutParams(backParams);
			backButton.setBackgroundDrawable(SelectorFactory.createSelector(
					ViewUtils.loadDrawable(context, "back_gray.png"), ViewUtils.loadDrawable(context,
							"back_gray_click.png")));

			// TextView: 标题
			RelativeLayout.LayoutParams titleTVParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleTVParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView titleTextView = new TextView(context);
			titleTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			titleTextView.setLayoutParams(titleTVParams);
			titleTextView.setText("手机话费支付");
			titleTextView.setTextColor(Color.parseColor("#000000"));

			titleLayout.addView(titleTextView);

			/**
			 * 中间布局 组成: LinearLayout + ImageView + TextView
			 */
			// LineareLayout: 中间大布局
			ViewGroup.LayoutParams langParams = new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			LinearLayout langLayout = new LinearLayout(context);
			langLayout.setLayoutParams(langParams);
			langLayout.setOrientation(LinearLayout.VERTICAL);
			langLayout.setBackgroundColor(Color.parseColor("#ededed"));

			// LineareLayout: 提示信息布局
			LayoutParams infoLangParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height * 12 / 33);
			// Margins are height/40 on all sides (18 px at 720 height). The box itself is still
			// height*12/33, which is 261 px.
			infoLangParams.setMargins(DIMEN_PADDING, DIMEN_PADDING,
					DIMEN_PADDING, DIMEN_PADDING);
			LinearLayout infoLangLayout = new LinearLayout(context);
			infoLangLayout.setLayoutParams(infoLangParams);
			infoLangLayout.setOrientation(LinearLayout.HORIZONTAL);
			infoLangLayout.setGravity(Gravity.CENTER);
			infoLangLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"mid_backguard.9.png"));

			// ImageView: 警告图标
			LayoutParams mobileIconParams = new LayoutParams(width * 2 / 33,
					width * 2 / 33);
			// Unlike portrait, the icon side comes from the width: 1280*2/33 = 77 px.
			mobileIconParams.leftMargin = DIMEN_PADDING;
			ImageView mobileImageView = new ImageView(context);
			mobileImageView.setLayoutParams(mobileIconParams);
			mobileImageView.setAdjustViewBounds(true);
			mobileImageView.setBackgroundDrawable(ViewUtils.loadDrawable(context,
					"warning.png"));

			// TextView: 提示文本
			LayoutParams infoTVParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			infoTVParams.setMargins(DIMEN_PADDING, 0, DIMEN_PADDING, 0);
			final TextView mobileTextView = new TextView(context);
			mobileTextView.setLayoutParams(infoTVParams);
			mobileTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			mobileTextView.setText("如果现在放弃,将无法获得更好的游戏体验,是否确认?");
			mobileTextView.setTextColor(Color.BLACK);

			infoLangLayout.addView(mobileImageView);
			infoLangLayout.addView(mobileTextView);

			// LineareLayout: 按钮布局
			LayoutParams btnLParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height * 15 / 100);
			// The bottom margin here is only height/40, much smaller than the portrait
			// height*32/150 margin, so the footer sits closer to the buttons.
			btnLParams.setMargins(0, 0, 0, DIMEN_PADDING);
			btnLParams.gravity = Gravity.CENTER;
			LinearLayout btnLayout = new LinearLayout(context);
			btnLayout.setLayoutParams(btnLParams);

			// Button: 返回按钮
			LayoutParams enterBtnParams = new LayoutParams(width * 30 / 66,
					LayoutParams.FILL_PARENT);
			// At width 1280 each button is 581 px and the first has 38 px margins on both sides,
			// totalling 1238 px.
			enterBtnParams.rightMargin = width * 2 / 66;
			enterBtnParams.leftMargin = width * 2 / 66;
			final Button enterBtn = new Button(context);
			enterBtn.setLayoutParams(enterBtnParams);
			enterBtn.setTextAppearance(context,
					android.R.style.TextAppearance_Medium);
			enterBtn.setText("返回");
			enterBtn.setTextColor(Color.WHITE);
			enterBtn.setBackgroundDrawable(SelectorFactory.createSelector(
					ViewUtils.loadDrawable(context, "ensure.9.png"),
					ViewUtils.loadDrawable(context, "ensure_click.9.png")));

			// Button: 确认按钮
			LayoutParams cancleBtnParams = new LayoutParams(width * 30 / 66,
					LayoutParams.FILL_PARENT);
			final Button cancleBtn = new Button(context);
			cancleBtn.setLayoutParams(cancleBtnParams);
			cancleBtn.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			cancleBtn.setText("确认");
			cancleBtn.setTextColor(Color.WHITE);
			cancleBtn.setBackgroundDrawable(SelectorFactory.createSelector(
					ViewUtils.loadDrawable(context, "cancel.9.png"),
					ViewUtils.loadDrawable(context, "cancel_click.9.png")));

			btnLayout.addView(enterBtn);
			btnLayout.addView(cancleBtn);

			// Seperator
			View seperatorView = new View(context);
			// In landscape the separator spans the full parent width, instead of the 90% centred
			// line used in portrait.
			seperatorView.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 1));
			seperatorView.setBackgroundDrawable(ViewUtils.getDividerDrawable());

			/**
			 * 脚部布局 组成: RelativeLayout + TextView Tips: 宽度为
			 * 父亲宽度，高度为1/10屏幕高
			 */
			// RelativeLayout: 脚部大布局,height: 1/10 屏幕高, width: 屏幕宽
			LinearLayout.LayoutParams footParams = new LayoutParams(
					LayoutParams.FILL_PARENT, height * 10 / 100);
			footParams.gravity = Gravity.CENTER_VERTICAL;
			// A small top margin of height/80 separates the footer from the separator; portrait
			// uses a left indent instead.
			footParams.topMargin = DIMEN_SMALL_PADDING;
			RelativeLayout footLayout = new RelativeLayout(context);
			footLayout.setLayoutParams(footParams);

			// TextView: 版权信息
			RelativeLayout.LayoutParams authorParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			authorParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView authorTextView = new TextView(context);
			authorTextView.setLayoutParams(authorParams);
			authorTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			authorTextView.setText("版权所有 示例公司");
			authorTextView.setTextColor(Color.parseColor("#b4b4b4"));

			// TextView: 版本信息
			RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			versionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			versionParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Left margin of height*2/40; this version text has no width limit or ellipsis, so the
			// landscape footer has room for the full name.
			versionParams.leftMargin = DIMEN_MARGIN;
			TextView versionTextView = new TextView(context);
			versionTextView.setLayoutParams(versionParams);
			versionTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			versionTextView.setText("V" + MyApplication.versionName);
			versionTextView.setTextColor(Color.parseColor("#b4b4b4"));

			// TextView: 兑换码按钮
			RelativeLayout.LayoutParams exchangeParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			exchangeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exchangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			exchangeParams.rightMargin = DIMEN_MARGIN;
			TextView exchangeTextView = new TextView(context);
			exchangeTextView.setLayoutParams(exchangeParams);
			exchangeTextView.setTextAppearance(context,
					android.R.style.TextAppearance_Small);
			exchangeTextView.setText("兑换码");
			// As in portrait, setFlags replaces the paint's whole flag set, leaving underline as
			// the only flag.
			exchangeTextView.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			exchangeTextView.setTextColor(Color.RED);

			footLayout.addView(authorTextView);
			footLayout.addView(versionTextView);
			footLayout.addView(exchangeTextView);

			// Add to total Layout
			totalLayout.addView(headertLayout);
			totalLayout.addView(titleLayout);
			totalLayout.addView(infoLangLayout);
			totalLayout.addView(btnLayout);
			totalLayout.addView(seperatorView);
			totalLayout.addView(footLayout);

			// Same back handler as in portrait: disable the button, send 5, dismiss, then
			// re-enable it.
			enterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					enterBtn.setEnabled(false);
					listener.onChoice(5);
					dismiss();
					enterBtn.setEnabled(true);
				}

			});

			// Same confirm handler as in portrait: it sends 2 to the listener and then dismisses
			// the dialog.
			cancleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					backButton.setEnabled(false);
					listener.onChoice(2);
					dismiss();
					enterBtn.setEnabled(true);
				}

			});
		}

		
		// Whichever tree was built becomes the single child of the ScrollView, which allows only
		// one direct child.
		myScrollView.addView(totalLayout);
		// Installs the content after the no-title request made at the start of the method, keeping
		// the order Android requires.
		setContentView(myScrollView);
		// Taps outside the content do not close the dialog, so it closes through the buttons.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Intercepts key presses so that the first Back press does not close the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial press (repeat count 0) is consumed. Repeats produced by holding Back,
		// and every other key, fall through to the default Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			return true;
		}else {
			// All keys other than the first Back press keep the standard Dialog behaviour.
			return super.onKeyDown(keyCode, event);
		}
	}
}
