/*
 * Builds a fixed-width payment prompt dialog entirely in code and reports the user's choice
 * through a ResultListener: 1 for the return button, and 2 for the cancel button, the close button
 * and the back key. The constructor stores the context and listener, creates a UiHelper, then
 * calls buildLayout once. buildLayout sizes everything from the hosting Activity's screen metrics
 * and stacks a header, a logo row, the prompt text, a button bar, a divider and caution texts in a
 * rounded vertical LinearLayout inside a ScrollView, then wires the touch listeners. One caution
 * line depends on two values stored in the "vacmsg" preferences, one of which is decrypted and
 * compared with the app's current signature. Each handled exit reports its result before calling
 * dismiss.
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
import android.view.View.OnTouchListener;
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
import com.teltavik.dialog.ExchangeDialog.ResultListener;
import com.teltavik.tools.KeyProvider;
import com.teltavik.tools.UiHelper;
import com.teltavik.tools.ViewUtils;

/**
 * Nothing here is built lazily: the whole view tree exists as soon as the constructor returns, so
 * show() can be called immediately.
 */
public class UnicomPayDialog extends Dialog{
	private Context context;
	/**
	 * Must be non-null, because every touch exit and the back key call onResult on it without a
	 * check.
	 */
	private ResultListener listener;
	/**
	 * Used only to load the two logo bitmaps in buildLayout.
	 */
	private UiHelper helper; 
	/**
	 * The context must be an Activity, because buildLayout casts it to read display metrics. Note
	 * the argument mapping into buildLayout: an empty string fills its packageName, codeText is
	 * passed unchanged, and this constructor's packageName becomes buildLayout's wostoreText,
	 * which is shown after the customer-service label.
	 */
	public UnicomPayDialog(Context context, String packageName, String codeText, ResultListener listener) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		this.listener = listener;
		
		helper = new UiHelper(this.context);
		buildLayout("",codeText,packageName); 

	}
	/**
	 * 阅读某个文件中的信息
	 */
	private String readPreference(Context context,String prefsName,String prefsKey){
		// Mode 0 is Context.MODE_PRIVATE; a missing key yields the empty string, which buildLayout
		// treats as no stored value.
		SharedPreferences sp = context.getSharedPreferences(prefsName, 0);
        return sp.getString(prefsKey, "");
	}
	/**
	 * 构建对话框布局
	 */
	private void buildLayout(String packageName,String codeText,String wostoreText) {

		// This has to run before setContentView at the end of this method, because the window
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//基本尺寸
		int defaultLineWidth = UiHelper.dp(1);
		int defualtTopPadding = UiHelper.dp(2);
		int smallPadding = UiHelper.dp(3);
		int defaultRightPadding = UiHelper.dp(5);
		int saftInterval = UiHelper.dp(20);
		//关闭按钮
		int defaultButtonSize = UiHelper.dp(30);
		//应用名称栏高度
		int packageNameHeight = UiHelper.dp(40);
		int tipTextHeight = UiHelper.dp(10);
		//计费条高度
		int defaultHeight = UiHelper.dp(50);
		int defaultExsmallVericalPadding = UiHelper.dp(70);
		int defaultSmallVericalPadding =UiHelper.dp(70);
		int defaultBigVericalPadding =UiHelper.dp(110);
		int defaultExBigVericalPadding = UiHelper.dp(150);
		int defaultLargeVericalPadding =UiHelper.dp(200);
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		
		/**************************************************************************************
		 * 定百分比                             
		 **************************************************************************************/
		
		
	    DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// The window width is 90% and the nominal height 60% of the screen, so a 1080x1920 display
		// gives 972 and 1152 pixels. Only the width is applied to the window at the end; the
		// height is used only to scale paddings and logo sizes.
		int defualtWinWidth =  (int)(dm.widthPixels*0.9);
		int defualtWinHeight =  (int)(dm.heightPixels*0.6);
		
		// These are steps of 1/40 of the nominal height in integer division; with 1152 they come
		// to 28, 57, 86 and 115 pixels.
		int defualtWinHeightPadding =  (int)(defualtWinHeight/40);
		int defualtWinHeightPadding2 =  (int)(defualtWinHeight*2/40);
		int defualtWinHeightPadding3 =  (int)(defualtWinHeight*3/40);
		int defualtWinHeightPadding4 =  (int)(defualtWinHeight*4/40);//数字40代表总高度的百分比,比如数字为2代表整体的5%
		Log.v("xyf","dm.widthPixels ="+dm.widthPixels+";dm.heightPixels = "+dm.heightPixels);
		/**************************************************************************************
		 * 设置窗口背景                             
		 **************************************************************************************/
		win.setBackgroundDrawable(ViewUtils.roundedDrawable(0.1f, Color.argb(0, 255, 255, 255)));
	
		/**************************************************************************************
		 * 设置外边框
		 **************************************************************************************/
		ScrollView smsView = new ScrollView(context);
		
		smsView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		// The window background was made fully transparent (alpha 0), so this top padding leaves
		// an empty band above the rounded box.
		smsView.setPadding(0, defualtWinHeightPadding3, 0, 0);
		
		LinearLayout rounderLayout = new LinearLayout(context);
		rounderLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		rounderLayout.setOrientation(LinearLayout.VERTICAL);
		// The only visible frame comes from this rounded light-grey background, because the
		// ScrollView and the window are transparent.
		rounderLayout.setBackgroundDrawable(ViewUtils.roundedDrawable(10, Color.rgb(240, 240, 240)));


		/**************************************************************************************
		 * 框内内容(1)：方形框,包括标题栏+logo栏 
		 **************************************************************************************/
		RelativeLayout relativeLayout = new RelativeLayout(context);
		// The header has a fixed 40dp height; inside it the title is centred and the 30dp close
		// button is pinned right and centred vertically.
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,packageNameHeight));
		
		relativeLayout.setPadding(0,smallPadding,defaultRightPadding, smallPadding);
		ViewUtils.setRoundedCorners(relativeLayout,10);
		
		//关闭按钮,表标题,关闭按钮都要放到相对布局里
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(defaultButtonSize,defaultButtonSize);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//关闭按钮的位置
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams packageNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		packageNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);//标题的位置
		TextView packageNameTextView = new TextView(context);
		packageNameTextView.setText("中国联通沃商店统一支付");
		packageNameTextView.setTextColor(Color.WHITE);
		packageNameTextView.setLayoutParams(packageNameParams);
		
		Button closeBut = new Button(context);
		 // A failed drawable load is only printed; the button keeps its default background and the
		 // layout continues.
		 try { 
			 closeBut.setBackgroundDrawable(ViewUtils.loadDrawable(context,"close.png"));//关闭按钮图片 
		 } catch (Exception e) { 
			 e.printStackTrace(); 
		 } 
		closeBut.setLayoutParams(closeButtonParams); 
		
		relativeLayout.addView(packageNameTextView); 	
		relativeLayout.addView(closeBut); 

		/**************************************************************************************
		 * 框内内容(2)：logo布局 
		 **************************************************************************************/
		LinearLayout picLayout = new LinearLayout(context);
		picLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		picLayout.setOrientation(LinearLayout.HORIZONTAL);//左右两图
		picLayout.setGravity(Gravity.CENTER);
		picLayout.setBackgroundColor(Color.rgb(0xff, 0xf0, 0xf0));
		picLayout.setPadding(0, defualtWinHeightPadding2, 0, defualtWinHeightPadding2);
		
		
		//联通logo
		LinearLayout bluBar= new LinearLayout(context);
		bluBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		bluBar.setOrientation(LinearLayout.VERTICAL);
		bluBar.setGravity(Gravity.CENTER_HORIZONTAL);
		bluBar.setPadding(0, 0, tipTextHeight, 0);
		
		// The logo height is 8/50 of the nominal height, computed with integers (1152*8/50 = 184),
		// and adjustViewBounds lets the width follow the bitmap's aspect ratio.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (defualtWinHeight*8/50)));
		imageView.setImageBitmap(helper.loadBitmap(this, "chinaunicom.png"));
		imageView.setAdjustViewBounds(true);//放大图片时保持宽高比不变
		bluBar.addView(imageView);
		
		//分隔栏目
		View dividerView = new View(context);
		// This divider is 1dp wide and painted the same colour as the row behind it, so in
		// practice it only adds spacing between the two logos.
		dividerView.setLayoutParams(new LayoutParams(defaultLineWidth,LayoutParams.FILL_PARENT));
		dividerView.setBackgroundColor(Color.rgb(0xff, 0xf0, 0xf0));
		dividerView.setPadding(defualtWinHeightPadding, 0, defualtWinHeightPadding, 0);
		
		//沃商店logo 
		LinearLayout orgBar = new LinearLayout(context);
		orgBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
		orgBar.setOrientation(LinearLayout.VERTICAL);
		orgBar.setGravity(Gravity.CENTER_HORIZONTAL);
		orgBar.setPadding(tipTextHeight,0,0, 0);
		
		ImageView imageView2 = new ImageView(context);
		// The second logo is scaled by a further 76/112 of the first, evaluated left to right in
		// integers: 184*76/112 = 124 pixels for a 1152 height.
		imageView2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,(int) (defualtWinHeight*8/50*76/112)));
		imageView2.setAdjustViewBounds(true);//放大图片时保持宽高比不变
		imageView2.setImageBitmap(helper.loadBitmap(this, "wostore_logo.png"));
		orgBar.addView(imageView2);
		//合并logo图
		picLayout.addView(bluBar);
		picLayout.addView(dividerView);
		picLayout.addView(orgBar);
		
		/**************************************************************************************
		 * 框内内容(2)：计费条上面的文字+ 
		 **************************************************************************************/
		
		//界面分隔线
		View lineView = new View(context);
		lineView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,defaultLineWidth));
		lineView.setBackgroundColor(Color.rgb(116,116,116));
		
		LinearLayout textLayout = new LinearLayout(context);
		textLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		textLayout.setOrientation(LinearLayout.HORIZONTAL);
		textLayout.setGravity(Gravity.CENTER);

		textLayout.setPadding(0, defualtWinHeightPadding4, 0, defualtWinHeightPadding4);
		
	    TextView textView= new TextView(context);  
	    // The prompt has a fixed 50dp height at 24sp, so long codeText can be clipped vertically
	    // rather than wrapped into a taller view.
	    textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,defaultHeight));
	    textView.setText(codeText);//提示文本
	    textView.setTextColor(Color.BLACK); 
	    textView.setTextSize(24);
	    textLayout.addView(textView);		
		
		/**************************************************************************************
		 * 框内内容(3)：计费条
		 **************************************************************************************/


		LinearLayout barLayout = new LinearLayout(context);
		barLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setPadding(0, 0, 0, defualtWinHeightPadding);
		barLayout.setGravity(Gravity.CENTER);
		
	    Button buy = new Button(context); 
	    // Each button is a quarter of the window width, for example 972/4 = 243 pixels, and 50dp
	    // tall.
	    buy.setLayoutParams(new LayoutParams(defualtWinWidth/4,defaultHeight));
	    buy.setText("返回游戏");//提示文本
	    buy.setTextColor(Color.WHITE);
		 try { 
			 buy.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png")); 
		 } catch (Exception e) { 
			 e.printStackTrace(); 
		 } 
	 
	    View dividerView2 = new View(context);
	    dividerView2.setLayoutParams(new LayoutParams(defualtWinWidth/8,saftInterval));

	    Button cancel = new Button(context); 
	    cancel.setLayoutParams(new LayoutParams(defualtWinWidth/4,defaultHeight));
	    cancel.setText("取消");//提示文本
	    cancel.setTextColor(Color.WHITE); 
		 try { 
			 cancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png")); 
		 } catch (Exception e) { 
			 e.printStackTrace(); 
		 } 
	    cancel.setTextSize(12);
	    
	    barLayout.addView(buy);
	    
	    LinearLayout wordsLayout = new LinearLayout(context);
	    wordsLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    wordsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	    wordsLayout.setOrientation(LinearLayout.VERTICAL);
	    wordsLayout.setPadding(0, defualtWinHeightPadding, 0, 0);
	   
	    View dividerView3 = new View(context);
	    // The divider is 80% of the window width, for example (int)(0.8*972) = 777 pixels, and
	    // centred by wordsLayout's horizontal gravity.
	    dividerView3.setLayoutParams(new LayoutParams((int)(0.8*defualtWinWidth),defaultLineWidth));
	    dividerView3.setBackgroundColor(Color.rgb(150,150,150));
	    
	    wordsLayout.addView(dividerView3);
	    

	    
		/**************************************************************************************
		 * 框内内容(2)：提示语句
		 **************************************************************************************/
	    LinearLayout caution = new LinearLayout(context);
	    caution.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    caution.setOrientation(LinearLayout.VERTICAL);
	    caution.setPadding(0, defualtWinHeightPadding, 0, defualtWinHeightPadding);
	    
	    TextView logInCaution = new TextView(context);
	    logInCaution.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    logInCaution.setGravity(Gravity.CENTER);
	    
	    // The second message appears only when the decrypted "i" value equals the current app
	    // signature and "p" is non-empty. A missing "i", a signature mismatch or a missing "p" all
	    // show the first-use notice.
	    String signatureText = readPreference(context, "vacmsg", "i");
	    String packageText = readPreference(context, "vacmsg", "p");
	    if(signatureText.equals("")){
	    	logInCaution.setText("感谢支持正版应用(首次使用需0.1元短信费)");	
	    }else{
	    	// The comparison is a plain equals, so decrypt with KeyProvider's key must yield
	    	// exactly the string ViewUtils.getSignature returns.
	    	String key1 = DesUtil.decrypt(signatureText,KeyProvider.getKey());
	    	if(key1.equals(ViewUtils.getSignature(context))){//验证签名
	        	if(packageText.equals("")){
		            logInCaution.setText("感谢支持正版应用(首次使用需0.1元短信费)");
	        	}else{
	        		 logInCaution.setText("感谢支持正版应用，轻松点击获得更多乐趣！");
	        	}
	    	}else{//签名不匹配
	    		logInCaution.setText("感谢支持正版应用(首次使用需0.1元短信费)");	
	    	}	
	    }
	    	 
	
	    logInCaution.setTextColor(Color.rgb(100,100,100)); 


	    logInCaution.setTextSize(12);
	    
	    /**************************************************************************************
		 * 框内内容(2)：提示语句
		 **************************************************************************************/
	    TextView customerCaution= new TextView(context);
	    customerCaution.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    customerCaution.setGravity(Gravity.CENTER);
	    
	    // 创建SpannableString对象  
	    SpannableString styledText = new SpannableString("客服电话:"+wostoreText);  
	    // The spans split at the label's length: the label is grey, and everything appended after
	    // it, the wostoreText, is blue.
	    styledText.setSpan(new ForegroundColorSpan(Color.rgb(100,100,100)), 0, "客服电话:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    styledText.setSpan(new ForegroundColorSpan(Color.rgb(14,36,241)), "客服电话:".length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    customerCaution.setText(styledText);

	    customerCaution.setTextSize(12);

	    caution.addView(logInCaution);
	    caution.addView(customerCaution);

	    /**************************************************************************************
		 * 执行子框之间的嵌套                     
		 **************************************************************************************/
	    rounderLayout.addView(relativeLayout); 
	    // Children stack top to bottom in this add order: header, logos, grey line, prompt, button
	    // bar, divider, then the caution texts.
	    rounderLayout.addView(picLayout); 
	    rounderLayout.addView(lineView); 
	    rounderLayout.addView(textLayout);
	    rounderLayout.addView(barLayout);
	    rounderLayout.addView(wordsLayout); 
	    rounderLayout.addView(caution); 
	
	    //将外框布局装入到滚动视图中
        smsView.addView(rounderLayout); 

	     // Press feedback is handled here rather than by a selector. Down swaps in the pressed
	     // image, and up restores it, disables clicking, reports 1 and dismisses. Any other
	     // action, such as move or cancel, restores the normal image. Returning true consumes the
	     // events, so no click listener would fire.
	     buy.setOnTouchListener(new OnTouchListener() {
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		switch (event.getAction()) {
	        		case MotionEvent.ACTION_DOWN:
	    			    try { 
	    			    	buy.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode_click.9.png")); 
	    			    } catch (Exception e) { 
	    				    e.printStackTrace(); 
	    			    } 
	    			    break;
	        		case MotionEvent.ACTION_UP:
	        			try { 
	    			    	buy.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png")); 
	    			    } catch (Exception e) { 
	    				    e.printStackTrace(); 
	    			    } 
	        			buy.setClickable(false);
	        			listener.onResult(1);
	        			dismiss();
	        			break;
	        		default:
	       			    try { 
	    			    	buy.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png")); 
	    			    } catch (Exception e) { 
	    				    e.printStackTrace(); 
	    			    } 
	        			break;
	        		}
	        		return true;
	        	}
	     });
	     // On ACTION_UP this reports 2 and dismisses, then falls through into default, which
	     // reloads the normal background again. Returning false lets the Button's own touch
	     // handling run as well.
	     cancel.setOnTouchListener(new OnTouchListener() {
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		switch (event.getAction()) {
	        		case MotionEvent.ACTION_DOWN:
	    			    try { 
	    			    	cancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode_click.9.png")); 
	    			    } catch (Exception e) { 
	    				    e.printStackTrace(); 
	    			    } 
	    			    break;
	        		case MotionEvent.ACTION_UP:
	        			cancel.setClickable(false);
	        		    try { 
    			    		cancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png")); 
	    			    } catch (Exception e) { 
    				    	e.printStackTrace(); 
	    			    } 
	        			listener.onResult(2);
	        		    dismiss();
	        		default:
	       			    try { 
	    			    	cancel.setBackgroundDrawable(ViewUtils.loadDrawable(context,"exchanageCode.9.png")); 
	    			    } catch (Exception e) { 
	    				    e.printStackTrace(); 
	    			    } 	        			
	        			break;
	        		}
	        		return false;
	        	}
	     });
	
	     // Only ACTION_UP acts, reporting 2 and dismissing with no pressed image; every other
	     // action is ignored and passed on by returning false.
	     closeBut.setOnTouchListener(new OnTouchListener() {
	        	@Override
	        	public boolean onTouch(View v, MotionEvent event) {
	        		switch (event.getAction()) {
	        		case MotionEvent.ACTION_UP:
	        			closeBut.setClickable(false);
	        			listener.onResult(2);
	        			dismiss();
	        			break;
	        		default:
	        			break;
	        		}
	        		return false;
	        	}
	     });
	     
		// setContentView comes after the whole tree and its listeners are built, and after
		// requestWindowFeature, which must precede it.
		setContentView(smsView);
		
		
		// lp was read from the window at the start of buildLayout; only its width changes here, so
		// the height keeps its existing value.
		lp.width = defualtWinWidth;
		getWindow().setAttributes(lp);
		
		// Touches outside the box do not dismiss it, so that route never closes the dialog without
		// a reported result.
		setCanceledOnTouchOutside(false);
	
	
	}
	

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key report 2 only once. super.onKeyDown still
		// runs for every key, including back, after the result has been sent.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			listener.onResult(2);
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	} 

	
	

}
