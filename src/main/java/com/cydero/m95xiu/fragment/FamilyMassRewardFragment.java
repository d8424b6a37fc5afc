/*
 * Shows a family's mass-gathering reward screen: the family level, a tip that depends on that
 * level, a seven-day streak track, and a three-page pager of reward boxes. onCreateView binds the
 * views and posts a measurement that builds the seven day markers once the track has a width.
 * onActivityCreated sends the boxes request, whose success callback stores the parsed box in
 * rewardBox and calls refreshView. refreshView reads the level from the stored user, fills the
 * texts, progress and day markers, installs the pager and swaps the loading view for the content.
 * Each box page calls back through onPageSwitch to move the shared pager one page left or right.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.FamilyMassRewardBoxBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import com.viewpagerindicator.CirclePageIndicator;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Acts as the page-switch listener for every box page it creates, so arrow taps on a page turn
 * this fragment's pager.
 */
public class FamilyMassRewardFragment extends BaseFragment implements
		FamilyRewardBoxFragment.OnPageSwitchListener {

	private TextView familyLevelText;
	private TextView massTipsText;
	private RelativeLayout massTimesLayout;
	private ViewPager boxPager;
	private CirclePageIndicator pageIndicator;
	/**
	 * Day markers in day order, index i showing day i + 1; filled only by the posted measurement
	 * in buildDayViews.
	 */
	private ArrayList<TextView> dayViews;
	/**
	 * Parsed box data from the last successful response; null until then, and handed to all three
	 * pages of the pager.
	 */
	private FamilyMassRewardBoxBean rewardBox;
	private LoadingGuideHelper loadingView;
	private LinearLayout contentLayout;
	private ProgressBar massProgress;

	public static FamilyMassRewardFragment newInstance() {
		final FamilyMassRewardFragment f = new FamilyMassRewardFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "帮会集结奖励";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are already bound here because onCreateView runs first, so the asynchronous
		// callback can update them; it still checks isAdded before doing so.
		requestBoxes();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_framily_mass_reward, null);
		bindViews();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// dayViews is null if the posted measure never ran, because it is only created in
		// buildDayViews.
		if (dayViews != null) {
			dayViews.clear();
		}
		super.onDestroy();
	}

	private void requestBoxes() {
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		User user = AppPreferences.getInstance().getUser();
		params.putString("session_id", user.getuSessionId());
		params.putInt("uid", user.getuId());
		Log.i("family_mass_reward",
				"family mass reward RQ:  " + params.toString());
		ApiRequest.postJson("/app/family/boxes.php", params,
				new HttpClient.HttpListener() {

					@Override
					public void onHttpListener(boolean isSuccess, Object result) {
						handleResponse(isSuccess, (JSONObject) result);
					}
					
					public void handleResponse(boolean isSuccess,
							JSONObject jsonObject) {
						Log.i("family_mass_reward",
								"family mass reward RS :  "+(jsonObject == null ? "" : jsonObject.toString()));
						// The result is treated as a JSONObject; a failed call, a null body, a
						// code other than 1 or a missing data object leaves the screen unchanged.
						if (!isSuccess || jsonObject == null) {
							return;
						}
						int code = jsonObject.optInt("code");
						if (code != 1) {
							return;
						}
						JSONObject jObj = jsonObject.optJSONObject("data");
						// The fragment may have been detached while the request was in flight, and
						// refreshView needs the activity's resources and the bound views.
						if (jObj != null && FamilyMassRewardFragment.this.isAdded()) {
							rewardBox = new FamilyMassRewardBoxBean(jObj);
							refreshView();
						}
					}
				});
	}

	private void bindViews() {
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_family_mass_reward);
		familyLevelText = (TextView) rootView.findViewById(R.id.tv_family_level);
		massTipsText = (TextView) rootView
				.findViewById(R.id.tv_family_current_mass_tips);
		massTimesLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_family_mass_times);
		massProgress = (ProgressBar) rootView.findViewById(R.id.pb_mass_times);
		boxPager = (ViewPager) rootView.findViewById(R.id.vp_box);
		pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.cvpi);
		postMeasureTimes();
		loadingView=new LoadingGuideHelper(rootView);
	}

	private void postMeasureTimes() {
		// the layout width is only known after it has been measured
		massTimesLayout.post(new Runnable() {

			@Override
			public void run() {
				int width = massTimesLayout.getWidth();
				width = AndroidUtils.pxToDp(width);
				// Each marker is 16 dp wide, so seven markers need six equal gaps spanning the
				// width minus one marker: a 316 dp track gives (316 - 16) / 6 = 50 dp, placing
				// markers at 0, 50, ..., 300 and ending the last one at 316. Integer division
				// drops any remainder.
				int avreageDistance = (width - 16) / (7 - 1);
				buildDayViews(avreageDistance);
				Log.i("family_mass_reward",
						"initFamilyMassCurrentTimesView" + "  width " + width
								+ "  avreageDistance " + avreageDistance
								+ "   marginLeft " + (avreageDistance - 16));

			}
		});
	}

	private void buildDayViews(int avreageDistance) {
		dayViews = new ArrayList<TextView>();
		for (int i = 0; i < 7; i++) {
			// Every marker is 16 dp wide and as tall as the track; markers are placed only by
			// their left margin from the track's left edge.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					AndroidUtils.dpToPx(16), RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.START_OF);
			TextView tv = new TextView(activity);
			tv.setText("" + (i + 1));
			// Ids 1 to 7 follow the day number.
			tv.setId(i + 1);
			tv.setTextColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			// All markers start with the unmassed background; highlightDays later switches the
			// reached days.
			tv.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.bg_family_unmass));
			tv.setGravity(Gravity.CENTER);
			// Day i starts at i times the gap converted to pixels; day 1 stays at the left edge.
			if (i != 0) {
				layoutParams.leftMargin = AndroidUtils
						.dpToPx(avreageDistance) * i;
			}
			massTimesLayout.addView(tv, layoutParams);
			dayViews.add(tv);
		}
	}

	/**
	 * Runs only from the request callback after rewardBox is set, so rewardBox is non-null
	 * throughout.
	 */
	private void refreshView() {
		int userFamilyLevel = getUserFamilyLevel();
		Log.i("family_mass_reward", "userFamilyLevel " + userFamilyLevel);
		setLevelText("" + userFamilyLevel);
		showTips(userFamilyLevel);
		int currentMassTimes = rewardBox.getFamilyMassDays();
		updateMassProgress(currentMassTimes);
		setupPager();
		loadingView.setLoading(false);
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void updateMassProgress(int currentMassTimes) {
		setMassProgress(currentMassTimes);
		highlightDays(currentMassTimes);
	}

	private void setMassProgress(int currentMassTimes) {
		// Sixty units are six steps of ten, one per gap between the seven markers, so the fill
		// ends at the current day's marker: 1 day gives 0, 4 days gives 30 (half), 7 days gives 60
		// (full).
		massProgress.setMax(60);
		massProgress.setProgress((currentMassTimes-1)*10);
	}

	private void highlightDays(int currentMassTimes) {
		Log.i("family_mass_reward", "setFamilyMassCurrentTimes "
				+ currentMassTimes);
		// Returns without change when the posted measurement has not built the markers yet.
		if (dayViews == null || dayViews.isEmpty()) {
			return;
		}

		// Marks days 1 to currentMassTimes; each index below currentMassTimes is read from the
		// list, so the count must not exceed the seven markers.
		for (int i = 0; i < currentMassTimes; i++) {
			TextView tv = dayViews.get(i);
			if (tv == null) {
				continue;
			}
			tv.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.bg_family_mass));
		}
	}

	private void setLevelText(String number) {
		// Only the number is colored and enlarged 1.5 times; the exclusive spans do not grow over
		// the unit appended after it.
		SpannableString sSpannableString = new SpannableString(number);
		sSpannableString
				.setSpan(
						new ForegroundColorSpan(
								activity.getResources()
										.getColor(
												R.color.family_mass_reward_box_distribute_btn_bg_color)),
						0, sSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sSpannableString.setSpan(new RelativeSizeSpan(1.5f), 0,
				sSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				sSpannableString);
		builder.append("级");
		familyLevelText.setText(builder);
	}

	private void showTips(int userLevel) {
		// Levels below 40, including the 0 returned when no user or family is stored, get the
		// fixed reach-level-40 tip; higher levels get the seven-day tip naming the box for that
		// level.
		if (userLevel < 40) {
			showLowLevelTip();
		} else {
			showContinuousTip(userLevel);
		}
	}

	private void showLowLevelTip() {
		
		// The required level 40 here is a fixed string and matches the threshold in showTips.
		SpannableStringBuilder builder=new SpannableStringBuilder("￣O￣)ノ哎呀,帮会要到达 ");
		
		SpannableString levelSpannableString=new SpannableString("40");
		levelSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
										R.color.family_mass_reward_box_distribute_btn_bg_color)),
										0, levelSpannableString.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(levelSpannableString);
		builder.append(" 级才能获得宝箱哟~");
		massTipsText.setText(builder);
	}

	private void showContinuousTip(int userLevel) {
		// The colored 7 matches the seven day markers on the track.
		SpannableStringBuilder builder=new SpannableStringBuilder("根据当前等级连续集结");
		SpannableString daySpannableString=new SpannableString("7");
		daySpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
								R.color.family_mass_reward_box_distribute_btn_bg_color)),
								0, daySpannableString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(daySpannableString);
		builder.append("天,次日可获得");
		String tip = boxNameForLevel(userLevel);
		SpannableString bxoNameSpannableString=new SpannableString(tip);
		bxoNameSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(
								R.color.family_mass_reward_box_distribute_btn_bg_color)),
								0, bxoNameSpannableString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		builder.append(bxoNameSpannableString);
		massTipsText.setText(builder);
	}

	private String boxNameForLevel(int userFamilyLevel) {
		// Bronze is the starting value, so any level outside the three ranges, for example 100,
		// also gets the bronze name; the ranges match the level bands shown on the box pages.
		String boxName = "青铜宝箱";
		if (userFamilyLevel >= 40 && userFamilyLevel <= 59) {
			boxName = "青铜宝箱";
		} else if (userFamilyLevel >= 60 && userFamilyLevel <= 79) {
			boxName = "白银宝箱";
		} else if (userFamilyLevel >= 80 && userFamilyLevel <= 99) {
			boxName = "黄金宝箱";
		}
		return boxName;
	}

	private int getUserFamilyLevel() {
		// Returns 0 when no user or no family is stored.
		int level = 0;
		AppPreferences appPreferences = AppPreferences.getInstance();
		User user = appPreferences.getUser();
		if (user == null) {
			return level;
		}
		FamilyBean userFamily = user.getUserFamily();
		if (userFamily == null) {
			return level;
		}
		level = userFamily.getFamilyLevel();
		return level;
	}

	private void setupPager() {
		// A new adapter is created on each call, and its pages receive rewardBox as it stands at
		// that moment.
		boxPager.setAdapter(new RewardBoxPagerAdapter(getChildFragmentManager()));
		pageIndicator.setCentered(true);
		pageIndicator.setRadius(5f);
		pageIndicator.setPageColor(activity.getResources().getColor(R.color.tips_custom));
		pageIndicator.setFillColor(activity.getResources().getColor(com.cj.xinhai.show.pay.R.color.main_color));
		pageIndicator.setStrokeWidth(0f);
		pageIndicator.setViewPager(boxPager);
		// With no box or box type 0 the pager opens on the first (gold) page.
		if (rewardBox == null || rewardBox.getBoxType()==0) {
			boxPager.setCurrentItem(0);
		} else {
			// pages run from gold (0) down to bronze (2)
			int pagerItem = 0;
			Log.i("family_mass_reward", "initFamilyMassBoxView boxType "
					+ rewardBox.getBoxType());
			// Page index is 3 minus the box type, matching the adapter: type 1 opens page 2, type
			// 3 opens page 0; any other nonzero type falls back to page 0.
			if (rewardBox.getBoxType() == 1) {
				pagerItem = 2;
			} else if (rewardBox.getBoxType() == 2) {
				pagerItem = 1;
			} else if (rewardBox.getBoxType() == 3) {
				pagerItem = 0;
			}
			boxPager.setCurrentItem(pagerItem);
		}
	}

	@Override
	public void onPageSwitch(int direction) {
		int currentItem = boxPager.getCurrentItem();
		// Direction 1 moves back one page unless already on page 0; any other direction, and
		// direction 1 on page 0, moves forward unless already on page 2. The box pages hide the
		// left arrow on page 0 and ignore clicks on hidden views, so their buttons do not send 1
		// from there.
		if (direction == 1
				&& currentItem != 0) {
			boxPager.setCurrentItem(currentItem - 1);
		} else if (currentItem != 2) {
			boxPager.setCurrentItem(currentItem + 1);
		}
	}

	/**
	 * Fixed three pages, each a box fragment for one tier that receives the same rewardBox and
	 * this fragment as its switch listener.
	 */
	class RewardBoxPagerAdapter extends FragmentPagerAdapter {

		public RewardBoxPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			FamilyRewardBoxFragment fragment = null;
			// Positions 0, 1 and 2 map to box types 3, 2 and 1; getCount keeps positions in that
			// range.
			switch (position) {
			case 0:
				fragment = FamilyRewardBoxFragment.newInstance(rewardBox, 3,
						FamilyMassRewardFragment.this);
				break;
			case 1:
				fragment = FamilyRewardBoxFragment.newInstance(rewardBox, 2,
						FamilyMassRewardFragment.this);
				break;
			case 2:
				fragment = FamilyRewardBoxFragment.newInstance(rewardBox, 1,
						FamilyMassRewardFragment.this);
				break;
			default:
				fragment = FamilyRewardBoxFragment.newInstance(null, 1,
						FamilyMassRewardFragment.this);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}
}
