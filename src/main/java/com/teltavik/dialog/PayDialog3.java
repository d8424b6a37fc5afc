/*
 * Builds a full-screen payment confirmation dialog entirely in code and reports the user's
 * decision to an ExitChoiceListener as an integer code. The constructor reads an OrderInfo and a
 * UserProfile from KeyProvider. buildLayout then builds one of two view trees: stacked
 * single-column rows, or rows of paired half-width cells. Every size in both trees is derived from
 * the screen's pixel width and height. Confirming reports 1, sometimes only after a
 * ConfirmPayDialog; the optional second button reports 4, the exchange-code link reports 2 after
 * an ExitConfirmDialog, and the back arrow reports 3. Each report is immediately followed by
 * dismiss().
 */
package com.teltavik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.teltavik.stats.StatsReporter;
import com.teltavik.widget.MarqueeTextView;
import com.teltavik.model.OrderInfo;
import com.teltavik.model.UserProfile;
import com.teltavik.tools.ConnectionUtils;
import com.teltavik.tools.KeyProvider;
import com.teltavik.tools.MyApplication;
import com.teltavik.tools.SelectorFactory;
import com.teltavik.tools.ViewUtils;

/**
 * All views are locals of buildLayout, so after construction they can only be reached through the
 * click listeners that capture them; the class keeps no state beyond the four fields set in the
 * constructor.
 */
public class PayDialog3 extends Dialog{
	/**
	 * Used to create every view and the follow-up dialogs. buildLayout casts it to Activity twice,
	 * so a non-Activity context makes construction fail with ClassCastException.
	 */
	private Context context;
	/**
	 * Receives the codes 1 to 4. Every call to it in this class is followed directly by dismiss(),
	 * so the listener runs while the dialog is still showing.
	 */
	private ExitChoiceListener callback;
	/**
	 * Read once in the constructor and dereferenced throughout buildLayout, so it must be non-null
	 * by then. Its getChannel, getAmount and getRemark values fill the name, provider and
	 * customer-service rows.
	 */
	private	OrderInfo appInfo;
	/**
	 * Supplies getUpdateTime for the purchase row and getCreateTime for both the amount row and
	 * the tip sentence, so those two always show the same figure.
	 */
	private	UserProfile orderInfo;
	/**
	 * android.R.style.Theme_Light gives a full-window dialog rather than a floating box. isPanda
	 * is not stored; it only decides, inside buildLayout, whether the button bar gets a second
	 * button.
	 */
	public PayDialog3(final Context context,boolean isPanda,final ExitChoiceListener callback) {
		super(context,android.R.style.Theme_Light);
		this.context=context;
		// Both fields must be assigned before buildLayout runs, because the layout reads them
		// while filling its text views; moving these lines below the buildLayout call would
		// produce a NullPointerException.
		appInfo = KeyProvider.getOrderInfo();
		orderInfo = KeyProvider.getUserProfile();
		this.callback = callback;
		// The layout is built in the constructor so the content view already exists before show().
		// Calling buildLayout a second time would request a window feature after content was set,
		// which Android rejects.
		buildLayout(isPanda);
		
	}
	
/**
 * Chooses a branch by orientation and builds the whole view tree with hand-computed pixel sizes.
 * It attaches the listeners after their views are placed, and both branches finish with the same
 * three calls that wrap the tree in a ScrollView and install it.
 */
private void buildLayout(boolean isPanda) {
		
		// Must run before setContentView further down; Android throws if a window feature is
		// requested after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Metrics come from the owning Activity's default display, so sizes are in raw pixels and
		// follow the current rotation. For example, a portrait phone reports 1080 by 1920.
		DisplayMetrics dm = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int width=dm.widthPixels; 
		int height=dm.heightPixels;
		
		// The ScrollView is sized explicitly to the full screen. Any content taller than that
		// scrolls: portrait content is 153 + 128 + 1558 = 1839 px at 1920 high, and in the
		// landscape branch the body fills its parent.
		ScrollView scrollView= new ScrollView(context);  
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height); 
		scrollView.setLayoutParams(layoutParams);
		
		// Vertical root that receives the logo strip, the title bar and the body, in that order,
		// at the end of each branch.
		LinearLayout rootLayout =new LinearLayout(context);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// The stacked layout is used only when the Activity has not requested landscape and
		// ViewUtils.isLandscape also reports false. If either check indicates landscape, the
		// paired-column branch below is built instead.
		if(((Activity)context).getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE&&!ViewUtils.isLandscape(context)){
				// Spacing here is derived from width with integer division. At 1080 px wide, space
				// is 27, spaceline is 54 and spaceHalf is 13, because 1080/80 = 13.5 truncates.
				int space = width/40;
				int spaceline = width*2/40;
				int largeSpace = width*3/40;
				int spaceHalf = width/80;
	
			    LinearLayout logoLayout= new LinearLayout(context); 			//logo
				// The logo strip is 12/150 of screen height, which is 153 px at 1920 (23040/150 =
				// 153.6, truncated).
				ViewGroup.LayoutParams logoParam =new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*12/150);
				logoLayout.setLayoutParams(logoParam);
				logoLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,"logo.9.png"));
				logoLayout.setOrientation(LinearLayout.HORIZONTAL);
				logoLayout.setGravity(Gravity.CENTER);
				ImageView unicomLogo=new ImageView(context);							 
				// The Java int expression is evaluated left to right, so height*10/150 is computed
				// first, then scaled by 253/112 to keep that width-to-height ratio. At 1920 high
				// the image is 128 tall and 128*253/112 = 289 wide.
				LayoutParams uniParam =new LayoutParams(height*10/150*253/112, height*10/150);
				uniParam.rightMargin=space;
				unicomLogo.setLayoutParams(uniParam);
				unicomLogo.setAdjustViewBounds(true);
				unicomLogo.setBackgroundDrawable(ViewUtils.loadDrawable(context,"chinaunicom.png"));
				ImageView wostorLogo=new ImageView(context);
				// Same width as the first image, but its height is 76/112 of the 128 px base:
				// 76*128/112 = 86 after truncation.
				wostorLogo.setLayoutParams(new ViewGroup.LayoutParams(height*10/150*253/112, 76*(height*10/150)/112));
				wostorLogo.setAdjustViewBounds(true);
				wostorLogo.setBackgroundDrawable(ViewUtils.loadDrawable(context,"wostore_logo.png"));
				// Both images sit centred in the horizontal strip, with a gap of space pixels
				// after the first.
				logoLayout.addView(unicomLogo);
				logoLayout.addView(wostorLogo);
		
				
				RelativeLayout contentTitleView = new RelativeLayout(context);			//标题
				// The title bar is 10/150 of height, 128 px at 1920.
				ViewGroup.LayoutParams contentTitleViewParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*10/150);
				contentTitleView.setLayoutParams(contentTitleViewParams);
				contentTitleView.setBackgroundDrawable(ViewUtils.loadDrawable(context,"tab_backguard.9.png"));
				
				// The back button is 12/150 by 6/150 of height (153 by 76 at 1920), pinned left
				// and vertically centred, with a space-pixel left margin.
				RelativeLayout.LayoutParams btnBackViewParams =new RelativeLayout.LayoutParams(height*12/150, height*6/150); 
				btnBackViewParams.leftMargin = space;
				btnBackViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				btnBackViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				final Button btnTitle = new Button(context);
				btnTitle.setLayoutParams(btnBackViewParams);
				// The selector pairs a normal image with a pressed image. The click handler is
				// attached near the end of this branch, after the tree is assembled.
				btnTitle.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"back_gray.png"),ViewUtils.loadDrawable(context,"back_gray_click.png")));
				
				RelativeLayout.LayoutParams titleLayoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
				titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				TextView textTitle = new TextView(context);
				textTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				textTitle.setLayoutParams(titleLayoutParams);			
				// Centred title text, meaning "phone bill payment".
				textTitle.setText("手机话费支付");
				textTitle.setTextColor(Color.parseColor("#000000"));
				
				contentTitleView.addView(btnTitle);
				contentTitleView.addView(textTitle);
		
			    LinearLayout contentView = new LinearLayout(context);					//主体
			    // The body height is fixed at 487/600 of screen height, which is 1558 px at 1920.
			    // With the logo strip and title bar above it the total is 1839, just under the
			    // screen height.
			    ViewGroup.LayoutParams contentViewLayoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*487/600);
			    contentView.setLayoutParams(contentViewLayoutParams);
			    contentView.setOrientation(LinearLayout.VERTICAL);
			    contentView.setBackgroundColor(Color.parseColor("#ededed"));
			    	
			    	// The bordered info box is 15/33 of height (28800/33 = 872 at 1920), with
			    	// space-pixel margins on all four sides.
			    	LayoutParams infoLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, height*15/33);	//框
			    	infoLayoutParams.setMargins(space, space, space, space);
			    	LinearLayout infoLayout = new LinearLayout(context);
					infoLayout.setLayoutParams(infoLayoutParams);
					infoLayout.setOrientation(LinearLayout.VERTICAL);
					infoLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,"mid_backguard.9.png"));
					

				    	LinearLayout name = new LinearLayout(context);						//应用名称
						// Each of the five rows gets one fifth of the box height minus 4 px: 872/5
						// = 174, minus 4 gives 170. Five rows plus four 1-px dividers then total
						// 854, which fits inside 872.
						ViewGroup.LayoutParams nameParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
						name.setLayoutParams(nameParams);
						name.setOrientation(LinearLayout.VERTICAL);
						name.setGravity(Gravity.CENTER_VERTICAL);		
					
							// Each row is a vertical wrapper holding one horizontal line of the
							// same height, so a grey label and its value sit side by side and stay
							// vertically centred.
							LinearLayout nameInfo = new LinearLayout(context);			
							ViewGroup.LayoutParams nameInfoParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
							nameInfo.setLayoutParams(nameInfoParams);					
							nameInfo.setOrientation(LinearLayout.HORIZONTAL);
							nameInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView name_nickTV = new TextView(context);
								LayoutParams name_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								name_nickTVParams.leftMargin = space;
								name_nickTV.setSingleLine(true);
								name_nickTV.setLayoutParams(name_nickTVParams);
								name_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								// Grey label meaning "application name".
								name_nickTV.setText("应用名称:");
								name_nickTV.setTextColor(Color.parseColor("#686868"));
									
								// The value views use MarqueeTextView with single-line and marquee
								// ellipsizing, so a long value stays on one line instead of
								// wrapping and growing the fixed-height row.
								MarqueeTextView name_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams name_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								name_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								name_nick.setSingleLine(true);
								name_nick.setLayoutParams(name_nickParams);
								name_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								// The application-name row displays appInfo.getChannel().
								name_nick.setText(appInfo.getChannel());
								name_nick.setTextColor(Color.parseColor("#000000"));
								
							nameInfo.addView(name_nickTV);
							nameInfo.addView(name_nick);
							
						name.addView(nameInfo);	
						
						LinearLayout corporation = new LinearLayout(context);					//提供商
						ViewGroup.LayoutParams corporationParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
						corporation.setLayoutParams(corporationParams);
						corporation.setOrientation(LinearLayout.VERTICAL);
						corporation.setGravity(Gravity.CENTER_VERTICAL);		
							LinearLayout corporationInfo = new LinearLayout(context);			
							ViewGroup.LayoutParams corporationInfoParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
							corporationInfo.setLayoutParams(corporationInfoParams);					
							corporationInfo.setOrientation(LinearLayout.HORIZONTAL);
							corporationInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView corporation_nickTV = new TextView(context);
								LayoutParams corporation_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								corporation_nickTVParams.leftMargin = space;
								corporation_nickTV.setLayoutParams(corporation_nickTVParams);
								corporation_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								corporation_nickTV.setSingleLine(true);
								// Label meaning "application provider".
								corporation_nickTV.setText("应用提供商:");
								corporation_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView corporation_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams corporation_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								corporation_nick.setLayoutParams(corporation_nickParams);
								corporation_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								corporation_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								corporation_nick.setSingleLine(true);
								// The provider row displays appInfo.getAmount().
								corporation_nick.setText(appInfo.getAmount());
								corporation_nick.setTextColor(Color.parseColor("#000000"));	
								
							corporationInfo.addView(corporation_nickTV);
							corporationInfo.addView(corporation_nick);
							corporation.addView(corporationInfo);
					
						LinearLayout buyName = new LinearLayout(context);						//购买内容
						ViewGroup.LayoutParams buyNameParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
						buyName.setLayoutParams(buyNameParams);
						buyName.setOrientation(LinearLayout.VERTICAL);
						buyName.setGravity(Gravity.CENTER_VERTICAL);		
							LinearLayout buyNameInfo = new LinearLayout(context);			
							ViewGroup.LayoutParams buyNameInfoParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
							buyNameInfo.setLayoutParams(buyNameInfoParams);					
							buyNameInfo.setOrientation(LinearLayout.HORIZONTAL);
							buyNameInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView buyName_nickTV = new TextView(context);
								LayoutParams buyName_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								buyName_nickTVParams.leftMargin = space;
								buyName_nickTV.setLayoutParams(buyName_nickTVParams);
								buyName_nickTV.setSingleLine(true);
								buyName_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								// Label meaning "you will buy".
								buyName_nickTV.setText("您将购买:");
								buyName_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView buyName_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams buyName_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								buyName_nick.setLayoutParams(buyName_nickParams);
								buyName_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								buyName_nick.setSingleLine(true);
								buyName_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								// The purchase row displays orderInfo.getUpdateTime().
								buyName_nick.setText(orderInfo.getUpdateTime());
								buyName_nick.setTextColor(Color.parseColor("#000000"));			
								
							buyNameInfo.addView(buyName_nickTV);
							buyNameInfo.addView(buyName_nick);
							buyName.addView(buyNameInfo);
			
						LinearLayout pay = new LinearLayout(context);							//需支付话费
						ViewGroup.LayoutParams payParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
						pay.setLayoutParams(payParams);
						pay.setOrientation(LinearLayout.VERTICAL);
						pay.setGravity(Gravity.CENTER_VERTICAL);		
					
							LinearLayout payInfo = new LinearLayout(context);			
							ViewGroup.LayoutParams payInfoParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
							payInfo.setLayoutParams(payInfoParams);					
							payInfo.setOrientation(LinearLayout.HORIZONTAL);
							payInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView pay_nickTV = new TextView(context);
								LayoutParams pay_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								pay_nickTVParams.leftMargin = space;
								pay_nickTV.setLayoutParams(pay_nickTVParams);
								pay_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								pay_nickTV.setSingleLine(true);
								// Label for the amount to be paid.
								pay_nickTV.setText("需支付沃币:");
								pay_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView pay_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams pay_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								pay_nick.setLayoutParams(pay_nickParams);
								pay_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								pay_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								pay_nick.setSingleLine(true);
								// The amount is shown in red with 元 appended by string
								// concatenation, so a null reference from the getter would display
								// as the text "null" followed by 元.
								pay_nick.setText(orderInfo.getCreateTime()+"元");
								pay_nick.setTextColor(Color.parseColor("#ff0600"));
								
							payInfo.addView(pay_nickTV);
							payInfo.addView(pay_nick);
							pay.addView(payInfo);
								
						LinearLayout cusService = new LinearLayout(context);			//客服电话
						ViewGroup.LayoutParams cusServiceParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
						cusService.setLayoutParams(cusServiceParams);
						cusService.setOrientation(LinearLayout.VERTICAL);
						cusService.setGravity(Gravity.CENTER_VERTICAL);		
					
							LinearLayout cusServiceInfo = new LinearLayout(context);			
							ViewGroup.LayoutParams cusServiceInfoParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*15/33/5-4);
							cusServiceInfo.setLayoutParams(cusServiceInfoParams);					
							cusServiceInfo.setOrientation(LinearLayout.HORIZONTAL);
							cusServiceInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView cusService_nickTV = new TextView(context);
								LayoutParams cusService_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								cusService_nickTVParams.leftMargin = space;
								cusService_nickTV.setLayoutParams(cusService_nickTVParams);
								cusService_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								cusService_nickTV.setSingleLine(true);
								// Label meaning "customer service phone".
								cusService_nickTV.setText("客服电话:");
								cusService_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView cusService_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams cusService_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								cusService_nick.setLayoutParams(cusService_nickParams);
								cusService_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								cusService_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								cusService_nick.setSingleLine(true);
								// The customer-service row displays appInfo.getRemark().
								cusService_nick.setText(appInfo.getRemark());	
								cusService_nick.setTextColor(Color.parseColor("#000000"));
								
							cusServiceInfo.addView(cusService_nickTV);
							cusServiceInfo.addView(cusService_nick);
							cusService.addView(cusServiceInfo);
						
						// Four separate divider views are needed because a View can have only one
						// parent; adding the same instance twice makes addView throw
						// IllegalStateException.
						View view=new View(context);												//分隔线
						view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
						view.setBackgroundDrawable(ViewUtils.getDividerDrawable());
							
						View view2=new View(context);												//分隔线
						view2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
						view2.setBackgroundDrawable(ViewUtils.getDividerDrawable());
						
						View view3=new View(context);												//分隔线
						view3.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
						view3.setBackgroundDrawable(ViewUtils.getDividerDrawable());
						
						View view4=new View(context);												//分隔线
						view4.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
						view4.setBackgroundDrawable(ViewUtils.getDividerDrawable());
						
					// Final row order is name, provider, purchase, amount, customer service, each
					// separated by a divider. view4 sits above the amount row and view3 below it,
					// so the variable numbers do not follow screen order.
					infoLayout.addView(name);
					infoLayout.addView(view);
					infoLayout.addView(corporation);
					
					infoLayout.addView(view2);
					infoLayout.addView(buyName);
					infoLayout.addView(view4);
					infoLayout.addView(pay);
					
					infoLayout.addView(view3);
					infoLayout.addView(cusService);
						
				// The button bar is 15/150 of height (192 px at 1920), with space-pixel side
				// margins and a spaceHalf bottom gap before the tip text.
				LayoutParams allButtonParams = new LayoutParams(LayoutParams.FILL_PARENT, height*15/150);	//按钮Layout
				allButtonParams.setMargins(space, 0, space, spaceHalf);
				LinearLayout allButton = new LinearLayout(context);
				allButton.setLayoutParams(allButtonParams);

				// With isPanda the bar holds two buttons sized as fractions of the full screen
				// width; otherwise one confirm button fills the bar.
				if(isPanda==true){
					// The confirm button is 48/66 of width: 1080*48/66 = 785. The other button is
					// 13/66, which is 212. Together with the 27 px gap they total 1024, inside the
					// 1080 - 2*27 = 1026 px available.
					LayoutParams okParam = new LayoutParams((width)*48/66,LayoutParams.FILL_PARENT);
					okParam.rightMargin = space;
					final Button order = new Button(context);
					order.setLayoutParams(okParam);
					order.setTextAppearance(context, android.R.style.TextAppearance_Medium);
					order.setText("确认支付");
					order.setTextColor(Color.WHITE);
					order.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"ensure.9.png"),ViewUtils.loadDrawable(context,"ensure_click.9.png")));
					
					LayoutParams otherParam = new LayoutParams(width*13/66,LayoutParams.FILL_PARENT);
					final Button other = new Button(context);   
					other.setLayoutParams(otherParam);
					other.setTextAppearance(context, android.R.style.TextAppearance_Small);
					other.setText("其他支付方式");
					other.setTextColor(Color.WHITE);
					other.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"otherpay.9.png"),ViewUtils.loadDrawable(context,"otherpay_click.9.png")));

					allButton.addView(order);
					allButton.addView(other);
					
					// Confirm flow. The button is disabled, then connection type is checked. If
					// the type is 1, event "639" is reported and a ConfirmPayDialog is shown; any
					// other type reports choice 1 and dismisses at once, with no second step.
					order.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							order.setEnabled(false);
							if(ConnectionUtils.getConnectionType(PayDialog3.this.context)==1 ){
								StatsReporter.report(PayDialog3.this.context, "", "639", "", "true");
								// Only choice 1 forwards code 1 and dismisses. Choice 2 reports
								// event "642" and leaves this dialog open so the user can try
								// again. Any other value does nothing.
								new ConfirmPayDialog(PayDialog3.this.context, new ExitChoiceListener() {

									@Override
									public void onChoice(int choice) {
										if(choice==1){
											callback.onChoice(1);
											dismiss();
										}else if(choice==2){
											StatsReporter.report(PayDialog3.this.context, "", "642", "", "true");
										}
									}
								}).show();
							}else{
								callback.onChoice(1);
								dismiss();
							}
							// Dialog.show() returns without waiting for the user, so the button is
							// enabled again as soon as the confirmation dialog appears. The
							// disable covers only the body of this click handler.
							order.setEnabled(true);
						}
					});
					
					// Reports code 4 and dismisses, with no confirmation step and no connection
					// check.
					other.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							other.setEnabled(false);
							callback.onChoice(4);
							dismiss();
							other.setEnabled(true);
							
						}
					});
				}else{
					
					// The single confirm button fills the whole bar in both directions.
					LayoutParams okParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					final Button order = new Button(context);
					order.setLayoutParams(okParam);
					order.setTextAppearance(context, android.R.style.TextAppearance_Medium);
					order.setText("确认支付");
					order.setTextColor(Color.WHITE);
					order.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"ensure.9.png"),ViewUtils.loadDrawable(context,"ensure_click.9.png")));
					
	
					allButton.addView(order);
					
					// Same confirm flow as the two-button bar. The four copies of this handler,
					// two per orientation branch, must be kept in step when the flow changes.
					order.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							order.setEnabled(false);
							if(ConnectionUtils.getConnectionType(PayDialog3.this.context)==1 ){
								StatsReporter.report(PayDialog3.this.context, "", "639", "", "true");
								new ConfirmPayDialog(PayDialog3.this.context, new ExitChoiceListener() {

									@Override
									public void onChoice(int choice) {
										if(choice==1){
											callback.onChoice(1);
											dismiss();
										}else if(choice==2){
											StatsReporter.report(PayDialog3.this.context, "", "642", "", "true");
										}
									}
								}).show();
							}else{
								callback.onChoice(1);
								dismiss();
							}
							order.setEnabled(true);
						}
					});
					
				}
				
				LayoutParams tipTVContentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// The tip row has a bottom margin of 6/150 of height, 76 px at 1920.
				tipTVContentParams.setMargins(0, 0, 0, height*6/150);
				LinearLayout tipTVContent = new LinearLayout(context);
				tipTVContent.setLayoutParams(tipTVContentParams);
				tipTVContent.setOrientation(LinearLayout.HORIZONTAL);
				tipTVContent.setGravity(Gravity.CENTER);
				
					TextView tipTV = new TextView(context);
					tipTV.setGravity(Gravity.CENTER_HORIZONTAL);
					ViewGroup.LayoutParams tipTVParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tipTV.setLayoutParams(tipTVParam);
					// The notice says the stated amount, excluding SMS fees, will be deducted from
					// the phone bill after confirming. It embeds the same getCreateTime value as
					// the amount row.
					tipTV.setText("亲爱的用户欢迎使用手机话费支付功能,点击【确认】后将从您的话费中扣除"+orderInfo.getCreateTime()+"元(不包含短信费用)");
					tipTV.setTextColor(Color.parseColor("#686868"));
					tipTV.setTextSize(12);
					
				tipTVContent.addView(tipTV);	
				
				// This params object is reused by bottomLayout2 below, so both footer rows share
				// its height (10/150 of height) and left margin; changing it here changes both.
				LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, height*10/150);	//版本号与兑换码
				bottomLayoutParams.gravity=Gravity.CENTER_VERTICAL;
				bottomLayoutParams.leftMargin=spaceline;
				RelativeLayout bottomLayout = new RelativeLayout(context);
				bottomLayout.setLayoutParams(bottomLayoutParams);
					
					RelativeLayout.LayoutParams versionTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					versionTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					versionTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
					TextView versionTv =new TextView(context);				//版本号
					versionTv.setLayoutParams(versionTvParams);
					versionTv.setTextAppearance(context,android.R.style.TextAppearance_Small);
					// The version comes from the static MyApplication.versionName with a "V"
					// prefix, cut with an end ellipsis if it is too long.
					versionTv.setText("V"+MyApplication.versionName);
					versionTv.setTextColor(Color.parseColor("#b4b4b4"));
					versionTv.setEllipsize(TextUtils.TruncateAt.END);
					versionTv.setSingleLine(true);

					RelativeLayout.LayoutParams exchangecodeTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					exchangecodeTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					exchangecodeTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
					exchangecodeTvParams.rightMargin = spaceline;
					// Declared final so the click listener attached after the tree is built can
					// reference it.
					final TextView exchangecodeTv =new TextView(context);				//兑换码
					exchangecodeTv.setLayoutParams(exchangecodeTvParams);
					exchangecodeTv.setTextAppearance(context,android.R.style.TextAppearance_Small);
					exchangecodeTv.setText("兑换码");
					// setFlags replaces the paint's whole flag set with this one value instead of
					// adding to it, so any flags already on the paint are cleared.
					exchangecodeTv.getPaint().setFlags(8);
					exchangecodeTv.setTextColor(Color.RED);

				bottomLayout.addView(versionTv);
				bottomLayout.addView(exchangecodeTv);

				View view5=new View(context);											//分隔线
				// The footer divider is 90% of screen width, centred: (int)(0.9*1080) = 972 px.
				LayoutParams view5Params = new LayoutParams((int)(0.9*width), 1);
				view5Params.gravity = Gravity.CENTER_HORIZONTAL;
				view5.setLayoutParams(view5Params);
				view5.setBackgroundDrawable(ViewUtils.getDividerDrawable());
				
				RelativeLayout bottomLayout2 = new RelativeLayout(context);	//底端（公司）
				// Shares bottomLayoutParams with the row above, as noted where that object is
				// created.
				bottomLayout2.setLayoutParams(bottomLayoutParams);
				
					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					TextView txtTitle =new TextView(context);
					txtTitle.setLayoutParams(titleParams);
					txtTitle.setTextAppearance(context,android.R.style.TextAppearance_Small);
					txtTitle.setText("版权所有 中国联通");
					txtTitle.setTextColor(Color.parseColor("#b4b4b4"));
				bottomLayout2.addView(txtTitle);
					
					
			   	contentView.addView(infoLayout);														//父布局<--子布局
			   		contentView.addView(allButton);
			   		contentView.addView(tipTVContent);
			   		contentView.addView(bottomLayout);
					contentView.addView(view5);
			   		contentView.addView(bottomLayout2);
					
				// Logo strip first, then title bar, then body, matching the heights summed for the
				// ScrollView.
				rootLayout.addView(logoLayout);														//父布局<--子布局

					
				rootLayout.addView(contentTitleView);
				rootLayout.addView(contentView);
				
		// The exchange-code link opens an ExitConfirmDialog. Only choice 2 forwards code 2 and
		// dismisses; any other choice leaves this dialog showing.
		exchangecodeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exchangecodeTv.setEnabled(false);
				new ExitConfirmDialog(context, new ExitChoiceListener() {
					
					@Override
					public void onChoice(int choice) {
						if(choice==2){
							callback.onChoice(2);
							dismiss();
						}
					}
				}).show();
				// As with the confirm button, show() does not block, so the link is enabled again
				// immediately.
				exchangecodeTv.setEnabled(true);
			}
		});
				
		// The back arrow reports code 3 and dismisses straight away, with no confirmation.
		btnTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				btnTitle.setEnabled(false);
				callback.onChoice(3);
				dismiss();
				btnTitle.setEnabled(true);
			}
		});
		
	}else{
				// Landscape spacing is derived from height instead. At 1080 px high, space is 27,
				// spaceline is 54 and spaceHalf is 13.
				int space = height/40;
				int spaceline = height*2/40;
				int largeSpace = height*3/40;
				int spaceHalf = height/80;
				
			    LinearLayout logoLayout= new LinearLayout(context); 			//logo
				// The logo strip is 12/100 of height (129 at 1080). The first image is 108 tall
				// and 108*253/112 = 243 wide; the second is 76*108/112 = 73 tall.
				ViewGroup.LayoutParams logoParam =new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*12/100);
				logoLayout.setLayoutParams(logoParam);
				logoLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,"logo.9.png"));
				logoLayout.setOrientation(LinearLayout.HORIZONTAL);
				logoLayout.setGravity(Gravity.CENTER);
				ImageView unicomLogo=new ImageView(context);							 
				LayoutParams uniParam =new LayoutParams(height*10/100*253/112, height*10/100);
				uniParam.rightMargin=space;
				unicomLogo.setLayoutParams(uniParam);
				unicomLogo.setAdjustViewBounds(true);
				unicomLogo.setBackgroundDrawable(ViewUtils.loadDrawable(context,"chinaunicom.png"));
				ImageView wostorLogo=new ImageView(context);
				wostorLogo.setLayoutParams(new ViewGroup.LayoutParams(height*10/100*253/112, 76*(height*10/100)/112));
				wostorLogo.setAdjustViewBounds(true);
				wostorLogo.setBackgroundDrawable(ViewUtils.loadDrawable(context,"wostore_logo.png"));
				logoLayout.addView(unicomLogo);
				logoLayout.addView(wostorLogo);
		
				
				RelativeLayout contentTitleView = new RelativeLayout(context);			//标题
				// The title bar is 10/100 of height, 108 px at 1080.
				ViewGroup.LayoutParams contentTitleViewParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height*10/100);
				contentTitleView.setLayoutParams(contentTitleViewParams);
				contentTitleView.setBackgroundDrawable(ViewUtils.loadDrawable(context,"tab_backguard.9.png"));
				
				// The back button is 16/100 by 8/100 of height, 172 by 86 px at 1080 high.
				RelativeLayout.LayoutParams btnBackViewParams =new RelativeLayout.LayoutParams(height*16/100, height*8/100); 
				btnBackViewParams.leftMargin = space;
				btnBackViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				btnBackViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				final Button btnTitle = new Button(context);
				btnTitle.setLayoutParams(btnBackViewParams);
				btnTitle.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"back_gray.png"),ViewUtils.loadDrawable(context,"back_gray_click.png")));
				
				RelativeLayout.LayoutParams titleLayoutParams= new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
				titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				TextView textTitle = new TextView(context);
				textTitle.setTextAppearance(context, android.R.style.TextAppearance_Medium);
				textTitle.setLayoutParams(titleLayoutParams);			
				textTitle.setText("手机话费支付");
				textTitle.setTextColor(Color.parseColor("#000000"));
				
				contentTitleView.addView(btnTitle);
				contentTitleView.addView(textTitle);
		
			    LinearLayout contentView = new LinearLayout(context);					//主体
			    // Here the body fills its parent instead of taking a fixed fraction; the
			    // surrounding ScrollView absorbs any overflow.
			    ViewGroup.LayoutParams contentViewLayoutParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			    contentView.setLayoutParams(contentViewLayoutParams);
			    contentView.setOrientation(LinearLayout.VERTICAL);
			    contentView.setBackgroundColor(Color.parseColor("#ededed"));
			    	
			    	// The info box is one third of height (360 at 1080) and holds three rows of
			    	// height/9, which is 120 px each.
			    	LayoutParams infoLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, height/3);	//框
			    	infoLayoutParams.setMargins(space, space, space, space);
			    	LinearLayout infoLayout = new LinearLayout(context);
					infoLayout.setLayoutParams(infoLayoutParams);
					infoLayout.setOrientation(LinearLayout.VERTICAL);
					infoLayout.setBackgroundDrawable(ViewUtils.loadDrawable(context,"mid_backguard.9.png"));
					

				    	LinearLayout name = new LinearLayout(context);						//应用名称
						ViewGroup.LayoutParams nameParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height/9);
						name.setLayoutParams(nameParams);
						// Unlike the stacked branch, each landscape row is horizontal so it can
						// hold two cells side by side.
						name.setOrientation(LinearLayout.HORIZONTAL);
						name.setGravity(Gravity.CENTER_VERTICAL);		
					
							LinearLayout nameInfo = new LinearLayout(context);			
							// Each cell is half the screen width minus two spaces: 1920/2 - 54 =
							// 906 px.
							ViewGroup.LayoutParams nameInfoParams = new ViewGroup.LayoutParams((width/2-space*2), height/9);
							nameInfo.setLayoutParams(nameInfoParams);					
							nameInfo.setOrientation(LinearLayout.HORIZONTAL);
							nameInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView name_nickTV = new TextView(context);
								LayoutParams name_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								name_nickTVParams.leftMargin = space;
								name_nickTV.setSingleLine(true);
								name_nickTV.setLayoutParams(name_nickTVParams);
								name_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								name_nickTV.setText("应用名称:");
								name_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView name_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams name_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								name_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								name_nick.setSingleLine(true);
								name_nick.setLayoutParams(name_nickParams);
								name_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								// Same value source as the stacked branch: appInfo.getChannel().
								name_nick.setText(appInfo.getChannel());
								name_nick.setTextColor(Color.parseColor("#000000"));
								
							nameInfo.addView(name_nickTV);
							nameInfo.addView(name_nick);
							
						
							LinearLayout buyNameInfo = new LinearLayout(context);			//购买内容
							ViewGroup.LayoutParams buyNameInfoParams = new ViewGroup.LayoutParams((width/2-space*2), height/9);
							buyNameInfo.setLayoutParams(buyNameInfoParams);					
							buyNameInfo.setOrientation(LinearLayout.HORIZONTAL);
							buyNameInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView buyName_nickTV = new TextView(context);
								LayoutParams buyName_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								buyName_nickTVParams.leftMargin = space;
								buyName_nickTV.setLayoutParams(buyName_nickTVParams);
								buyName_nickTV.setSingleLine(true);
								buyName_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								buyName_nickTV.setText("您将购买:");
								buyName_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView buyName_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams buyName_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								buyName_nick.setLayoutParams(buyName_nickParams);
								buyName_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								buyName_nick.setSingleLine(true);
								buyName_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								buyName_nick.setText(orderInfo.getUpdateTime());
								buyName_nick.setTextColor(Color.parseColor("#000000"));			
								
							buyNameInfo.addView(buyName_nickTV);
							buyNameInfo.addView(buyName_nick);
			
							// The first row pairs the application name with the purchase item.
							name.addView(nameInfo);	
							name.addView(buyNameInfo);
							
						LinearLayout corporation = new LinearLayout(context);					//提供商
						ViewGroup.LayoutParams corporationParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height/9);
						corporation.setLayoutParams(corporationParams);
						corporation.setOrientation(LinearLayout.HORIZONTAL);
						corporation.setGravity(Gravity.CENTER_VERTICAL);		
							LinearLayout corporationInfo = new LinearLayout(context);			
							ViewGroup.LayoutParams corporationInfoParams = new ViewGroup.LayoutParams(width/2-space*2, height/9);
							corporationInfo.setLayoutParams(corporationInfoParams);					
							corporationInfo.setOrientation(LinearLayout.HORIZONTAL);
							corporationInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView corporation_nickTV = new TextView(context);
								LayoutParams corporation_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								corporation_nickTVParams.leftMargin = space;
								corporation_nickTV.setLayoutParams(corporation_nickTVParams);
								corporation_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								corporation_nickTV.setSingleLine(true);
								corporation_nickTV.setText("应用提供商:");
								corporation_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView corporation_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams corporation_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								corporation_nick.setLayoutParams(corporation_nickParams);
								corporation_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								corporation_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								corporation_nick.setSingleLine(true);
								// Provider value from appInfo.getAmount(), as in the stacked
								// branch.
								corporation_nick.setText(appInfo.getAmount());
								corporation_nick.setTextColor(Color.parseColor("#000000"));	
								
							corporationInfo.addView(corporation_nickTV);
							corporationInfo.addView(corporation_nick);
							
					
							LinearLayout cusServiceInfo = new LinearLayout(context);			//客服电话
							ViewGroup.LayoutParams cusServiceInfoParams = new ViewGroup.LayoutParams((width/2-space*2), height/9);
							cusServiceInfo.setLayoutParams(cusServiceInfoParams);					
							cusServiceInfo.setOrientation(LinearLayout.HORIZONTAL);
							cusServiceInfo.setGravity(Gravity.CENTER_VERTICAL);
								TextView cusService_nickTV = new TextView(context);
								LayoutParams cusService_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								cusService_nickTVParams.leftMargin = space;
								cusService_nickTV.setLayoutParams(cusService_nickTVParams);
								cusService_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								cusService_nickTV.setSingleLine(true);
								cusService_nickTV.setText("客服电话:");
								cusService_nickTV.setTextColor(Color.parseColor("#686868"));
									
								MarqueeTextView cusService_nick = new MarqueeTextView(context);
								LinearLayout.LayoutParams cusService_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								cusService_nick.setLayoutParams(cusService_nickParams);
								cusService_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
								cusService_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
								cusService_nick.setSingleLine(true);
								// Customer-service value from appInfo.getRemark().
								cusService_nick.setText(appInfo.getRemark());	
								cusService_nick.setTextColor(Color.parseColor("#000000"));
								
							cusServiceInfo.addView(cusService_nickTV);
							cusServiceInfo.addView(cusService_nick);
							
							LinearLayout pay = new LinearLayout(context);							//需支付话费
							ViewGroup.LayoutParams payParams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, height/9);
							pay.setLayoutParams(payParams);
							pay.setOrientation(LinearLayout.HORIZONTAL);
							pay.setGravity(Gravity.CENTER_VERTICAL);		
						
								LinearLayout payInfo = new LinearLayout(context);			
								ViewGroup.LayoutParams payInfoParams = new ViewGroup.LayoutParams((width/2-space*2), height/9);
								payInfo.setLayoutParams(payInfoParams);					
								payInfo.setOrientation(LinearLayout.HORIZONTAL);
								payInfo.setGravity(Gravity.CENTER_VERTICAL);
									TextView pay_nickTV = new TextView(context);
									LayoutParams pay_nickTVParams =new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									pay_nickTVParams.leftMargin = space;
									pay_nickTV.setLayoutParams(pay_nickTVParams);
									pay_nickTV.setTextAppearance(context, android.R.style.TextAppearance_Medium);
									pay_nickTV.setSingleLine(true);
									pay_nickTV.setText("需支付沃币:");
									pay_nickTV.setTextColor(Color.parseColor("#686868"));
										
									MarqueeTextView pay_nick = new MarqueeTextView(context);
									LinearLayout.LayoutParams pay_nickParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									pay_nick.setLayoutParams(pay_nickParams);
									pay_nick.setTextAppearance(context, android.R.style.TextAppearance_Medium);
									pay_nick.setEllipsize( TextUtils.TruncateAt.MARQUEE);
									pay_nick.setSingleLine(true);
									// Red amount with 元 appended, taken from
									// orderInfo.getCreateTime().
									pay_nick.setText(orderInfo.getCreateTime()+"元");
									pay_nick.setTextColor(Color.parseColor("#ff0600"));
									
								payInfo.addView(pay_nickTV);
								payInfo.addView(pay_nick);
									
								// The second row pairs provider with customer service. The third
								// row below holds only the amount cell, leaving its right half
								// empty.
								corporation.addView(corporationInfo);
							
								corporation.addView(cusServiceInfo);
							
								pay.addView(payInfo);
							
						
						// Only two dividers are needed, one between each pair of the three rows.
						View view=new View(context);												//分隔线
						view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
						view.setBackgroundDrawable(ViewUtils.getDividerDrawable());
							
						View view2=new View(context);												//分隔线
						view2.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
						view2.setBackgroundDrawable(ViewUtils.getDividerDrawable());
						
						
					infoLayout.addView(name);
					infoLayout.addView(view);
					infoLayout.addView(corporation);
					
					infoLayout.addView(view2);
					infoLayout.addView(pay);
						
				// The button bar is 15/100 of height, 162 px at 1080.
				LayoutParams allButtonParams = new LayoutParams(LayoutParams.FILL_PARENT, height*15/100);	//按钮Layout
				allButtonParams.setMargins(space, 0, space, spaceHalf);
				LinearLayout allButton = new LinearLayout(context);
				allButton.setLayoutParams(allButtonParams);

				if(isPanda){
					// The confirm button gets 50/66 of width here: 1920*50/66 = 1454. The other
					// button gets 1920*13/66 = 378. With the 27 px gap they total 1859, within the
					// 1866 px left after the bar's margins.
					LayoutParams okParam = new LayoutParams((width)*50/66,LayoutParams.FILL_PARENT);
					okParam.rightMargin = space;
					final Button order = new Button(context);
					order.setLayoutParams(okParam);
					order.setTextAppearance(context, android.R.style.TextAppearance_Medium);
					order.setText("确认支付");
					order.setTextColor(Color.WHITE);
					order.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"ensure.9.png"),ViewUtils.loadDrawable(context,"ensure_click.9.png")));
					
					LayoutParams otherParam = new LayoutParams(width*13/66,LayoutParams.FILL_PARENT);
					final Button other = new Button(context);   
					other.setLayoutParams(otherParam);
					other.setTextAppearance(context, android.R.style.TextAppearance_Small);
					other.setText("其他支付方式");
					other.setTextColor(Color.WHITE);
					other.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"otherpay.9.png"),ViewUtils.loadDrawable(context,"otherpay_click.9.png")));

					allButton.addView(order);
					allButton.addView(other);
					
					// Same confirm flow and nested ConfirmPayDialog handling as the stacked
					// branch.
					order.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							order.setEnabled(false);
							if(ConnectionUtils.getConnectionType(PayDialog3.this.context)==1 ){
								StatsReporter.report(PayDialog3.this.context, "", "639", "", "true");
								new ConfirmPayDialog(PayDialog3.this.context, new ExitChoiceListener() {

									@Override
									public void onChoice(int choice) {
										if(choice==1){
											callback.onChoice(1);
											dismiss();
										}else if(choice==2){
											StatsReporter.report(PayDialog3.this.context, "", "642", "", "true");
										}
									}
								}).show();
							}else{
								callback.onChoice(1);
								dismiss();
							}
							order.setEnabled(true);
						}
					});
					
					// Reports code 4 and dismisses, matching the stacked branch.
					other.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							other.setEnabled(false);
							callback.onChoice(4);
							dismiss();
							other.setEnabled(true);
						}
					});
				}else{
					
					LayoutParams okParam = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
					final Button order = new Button(context);
					order.setLayoutParams(okParam);
					order.setTextAppearance(context, android.R.style.TextAppearance_Medium);
					order.setText("确认支付");
					order.setTextColor(Color.WHITE);
					order.setBackgroundDrawable(SelectorFactory.createSelector(ViewUtils.loadDrawable(context,"ensure.9.png"),ViewUtils.loadDrawable(context,"ensure_click.9.png")));
					
	
					allButton.addView(order);
					
					// Single-button variant of the same confirm flow.
					order.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							order.setEnabled(false);
							if(ConnectionUtils.getConnectionType(PayDialog3.this.context)==1 ){
								StatsReporter.report(PayDialog3.this.context, "", "639", "", "true");
								new ConfirmPayDialog(PayDialog3.this.context, new ExitChoiceListener() {

									@Override
									public void onChoice(int choice) {
										if(choice==1){
											callback.onChoice(1);
											dismiss();
										}else if(choice==2){
											StatsReporter.report(PayDialog3.this.context, "", "642", "", "true");
										}
									}
								}).show();
							}else{
								callback.onChoice(1);
								dismiss();
							}
							order.setEnabled(true);
						}
					});
					
				}
				
				LayoutParams tipTVContentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// The tip row here uses spaceHalf as its bottom margin rather than a fraction of
				// height.
				tipTVContentParams.setMargins(0, 0, 0, spaceHalf);
				LinearLayout tipTVContent = new LinearLayout(context);
				tipTVContent.setLayoutParams(tipTVContentParams);
				tipTVContent.setOrientation(LinearLayout.HORIZONTAL);
				tipTVContent.setGravity(Gravity.CENTER);
				
					TextView tipTV = new TextView(context);
					tipTV.setGravity(Gravity.CENTER_HORIZONTAL);
					ViewGroup.LayoutParams tipTVParam = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					tipTV.setLayoutParams(tipTVParam);
					// Same deduction notice as the stacked branch, with the same embedded amount.
					tipTV.setText("亲爱的用户欢迎使用手机话费支付功能,点击【确认】后将从您的话费中扣除"+orderInfo.getCreateTime()+"元(不包含短信费用)");
					tipTV.setTextColor(Color.parseColor("#686868"));
					tipTV.setTextSize(12);
					
				tipTVContent.addView(tipTV);	
				// Full-width divider placed between the tip text and the single footer row.
				View view5=new View(context);																				//分隔线
				view5.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, 1));
				view5.setBackgroundDrawable(ViewUtils.getDividerDrawable());
			
				LayoutParams bottomLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, height*10/100);	//版权、版本号与兑换码
				bottomLayoutParams.gravity=Gravity.CENTER_VERTICAL;
				bottomLayoutParams.leftMargin=spaceline;
				RelativeLayout bottomLayout = new RelativeLayout(context);
				bottomLayout.setLayoutParams(bottomLayoutParams);
				
					RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					TextView txtTitle =new TextView(context);
					txtTitle.setLayoutParams(titleParams);
					txtTitle.setTextAppearance(context,android.R.style.TextAppearance_Small);
					txtTitle.setText("版权所有 中国联通");
					txtTitle.setTextColor(Color.parseColor("#b4b4b4"));

					// The version label is fixed at a quarter of the width (480 px at 1920) and
					// uses a marquee, so a long version string stays inside that width instead of
					// widening the view.
					RelativeLayout.LayoutParams versionTvParams = new RelativeLayout.LayoutParams(width/4, LayoutParams.WRAP_CONTENT);
					versionTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					versionTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
					MarqueeTextView versionTv =new MarqueeTextView(context);				//版本号
					versionTv.setLayoutParams(versionTvParams);
					versionTv.setTextAppearance(context,android.R.style.TextAppearance_Small);
					versionTv.setText("V"+MyApplication.versionName);
					versionTv.setTextColor(Color.parseColor("#b4b4b4"));
					versionTv.setSingleLine(true);
					versionTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					
					RelativeLayout.LayoutParams exchangecodeTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					exchangecodeTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					exchangecodeTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
					exchangecodeTvParams.rightMargin = spaceline;
					final TextView exchangecodeTv =new TextView(context);		//兑换码
					exchangecodeTv.setLayoutParams(exchangecodeTvParams);
					exchangecodeTv.setTextAppearance(context,android.R.style.TextAppearance_Small);
					exchangecodeTv.setText("兑换码");
					// As in the stacked branch, this overwrites the paint's entire flag set with
					// the single value.
					exchangecodeTv.getPaint().setFlags(8);
					exchangecodeTv.setTextColor(Color.RED);
					
				bottomLayout.addView(txtTitle);
				bottomLayout.addView(versionTv);
				bottomLayout.addView(exchangecodeTv);

				
			   	// Body order is info box, buttons, tip, divider, footer row.
			   	contentView.addView(infoLayout);														//父布局<--子布局
			   		contentView.addView(allButton);
			   		contentView.addView(tipTVContent);
			   		
					contentView.addView(view5);
			   		contentView.addView(bottomLayout);
					
				rootLayout.addView(logoLayout);														//父布局<--子布局

					
				rootLayout.addView(contentTitleView);
				rootLayout.addView(contentView);
		
				
		// Exchange-code handling identical to the stacked branch: only choice 2 reports code 2 and
		// dismisses.
		exchangecodeTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				exchangecodeTv.setEnabled(false);
				new ExitConfirmDialog(context, new ExitChoiceListener() {
					
					@Override
					public void onChoice(int choice) {
						if(choice==2){
							callback.onChoice(2);
							dismiss();
						}
					}
				}).show();
				exchangecodeTv.setEnabled(true);
			}
		});
				
		

		// The back arrow reports code 3 and dismisses, as in the stacked branch.
		btnTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				btnTitle.setEnabled(false);
				callback.onChoice(3);
				dismiss();
				btnTitle.setEnabled(true);
			}
		});
	   	
	}
		// Both branches reach here with rootLayout filled. It becomes the ScrollView's only child,
		// which is the most a ScrollView accepts.
		scrollView.addView(rootLayout);
		setContentView(scrollView);
		// Outside touches do not close the dialog; together with onKeyDown, this leaves the button
		// handlers as the practical way to leave.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * A back press with repeat count 0 is consumed by returning true, so the first press does
	 * nothing. Held-key repeats and every other key fall through to Dialog's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
