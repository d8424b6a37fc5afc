/*
 * Shows the members of one family reward box, lets the user tick up to the number of shares left,
 * and posts the chosen member ids back. The box id arrives as the "id" extra. It is sent with the
 * session id and user id when the list is fetched, and sent again with the chosen ids on submit.
 * The parsed response is kept in rewardData, and its members list backs the adapter and holds each
 * row's isSelected flag. selectedCount is recounted from those flags after every accepted tap, and
 * both refresh and loadMore rerun the same full fetch.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyRewardMemberAdapter;
import com.cydero.m95xiu.bean.FamilyRewardMemberBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 查看家族全部成员
 */

public class FamilyRewardAllMemberActivity extends
		BaseListPullRefreshActivity<FamilyRewardMemberBean> implements
		View.OnClickListener {

	/**
	 * Built again on every load that returns a non-empty member list; an empty load leaves the
	 * previous adapter in place.
	 */
	private FamilyRewardMemberAdapter memberAdapter;
	/**
	 * Last parsed response: num is the remaining share count, which caps the selection and appears
	 * in the tips line; sendNum is the count already given out.
	 */
	private FamilyRewardMemberBean rewardData;
	/**
	 * The same list object as rewardData.members, so isSelected flags changed here are what the
	 * adapter draws and what submitReward reads.
	 */
	private ArrayList<FamilyRewardMemberBean.MemberBean> members;
	private String boxId;
	private TextView tipsView;
	private View sureButton;
	/**
	 * Number of members whose isSelected flag is set, recomputed from the list rather than
	 * adjusted by one.
	 */
	private int selectedCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义页面名称
		pageName = "全部成员";

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// boxId stays null when no extras are present.
			boxId = intent.getExtras().getString("id");
		}

		setContentView(R.layout.activity_family_reward_member);

		new TitleBar(this).setTitles("奖励分配", "选择成员");
		initList();

	}

	@Override
	protected void initViews() {

		listView = (PullToRefreshListView) findViewById(R.id.prt);

		tipsView = (TextView) findViewById(R.id.tv_tips);
		sureButton = findViewById(R.id.tv_sure);

		sureButton.setOnClickListener(this);

		listView.setOnRefreshListener(this);
		// Only pull-from-top refresh is enabled, matching loadMore, which simply refetches the
		// whole list.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clicked positions count the list's header views, so they are shifted to index
				// members; with one header, a tap on position 1 selects members[0].
				position -= listView.getRefreshableView().getHeaderViewsCount();

				// Rows whose status is 0 ignore taps and leave selectedCount untouched.
				if (members.get(position).status != 0) {

					// Below the cap, a tap toggles the row either way.
					if (rewardData.num > selectedCount) {
						boolean selected = members.get(position).isSelected;
						members.get(position).isSelected = !selected;
						memberAdapter.notifyDataSetChanged();
					} else if (rewardData.num == selectedCount) {
						if (members.get(position).isSelected) {
							members.get(position).isSelected = false;
							memberAdapter.notifyDataSetChanged();
						} else {

							AndroidUtils.showToast(
									FamilyRewardAllMemberActivity.this,
									"没有可分配的名额啦~");
						}
					}
					// Recounting every flag keeps selectedCount equal to the list even when the
					// branch above changed nothing.
					selectedCount=0;
					for (int i = 0; i < members.size(); i++) {
						if (members.get(i).isSelected) {
							selectedCount++;
						}
					}
				}

			}
		});
		loadMembers();
	}

	/**
	 * 获取工会成员
	 */
	private void loadMembers() {

		// Dismissed in the response handler whatever the result code.
		ProgressDialogHelper.showProgressDialog(this, "", "获取中...", false, null);
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		User user = AppPreferences.getInstance().getUser();
		params.putString("session_id", user.getuSessionId());
		params.putInt("uid", user.getuId());
		params.putString("id", boxId);
		ApiRequest.postJson("/app/family/boxes_members.php", params,
				new HttpClient.HttpListener() {

					@Override
					public void onHttpListener(boolean success, Object t) {

						handleResponse(success, (JSONObject) t);
					}

					public void handleResponse(boolean success, JSONObject t) {

						ProgressDialogHelper.dismissProgressDialog();

						Log.i("bqt", "获取成员数据:  " + t.toString());
						// Only code 1 is treated as success; any other code shows a failure toast.
						if (t.optInt("code") == 1) {

							try {
								// A parse error or a missing "data" object is caught and logged,
								// and rewardData keeps its previous value.
								rewardData = new com.google.gson.Gson().fromJson(t.optJSONObject("data").toString(),
										FamilyRewardMemberBean.class);
								Log.i("bqt", "获得的:  " + rewardData.toString());

								showMembers();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							AndroidUtils.showToast(
									FamilyRewardAllMemberActivity.this, "获取数据失败");
						}
						// Runs for both outcomes so the pull-to-refresh indicator always stops.
						listView.onRefreshComplete();
					}
				});

	}

	private void showMembers() {
		members = rewardData.members;
		if (members != null && (members.size() > 0)) {

			memberAdapter = new FamilyRewardMemberAdapter(this, members);
			listView.setAdapter(memberAdapter);
			memberAdapter.notifyDataSetChanged();

		}

		// With sendNum 3 and num 2 the text reads "已分配 3 份，剩余 2 份", with both numbers highlighted.
		SpannableStringBuilder builder = new SpannableStringBuilder("已分配 ");
		builder.append(buildHighlightText(rewardData.sendNum + ""))
				.append(" 份，剩余").append(buildHighlightText(rewardData.num + ""))
				.append(" 份");
		tipsView.setText(builder);
	}

	/**
	 * Colors the whole text red and sets its size to 15dp, converted to pixels through
	 * AndroidUtils.dpToPx.
	 */
	private SpannableString buildHighlightText(String text) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(0xFFFF1744), 0, span.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(AndroidUtils.dpToPx(15.0F)), 0,
				span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	@Override
	protected void loadData() {

		loadMembers();
	}

	@Override
	protected void loadMore() {

		loadMembers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			// Submitting requires at least one ticked member.
			if (selectedCount > 0) {
				submitReward();
			} else {

				AndroidUtils.showToast(FamilyRewardAllMemberActivity.this, "你还没有选中任何用户哦");
			}

			break;
		default:
			break;
		}
	}

	private void submitReward() {
		ProgressDialogHelper.showProgressDialog(this, "", "提交中...", false, null);
		// Each selected id is followed by a comma, so ids 3 and 8 produce "3,8,", which is sent as
		// "uids".
		StringBuilder uid = new StringBuilder();

		for (int i = 0; i < members.size(); i++) {
			if (members.get(i).isSelected) {
				uid.append(members.get(i).id + ",");
			}
		}
		if (uid.toString().endsWith(",")) {
		}
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		User user = AppPreferences.getInstance().getUser();
		params.putString("session_id", user.getuSessionId());
		params.putInt("uid", user.getuId());
		params.putString("id", boxId);
		params.putString("uids", uid.toString());
		ApiRequest.postJson("/app/family/boxes_sendGift.php", params,
				new HttpClient.HttpListener() {

					@Override
					public void onHttpListener(boolean success, Object t) {

						handleResponse(success, (JSONObject) t);
					}

					public void handleResponse(boolean success, JSONObject t) {

						ProgressDialogHelper.dismissProgressDialog();

						Log.i("bqt", "提交分配数据:  " + t.toString());
						if (t.optInt("code") == 1) {
							AndroidUtils.showToast(
									FamilyRewardAllMemberActivity.this, "分配成功");
							// The screen closes after the toast whether allocation succeeded or
							// failed.
							finish();
						} else {
							AndroidUtils.showToast(
									FamilyRewardAllMemberActivity.this, "分配失败");
							finish();
							
						}

					}
				});

	}
}
