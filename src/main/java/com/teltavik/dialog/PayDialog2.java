/*
 * Builds a full-screen dialog where the user picks a payment method, and reports the choice to a
 * PayOptionListener as a code together with the dialog's payType. The codes are 1 for alipayIcon,
 * 2 for cardIcon, 3 for phonecard, 6 for upompIcon, 4 for close and 5 for back. The constructor
 * stores the order details and calls buildContent. buildContent picks a portrait or a landscape
 * arrangement and builds a header with back and close controls, a logo row, an order summary box
 * and a row of payment icons, sizing most views as integer fractions of the display's pixel size.
 * Each control has an OnTouchListener that swaps a normal image and a pressed image loaded by name
 * through ViewUtils. On release, the payment, back and close controls disable themselves, call the
 * listener and, in most cases, dismiss the dialog. payType decides which account buttons are set
 * up, and onKeyDown swallows the first back press so the back key does not close the dialog.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltavik.Alipay.MobileSecurePayHelper;
import com.teltavik.pay.PayController;
import com.teltavik.pay.PayState;
import com.teltavik.pay.StatsReporter;
import com.teltavik.tools.KeyProvider;
import com.teltavik.tools.MyApplication;
import com.teltavik.tools.UiHelper;
import com.teltavik.tools.ViewUtils;

/**
 * 支付方式选择界面
 */
public class PayDialog2 extends Dialog {

	/**
	 * Public and mutable; callbacks read it through getPayType when a touch ends, so each
	 * onPayOption call reports its current value as the second argument. buildContent also
	 * branches on it as 0, 1 or any other value to set up the account buttons.
	 */
	public int payType;

	/**
	 * Must really be an Activity: the constructor and buildContent cast it to set the owner, read
	 * the requested orientation and get the display metrics, and any other Context fails there
	 * with ClassCastException.
	 */
	private Context context;
	/**
	 * Called with no null check from every release handler of the payment, back and close
	 * controls, so a null listener throws NullPointerException on the first such release.
	 */
	private PayDialog2.PayOptionListener listener;
	private boolean loginRequired;
	/**
	 * The icon fields are assigned in buildContent and then referenced from the anonymous touch
	 * listeners, which run later on the UI thread.
	 */
	private ImageView cardIcon;
	private String account;
	private UiHelper uiHelper;
	private String appName;
	private String provider;
	private String productName;

	/**
	 * Handed to payController in the constructor, so the two objects share this one state
	 * instance.
	 */
	private PayState payState;

	private ImageView alipayIcon;
	/**
	 * Alias of completeInfoButton, set in whichever orientation branch runs; the listener added
	 * after the branch reaches the button through this field because the branch's locals are out
	 * of scope there.
	 */
	private Button infoButton;
	/**
	 * Filled from the branch-local loginButton, so the touch listener attached at the very end of
	 * buildContent targets the button made for the current orientation.
	 */
	private Button loginButton;
	private Button completeInfoButton;
	private ImageView upompIcon;
	private boolean accountVisible;
	private String amount;

	private String serviceHotline;

	private boolean cancelable;

	private StatsReporter statsReporter = new StatsReporter();

	private PayController payController;

	/**
	 * Used by every callback instead of a value captured at build time, so a handler always
	 * reports payType as it stands at the moment of the touch.
	 */
	private int getPayType() {
		return payType;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            所属的 Activity
	 * @param payType
	 *            界面类型
	 * @param account
	 * @param appName
	 * @param provider
	 * @param productName
	 * @param amount
	 * @param serviceHotline
	 * @param accountVisible
	 * @param loginRequired
	 * @param cancelable
	 * @param listener
	 */
	public PayDialog2(Context context, int payType, String account,
			String appName, String provider, String productName,
			String amount, String serviceHotline, boolean accountVisible,
			boolean loginRequired, boolean cancelable,
			PayOptionListener listener) {
		// The light, title-less full-screen theme makes the dialog cover the whole screen rather
		// than float as a small window.
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);

		// Casts without a check; the caller must pass an Activity, and the same cast is repeated
		// several times in buildContent.
		setOwnerActivity((Activity) context);
		this.context = context;
		// 设置监听器
		this.listener = listener;
		// 设置界面类型
		this.payType = payType;
		this.account = account;
		this.appName = appName;
		this.provider = provider;
		this.productName = productName;
		this.amount = amount;
		this.serviceHotline = serviceHotline;
		this.accountVisible = accountVisible;
		this.loginRequired = loginRequired;
		this.cancelable = cancelable;
		// Created fresh for each dialog; payController is built on the payState created just
		// before it, so the order of these two lines matters.
		uiHelper = new UiHelper(this.context);
		payState = new PayState();
		payController = new PayController(payState);
		// Android accepts requestFeature only before any content is set; buildContent ends with
		// setContentView, so this call must stay ahead of the build step or the window rejects it
		// with an exception.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Builds the whole view tree right away, so the dialog is ready to show when the
		// constructor returns; the values are passed as arguments again rather than read back from
		// the fields set above.
		buildContent(payType, account, appName, provider, productName, amount,
				serviceHotline, accountVisible, loginRequired, cancelable);
	}

	/**
	 * 构建界面
	 */
	private void buildContent(int payType, String account, String appName,
			String provider, String productName, String amount,
			String serviceHotline, boolean accountVisible,
			boolean loginRequired, boolean cancelable) {
		// Stores the type again so the field and the branch taken below agree; callbacks later
		// read this field through getPayType.
		this.payType = payType;

		// Pixel sizes from UiHelper.dp used for paddings and margins; most widths and heights are
		// instead derived from the display size further down.
		int dpz1 = UiHelper.dp(1);
		int dpz2 = UiHelper.dp(2);
		int dpz3 = UiHelper.dp(3);
		int dpz5 = UiHelper.dp(5);
		int dpz20 = UiHelper.dp(20);
		int dpz30 = UiHelper.dp(30);
		int dpz40 = UiHelper.dp(40);
		int dpz50 = UiHelper.dp(50);
		int dpz10 = UiHelper.dp(10);
		int dpz60 = UiHelper.dp(50);
		int dpz70 = UiHelper.dp(70);
		int dpz80 = UiHelper.dp(70);
		int dpz110 = UiHelper.dp(110);
		int dpz150 = UiHelper.dp(150);
		int dpz200 = UiHelper.dp(200);
		
		WindowManager.LayoutParams wmParams = getWindow().getAttributes();
		// Fills dm with the default display's size in pixels. The proportional sizes below
		// multiply before dividing so the integer division loses less. For example, a 1280-pixel
		// height gives a portrait header of 1280*7/110 = 8960/110 = 81 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// 获得宽度和高度
		int dipwith = dm.widthPixels;
		int dipheight = UiHelper.dp(dm.heightPixels);
		int dp5 = UiHelper.dp(2);

		int dpbottom5 = UiHelper.dp(5);
		int dpbottom8 = UiHelper.dp(8);

		int dpbutton_width = dm.widthPixels / 5;

		// Logs the raw pixel size that every proportional size below is computed from.
		Log.v("PayDialog", "dm.widthPixels =" + dm.widthPixels + ";dm.heightPixels = "
				+ dm.heightPixels);

		System.out.println("dipwith = " + dipwith);

		// Stacks the header above the main column; it is wrapped in a ScrollView at the end, so a
		// layout taller than the window can still be scrolled.
		LinearLayout rootView = new LinearLayout(context);
		rootView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);
		// 设置最外面的滚动Tab
		ScrollView scrollview = new ScrollView(context);
		scrollview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		// Holds the logo row and then the base layout, centered horizontally; it is added to
		// rootView after the header.
		LinearLayout LinearLayout1 = new LinearLayout(context);

		LinearLayout1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		LinearLayout1.setOrientation(LinearLayout.VERTICAL);
		LinearLayout1.setGravity(Gravity.CENTER_HORIZONTAL);

		// add a header
		// 用Relativelayout作出头
		RelativeLayout headerLayout = new RelativeLayout(context);
		// The portrait arrangement is used only when the Activity has not requested landscape and
		// ViewUtils.isLandscape also reports false, so either signal alone selects the landscape
		// branch. Both branches create the same controls with the same option codes, but with
		// different proportions and arrangement.
		if (((Activity) context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !ViewUtils.isLandscape(context)) {
			// The header is 7/110 of the display height; at 1280 pixels high that is 8960/110 = 81
			// pixels, with the dpz3 and dpz5 paddings inside it.
			headerLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, ((dm.heightPixels * 7) / 110)));
			headerLayout.setPadding(0, dpz3, dpz5, dpz3);
			ViewUtils.setHeaderBackground(headerLayout);

			// The close container is 10/110 by 6/110 of the height, 116 by 69 pixels at 1280,
			// pinned to the right and centered vertically; the back container below mirrors it on
			// the left with a dpz5 margin.
			RelativeLayout.LayoutParams exitparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 10) / 110), ((dm.heightPixels * 6) / 110));
			exitparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exitparam.addRule(RelativeLayout.CENTER_VERTICAL);
			RelativeLayout.LayoutParams textparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout.LayoutParams backparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 10) / 110), ((dm.heightPixels * 6) / 110));
			backparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backparam.addRule(RelativeLayout.CENTER_VERTICAL);
			backparam.leftMargin = dpz5;
			// The title is centered in the header by CENTER_IN_PARENT, and fake bold draws it
			// heavier without needing a bold typeface.
			TextView textview = new TextView(context);
			textview.setText("中国联通沃商店统一支付");
			textview.setTextColor(Color.WHITE);

			textview.setLayoutParams(textparam);

			textview.getPaint().setFakeBoldText(true);
			RelativeLayout exit = new RelativeLayout(context);
			exit.setLayoutParams(exitparam);

			final Button exitButton = new Button(context);
			// Each image load has its own try/catch, so a missing or unreadable asset only prints
			// a stack trace and leaves the view's previous background in place instead of stopping
			// the build.
			try {
				exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context, "close.png"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The close button itself is a square 6/110 of the height on a side, 69 pixels at
			// 1280, placed at the right edge of its wider container.
			RelativeLayout.LayoutParams exitbuttonparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 6) / 110), ((dm.heightPixels * 6) / 110));
			exitbuttonparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exitButton.setLayoutParams(exitbuttonparam);
			// The container gets the same logic as the button, so touching the container's area
			// beside the button also closes the dialog. The button consumes a touch that starts on
			// it, so the two handlers never both run for one gesture.
			exit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The pressed image shows on down and while the finger moves; release performs
					// the action; cancel, outside and any other action only put the normal image
					// back.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The disable comes before the callback: a disabled view no longer hands
						// touches to its OnTouchListener, so a stray second release on the button
						// cannot send code 4 twice. The release is not checked against the view
						// bounds, so lifting the finger anywhere after pressing here counts.
						exitButton.setEnabled(false);
						// Code 4 is close; the second argument is the dialog type as read right
						// now.
						listener.onPayOption(4, getPayType());
						// dismiss runs after the callback, so the listener executes while the
						// dialog is still showing.
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					// Returning true consumes every event. This keeps the rest of the gesture,
					// move and up, coming to this view, and keeps the Button's own click and press
					// handling from running, which is why the images are swapped by hand.
					return true;
				}
			});
			// Identical to the container's handler so that a touch starting on the button behaves
			// the same as one starting beside it.
			exitButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						exitButton.setEnabled(false);
						listener.onPayOption(4, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			exit.addView(exitButton);

			RelativeLayout back = new RelativeLayout(context);
			back.setLayoutParams(backparam);

			// The back control follows the close control's pattern: a square of 6/110 of the
			// height, a press image while held, and code 5 with disable-before-callback on
			// release.
			final Button backButton = new Button(context);
			RelativeLayout.LayoutParams backbuttonparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 6) / 110), ((dm.heightPixels * 6) / 110));
			backbuttonparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButton.setLayoutParams(backbuttonparam);

			try {
				backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context, "back.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Covers touches on the back container outside the button; a touch that starts on the
			// button is consumed by the button's own handler instead.
			back.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						backButton.setEnabled(false);
						// Code 5 reports back, sent before the dialog is dismissed, exactly as
						// close sends 4.
						listener.onPayOption(5, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// Same back handling for a touch that starts on the button itself.
			backButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:

						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						backButton.setEnabled(false);
						listener.onPayOption(5, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			back.addView(backButton);
			// 把返回键和标题放进去
			headerLayout.addView(back);
			headerLayout.addView(textview);
			headerLayout.addView(exit);
			// 第一行结束

			// 两个标志
			TableRow line2 = new TableRow(context);
			// Two logos split this row equally through weightSum 2 and weight 1 each; the top
			// padding is 1/66 of the height, 19 pixels at 1280.
			line2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT));
			line2.setGravity(Gravity.CENTER);
			line2.setOrientation(TableRow.HORIZONTAL);
			line2.setWeightSum(2);
			line2.setPadding(0, (dm.heightPixels) / 66, 0, 0);

			// Both logos share this one params object, so both get the same height of 5/38 of the
			// display height, 6400/38 = 168 pixels at 1280, and setAdjustViewBounds lets each
			// image keep its aspect ratio inside it.
			TableRow.LayoutParams ChinaUnicomLogoparam = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, (dm.heightPixels * 5) / 38);
			ChinaUnicomLogoparam.weight = 1.0f;
			ImageView ChinaUnicomLogo = new ImageView(context);
			ChinaUnicomLogo.setLayoutParams(ChinaUnicomLogoparam);
			// Logo images are loaded as bitmaps through loadBitmap, while the controls use
			// drawables from ViewUtils.loadDrawable.
			ChinaUnicomLogo.setImageBitmap(this.loadBitmap("chinaunicom.png"));
			
			ChinaUnicomLogo.setPadding(dpz10, 0, dpz5, 0);
			ChinaUnicomLogo.setAdjustViewBounds(true);
			ImageView WoStoreLogo = new ImageView(this.context);
			WoStoreLogo.setLayoutParams(ChinaUnicomLogoparam);
			WoStoreLogo.setImageBitmap(this.loadBitmap("wostore_logo.png"));
			WoStoreLogo.setPadding(dpz5, 0, dpz10, 0);
			WoStoreLogo.setAdjustViewBounds(true);
			line2.addView(ChinaUnicomLogo);
			line2.addView(WoStoreLogo);

			// The base layout stacks the order summary, the payment choice box and the version
			// row, in the order of its addView calls.
			LinearLayout baseLayout = new LinearLayout(context);
			baseLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));// 综合的底部
			baseLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout userInfoLayout = new LinearLayout(context);
			userInfoLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
			userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
			userInfoLayout.setPadding(dpz10, dpz5, dpz10, 0);
		
			LinearLayout userInfoLayoutin = new LinearLayout(context);
			// The inner summary box has a fixed height of 28/66 of the display height, 543 pixels
			// at 1280, and each of its six text rows is a sixth of that, 90 pixels; the 2-pixel
			// rule views between rows are separate children.
			userInfoLayoutin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,  (dm.heightPixels * 28) / 66));
			userInfoLayoutin.setOrientation(LinearLayout.VERTICAL);
			// The same createBorderDrawable arguments style the choice box below, so the two boxes
			// match.
			userInfoLayoutin.setBackgroundDrawable(ViewUtils.createBorderDrawable(2, Color.LTGRAY,
					10, Color.rgb(255, 250, 236)));
			// 当前账户
			LinearLayout line6 = new LinearLayout(context); 
			line6.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,  (dm.heightPixels * 28) / 66 / 6));
			line6.setOrientation(LinearLayout.HORIZONTAL);
			line6.setPadding(dpz5, 0, dpz5, 0);
			line6.setGravity(Gravity.CENTER_VERTICAL);

			TextView accountTextview = new TextView(context);
			accountTextview.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// A gray label and a black value are two spans split at the label's length. With the
			// 5-character label and an account of abc, gray covers 0 to 5 and black covers 5 to 8.
			// A null account is concatenated as the text null instead of failing.
			SpannableString text = new SpannableString("当前账户：" + account);
			text.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"当前账户：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"当前账户：".length(), text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			accountTextview.setText(text);

			// At 720 by 1280 pixels this is 720*7/45 = 112 wide and 1280*20/66/6 = 387/6 = 64
			// tall; the leftMargin on it sets a gap of dpz5 before the view that uses it.
			LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
					(dm.widthPixels * 7) / 45,
					(dm.heightPixels * 20) / 66 / 6);
			buttonParam.leftMargin = dpz5;
			completeInfoButton = new Button(context);
			// The info button is wider than buttonParam: 9/45 of the width, 144 pixels at 720,
			// with the same height of 64 pixels at 1280.
			completeInfoButton.setLayoutParams(new LayoutParams(
					(dm.widthPixels * 9) / 45, (dm.heightPixels * 20) / 66 / 6));

			completeInfoButton.setText("完善资料");
			completeInfoButton.setTextSize(9);

			// The alias lets the listener attached after the branch reach this button.
			infoButton = completeInfoButton;
			Button loginButton = new Button(context);
			loginButton.setLayoutParams(buttonParam);

			loginButton.setText("登录");
			loginButton.setTextSize(9);

			// Copies the local into the field; the final listener in buildContent is attached
			// through the field.
			this.loginButton = loginButton;
			// Starts GONE, and none of the payType branches below makes it visible.
			TextView loggedTextView = new TextView(context);
			loggedTextView.setLayoutParams(new LayoutParams(buttonParam));

			loggedTextView.setText("您已登录");
			loggedTextView.setGravity(Gravity.CENTER_VERTICAL);
			loggedTextView.setTextColor(Color.rgb(151, 151, 151));
			loggedTextView.setVisibility(View.GONE);
			
			line6.addView(accountTextview);
			
			// Each textline view is a full-width 2-pixel light gray rule; the addView calls
			// further down place these rules between the text rows.
			View textline1 = new View(context);
			textline1.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline1.setBackgroundColor(Color.LTGRAY);
			LinearLayout userInfoLayout_bottom = new LinearLayout(context);
			userInfoLayout_bottom.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, (dm.heightPixels * 28) / 66 / 6));
			userInfoLayout_bottom.setOrientation(LinearLayout.HORIZONTAL);
			userInfoLayout_bottom.setPadding(dpz5, 0, dpz5, 0);
			userInfoLayout_bottom.setGravity(Gravity.CENTER_VERTICAL);
			// !!应用名称
			TextView appNametextview = new TextView(context);
			appNametextview.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// The app name row uses the same two-span pattern, split at its 5-character label.
			SpannableString text2 = new SpannableString("应用名称：" + appName);
			text2.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"应用名称：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"应用名称：".length(), text2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appNametextview.setText(text2);
			userInfoLayout_bottom.addView(appNametextview);
			View textline2 = new View(context);
			textline2.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline2.setBackgroundColor(Color.LTGRAY);
			// 8行
			LinearLayout line8 = new LinearLayout(context);
			line8.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 28) / 66 / 6));
			line8.setOrientation(LinearLayout.HORIZONTAL);
			line8.setPadding(dpz5, 0, dpz5, 0);
			line8.setGravity(Gravity.CENTER_VERTICAL);
			// !!应用提供商
			TextView appProvidertextview = new TextView(context);
			appProvidertextview.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// The provider label has 6 characters, so the black span starts at index 6.
			SpannableString text3 = new SpannableString("应用提供商：" + provider);
			text3.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"应用提供商：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text3.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"应用提供商：".length(), text3.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appProvidertextview.setText(text3);

			line8.addView(appProvidertextview);

			View textline4 = new View(context);
			textline4.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline4.setBackgroundColor(Color.LTGRAY);

			// 10行：
			LinearLayout line10 = new LinearLayout(context);
			line10.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 28) / 66 / 6));
			line10.setOrientation(LinearLayout.HORIZONTAL);
			line10.setGravity(Gravity.CENTER_VERTICAL);
			line10.setPadding(dpz5, 0, 0, 0);
			// 即将购买的商品
			TextView productNameTextView = new TextView(context);
			productNameTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// The product label also has 6 characters; a null productName shows as the text null.
			SpannableString text5 = new SpannableString("您即将购买：" + productName);
			text5.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"您即将购买：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text5.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"您即将购买：".length(), text5.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			productNameTextView.setText(text5);
 
			line10.addView(productNameTextView);

			View textline5 = new View(context);
			textline5.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline5.setBackgroundColor(Color.LTGRAY);
			// 12行
			LinearLayout line12 = new LinearLayout(context);
			line12.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 28) / 66 / 6));
			line12.setOrientation(LinearLayout.HORIZONTAL);
			line12.setGravity(Gravity.CENTER_VERTICAL);
			line12.setPadding(dpz5, 0, 0, 0);
			// !!支付人民币
			TextView amountTextView = new TextView(context);
			amountTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			// Three spans follow: a gray label, a red amount and a black suffix. The label has 8
			// characters, so an amount of 6.00 gives 13 characters and spans over 0 to 8, 8 to 12
			// and 12 to 13. amount.length() is called directly, so amount must not be null here,
			// unlike the other fields.
			SpannableString text6 = new SpannableString("共需支付人民币：" + amount
					+ "元");
			text6.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"共需支付人民币：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text6.setSpan(new ForegroundColorSpan(Color.RED),
					("共需支付人民币：").length(), ("共需支付人民币:").length()
							+ amount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text6.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					("共需支付人民币：").length() + amount.length(), text6
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			amountTextView.setText(text6);
			line12.addView(amountTextView);

			View textline6 = new View(context);
			textline6.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline6.setBackgroundColor(Color.LTGRAY);
			// 14行
			LinearLayout line14 = new LinearLayout(context);
			line14.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 28) / 66 / 6));
			line14.setOrientation(LinearLayout.HORIZONTAL);
			line14.setGravity(Gravity.CENTER_VERTICAL);
			line14.setPadding(dpz5, 0, 0, 0);
			// !!客服电话
			TextView serviceHotlineTextView = new TextView(context);
			serviceHotlineTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text7 = new SpannableString("客服电话：" + serviceHotline);
			text7.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"客服电话：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text7.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"客服电话：".length(), text7.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			serviceHotlineTextView.setText(text7);

			line14.addView(serviceHotlineTextView);

			// Row order in the box is account, app name, provider, product, amount and hotline,
			// with a rule after each row but the last.
			userInfoLayoutin.addView(line6);
			userInfoLayoutin.addView(textline1);
			userInfoLayoutin.addView(userInfoLayout_bottom);
			userInfoLayoutin.addView(textline2);
			userInfoLayoutin.addView(line8);
			userInfoLayoutin.addView(textline4);
			userInfoLayoutin.addView(line10);
			userInfoLayoutin.addView(textline5);
			userInfoLayoutin.addView(line12);
			userInfoLayoutin.addView(textline6);
			userInfoLayoutin.addView(line14);
		
			userInfoLayout.addView(userInfoLayoutin);
			baseLayout.addView(userInfoLayout);

			LinearLayout chooseLayout = new LinearLayout(this.context);
			chooseLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			chooseLayout.setOrientation(LinearLayout.VERTICAL);

			// Side padding comes from dpz10 and bottom padding from dpz5, but the top gap is 1/66
			// of the height, 19 pixels at 1280.
			chooseLayout.setPadding(dpz10, (dm.heightPixels) / 66, dpz10, dpz5);

			LinearLayout chooseLayout_choosein = new LinearLayout(this.context);
			// The choice box has a fixed height of 17/66 of the display height, 21760/66 = 329
			// pixels at 1280, holding the prompt text and the icon row.
			chooseLayout_choosein.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					(dm.heightPixels * 17) / 66));
			chooseLayout_choosein.setOrientation(LinearLayout.VERTICAL);
			chooseLayout_choosein
					.setBackgroundDrawable(ViewUtils.createBorderDrawable(2, Color.LTGRAY, 10,
							Color.rgb(255, 250, 236)));

			TextView textLayout_text = new TextView(this.context);
			textLayout_text.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textLayout_text.setText("请选择支付方式:");

			textLayout_text.setTextColor(Color.rgb(151, 151, 151));

			textLayout_text.setPadding(dpz10, 0, 0, 0);
			// 获取图片

			TableRow tableRow = new TableRow(this.context);
			tableRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			tableRow.setPadding(dpz10, 0, dpz10, 0);

			// All icons share these params: weight 1 each so they split the row evenly, a height
			// of 10/66 of the display height (12800/66 = 193 pixels at 1280), and vertical
			// centering.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, (dm.heightPixels * 10) / 66);
			params.weight = 1.0f;
			params.gravity = Gravity.CENTER_VERTICAL;
			alipayIcon = new ImageView(this.context);
			alipayIcon.setLayoutParams(params);

			alipayIcon.setAdjustViewBounds(true);
			// 卡支付的图标

			cardIcon = new ImageView(this.context);
			cardIcon.setLayoutParams(params);

			// 银联支付图标
			upompIcon = new ImageView(this.context);
			upompIcon.setLayoutParams(params);

			upompIcon.setAdjustViewBounds(true);
			// The card image is loaded here for every payType; the other three icons get their
			// images inside the payType branches below.
			try {
				cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
						"pic_card.png"));
			} catch (Exception e) {

				e.printStackTrace();
			}
			cardIcon.setAdjustViewBounds(true);
			cardIcon.setClickable(false);
			final ImageView phonecard = new ImageView(this.context);
			phonecard.setLayoutParams(params);

			phonecard.setAdjustViewBounds(true);
			// 手机卡充值ImageView

			if (KeyProvider.isAlipayOnly()) {
				tableRow.addView(phonecard);
				phonecard.setVisibility(View.INVISIBLE);
				tableRow.addView(alipayIcon);

				tableRow.addView(cardIcon);
				cardIcon.setVisibility(View.INVISIBLE);
				tableRow.addView(upompIcon);
				upompIcon.setVisibility(View.GONE);
			} else {
				tableRow.addView(alipayIcon);
				tableRow.addView(phonecard);

				tableRow.addView(cardIcon);

			}

			// payType changes only the account buttons. With 0, both are hidden and
			// completeInfoButton is disabled with the unclick image. With 1, both are hidden but
			// stay enabled. Any other value shows both. All three branches load the same icon
			// images and enable the same icons.
			if (payType == 0) {
				completeInfoButton.setVisibility(View.GONE);

				try {
					completeInfoButton.setBackgroundDrawable(ViewUtils.loadDrawable(
							context, "bt_info_unclick.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				completeInfoButton.setEnabled(false);
				// This is the branch-local button, the same object now held in the loginButton
				// field.
				loginButton.setVisibility(View.GONE);
				
				try {
					alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_alipay.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_phone.png"));
				} catch (Exception e2) {

					e2.printStackTrace();
				}
				try {
					upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_upomp.png"));
				} catch (Exception e1) {

					e1.printStackTrace();
				}

				phonecard.setEnabled(true);
				alipayIcon.setEnabled(true);
				upompIcon.setEnabled(true);
			} else if (payType == 1) {
				completeInfoButton.setVisibility(View.GONE);
				try {
					completeInfoButton.setBackgroundDrawable(ViewUtils.loadDrawable(
							context, "bt_info.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				completeInfoButton.setEnabled(true);
				loginButton.setVisibility(View.GONE);
				
				try {
					loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"bt_info.9.png"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				loginButton.setEnabled(true);
				loggedTextView.setVisibility(View.GONE);
			
				try {
					alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_alipay.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_phone.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {
					upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_upomp.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}

				phonecard.setEnabled(true);
				alipayIcon.setEnabled(true);
				upompIcon.setEnabled(true);
			} else {
				// Only this default branch makes completeInfoButton and loginButton visible; both
				// use the bt_info image until pressed.
				completeInfoButton.setVisibility(View.VISIBLE);
				try {
					completeInfoButton.setBackgroundDrawable(ViewUtils.loadDrawable(
							context, "bt_info.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				completeInfoButton.setEnabled(true);
			
				loginButton.setVisibility(View.VISIBLE);
				
				try {
					loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"bt_info.9.png"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				loginButton.setEnabled(true);
			
				loggedTextView.setVisibility(View.GONE);

				try {
					alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_alipay.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_phone.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {
					upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_upomp.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}

				phonecard.setEnabled(true);
				alipayIcon.setEnabled(true);
				upompIcon.setEnabled(true);
			}

			chooseLayout_choosein.addView(textLayout_text);
			chooseLayout_choosein.addView(tableRow);
			chooseLayout.addView(chooseLayout_choosein);
			baseLayout.addView(chooseLayout);
			// The version label fills the row and right-aligns, so V plus
			// MyApplication.versionName sits at the right of the base layout, dpz10 in from the
			// left edge of the row.
			LinearLayout linearLayout_help = new LinearLayout(context);
			linearLayout_help
					.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
			linearLayout_help.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout_help.setGravity(Gravity.BOTTOM);
			linearLayout_help.setPadding(dpz10, 0, 0, 0);
			final Button Button_help = new Button(context);
			Button_help.setLayoutParams(new LayoutParams(
					(dm.widthPixels * 15) / 66,
					(dm.heightPixels * 27) / 66 / 6));
			Button_help.setText("帮助");
			Button_help.setTextColor(Color.rgb(0, 0, 0));
			Button_help.setTextSize(15);
			try {
				Button_help.setBackgroundDrawable(ViewUtils.loadDrawable(context,
						"bt_help.9.png"));
			} catch (Exception e1) {

				e1.printStackTrace();
			}
			TextView versionTextView = new TextView(context);
			versionTextView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			versionTextView.setText("V" + MyApplication.versionName);
			versionTextView.setGravity(Gravity.RIGHT);
			versionTextView.setTextSize(15);
			linearLayout_help.addView(versionTextView);
			baseLayout.addView(linearLayout_help);

			// Logos come first and the base layout second, under the header that rootView adds
			// later.
			LinearLayout1.addView(line2);
			LinearLayout1.addView(baseLayout);

			// Swaps only the help image: the pressed image on down and move, and the normal image
			// for every other action. No option code is sent from here.
			Button_help.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						Log.v("PayDialog", "action down");
						try {
							Button_help.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"bt_help_press.9.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							Button_help.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"bt_help.9.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// A card selection reports code 2. Like the other icons, it disables itself before the
			// callback so a second release cannot report twice.
			cardIcon.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						Log.v("PayDialog", "action down");
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						// Disabled first so that, from now on, touches are no longer passed to
						// this OnTouchListener.
						cardIcon.setEnabled(false);
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayOption(2, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// Same press-image pattern, but whether the dialog closes depends on the result of
			// MobileSecurePayHelper.detectMobile_sp.
			alipayIcon.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						Log.v("PayDialog", "action down");
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay_press.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						alipayIcon.setEnabled(false);
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}

						// The helper is asked first, but the listener gets code 1 whatever it
						// returns; only a true result dismisses the dialog.
						boolean alipayDetect = new MobileSecurePayHelper(
								context).detectMobile_sp();
						listener.onPayOption(1, getPayType());
						if (alipayDetect)
							dismiss();
						else {
							// On a false result the icon is enabled again, so it can be tapped
							// once more while the dialog stays open after the listener has handled
							// code 1.
							alipayIcon.setEnabled(true);
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_alipay.png"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay.png"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						break;
					}
					return true;
				}
			});

			// A phonecard selection reports code 3 and always dismisses after the callback.
			phonecard.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone_press.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						phonecard.setEnabled(false);
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayOption(3, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_OUTSIDE:
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone_press.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone.png"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// A upompIcon selection reports code 6. In this branch it can be tapped only when it
			// was put into the row, and when KeyProvider.isAlipayOnly is true it is GONE.
			upompIcon.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:

						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp_press.png"));
						} catch (Exception e1) {

							e1.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						upompIcon.setEnabled(false);
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayOption(6, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {

							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {

							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {

							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
		} else {

			// The landscape header is 7/66 of the height, 5040/66 = 76 pixels at 720. The close
			// container is 10/66 by 7/66 (109 by 76 pixels) and the back container is 10/66 by
			// 6/66 (109 by 65 pixels).
			headerLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, ((dm.heightPixels * 7) / 66)));
			headerLayout.setPadding(0, dpz3, dpz5, dpz3);
			ViewUtils.setHeaderBackground(headerLayout);

			RelativeLayout.LayoutParams exitparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 10) / 66), ((dm.heightPixels * 7) / 66));
			exitparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exitparam.addRule(RelativeLayout.CENTER_VERTICAL);
			RelativeLayout.LayoutParams textparam = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textparam.addRule(RelativeLayout.CENTER_IN_PARENT);
			RelativeLayout.LayoutParams backparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 10) / 66), ((dm.heightPixels * 6) / 66));
			backparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backparam.addRule(RelativeLayout.CENTER_VERTICAL);
			backparam.leftMargin = dpz5;
			TextView textview = new TextView(context);
			textview.setText("中国联通沃商店统一支付");
			textview.setTextColor(Color.WHITE);

			textview.setLayoutParams(textparam);

			textview.getPaint().setFakeBoldText(true);
			RelativeLayout exit = new RelativeLayout(context);
			exit.setLayoutParams(exitparam);

			final Button exitButton = new Button(context);
			try {
				exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context, "close.png"));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The landscape close button is a square of 6/66 of the height, 4320/66 = 65 pixels at
			// 720.
			RelativeLayout.LayoutParams exitbuttonparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 6) / 66), ((dm.heightPixels * 6) / 66));
			exitbuttonparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exitButton.setLayoutParams(exitbuttonparam);
			// Same close logic as in portrait, only sized differently: press image while held,
			// code 4 on release, dismiss after the callback.
			exit.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						exitButton.setEnabled(false);
						listener.onPayOption(4, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// Repeats the container's close handling for touches that start on the button itself.
			exitButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						exitButton.setEnabled(false);
						listener.onPayOption(4, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							exitButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"close.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			exit.addView(exitButton);

			RelativeLayout back = new RelativeLayout(context);
			back.setLayoutParams(backparam);

			final Button backButton = new Button(context);
			RelativeLayout.LayoutParams backbuttonparam = new RelativeLayout.LayoutParams(
					((dm.heightPixels * 6) / 66), ((dm.heightPixels * 6) / 66));
			backbuttonparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backButton.setLayoutParams(backbuttonparam);

			try {
				backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context, "back.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Back in landscape also sends code 5 on release and dismisses, with the same image
			// swaps as in portrait.
			back.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						backButton.setEnabled(false);
						listener.onPayOption(5, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// Repeats the back container's handling for touches that start on the back button
			// itself.
			backButton.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:

						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						backButton.setEnabled(false);
						listener.onPayOption(5, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							backButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"back.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			back.addView(backButton);
			// 把返回键和标题放进去
			headerLayout.addView(back);
			headerLayout.addView(textview);
			headerLayout.addView(exit);
			// 第一行结束

			// 两个标志
			TableRow line2 = new TableRow(context);
			line2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.FILL_PARENT));
			line2.setGravity(Gravity.CENTER);
			line2.setOrientation(TableRow.HORIZONTAL);
			line2.setWeightSum(2);
			// The logo row's top padding is 1/38 of the height, 18 pixels at 720.
			line2.setPadding(0, (dm.heightPixels) / 38, 0, 0);

			TableRow.LayoutParams ChinaUnicomLogoparam = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, (dm.heightPixels * 5) / 38);
			ChinaUnicomLogoparam.weight = 1.0f;
			ImageView ChinaUnicomLogo = new ImageView(context);
			ChinaUnicomLogo.setLayoutParams(ChinaUnicomLogoparam);

			ChinaUnicomLogo.setImageBitmap(this.loadBitmap("chinaunicom.png"));
			ChinaUnicomLogo.setPadding(dpz10, 0, dpz5, 0);
			ChinaUnicomLogo.setAdjustViewBounds(true);

			// The second logo's height is the first logo's height scaled by 76/112: at 720 pixels
			// high, 720*5/38 = 94, then 94*76/112 = 7144/112 = 63 pixels. The first division
			// truncates before the scaling.
			TableRow.LayoutParams WoStorelParam = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, ((dm.heightPixels * 5) / 38 * 76) / 112);
			ChinaUnicomLogoparam.weight = 1.0f;
			ImageView WoStoreLogo = new ImageView(context);
			WoStoreLogo.setLayoutParams(WoStorelParam);

			WoStoreLogo.setImageBitmap(this.loadBitmap("wostore_logo.png"));
			WoStoreLogo.setPadding(dpz5, 0, dpz10, 0);
			WoStoreLogo.setAdjustViewBounds(true);
			line2.addView(ChinaUnicomLogo);
			line2.addView(WoStoreLogo);

			LinearLayout baseLayout = new LinearLayout(context);
			baseLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));// 综合的底部
			baseLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout userInfoLayout = new LinearLayout(context);
			// The summary area has a fixed height of 14/38 of the display height, 265 pixels at
			// 720, with a top padding of 1/38, 18 pixels.
			userInfoLayout.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, (dm.heightPixels * 14) / 38));
			userInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
			userInfoLayout.setPadding(dpz10, (dm.heightPixels) / 38, dpz10, 0);

			LinearLayout userInfoLayoutin = new LinearLayout(context); 
			userInfoLayoutin.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,  LayoutParams.WRAP_CONTENT));
			// Horizontal here: a left column, a 2-pixel vertical rule and a right column, instead
			// of the single stacked column used in portrait.
			userInfoLayoutin.setOrientation(LinearLayout.HORIZONTAL);
			userInfoLayoutin.setBackgroundDrawable(ViewUtils.createBorderDrawable(2, Color.LTGRAY,
					10, Color.rgb(255, 250, 236)));
			// 左侧：当前账户、应用名称、应用提供商
			LinearLayout baseLayoutleft = new LinearLayout(context);
			baseLayoutleft.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			baseLayoutleft.setOrientation(LinearLayout.VERTICAL);
							
			// 当前账户
			LinearLayout line6 = new LinearLayout(context);
			// Each row is 8/2/38 of the height: at 720, 5760/2 = 2880, and 2880/38 = 75 pixels,
			// with three rows per column.
			line6.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,  (dm.heightPixels * 8) / 2/38));
			line6.setOrientation(LinearLayout.HORIZONTAL);
			line6.setPadding(dpz5, 0, dpz5, 0);
		
			line6.setGravity(Gravity.CENTER_VERTICAL);
			// The minimum width keeps the left column at least about half the screen even when its
			// texts are short; at 1280 pixels wide and a dpz10 of 20 pixels that is 620 pixels.
			line6.setMinimumWidth(dm.widthPixels / 2 - dpz10);

			TextView accountTextview = new TextView(context);
			accountTextview.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text = new SpannableString("当前账户：" + account);
			text.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"当前账户：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"当前账户：".length(), text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			accountTextview.setText(text);
			accountTextview.setPadding(0, 0, dpz5, 0);

			line6.addView(accountTextview);

			// At 1280 by 720 pixels this is 1280*8/65 = 157 wide and 720/12 = 60 tall; it is
			// copied into new params for each view that uses it.
			LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(
					(dm.widthPixels * 8) / 65,
					(dm.heightPixels) / 12);
			completeInfoButton = new Button(context);
			completeInfoButton.setLayoutParams(new LayoutParams(buttonParam));

			completeInfoButton.setText("完善资料");
			completeInfoButton.setTextSize(10);

			infoButton = completeInfoButton;
			
			View textspace = new View(context);
			textspace.setLayoutParams(new LayoutParams(dpz5, (dm.heightPixels) / 12));
			textspace.setBackgroundColor(Color.rgb(255, 250, 236));

			Button loginButton = new Button(context);
			loginButton.setLayoutParams(new LayoutParams(buttonParam));

			loginButton.setText("登录");
			loginButton.setTextSize(10);

			this.loginButton = loginButton;
			
			TextView loggedTextView = new TextView(context);
			loggedTextView.setLayoutParams(new LayoutParams(buttonParam));

			loggedTextView.setText("您已登录");
			loggedTextView.setGravity(Gravity.CENTER_VERTICAL);
			loggedTextView.setTextColor(Color.rgb(151, 151, 151));
			loggedTextView.setVisibility(View.GONE);

			// Added after the account text, but it stays GONE and so takes no room in the row.
			line6.addView(loggedTextView);

			View textline1 = new View(context);
			textline1.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline1.setBackgroundColor(Color.LTGRAY);
			// 应用名称
			LinearLayout userInfoLayout_bottom = new LinearLayout(context);
			userInfoLayout_bottom.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, (dm.heightPixels * 8) / 2/38));
			userInfoLayout_bottom.setOrientation(LinearLayout.HORIZONTAL);
			userInfoLayout_bottom.setPadding(dpz5, 0, dpz5, 0);
			userInfoLayout_bottom.setGravity(Gravity.CENTER_VERTICAL);
			TextView appNametextview = new TextView(context);
			appNametextview.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text2 = new SpannableString("应用名称：" + appName);
			text2.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"应用名称：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text2.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"应用名称：".length(), text2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appNametextview.setText(text2);
			userInfoLayout_bottom.addView(appNametextview);

			View textline2 = new View(context);
			textline2.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline2.setBackgroundColor(Color.LTGRAY);
			// 8行
			LinearLayout line8 = new LinearLayout(context);
			line8.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 8) / 2/38));
			line8.setOrientation(LinearLayout.HORIZONTAL);
			line8.setPadding(dpz5, 0, dpz5, 0);
			line8.setGravity(Gravity.CENTER_VERTICAL);
			// !!应用提供商
			TextView appProvidertextview = new TextView(context);
			appProvidertextview.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text3 = new SpannableString("应用提供商：" + provider);
			text3.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"应用提供商：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text3.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"应用提供商：".length(), text3.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			appProvidertextview.setText(text3);

			line8.addView(appProvidertextview);

			baseLayoutleft.addView(line6);
			baseLayoutleft.addView(textline1);
			baseLayoutleft.addView(userInfoLayout_bottom);
			baseLayoutleft.addView(textline2);
			baseLayoutleft.addView(line8);

			// 左右分割线
			View textline7 = new View(context);
			// The divider is 2 pixels wide and as tall as the box, separating the two columns.
			textline7.setLayoutParams(new ViewGroup.LayoutParams(
					2,LayoutParams.FILL_PARENT));
			textline7.setBackgroundColor(Color.LTGRAY);

			// 右侧：购买商品、支付金额、客服电话
			LinearLayout baseLayoutright = new LinearLayout(context);
			// The right column fills whatever width the left column leaves.
			baseLayoutright.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			baseLayoutright.setOrientation(LinearLayout.VERTICAL);

			// 10行：
			LinearLayout line10 = new LinearLayout(context);
			line10.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 8) / 2/38));
			line10.setOrientation(LinearLayout.HORIZONTAL);
			line10.setGravity(Gravity.CENTER_VERTICAL);
			line10.setPadding(dpz5, 0, 0, 0);

			// 即将购买的商品
			TextView productNameTextView = new TextView(context);
			productNameTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text5 = new SpannableString("您即将购买：" + productName);
			text5.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"您即将购买：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text5.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"您即将购买：".length(), text5.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			productNameTextView.setText(text5);

			line10.addView(productNameTextView);

			View textline5 = new View(context);
			textline5.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline5.setBackgroundColor(Color.LTGRAY);
			// 12行
			LinearLayout line12 = new LinearLayout(context);
			line12.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 8) / 2/38));
			line12.setOrientation(LinearLayout.HORIZONTAL);
			line12.setGravity(Gravity.CENTER_VERTICAL);
			line12.setPadding(dpz5, 0, 0, 0);
			// !!支付人民币
			TextView amountTextView = new TextView(context);
			amountTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text6 = new SpannableString("共需支付人民币：" + amount
					+ "元");
			text6.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"共需支付人民币：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text6.setSpan(new ForegroundColorSpan(Color.RED),
					("共需支付人民币：").length(), ("共需支付人民币:").length()
							+ amount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text6.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					("共需支付人民币：").length() + amount.length(), text6
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			amountTextView.setText(text6);
			line12.addView(amountTextView);

			View textline6 = new View(context);
			textline6.setLayoutParams(new ViewGroup.LayoutParams(
					LayoutParams.FILL_PARENT, 2));
			textline6.setBackgroundColor(Color.LTGRAY);
			// 14行
			LinearLayout line14 = new LinearLayout(context);
			line14.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					(dm.heightPixels * 8) / 2/38));
			line14.setOrientation(LinearLayout.HORIZONTAL);
			line14.setGravity(Gravity.CENTER_VERTICAL);
			line14.setPadding(dpz5, 0, 0, 0);
			
			// !!客服电话
			TextView serviceHotlineTextView = new TextView(context);
			serviceHotlineTextView.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			SpannableString text7 = new SpannableString("客服电话：" + serviceHotline);
			text7.setSpan(new ForegroundColorSpan(Color.rgb(151, 151, 151)), 0,
					"客服电话：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text7.setSpan(new ForegroundColorSpan(Color.rgb(0, 0, 0)),
					"客服电话：".length(), text7.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			serviceHotlineTextView.setText(text7);

			line14.addView(serviceHotlineTextView);

			baseLayoutright.addView(line10);
			baseLayoutright.addView(textline5);
			baseLayoutright.addView(line12);
			baseLayoutright.addView(textline6);
			baseLayoutright.addView(line14);

			userInfoLayoutin.addView(baseLayoutleft);
			userInfoLayoutin.addView(textline7);
			userInfoLayoutin.addView(baseLayoutright);
			userInfoLayout.addView(userInfoLayoutin);
			baseLayout.addView(userInfoLayout);

			LinearLayout chooseLayout = new LinearLayout(this.context);
			chooseLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			chooseLayout.setOrientation(LinearLayout.VERTICAL);

			chooseLayout.setPadding(dpz10, 0, dpz10, 0);

			LinearLayout chooseLayout_choosein = new LinearLayout(this.context);
			// The choice box is 10/38 of the height, 7200/38 = 189 pixels at 720; here
			// chooseLayout adds no top padding.
			chooseLayout_choosein.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					(dm.heightPixels * 10) / 38));
			chooseLayout_choosein.setOrientation(LinearLayout.VERTICAL);
			chooseLayout_choosein
					.setBackgroundDrawable(ViewUtils.createBorderDrawable(2, Color.LTGRAY, 10,
							Color.rgb(255, 250, 236)));

			TextView textLayout_text = new TextView(this.context);
			textLayout_text.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textLayout_text.setText("请选择支付方式:");

			textLayout_text.setTextColor(Color.rgb(151, 151, 151));

			textLayout_text.setPadding(dpz10, 0, 0, 0);
			// 获取图片

			TableRow tableRow = new TableRow(this.context);
			tableRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			// Each side is padded by 14/65 of the width, 275 pixels at 1280, so the icons share
			// the middle 730 pixels, about 57 percent of the row.
			tableRow.setPadding((dm.widthPixels * 14) / 65, 0, (dm.widthPixels * 14) / 65, 0);

			// The icons are 8/38 of the height, 5760/38 = 151 pixels at 720, with equal weights;
			// unlike portrait, no vertical gravity is set on them.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, (dm.heightPixels * 8) / 38);
			params.weight = 1.0f;
			alipayIcon = new ImageView(this.context);
			alipayIcon.setLayoutParams(params);

			alipayIcon.setAdjustViewBounds(true);
			// 卡支付的图标

			cardIcon = new ImageView(this.context);
			cardIcon.setLayoutParams(params);
			try {
				cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
						"pic_card.png"));
			} catch (Exception e) {

				e.printStackTrace();
			}
			cardIcon.setAdjustViewBounds(true);
			cardIcon.setClickable(false);
			final ImageView phonecard = new ImageView(this.context);
			phonecard.setLayoutParams(params);

			phonecard.setAdjustViewBounds(true);
			// 手机卡充值ImageView
			upompIcon = new ImageView(this.context);
			upompIcon.setLayoutParams(params);

			// 银联支付图标

			upompIcon.setAdjustViewBounds(true);
			// Same slot rule as in portrait: invisible icons keep their cells, a GONE icon takes
			// none, and upompIcon joins the row only in the alipay-only case, where it is GONE.
			if (KeyProvider.isAlipayOnly()) {
				tableRow.addView(phonecard);
				phonecard.setVisibility(View.INVISIBLE);
				tableRow.addView(alipayIcon);

				tableRow.addView(cardIcon);
				cardIcon.setVisibility(View.INVISIBLE);
				tableRow.addView(upompIcon);
				upompIcon.setVisibility(View.GONE);
			} else {
				tableRow.addView(alipayIcon);
				tableRow.addView(phonecard);

				tableRow.addView(cardIcon);

			}

			// The payType handling matches the portrait branch: only the visibility and enabled
			// state of the account buttons differ by type.
			if (payType == 0) {
				completeInfoButton.setVisibility(View.GONE);

				try {
					completeInfoButton.setBackgroundDrawable(ViewUtils.loadDrawable(
							context, "bt_info_unclick.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				completeInfoButton.setEnabled(false);
				loginButton.setVisibility(View.GONE);
				
				try {
					alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_alipay.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_phone.png"));
				} catch (Exception e2) {

					e2.printStackTrace();
				}
				try {
					upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_upomp.png"));
				} catch (Exception e1) {

					e1.printStackTrace();
				}

				phonecard.setEnabled(true);
				alipayIcon.setEnabled(true);
				upompIcon.setEnabled(true);
			} else if (payType == 1) {
				completeInfoButton.setVisibility(View.GONE);
				try {
					completeInfoButton.setBackgroundDrawable(ViewUtils.loadDrawable(
							context, "bt_info.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				completeInfoButton.setEnabled(true);
				loginButton.setVisibility(View.GONE);
				
				try {
					loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"bt_info.9.png"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				loginButton.setEnabled(true);
				loggedTextView.setVisibility(View.GONE);
			
				try {
					alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_alipay.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_phone.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {
					upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_upomp.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				alipayIcon.setEnabled(true);
				phonecard.setEnabled(true);
				upompIcon.setEnabled(true);
			} else {
				completeInfoButton.setVisibility(View.VISIBLE);
				try {
					completeInfoButton.setBackgroundDrawable(ViewUtils.loadDrawable(
							context, "bt_info.9.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				
				completeInfoButton.setEnabled(true);
			
				loginButton.setVisibility(View.VISIBLE);
				
				try {
					loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"bt_info.9.png"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				loginButton.setEnabled(true);
			
				loggedTextView.setVisibility(View.GONE);

				try {
					alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_alipay.png"));
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				try {
					phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_phone.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {
					upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
							"pic_upomp.png"));
				} catch (Exception e) {

					e.printStackTrace();
				}
				alipayIcon.setEnabled(true);
				phonecard.setEnabled(true);
				upompIcon.setEnabled(true);
			}

			chooseLayout_choosein.addView(textLayout_text);
			chooseLayout_choosein.addView(tableRow);
			chooseLayout.addView(chooseLayout_choosein);
			baseLayout.addView(chooseLayout);
			LinearLayout linearLayout_help = new LinearLayout(context);
			linearLayout_help
					.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.WRAP_CONTENT));
			linearLayout_help.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout_help.setGravity(Gravity.BOTTOM);
			// The version row's top padding is 1/88 of the height, 8 pixels at 720.
			linearLayout_help.setPadding(dpz10, (dm.heightPixels) / 88, 0, 0);
			Button Button_help = new Button(context);
			Button_help.setLayoutParams(new LayoutParams(
					(dm.widthPixels * 10) / 66,
					(dm.heightPixels *7 / 2) / 38));
			Button_help.setText("帮助");
			Button_help.setTextColor(Color.rgb(0, 0, 0));
			try {
				Button_help.setBackgroundDrawable(ViewUtils.loadDrawable(context,
						"bt_help.9.png"));
			} catch (Exception e1) {

				e1.printStackTrace();
			}
			TextView versionTextView = new TextView(context);
			versionTextView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			versionTextView.setText("V" + MyApplication.versionName);
			versionTextView.setGravity(Gravity.RIGHT);
			versionTextView.setTextSize(15);
			linearLayout_help.addView(versionTextView);
			baseLayout.addView(linearLayout_help);

			LinearLayout1.addView(line2);
			LinearLayout1.addView(baseLayout);
		
			// In landscape, an outside event on the card icon acts as a selection as well as a
			// release does.
			cardIcon.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						Log.v("PayDialog", "action down");
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card_press.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					// With no break, this case runs on into the release case, so an outside event
					// also sends code 2 and dismisses.
					case MotionEvent.ACTION_OUTSIDE:
						cardIcon.setEnabled(false);
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 之后与抬起的处理相同
					case MotionEvent.ACTION_UP:
						cardIcon.setEnabled(false);
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayOption(2, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							cardIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_card.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// The landscape alipay handler keeps the detection rule of the portrait one: code 1 is
			// always sent, and the dialog is dismissed only if detection returns true.
			alipayIcon.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						Log.v("PayDialog", "action down");
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay_press.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}
						break;
					// Falls through into the release case, so an outside event also runs detection
					// and sends code 1.
					case MotionEvent.ACTION_OUTSIDE:
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay.png"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						// 之后与抬起的处理相同
					case MotionEvent.ACTION_UP:
						alipayIcon.setEnabled(false);
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}

						boolean alipayDetect = new MobileSecurePayHelper(
								context).detectMobile_sp();
						listener.onPayOption(1, getPayType());
						if (alipayDetect)
							dismiss();
						else {
							alipayIcon.setEnabled(true);
						}
						break;
					default:
						// 把图片还原
						try {
							alipayIcon.setBackgroundDrawable(ViewUtils.loadDrawable(
									context, "pic_alipay.png"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						break;
					}
					return true;
				}
			});

			// Only down and up are named here, so ACTION_MOVE reaches default: the normal image
			// returns on the first move while the finger is still down, and a later release still
			// sends code 3.
			phonecard.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone_press.png"));
						} catch (Exception e2) {

							e2.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						phonecard.setEnabled(false);
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayOption(3, getPayType());
						dismiss();
						break;
					default:
						// 把图片还原
						try {
							phonecard.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_phone.png"));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						break;
					}
					return true;
				}
			});
			// The same rule applies as for phonecard: a move restores the normal image through
			// default, and a release still sends code 6 and dismisses.
			upompIcon.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp_press.png"));
						} catch (Exception e1) {

							e1.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_UP:
						upompIcon.setEnabled(false);
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						listener.onPayOption(6, getPayType());
						dismiss();
						break;
					case MotionEvent.ACTION_CANCEL:
						// 把图片还原
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {

							e.printStackTrace();
						}
						break;
					case MotionEvent.ACTION_OUTSIDE:
						// 把图片还原
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {

							e.printStackTrace();
						}
						break;
					default:
						// 把图片还原
						try {
							upompIcon.setBackgroundDrawable(ViewUtils.loadDrawable(context,
									"pic_upomp.png"));
						} catch (Exception e) {

							e.printStackTrace();
						}
						break;
					}
					return true;
				}
			});

		}
		// Both branches leave headerLayout and LinearLayout1 filled, so the assembly is shared:
		// header on top, then the main column, all inside the ScrollView.
		rootView.addView(headerLayout);
		rootView.addView(LinearLayout1);
		scrollview.addView(rootView);

		// This is the first content set on the window, which is why the requestFeature call in the
		// constructor comes before buildContent.
		setContentView(scrollview);

		// Attached after the branch through the field, so it covers the button of either layout.
		infoButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					try {
						infoButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info_press.9.png"));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_UP:
					// On release the button is disabled and its normal image restored; this
					// handler sends no option code.
					infoButton.setEnabled(false);
					try {
						infoButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// 把图片还原
					try {
						infoButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					// 把图片还原
					try {
						infoButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				default:
					// 把图片还原
					try {
						infoButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				}

				return true;
			}
		});
		// Here loginButton names the field, because the branch-local variable of the same name
		// went out of scope when the orientation branch closed.
		loginButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					try {
						loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info_press.9.png"));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_UP:
					try {
						// setEnabled(false) runs before the image load inside the same try, so the
						// button is disabled even if the image then fails to load.
						loginButton.setEnabled(false);
						loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e) {		
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// 把图片还原
					try {
						loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_OUTSIDE:
					// 把图片还原
					try {
						loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				default:
					// 把图片还原
					try {
						loginButton.setBackgroundDrawable(ViewUtils.loadDrawable(context,
								"bt_info.9.png"));
					} catch (Exception e) {

						e.printStackTrace();
					}
					break;
				}

				return true;
			}
		});
	}

	/**
	 * 按名称加载位图资源
	 * 
	 * @param src
	 * @return
	 */
	public Bitmap loadBitmap(String src) {

		// Loads the image through ViewUtils.loadBitmap with the dialog's stored context; the logo
		// rows call it with image file names.
		return ViewUtils.loadBitmap(context, src);
	}

	/**
	 * 屏蔽返回键
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press, where getRepeatCount is 0, is consumed, so
		// that event never reaches Dialog.onKeyDown and the dialog stays open. Auto-repeat events
		// from a held back key, and every other key, go to the Dialog default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 支付方式选择回调
	 */
	public interface PayOptionListener {
		/**
		 * @param returnCode
		 *            1:支付宝 2:卡 3:手机 4:关闭 5:返回 6:银联
		 * @param dialogType
		 *            界面类型
		 */
		public void onPayOption(int returnCode, int dialogType);
	}

}
