/*
 * Builds a payment dialog entirely in code, where the user types a numeric code of up to six
 * digits and the result is reported through a CodeInputDialog.PayCallback. The constructor stores
 * the context, listener and helper, then buildLayout creates the whole view tree, sized from the
 * display metrics, and attaches touch listeners to the buttons. The confirm button reports result
 * 6 with the trimmed code, while cancel and the close button report result 2 with "0"; each of
 * these dismisses the dialog. The context must be an Activity, and the back key is swallowed so
 * the dialog stays open.
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * A dialog whose widths and heights are taken from the screen size rather than from a layout
 * resource.
 */
public class ExchangeCodeDialog extends Dialog {
	/**
	 * 支付接口监听器
	 */
	private CodeInputDialog.PayCallback listener;
	
	/**
	 * buildLayout casts this to Activity to read display metrics and to call runOnUiThread, so a
	 * non-Activity context fails with ClassCastException.
	 */
	private Context context;
	
	/**
	 * Loads the two logo bitmaps; it must exist before buildLayout runs, which is why the
	 * constructor creates it first.
	 */
	private UiHelper helper;

	public ExchangeCodeDialog(Context context, String title ,
			String money, String serviceTel,CodeInputDialog.PayCallback listener) {
		// The platform dialog theme gives the window its floating dialog frame; buildLayout then
		// removes the title and replaces the background.
		super(context,android.R.style.Theme_Dialog);
		this.context=context;
		this.listener = listener;
		this.helper = new UiHelper(this.context);
		// The second argument is parsed with Integer.parseInt and shown as a float, so "0" is
		// displayed as 0.0.
		buildLayout(title, "0", serviceTel);
	}

	/**
	 * Mode 0 is private mode; a missing file or key yields "", which callers test for instead of
	 * null.
	 */
	private String getPreference(Context context,String file,String key){
		SharedPreferences sp=context.getSharedPreferences(file, 0);
		String i=sp.getString(key, "");
		return i;
	}

	/**
	 * requestWindowFeature has to come before setContentView at the end of this method, or Android
	 * throws an AndroidRuntimeException.
	 */
	private void buildLayout(String title,String money,String serviceTel){		
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏

		int lineWidth = UiHelper.dp(1.0f);
		UiHelper.dp(2.0f);
		int textBigSize1 = UiHelper.dp(3.0f);
		int textMidSize = UiHelper.dp(5.0f);
		int slidingHeightSize = UiHelper.dp(20.0f);
		int iconHeight1 = UiHelper.dp(30.0f);
		int titleHeightSize = UiHelper.dp(40.0f);
		int textBigSize = UiHelper.dp(10.0f);
		int btnHeight1 = UiHelper.dp(50.0f);
		UiHelper.dp(70.0f);
		UiHelper.dp(70.0f);
		UiHelper.dp(110.0f);
		UiHelper.dp(150.0f);
		UiHelper.dp(200.0f);
		
		final WindowManager.LayoutParams params=getWindow().getAttributes();	
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Example: on a 1080x1920 screen the dialog is 972 px wide and 1152 px high; every spacing
		// below is derived from these two values.
		int dialogWidth=(int)(dm.widthPixels*0.9);
		int dialogHeight=(int)(dm.heightPixels*0.6);
		
		// Integer division truncates: with height 1152, layoutSpace is 28, submitBarHeightSize is
		// 57 (2304/40) and topSpace is 86 (3456/40).
		int layoutSpace=dialogHeight/40;
		int submitBarHeightSize=dialogHeight*2/40;
		int topSpace=dialogHeight*3/40;

		Log.v("xyf", "dm.widthPixels ="+dm.widthPixels+";dm.heightPixels = "+dm.heightPixels);
		// Alpha 0 makes the window background transparent, so only the rounded inner layout is
		// visible.
		getWindow().setBackgroundDrawable(ViewUtils.roundedDrawable(0.1f, Color.argb(0, 255, 255, 255)));//设置整个控制器的背景

		ScrollView layoutAll=new ScrollView(context);
		layoutAll.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The top padding pushes the rounded card down inside the scroll view by topSpace pixels.
		layoutAll.setPadding(0, topSpace, 0, 0);
		//==============================================================================
		LinearLayout layout=new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundDrawable(ViewUtils.roundedDrawable(10f,Color.rgb(240, 240, 240)));//设置主界面的背景颜色以及边缘
		//==============================================================================
		//标题
		RelativeLayout layoutTitle=new RelativeLayout(context);
		layoutTitle.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				titleHeightSize));
		layoutTitle.setPadding(0, textBigSize1, textMidSize, textBigSize1);
		ViewUtils.setRoundedCorners(layoutTitle, 10.0f);
        
		RelativeLayout.LayoutParams icon_lp = new RelativeLayout.LayoutParams(
				iconHeight1, iconHeight1);
		icon_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
		icon_lp.addRule(RelativeLayout.CENTER_VERTICAL);  

		RelativeLayout.LayoutParams title_lp_center = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		title_lp_center.addRule(RelativeLayout.CENTER_IN_PARENT);  
		TextView textTitle=new TextView(context);
		textTitle.setText("中国联通沃商店统一支付");
		textTitle.setTextColor(Color.WHITE);
		textTitle.setLayoutParams(title_lp_center);
		 
		Button btncloseExit = new Button(context);
		btncloseExit.setLayoutParams(icon_lp);

		layoutTitle.addView(textTitle);
		//==============================================================================
		LinearLayout layoutLogo=new LinearLayout(context);
		layoutLogo.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutLogo.setOrientation(LinearLayout.HORIZONTAL);
		layoutLogo.setGravity(Gravity.CENTER);
		layoutLogo.setBackgroundColor(Color.rgb(255, 240, 240));
		layoutLogo.setPadding(0, submitBarHeightSize, 0, submitBarHeightSize);

		//==============================================================================
		LinearLayout layoutLogo1=new LinearLayout(context);
		layoutLogo1.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutLogo1.setOrientation(LinearLayout.VERTICAL);
		layoutLogo1.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutLogo1.setPadding(0, 0, textBigSize, 0);
		
		ImageView img=new ImageView(context);
		img.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,  dialogHeight*8/50   ));
		img.setImageBitmap(  helper.loadBitmap(this, "chinaunicom.png")    );
		img.setAdjustViewBounds(true);
		layoutLogo1.addView(img);

		//==============================================================================
		View sline=new View(context);
		// A 1 dp wide vertical divider between the two logo columns; MATCH_PARENT makes it as tall
		// as the logo row.
		sline.setLayoutParams(new LayoutParams(lineWidth,LayoutParams.MATCH_PARENT));
		sline.setBackgroundColor(Color.rgb(255, 240, 240));
		sline.setPadding(layoutSpace, 0, layoutSpace, 0);

		//==============================================================================
		LinearLayout layoutLogo2=new LinearLayout(context);
		layoutLogo2.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutLogo2.setOrientation(LinearLayout.VERTICAL);
		layoutLogo2.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutLogo2.setPadding(textBigSize, 0, 0, 0);
		
		img=new ImageView(context);
		img.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT,  dialogHeight*8/50*76/112   ));
		img.setAdjustViewBounds(true);
		img.setImageBitmap(  helper.loadBitmap(this, "wostore_logo.png"  )  );
		layoutLogo2.addView(img);
		//==============================================================================
		layoutLogo.addView(layoutLogo1);
		layoutLogo.addView(sline);
		layoutLogo.addView(layoutLogo2);
		
		View sline1=new View(context);
		sline1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,lineWidth));
		sline1.setBackgroundColor(Color.rgb(116, 116, 116));
		//==============================================================================
		LinearLayout layoutMoney=new LinearLayout(context);
		layoutMoney.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutMoney.setPadding(submitBarHeightSize, submitBarHeightSize, submitBarHeightSize, 0);

		TextView textMoney=new TextView(context);
		textMoney.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		String text ="您将选择使用『"+ title +"』业务\t共需花费人民币 ";
		// A non-integer money string throws NumberFormatException here. Float.valueOf turns 0 into
		// "0.0", so the text ends with "0.0 元".
		SpannableString styledText1 = new SpannableString(text + Float.valueOf(Integer.parseInt(money)) + " 元");
		styledText1.setSpan(new ForegroundColorSpan(Color.rgb(100, 100, 100)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The red span stops two characters before the end, which excludes the trailing " 元" (a
		// space and one character), so only the number is red.
		styledText1.setSpan(new ForegroundColorSpan(Color.RED), text.length(), styledText1.length() - 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textMoney.setText(styledText1);
		
		textMoney.setTextSize(12);  
		textMoney.setGravity(Gravity.CENTER);
		layoutMoney.addView(textMoney);
		//==============================================================================
		LinearLayout layoutSumit=new LinearLayout(context);
		layoutSumit.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutSumit.setOrientation(LinearLayout.HORIZONTAL);
		layoutSumit.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutSumit.setPadding(0, submitBarHeightSize, 0, 0);
		
		TextView text1=new TextView(context);
		text1.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, btnHeight1));
		text1.setText("兑换码");
		text1.setGravity(Gravity.RIGHT);
		text1.setTextColor(Color.BLACK);
		text1.setTextSize(18);
		text1.setPadding(0, 0, textBigSize, 0);
		
		EditText edit=new EditText(context);
		edit.setLayoutParams(new LayoutParams(
				dialogWidth*5/10, btnHeight1));
		
		// The numeric keyboard, together with the six-character LengthFilter below, limits the
		// code to at most six digits.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER  );  
	
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter( 6)});
		
		// No extract UI stops the keyboard from taking over the full screen in landscape, and the
		// action key shows Done.
		edit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		layoutSumit.addView(text1);
		layoutSumit.addView(edit);
		// 两个按钮
		LinearLayout layoutButton = new LinearLayout(context);
		layoutButton.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutButton.setOrientation(LinearLayout.HORIZONTAL);
		layoutButton.setPadding(0, submitBarHeightSize, 0, layoutSpace);
		layoutButton.setGravity(Gravity.CENTER);

		Button btnOK = new Button(context);
		LayoutParams layoutOK = new LayoutParams(
				dialogWidth / 4, btnHeight1);
		 
		btnOK.setLayoutParams(layoutOK);
		btnOK.setText("确认");
		btnOK.setTextColor(Color.WHITE);
		 
		// If the nine-patch asset cannot be loaded, the button keeps its default background and
		// the error is only printed.
		try {
			btnOK.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		View v_space = new View(context);
		// A fixed spacer one eighth of the dialog width sits between the two buttons, each of
		// which is a quarter of the width.
		v_space.setLayoutParams(new LayoutParams(
				dialogWidth / 8, slidingHeightSize));

		Button btnCancel = new Button(context);
		LayoutParams layoutCancel = new LayoutParams(
				dialogWidth / 4, btnHeight1);

		btnCancel.setLayoutParams(layoutCancel);
		btnCancel.setText("取消");
		btnCancel.setTextColor(Color.WHITE);
		 
		try {
			btnCancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//================================================================================
		btnCancel.setTextSize(12);

		layoutButton.addView(btnOK);
		layoutButton.addView(v_space);
		layoutButton.addView(btnCancel);
		//==============================================================================
		LinearLayout layoutNotice=new LinearLayout(context);
		layoutNotice.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutNotice.setGravity(Gravity.CENTER_HORIZONTAL);
		layoutNotice.setOrientation(LinearLayout.VERTICAL);
		layoutNotice.setPadding(0, layoutSpace, 0, 0);
		
		View sline_notic=new View(context);
		sline_notic.setLayoutParams(new LayoutParams(
				(int)(dialogWidth*0.8), lineWidth));
		sline_notic.setBackgroundColor(Color.rgb(150, 150, 150));
		layoutNotice.addView(sline_notic);
		//==============================================================================
		LinearLayout layoutNotice1=new LinearLayout(context);
		layoutNotice1.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layoutNotice1.setOrientation(LinearLayout.VERTICAL);
		layoutNotice1.setPadding(0, layoutSpace, 0, layoutSpace);
		
		TextView text2=new TextView(context);
		text2.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		text2.setGravity(Gravity.CENTER);
		// Both values come from the "vacmsg" preferences file and are "" when they were never
		// stored.
		String i = getPreference(context, "vacmsg", "i");
		String p = getPreference(context, "vacmsg","p");
		// 存储的加密值解密后与应用签名比较
		if(!i.equals("") && DesUtil.decrypt(i, KeyProvider.getKey()).equals(ViewUtils.getSignature(context))){
			if(!p.equals("")){
			text2.setText("感谢支持正版游戏，轻松点击获得更多乐趣！");
			}else{
				text2.setText("感谢支持正版游戏(首次使用需0.1元短信费)");
			}
		}else{
			text2.setText("感谢支持正版游戏(首次使用需0.1元短信费)");
		}

		text2.setTextColor(Color.rgb(100, 100, 100));
		text2.setTextSize(12);
		
		TextView text3=new TextView(context);
		text3.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		text3.setGravity(Gravity.CENTER);
 
		 
		// The label is grey and the phone number that follows it is blue, with the split at the
		// label's length.
		SpannableString styledText = new SpannableString("客服电话:" + serviceTel);
		styledText.setSpan(new ForegroundColorSpan(Color.rgb(100, 100, 100)), 0, "客服电话:".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		styledText.setSpan(new ForegroundColorSpan(Color.rgb(14, 36, 241)), "客服电话:".length(), 
				styledText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		text3.setText(styledText);
		 
		text3.setTextSize(12);
		
		layoutNotice1.addView(text2);
		layoutNotice1.addView(text3);
		 
		//==============================================================================
		layout.addView(layoutTitle);
		layout.addView(layoutLogo);
		layout.addView(sline1);
		layout.addView(layoutMoney);
		layout.addView(layoutSumit);
		layout.addView(layoutButton);
		layout.addView(layoutNotice);
		layout.addView(layoutNotice1);
		//==============================================================================
		layoutAll.addView(layout);
		
		
		// On ACTION_DOWN the button shows the pressed image, and on ACTION_UP it restores the
		// normal image and submits. The returned stop value consumes the event, except when the
		// input is empty.
		btnOK.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				boolean stop = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	try {
                    		btnOK.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode_click.9.png"));
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
                    	break;
                    case MotionEvent.ACTION_UP:
                        
                        try {
                    		btnOK.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png"));
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
                        // Clicks are disabled during submission; the empty-input branch turns them
                        // back on so the user can retry.
                        btnOK.setClickable(false);
						// Because of trim, input made only of whitespace counts as empty and shows
						// the prompt toast instead of submitting.
						if(edit.getText().toString()==null||"".equals(edit.getText().toString().trim())){
							btnOK.setClickable(true);
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "请输入兑换码", 1000).show();
								}
							});
							stop = false; 
						}else{
							// Result 6 carries the trimmed code to the listener before the dialog
							// closes, so the listener runs while the dialog is still showing.
							listener.onCodeEntered(6,edit.getText().toString().trim());
							ExchangeCodeDialog.this.dismiss();
						}
						break;
					// MOVE, CANCEL and any other action restore the normal image, so a drag off
					// the button does not leave it looking pressed.
					default:
						try {
	                		btnOK.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
                    	break;
                }
                return stop;
			}
		});

		// On ACTION_UP, cancel reports result 2 with "0" and dismisses. With no break, execution
		// then continues into the default branch, which resets the background again. Returning
		// false leaves the event unconsumed.
		btnCancel.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	try {
                    		btnCancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode_click.9.png"));
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
                    	break;
                    case MotionEvent.ACTION_UP:
                        btnCancel.setClickable(false);
                        try {
                    		btnCancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png"));
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
						listener.onCodeEntered(2, "0");
						ExchangeCodeDialog.this.dismiss();
					default:
						try {
	                		btnCancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png"));
						} catch (Exception e) {
							e.printStackTrace();
						}
                    	break;
                }
				return false;
			}
		});

		// The close button reports the same result 2 with "0" as cancel. Actions other than UP do
		// nothing.
		btncloseExit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        btncloseExit.setClickable(false);
						listener.onCodeEntered(2, "0");
						ExchangeCodeDialog.this.dismiss();
                }
				return false;
			}
		});
		
		
		
		
		// params is the window's own attribute object read earlier; the new width only takes
		// effect when setAttributes is called after the content is set.
		setContentView(layoutAll);
		params.width = dialogWidth;
		getWindow().setAttributes(params);
		// Touches outside the dialog do not close it, so it only closes through the buttons.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		// The first back-key press (repeat count 0) returns true and is consumed, so the dialog
		// stays open; repeated back events and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0 ) {
			// 返回键被拦截，对话框保持打开
		} else
			return super.onKeyDown(keyCode, event);
		return true;
	}
}
