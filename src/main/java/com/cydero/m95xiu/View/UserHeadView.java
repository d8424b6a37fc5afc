/*
 * Shows a user's profile header: avatar, name, ID, signature, VIP badge, cars, family, star and
 * wealth levels, and buttons for follow, live room and back. initView inflates the layout once,
 * caches the child views, sends their clicks here and shows a rounded default avatar. setUser then
 * fills or hides the children from a UserInfo, and a null user hides most of them. onClick works
 * from the user and family that setUser stored, so the follow, live, car and family clicks do
 * nothing before a user is set. Car work is posted to a Handler, and release cancels it and
 * recycles the default avatar bitmap.
 */
package com.cydero.m95xiu.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.view.MoveItemView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyInfoActivity;
import com.cydero.m95xiu.UserCarActivity;
import com.cydero.m95xiu.bean.Family;
import com.cydero.m95xiu.bean.UserInfo;
import com.cydero.m95xiu.util.ActivityUtil;
import com.cydero.m95xiu.util.ApiClient;
import com.cydero.m95xiu.util.DialogUtil;
import com.cydero.m95xiu.util.FollowApi;
import com.cydero.m95xiu.util.IntentExtras;
import com.cydero.m95xiu.util.SessionManager;
import com.cydero.m95xiu.img.ImageLoader;
import com.cydero.m95xiu.img.RoundedBitmapDrawable;
import com.cydero.m95xiu.live.util.LevelUtil;
import com.cydero.m95xiu.login.LoginActivity;

public class UserHeadView extends FrameLayout implements View.OnClickListener {
	/**
	 * Kept from the constructor and used for inflating, image loading, dialogs, toasts and
	 * starting activities.
	 */
	Context context;
	/**关注**/
	TextView attendView;
	/**直播中**/
	private TextView liveView;
	/**头像**/
	private ImageView avatarView,
	/**vip标志**/ 
	vipView,
	/**返回**/
	backView;
	
	/**豪车布局**/
	private LinearLayout carLayout;
	
	/**用户名**/
	private TextView nameView,
	/**ID**/
	idView,
	/**个性签名**/
	signatureView,
	/**豪车更多按钮**/
	moreCarView,
	/**无豪车**/
	 noCarView,
	/**动态文字**/
	dynamicView,
	/**暂无动态**/
	noDynamicView;
	CarItemView[] carItems;
	private View lineBelowNoCar;
	/**明星等级**/
	private MineItemView starItem;
	private MineItemView wealthItem;
	/**帮会**/
	private MoveItemView familyItem;
	/**
	 * Set only by a non-null setUser call and never cleared, so after setUser(null) the clicks
	 * still act on the previous user.
	 */
	UserInfo user;
	/**
	 * Created lazily, the first time a user with cars is shown, on the thread calling setUser,
	 * which therefore needs a Looper. release removes its queued work and drops it.
	 */
	private Handler handler;
	/**
	 * Read from the user on each non-null setUser and used by the family click. It is stored even
	 * when the family is not joined, but the family item is then disabled.
	 */
	private Family family;
	public UserHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public UserHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}

	public UserHeadView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		inflate(this.context, R.layout.user_head_view, this);
		attendView = (TextView) findViewById(R.id.tv_attend);
		liveView = (TextView) findViewById(R.id.tv_living);
		avatarView = (ImageView) findViewById(R.id.iv_user_head);
		vipView = (ImageView) findViewById(R.id.iv_vip);
		backView = (ImageView) findViewById(R.id.iv_back);
		carLayout = (LinearLayout) findViewById(R.id.ll_car);
		nameView = (TextView) findViewById(R.id.tv_user_name);
		idView = (TextView) findViewById(R.id.tv_user_id);
		signatureView = (TextView) findViewById(R.id.tv_signature);
		moreCarView = (TextView) findViewById(R.id.tv_more_car);
		noCarView = (TextView) findViewById(R.id.tv_no_car);
		dynamicView = (TextView) findViewById(R.id.id_stickynavlayout_indicator);
		carItems = new CarItemView[3];
		carItems[0] = (CarItemView) findViewById(R.id.car_item1);
		carItems[1] = (CarItemView) findViewById(R.id.car_item2);
		carItems[2] = (CarItemView) findViewById(R.id.car_item3);
		lineBelowNoCar = findViewById(R.id.line_below_tv_no_car);
		starItem = (MineItemView) findViewById(R.id.item_star);
		wealthItem = (MineItemView) findViewById(R.id.item_wealth);
		familyItem = (MoveItemView) findViewById(R.id.item_family);
		noDynamicView = (TextView) findViewById(R.id.tv_no_dynamic_indicator);
		
		// These five views all send their clicks to onClick, which switches on the view id.
		attendView.setOnClickListener(this);
		liveView.setOnClickListener(this);
		moreCarView.setOnClickListener(this);
		familyItem.setOnClickListener(this);
		backView.setOnClickListener(this);
		// The default avatar is decoded into a field so that release can recycle it. It is shown
		// until setUser asks ImageLoader for the user's own avatar.
		avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_user_icon);
		RoundedBitmapDrawable rounded = new RoundedBitmapDrawable(avatarBitmap);
		
		avatarView.setImageDrawable(rounded);
	}

	private Bitmap avatarBitmap;
	
	/**
	 * Can be called again with another user: each branch sets visibility explicitly for the views
	 * it handles, so the latest call wins. A null argument keeps the earlier user field but hides
	 * the user-specific views and shows the no-car state.
	 */
	public void setUser(UserInfo u) {
		wealthItem.setContent(R.drawable.user_wealth, "财富等级");
		familyItem.setContent(R.drawable.user_family, "Ta的帮会");
		if (u != null) {
			this.user = u;
			
			vipView.setVisibility(View.VISIBLE);
			idView.setVisibility(View.VISIBLE);
			signatureView.setVisibility(View.VISIBLE);
			nameView.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(context, user.getAvatarUrl(), avatarView, false, "", 0, 0);
			String userCarList = user.getCarList();
			// A null or empty car string means no cars: the car row and more button are hidden,
			// and the no-car text and its divider are shown. Otherwise it is the reverse, and the
			// string goes to a posted CarListRunnable, which runs after this call returns.
			if(userCarList == null || userCarList.equals("")){
				carLayout.setVisibility(View.GONE);
				noCarView.setVisibility(View.VISIBLE);
				lineBelowNoCar.setVisibility(View.VISIBLE);
				moreCarView.setVisibility(View.GONE);
			}else{
				carLayout.setVisibility(View.VISIBLE);
				noCarView.setVisibility(View.GONE);
				moreCarView.setVisibility(View.VISIBLE);
				lineBelowNoCar.setVisibility(View.GONE);
				if (handler == null) {
					handler = new Handler();
				}
				handler.post(new CarListRunnable(this,userCarList));
			}
			nameView.setText(user.getNickname());
			// The user id is an int joined as text, so an id of 1234 shows as "ID:1234".
			idView.setText("ID:"+user.getUserId());
			if(user.getSignature() != null && !user.getSignature().equals("")){
				signatureView.setText(user.getSignature());
			}else{
				signatureView.setText("还没设置个性签名");
			}
			family = user.getFamily();
			// A family counts only when it exists, has a non-empty id and has join state 2. Any
			// other case shows the no-family text, hides the go label and disables the item, so it
			// takes no clicks.
			if(family == null ||family.getId() == null||family.getId().equals("") ||family.getJoinState() != 2){
				familyItem.getTv_subtitle().setVisibility(View.VISIBLE);
				familyItem.getTv_subtitle().setText("Ta还没加入任何帮会");
				familyItem.getTv_go().setVisibility(View.GONE);
				familyItem.getTv_subtitle().setText("Ta还没加入任何帮会");
				familyItem.setEnabled(false);
			}else{
				familyItem.getTv_subtitle().setVisibility(View.VISIBLE);
				familyItem.getTv_subtitle().setText(family.getName());
				// For a joined family, the go label is restyled as a badge showing the family mark
				// text, with its compound drawables cleared.
				familyItem.getTv_go().setBackgroundResource(R.drawable.family_mark);
				familyItem.getTv_go().setTextAppearance(context, R.style.tv_shadow_style);
				familyItem.getTv_go().setText(family.getMarkText());
				familyItem.getTv_go().setCompoundDrawables(null, null, null,null);
				familyItem.setEnabled(true);
			}
			
			// 1: the user has an anchor account
			if(user.getAnchorFlag() == 1){
				attendView.setVisibility(View.VISIBLE);
				liveView.setVisibility(View.VISIBLE);
				starItem.setVisibility(View.VISIBLE);
				dynamicView.setVisibility(View.VISIBLE);
				if (user.isLiving()) {
					liveView.setText("直播中");
				} else {
					liveView.setText("休息中");
				}
				// The attend list is matched by string, so the int id is turned into text first.
				// For example, 1234 is looked up as "1234".
				if(SessionManager.getInstance().getUser().getAttendList().contains(user.getUserId()+"")){
					attendView.setText("已关注");
					attendView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.user_attend_success, 0, 0);
				}else{
					attendView.setText("关注");
					attendView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.user_document_attend, 0, 0);
				}
				// A count of 3 reads "Ta的动态（3）". The no-dynamics notice shows only when the count
				// is 0 or less.
				dynamicView.setText("Ta的动态（"+user.getDynamicCount()+"）");
				if(user.getDynamicCount() > 0){
					noDynamicView.setVisibility(View.GONE);
				}else{
					noDynamicView.setVisibility(View.VISIBLE);
				}
				starItem.setContent(R.drawable.user_star, "明星等级");
				starItem.getIv_go().setImageResource(LevelUtil.getStarLevelInfo(user.getStarLevel()).iconRes);
				// setPadding takes raw pixels, so this 16 is not scaled for screen density.
				starItem.getIv_go().setPadding(0, 0, 16, 0);
				starItem.getIv_tips().setVisibility(View.INVISIBLE);
				starItem.getIv_tips_selector().setVisibility(View.INVISIBLE);
			}else{
				// Users who are not anchors get no follow, live, star or dynamics views.
				noDynamicView.setVisibility(View.GONE);
				dynamicView.setVisibility(View.GONE);
				noDynamicView.setVisibility(View.GONE);
				starItem.setVisibility(View.GONE);
				attendView.setVisibility(View.GONE);
				liveView.setVisibility(View.GONE);
			}
			
			// The wealth icon is set for every non-null user, anchor or not. The tips icons are
			// made INVISIBLE, so they still keep their space.
			wealthItem.getIv_go().setImageResource(LevelUtil.getWealthLevelInfo(user.getWealthLevel()).iconRes);
			wealthItem.getIv_tips().setVisibility(View.INVISIBLE);
			wealthItem.getIv_tips_selector().setVisibility(View.INVISIBLE);
			//1 vip, 2 svip
			switch (user.getVipType()) {
			case 1:
				vipView.setImageResource(R.drawable.ic_vip_smaller);
				break;
			case 2:
				vipView.setImageResource(R.drawable.ic_svip_smaller);
				break;
			// Any VIP type other than 1 or 2, including 0, shows the no-vip image while the badge
			// stays visible.
			default:
				vipView.setImageResource(R.drawable.no_vip);
				break;
			}
		} else {
			attendView.setVisibility(View.GONE);
			liveView.setVisibility(View.GONE);
			vipView.setVisibility(View.GONE);
			idView.setVisibility(View.GONE);
			signatureView.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			dynamicView.setVisibility(View.GONE);
			noDynamicView.setVisibility(View.GONE);
			starItem.setVisibility(View.GONE);
			// With no user, the wealth icon is blanked with a transparent color resource instead
			// of being hidden.
			wealthItem.getIv_go().setImageResource(R.color.transparent);
			
			carLayout.setVisibility(View.GONE);
			noCarView.setVisibility(View.VISIBLE);
			lineBelowNoCar.setVisibility(View.VISIBLE);
			moreCarView.setVisibility(View.GONE);
		}
	}
	/**
	 * Reached only from the live click, once the user is set, is an anchor and is living. It shows
	 * a loading dialog, posts the user id as "uid" to the room path and leaves the reply to
	 * SkipRoomCallback, which is given this view.
	 */
	private void skipRoom(){
		
		DialogUtil.showLoading(context, "", "跳转中...", false, null);
		com.a.a.a.w params = new com.a.a.a.w();
		params.a("uid", user.getUserId());
		ApiClient.post("/user/skip_room.php",
				params, new SkipRoomCallback(this));
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.iv_back:
			// Back finishes the hosting screen only when the context is an Activity. Otherwise the
			// click does nothing.
			if(context instanceof Activity){
				((Activity)context).finish();
			}
			break;
		case R.id.tv_attend:
			if(user != null){
				// Following needs a login. Without one, the login screen opens and no request is
				// sent.
				if (!SessionManager.getInstance().isLogin()) {
					ActivityUtil.startActivity(context, LoginActivity.class, null);
					return;
				}
				// This click reads the session's attend list, the same list setUser marks the
				// state from, so the request toggles the shown state.
				boolean isFollowed = SessionManager.getInstance().getUser().getAttendList().contains(user.getUserId()+"");
				DialogUtil.showLoading(context, "", "请求中...", true, null);
				// Sends the opposite of the current state, from the session user's uid to this
				// user's id, both as strings: an unfollowed user gets true, a followed one false.
				FollowApi.setFollow(
						!isFollowed,
						SessionManager.getInstance().getUser().getUid() + "",
						user.getUserId() + "", new FollowCallback(this));
			}
			break;
		case R.id.tv_living:
			if(user != null){
				// A non-anchor gets the not-an-anchor toast. An anchor who is not living gets the
				// not-live toast, and only a living anchor leads to skipRoom.
				if(user.getAnchorFlag() == 1){
					if(user.isLiving()){
						skipRoom();
					}else{
						ActivityUtil.showToast(context, "该主播未在直播");
					}
				}else{
					ActivityUtil.showToast(context, "该用户暂未开通主播");
				}
			}
			break;
		case R.id.item_family:
			// Since the outer check already needs a family, the inner test turns away only a null
			// or empty id. A valid family is passed to FamilyInfoActivity as a Serializable extra.
			if(family != null && user != null){
				if(family == null || family.getId()==null || family.getId().equals("")){
					ActivityUtil.showToast(context, "该用户还没加入任何帮会");
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable(IntentExtras.FAMILY, family);
					Intent intent = new Intent(context, FamilyInfoActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
			break;
		case R.id.tv_more_car:
			if(user != null){
				// The car screen gets the user id and the raw car list and car time strings under
				// these keys.
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", user.getUserId());
				bundle.putString("user_all_car", user.getCarList());
				bundle.putString("user_car_time", user.getCarTime());
				ActivityUtil.startActivity(context, UserCarActivity.class,bundle);
			}
			break;
		}
	}
	
	/**
	 * Call this only when the view is going away: it cancels queued car work and recycles the
	 * bitmap the default avatar was built from. Both fields are nulled, so a second call does
	 * nothing.
	 */
	public void release(){
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(avatarBitmap != null){
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
	}
}
