/*
 * Shows another user's profile page. onCreate reads a "uid" extra and closes the screen when it is
 * absent or empty; otherwise loadData asks the server for that profile. Only a reply with result 1
 * builds a UserDocumentBean and then runs initViews, showUserInfo and setListeners in that order:
 * showUserInfo writes into the views that initViews looks up, and listeners are attached only once
 * there is data to act on. showUserInfo fills the page from the document and from CarManager's
 * badge and car catalogs and stores familyBean. onClick then uses userDocument and familyBean to
 * open related screens or to toggle following through LiveUtil.
 */
package com.cydero.m95xiu.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.BadgeActivity;
import com.cydero.m95xiu.BaseActivity;
import com.cydero.m95xiu.DynamicOfTa;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.UserCarActivity;
import com.cydero.m95xiu.View.CarItemView;
import com.cydero.m95xiu.View.FamilyMarkView;
import com.cydero.m95xiu.View.ShowGoodNumberView;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.UserDocumentBean;
import com.cydero.m95xiu.callback.BooleanCallback;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class UserActivityV2 extends BaseActivity implements View.OnClickListener {

	private Context context;
	/**
	 * Assigned only in the success branch of the profile callback, so it stays null while the
	 * request is pending or after it fails.
	 */
	private UserDocumentBean userDocument;
	/**
	 * Taken from the "uid" extra and sent unchanged as the "uid" request parameter.
	 */
	private String userId;

	private RelativeLayout familyLayout;
	private ImageView familyHeadImage;
	private ImageView familyPositionImage;
	private TextView familyNameText;
	private FamilyMarkView familyMarkView;
	private RelativeLayout haveFamilyLayout;
	private TextView noFamilyText;
	private ImageView familyArrowImage;

	private ImageView settingImage;
	private ImageView notificationImage;
	private ImageView userHeadImage;
	private ImageView headCoverImage;
	private ImageView editInfoImage;
	private TextView userNameText;
	private TextView userIdText;
	private ImageView vipImage;
	private ImageView wealthImage;
	private ImageView diamondImage;
	private ImageView degreeExplainImage;
	private TextView signatureText;
	private TextView dynamicText;
	private LinearLayout badgeLayout;
	private TextView moreBadgeText;
	private TextView noBadgeText;
	private LinearLayout carLayout;
	private TextView moreCarText;
	private TextView noCarText;
	private RelativeLayout dynamicLayout;
	private TextView livingText;
	private TextView attendText;

	private LinearLayout tipLayout;
	private ShowGoodNumberView goodNumberView;
	/**
	 * Copied from the document in showUserInfo so the family row's click handler can read the
	 * family id later.
	 */
	private FamilyBean familyBean;

	/**
	 * Four badge slots, rebuilt on each showUserInfo call.
	 */
	private CarItemView[] badgeItems;
	/**
	 * Three car slots; unlike the badge slots they are not reset before binding.
	 */
	private CarItemView[] carItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_head_view_v2);
		pageName = "个人档案";
		context = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("uid");
			// A null or empty uid closes the screen without sending any request, as does a missing
			// extras bundle.
			if (userId != null && !userId.equals("")) {
				loadData();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Posts the uid to the profile endpoint, and the listener below receives the outcome.
	 */
	public void loadData() {
		RequestParams rp = new RequestParams();
		rp.putString("uid", userId);
		ApiRequest.getJson("/myprofile/profileinfo.php", rp,
				new HttpListener() {

					@Override
					public void onHttpListener(boolean isSucc, Object o) {
						// The cast assumes the response object is a JSONObject or null; null is
						// handled in onProfileLoaded.
						onProfileLoaded(isSucc, (JSONObject) o);
					}

					public void onProfileLoaded(boolean isSucc, JSONObject obj) {
						Log.i("result",
								"个人档案obj：" + (obj == null ? "null" : obj.toString()));
						// Success needs a successful request, a non-null body and result equal to
						// 1. Any other case shows the unknown-error toast and closes the page, so
						// the views are never filled.
						if (isSucc && obj != null && obj.optInt("result") == 1) {
							userDocument = new UserDocumentBean(obj);
							// initViews must run before showUserInfo, because showUserInfo
							// dereferences the view fields it sets.
							initViews();
							showUserInfo();
							setListeners();
						} else {
							AndroidUtils.showToast(UserActivityV2.this,
									R.string.unknow_err);
							UserActivityV2.this.finish();
						}
					}
				});
	}

	/**
	 * 根据档案数据显示内容
	 */
	public void showUserInfo() {
        // These controls belong to the owner's own profile, so they are hidden on this page.
        settingImage.setVisibility(View.GONE);
        editInfoImage.setVisibility(View.GONE);
        degreeExplainImage.setVisibility(View.GONE);
		// 用户头像
		ImageLoader.loadCircleImage(LokApp.getInstance(),
				userDocument.getuAvatarUrl(), userHeadImage,
				R.drawable.img_user_icon);
		// LevelConfig maps the star level to an entry whose resId is the drawable shown; the
		// wealth icon below works the same way.
		diamondImage.setImageResource(LevelConfig.getStarLevel(userDocument.getuStarLev()).resId);
		userNameText.setText(userDocument.getuNickName());
		
		// VIP types 1, 2 and 3 select the vip, svip and dvip icons; 0 or any other value shows the
		// no-VIP icon.
		switch (userDocument.getVipType()) {
		case 1:
			vipImage.setImageResource(R.drawable.ic_vip_smaller);
			break;
		case 2:
			vipImage.setImageResource(R.drawable.ic_svip_smaller);
			break;
		case 3:
			vipImage.setImageResource(R.drawable.ic_dvip_smaller);
			break;
		default:
			vipImage.setImageResource(R.drawable.no_vip);
			break;
		}
		wealthImage.setImageResource(LevelConfig.getWealthLevel(userDocument.getuWealthLev()).resId);
		// An empty or null signature shows the centred placeholder. Otherwise newlines become
		// spaces, so "a\nb" displays as "a b", left aligned.
		if (TextUtils.isEmpty(userDocument.getuSignature())) {
			signatureText.setGravity(Gravity.CENTER);
			signatureText.setText("暂无签名");
		} else {
			signatureText.setGravity(Gravity.LEFT);
			String nickName = userDocument.getuSignature().replace('\n',' ');
			signatureText.setText(nickName);
		}
		familyBean = userDocument.getUserFamilyBean();
		// A family counts as joined only with a non-empty id, createStatus 2 and familyStatus 1.
		// Otherwise the row is disabled, so taps on it do not reach onClick, and the "no family"
		// text is shown.
		if (familyBean != null && !TextUtils.isEmpty(familyBean.getId()) && familyBean.getCreateStatus() == 2  && familyBean.getFamilyStatus() == 1) {
			familyLayout.setEnabled(true);
			noFamilyText.setVisibility(View.GONE);
			haveFamilyLayout.setVisibility(View.VISIBLE);
			familyMarkView.setMark(familyBean.getFamilyLevel(), familyBean.getBadgeName());
			familyNameText.setText(familyBean.getFamilyName());
			ImageLoader.loadCircleImage(LokApp.getInstance(),
					familyBean.getFamilyUrl(), familyHeadImage,
					R.drawable.img_user_icon);
			// Made visible first so that ranks 1 to 5 show their drawable. Rank 0 or any unknown
			// rank sets it INVISIBLE, which keeps its space, and clears the mark view's padding.
			familyPositionImage.setVisibility(View.VISIBLE);
			
			switch (familyBean.getMemberActor()) {
			case 0:
				familyPositionImage.setVisibility(View.INVISIBLE);
				familyMarkView.setPadding(0, 0, 0, 0);
				
				break;
			case 1:
				familyPositionImage.setImageResource(R.drawable.user_family_first);
				break;
			case 2:
				familyPositionImage.setImageResource(R.drawable.user_family_second);
				break;
			case 3:
				familyPositionImage.setImageResource(R.drawable.user_family_third);
				break;
			case 4:
				familyPositionImage.setImageResource(R.drawable.user_family_fourth);
				break;
			case 5:
				familyPositionImage.setImageResource(R.drawable.user_family_fifth);
				break;
			default:
				familyPositionImage.setVisibility(View.INVISIBLE);
				familyMarkView.setPadding(0, 0, 0, 0);
				break;
			}
		} else {
			familyLayout.setEnabled(false);
			haveFamilyLayout.setVisibility(View.INVISIBLE);
			familyArrowImage.setVisibility(View.INVISIBLE);
			noFamilyText.setVisibility(View.VISIBLE);
		}
		// 1表示主播
		if (userDocument.getuType() == 1) {
			attendText.setVisibility(View.VISIBLE);
			livingText.setVisibility(View.VISIBLE);
			dynamicLayout.setVisibility(View.VISIBLE);

			// A live host gets a label whose icon depends on live_mode: 1 uses the living icon and
			// any other mode the phone icon. A resting host gets the resting icon.
			if (userDocument.isPlay()) {
				livingText.setText("直播中");
				if (userDocument.getLive_mode() == 1) {
					livingText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.user_living_selector, 0, 0);
				} else {
					livingText.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.user_phone_selector, 0, 0);
				}
			} else {
				livingText.setText("休息中");
				livingText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.user_living_selector_no, 0, 0);
			}
			// The follow state comes from the logged-in user's locally stored attention IDs,
			// matched against the profile uId as a string.
			if (AppPreferences
					.getInstance()
					.getUser()
					.getAttentionIDS()
					.contains(String.valueOf(userDocument.getuId()))) {
				attendText.setText("已关注");
				attendText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.user_document_attend_success, 0, 0);
			} else {
				attendText.setText("关注");
				attendText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.user_document_attend, 0, 0);
			}
			// A dynamic count of 5, for example, yields "Ta的动态（5）".
			dynamicText.setText(new StringBuilder("Ta的动态（").append(
					userDocument.getDynamicAcount()).append("）").toString());
		} else {
			dynamicLayout.setVisibility(View.GONE);
			attendText.setVisibility(View.GONE);
			livingText.setVisibility(View.GONE);
		}
		
		// All four slots are first bound to null, so any slot not filled below keeps the empty
		// state.
		badgeItems = new CarItemView[4];
		
		badgeItems[0] = (CarItemView) findViewById(R.id.badge_item1);
		badgeItems[0].bindBadge(null, false, false);
		badgeItems[1] = (CarItemView) findViewById(R.id.badge_item2);
		badgeItems[1].bindBadge(null, false, false);
		badgeItems[2] = (CarItemView) findViewById(R.id.badge_item3);
		badgeItems[2].bindBadge(null, false, false);
		badgeItems[3] = (CarItemView) findViewById(R.id.badge_item4);
		badgeItems[3].bindBadge(null, false, false);
		//徽章，逗号分隔徽章Id
		HashSet<String> haveBagdeSet = new HashSet<String>();
		List<BadgeIconBean> list = new ArrayList<BadgeIconBean>();
		if (!TextUtils.isEmpty(userDocument.getAllBadgeIds())) {
			// Each token goes through Integer.valueOf to look up the badge catalog, and a
			// non-numeric token throws NumberFormatException. Owned badges missing from the
			// catalog, or hidden from detail, are skipped.
			String [] everyIds = userDocument.getAllBadgeIds().split(",");
			badgeLayout.setVisibility(View.VISIBLE);
			noBadgeText.setVisibility(View.GONE);
			for (int i = 0; i < everyIds.length; i++) {
					// Every owned id enters the set, even one not displayed, so it is never
					// offered again as an unowned filler.
					haveBagdeSet.add(everyIds[i]);
					BadgeIconBean bean = CarManager.getInstance().getBadgeIcons().get(Integer.valueOf(everyIds[i]));
					if (bean != null && bean.isShowInDetail()) {
						list.add(bean);
					}
			}
		}
		//拥有徽章不足4枚时用未拥有的徽章补足
		if (list.size() < 4) {
			// Walks CarManager's ordered badge id list. The filter depends on the viewer's type
			// from AppPreferences, not the profile owner's: a host viewer sees types 1 or 2, and
			// any other viewer sees every type except 1. Both skip owned, timed-out and hidden
			// badges. For example, one shown owned badge lets up to three fillers in before the
			// break.
			for (int i = 0; i < CarManager.getInstance().getBadgeIds().size(); i++) {
				BadgeIconBean bean = CarManager.getInstance().getBadgeIcons().get(CarManager.getInstance().getBadgeIds().get(i));
				if (AppPreferences.getInstance().getUser().getuType() == 1) {
					if (bean != null && haveBagdeSet.contains(""+bean.getId()) == false && !bean.isTimeOut() && (bean.getBadgeTyp() == 1 || bean.getBadgeTyp() == 2) && bean.isShowInDetail()) {
						list.add(bean);
						if (list.size() >= 4) break;
					}
				} else {
					if (bean != null && haveBagdeSet.contains(""+bean.getId()) == false && !bean.isTimeOut() && bean.getBadgeTyp() != 1 && bean.isShowInDetail()) {
						list.add(bean);
						if (list.size() >= 4) break;
					} 
				}
				
			}
		}
		// The no-badge text appears only when neither owned badges nor fillers produced an entry.
		if (list.size() < 1) {
			badgeLayout.setVisibility(View.GONE);
			noBadgeText.setVisibility(View.VISIBLE);
		} else {
			badgeLayout.setVisibility(View.VISIBLE);
			noBadgeText.setVisibility(View.GONE);
			// Owned badges were added first, so they take the leading slots and are bound with
			// true, while fillers are bound with false.
			for (int i = 0; i < Math.min(4, list.size()); i++) {
				badgeItems[i].setVisibility(View.VISIBLE);
				BadgeIconBean bean = list.get(i);
				if (haveBagdeSet.contains(""+bean.getId())) {
					badgeItems[i].bindBadge(bean, true, false);
				} else {
					badgeItems[i].bindBadge(bean, false, false);
				}
			}
		}
		carItems = new CarItemView[3];
		carItems[0] = (CarItemView) findViewById(R.id.car_item1);
		carItems[1] = (CarItemView) findViewById(R.id.car_item2);
		carItems[2] = (CarItemView) findViewById(R.id.car_item3);
		String aCarString = userDocument.getuAllCars();
		if (aCarString != null && !aCarString.equals("")) {
			carLayout.setVisibility(View.VISIBLE);
			noCarText.setVisibility(View.GONE);
			moreCarText.setVisibility(View.VISIBLE);

			// Car ids and car times are parallel comma lists: time i becomes the description of
			// car i. Only the first three ids are shown, so "5,9,12,20" shows cars 5, 9 and 12.
			String carTimeStr[] = userDocument.getuCarTime().split(",");
			String aCarStrings[] = aCarString.split(",");
			
			CarBean tempBean;
			int max = Math.min(aCarStrings.length, 3);
			for (int i = 0; i < max; i++) {
				tempBean = CarManager.getInstance().getCarMap().get(Integer.valueOf(aCarStrings[i]));
				if (tempBean != null) {
					tempBean.setCarDescription(carTimeStr[i]);
					carItems[i].setVisibility(View.VISIBLE);
					carItems[i].bindCar(tempBean, false);
				}else{
					// A car id missing from the catalog is only logged, and its slot keeps the
					// visibility it had.
					AppLog.info("result_user", "-------座驾bean为null");
				}
			}
		} else {
			carLayout.setVisibility(View.GONE);
			noCarText.setVisibility(View.VISIBLE);
			moreCarText.setVisibility(View.GONE);
		}
		
		//如果是靓号
		if (userDocument.getIs_liang().equals("1")) {
			// A special number replaces the plain "ID:" text with goodNumberView showing the sid.
			// Any other value of is_liang shows "ID:" followed by the sid.
			userIdText.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
			goodNumberView.setNumber(Integer.toString(userDocument.getSid()));
		} else {
			tipLayout.setVisibility(View.GONE);
			userIdText.setVisibility(View.VISIBLE);
			userIdText.setText("ID:"+userDocument.getSid());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The notification icon acts as the back control on this page.
		case R.id.iv_notification:
			finish();
			break;
		// 动态按钮
		case R.id.rl_dynamic:
			// DynamicOfTa receives the profile uid as a string under "uid", the same key this
			// screen reads.
			Bundle b = new Bundle();
			b.putString("uid", "" + userDocument.getuId());
			AndroidUtils.startActivityWithExtras(context, DynamicOfTa.class, b);
			break;
		case R.id.tv_attend:
			if (userDocument != null) {
				// A guest is sent to LoginActivity instead of changing the follow state.
				if (AppPreferences.getInstance().isLogin()) {
					// The current state is read from the stored attention IDs, and the request
					// asks for its opposite.
					final boolean isAttend = AppPreferences.getInstance().getUser()
							.getAttentionIDS().contains(String.valueOf(userDocument.getuId()));
					ProgressDialogHelper.showProgressDialog(context, "", "请求中...", true, null);
					LiveUtil.setFollowState(!isAttend,
							AppPreferences.getInstance().getUser()
									.getuId()+"", userDocument.getuId()+"", new BooleanCallback(){
								@Override
								public void onToggle(boolean success, boolean bool) {
									// The progress dialog is dismissed before any outcome is
									// reported. success true reports a follow result (bool true
									// means it worked), and success false reports an unfollow
									// result (bool true means it worked).
									ProgressDialogHelper.dismissProgressDialog();
									if(success){
										if(bool){
											AndroidUtils.showToast(context, "关注成功");
											attendText.setCompoundDrawablesWithIntrinsicBounds(0,
													R.drawable.user_document_attend_success, 0, 0);
											attendText.setText("已关注");
										}else{
											AndroidUtils.showToast(context, "关注失败");
										}
									}else{
										if(bool){
											AndroidUtils.showToast(context, "取消关注成功");
											attendText.setCompoundDrawablesWithIntrinsicBounds(0,
													R.drawable.user_attend_normal, 0, 0);
											attendText.setText("关注");
										}else{
											AndroidUtils.showToast(context, "取消关注失败");
										}
									}
								}
					}); 
				} else {
					// The login screen is started with no extras.
					AndroidUtils.startActivityWithExtras(context,
							LoginActivity.class, null);
				}
			}
			break;
		case R.id.tv_living:
			if (userDocument != null) {
				if (userDocument.getuType() == 1) {
					// Only hosts (type 1) have a room to enter, and the room is looked up by the
					// profile uId.
					LiveUtil.enterRoomByUid(context, userDocument.getuId());
				}else{
					AndroidUtils.showToast(context, "该用户暂未开通主播");
				}
			}
			break;


		//进入家族点击事件
		case R.id.rl_family_bqt:
			//判断是否是已加入家族
			if (familyBean != null && 
					userDocument != null && familyBean != null && familyBean.getId() != null && !familyBean.getId().equals("")) {
				// Reached only for a family with a non-empty id; FamilyDetailActivity gets it
				// under "family_id".
				Bundle bundle = new Bundle();
				bundle.putString("family_id", familyBean.getId());
				AndroidUtils.startActivityWithExtras(context, FamilyDetailActivity.class, bundle);
			}
			break;

		//徽章更多事件
		case R.id.tv_more_badge:
			Intent intent = new Intent(context, BadgeActivity.class);
			// The badge screen gets the owner's raw comma-separated badge ids and the owner's user
			// type, with the self flag false.
			intent.putExtra("badge_activity_is_self", false);
			intent.putExtra("badge_activity_badge_ids", userDocument.getAllBadgeIds());
			intent.putExtra("badge_activity_user_type", userDocument.getuType());
			context.startActivity(intent);
			break;
		//座驾更多事件
		case R.id.tv_more_car:
			Bundle carBundle = new Bundle();
			// The car screen gets the same raw comma lists of cars and times that showUserInfo
			// parsed, so it can show beyond the first three.
			carBundle.putInt("user_id", userDocument.getuId());
			carBundle.putString("user_all_car", userDocument.getuAllCars());
			carBundle.putString("user_car_time", userDocument.getuCarTime());
			AndroidUtils.startActivityWithExtras(context,UserCarActivity.class , carBundle);
			break;
		default:
			break;
		}
	}

	/**
	 * Needs the layout set in onCreate; every field here is used by showUserInfo and setListeners.
	 */
	private void initViews() {
		attendText = (TextView) findViewById(R.id.tv_attend);
		livingText = (TextView) findViewById(R.id.tv_living);
		familyNameText = (TextView) findViewById(R.id.tv_name_bqt);
		haveFamilyLayout = (RelativeLayout) findViewById(R.id.tv_have_family);
		familyLayout = (RelativeLayout) findViewById(R.id.rl_family_bqt);
		noFamilyText = (TextView) findViewById(R.id.tv_no_family);
		familyMarkView = (FamilyMarkView) findViewById(R.id.view_mark_bqt);
		familyHeadImage = (ImageView) findViewById(R.id.iv_head_bqt);
		familyPositionImage = (ImageView) findViewById(R.id.iv_family_position);
		familyArrowImage = (ImageView) findViewById(R.id.iv_go_bqt);
		settingImage = (ImageView) findViewById(R.id.iv_setting);
		notificationImage = (ImageView) findViewById(R.id.iv_notification);
		userHeadImage = (ImageView) findViewById(R.id.iv_user_head);
		headCoverImage = (ImageView) findViewById(R.id.iv_head_cover);
		editInfoImage = (ImageView) findViewById(R.id.iv_edit_my_info);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		userIdText = (TextView) findViewById(R.id.tv_user_id);
		vipImage = (ImageView) findViewById(R.id.iv_vip);
		wealthImage = (ImageView) findViewById(R.id.iv_wealth);
		diamondImage = (ImageView) findViewById(R.id.iv_diamond);
		degreeExplainImage = (ImageView) findViewById(R.id.iv_degree_explain);
		signatureText = (TextView) findViewById(R.id.tv_signature);
		dynamicText = (TextView) findViewById(R.id.tv_dynamic);
		badgeLayout = (LinearLayout) findViewById(R.id.ll_badge);
		moreBadgeText = (TextView) findViewById(R.id.tv_more_badge);
		noBadgeText = (TextView) findViewById(R.id.tv_no_badge);
		carLayout = (LinearLayout) findViewById(R.id.ll_car);
		moreCarText = (TextView) findViewById(R.id.tv_more_car);
		noCarText = (TextView) findViewById(R.id.tv_no_car);
		dynamicLayout = (RelativeLayout) findViewById(R.id.rl_dynamic);
		tipLayout = (LinearLayout) findViewById(R.id.ll_tip2);
		goodNumberView = (ShowGoodNumberView) findViewById(R.id.show_number);
	}

	/**
	 * Several of these views have no case in onClick and fall through to the default branch, which
	 * does nothing.
	 */
	private void setListeners() {
		settingImage.setOnClickListener(this);
		settingImage.setOnClickListener(this);
		notificationImage.setOnClickListener(this);
		userHeadImage.setOnClickListener(this);
		headCoverImage.setOnClickListener(this);
		editInfoImage.setOnClickListener(this);
		userNameText.setOnClickListener(this);
		userIdText.setOnClickListener(this);
		vipImage.setOnClickListener(this);
		wealthImage.setOnClickListener(this);
		diamondImage.setOnClickListener(this);
		degreeExplainImage.setOnClickListener(this);
		badgeLayout.setOnClickListener(this);
		moreBadgeText.setOnClickListener(this);
		noBadgeText.setOnClickListener(this);
		carLayout.setOnClickListener(this);
		moreCarText.setOnClickListener(this);
		noCarText.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
		familyLayout.setOnClickListener(this);
		livingText.setOnClickListener(this);
		attendText.setOnClickListener(this);
	}

}
