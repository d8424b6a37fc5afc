/*
 * Lists one family's members with pull-to-refresh paging and lets a family leader act on them. The
 * family id comes from the "family_id" extra, and the activity finishes when there are no extras.
 * loadMembers fetches family_member.php and splits each response into managers (the creator, then
 * deputies) and ordinary members; the same two lists are shared with FamilyMemberAdapter.
 * onManageClick leads through manageMember, action sheets and a confirmation dialog to
 * appointDeputy, removeDeputy or kickMember. Each of these posts to its endpoint and then edits
 * the lists or reloads them. A refresh also overwrites the saved user's family with the returned
 * family_info.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ActionSheetDialog;
import com.cydero.m95xiu.View.FamilyManagerViewItem;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.NormalDialog;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.FamilyMemberAdapter;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.FamilyMemberBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyMemberManageActivity extends BaseListPullRefreshActivity<FamilyMemberBean> implements FamilyManagerViewItem.ItemLongClickListener,FamilyMemberAdapter.MemberClickListener
{

	private List<FamilyMemberBean> members;// 成员列表
	private List<FamilyMemberBean> managers;// 圈主、副圈主列表
	private FamilyMemberAdapter adapter;
	/**
	 * Same paging scheme as the join list: reset to 1 on refresh, advanced after every successful
	 * response.
	 */
	private int pageIndex = 1;
	private String familyId;
	private TextView tipsText;
	private View tipsLine;
	/**
	 * Gates the tips banner and whether onManageClick does anything at all.
	 */
	private boolean isManager = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		pageName = "全部成员";

		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			// initList never runs on this path, so no views are set up and no request is made.
			finish();
		}else 
		{
			familyId = extras.getString("family_id");
			// True only when the saved user's family has status 1 and its id equals the requested
			// familyId; any other case, including a null family or empty id, leaves it false.
			if (AppPreferences.getInstance().getUser().getUserFamily()!=null
					&& AppPreferences.getInstance().getUser().getUserFamily().getFamilyStatus() ==1
					&& !TextUtils.isEmpty(familyId)
					&& familyId.equals(AppPreferences.getInstance().getUser().getUserFamily().getId())) {
				isManager = true;
			}else {
				isManager = false;
			}
			
			initList();
		}
	}

	@Override
	protected void loadData()
	{
		loadMembers(true);
	}

	@Override
	protected void loadMore()
	{
		loadMembers(false);
	}

	@Override
	protected void initViews()
	{
		setContentView(R.layout.activity_notification);
		new TitleBar(this).setTitles("返回", "全部成员");
		listView = (PullToRefreshListView) findViewById(R.id.prt_notification);
		// The lists are created before the adapter receives them, and the callbacks below add to
		// and remove from these same instances.
		managers = new ArrayList<FamilyMemberBean>();
		members = new ArrayList<FamilyMemberBean>();
		adapter = new FamilyMemberAdapter(this, members, managers);
		adapter.setMemberListener(this);
		adapter.setItemListener(this);
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		loadingView = new LoadingGuideHelper(this);
		
		tipsText = (TextView) findViewById(R.id.tv_tips);
		tipsLine = findViewById(R.id.line_below_tips);
		// Managers see "帮主/副帮主长按成员可以管理成员", with only "长按成员" coloured; other users get no tips text
		// or divider.
		if (isManager) {
			tipsText.setVisibility(View.VISIBLE);
			tipsLine.setVisibility(View.VISIBLE);
			SpannableStringBuilder builder = new SpannableStringBuilder("帮主/副帮主");
			SpannableString span = new SpannableString("长按成员");
			span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.family_tips_textview_color)), 0, span.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(span);
			builder.append(new SpannableString("可以管理成员"));
			tipsText.setText(builder);
		}else {
			tipsText.setVisibility(View.GONE);
			tipsLine.setVisibility(View.GONE);
		}
	}

	/**
	 * cleanOld true restarts at page 1, clears both lists on success and refreshes the saved
	 * family; false appends the next page.
	 */
	private void loadMembers(final boolean cleanOld)
	{
		if (cleanOld)
		{
			pageIndex = 1;
		}
		User user = AppPreferences.getInstance().getUser();
		HttpClient.RequestParams params = new HttpClient.RequestParams();
		params.putString("family_id", familyId);
		params.putInt("page_index", pageIndex);
		params.putInt("uid", user.getuId());
		params.putString("session_id", user.getuSessionId());
		params.putString("u_type", "2");

		Log.i("family", " params " + params.toString());
		ApiRequest.getJson("/app/family/family_member.php", params, new HttpClient.HttpListener<JSONObject>()
		{

			@Override
			public void onHttpListener(boolean isSuccess, JSONObject json)
			{
				AppLog.info("bqt", "---ManageFamilyMember" + json.toString());
				if (isSuccess)
				{
					int result = json.optInt("result");
					if (result == 1)
					{
						// The refreshed family saved here is what manageMember later reads to
						// decide which actions the current user may take.
						if (cleanOld)
						{
							managers.clear();
							members.clear();
							
							FamilyBean beanTemp = FamilyBean.parseFromJson(json.optJSONObject("family_info"));
							AppPreferences.getInstance().getUser().setUserFamily(beanTemp);
							AppPreferences.getInstance().saveUser();
						}
						JSONObject creator = json.optJSONObject("creator");
						// The creator is added only when present and not an empty "{}" object; it
						// is appended on every successful response, not only on page 1.
						if (creator != null && !creator.toString().equals("") && !creator.toString().equals("{}"))
						{
							managers.add(new FamilyMemberBean(creator));
						}

						JSONArray deputyleader = json.optJSONArray("deputyleader");
						if (deputyleader != null && deputyleader.length() > 0)
						{
							int size = deputyleader.length();
							for (int i = 0; i < size; i++)
							{
								JSONObject deputyleaderTemp = deputyleader.optJSONObject(i);
								if (deputyleaderTemp != null && !deputyleaderTemp.toString().equals("")
										&& !deputyleaderTemp.toString().equals("{}"))
								{
									managers.add(new FamilyMemberBean(deputyleaderTemp));
								}
							}
						}

						// An empty or missing member array on a load-more shows "亲，没有更多了"; on a
						// refresh it is silent.
						JSONArray member = json.optJSONArray("member");
						if (member != null && member.length() > 0)
						{
							int size = member.length();
							for (int i = 0; i < size; i++)
							{
								JSONObject memberTemp = member.optJSONObject(i);
								if (memberTemp != null && !memberTemp.toString().equals("")
										&& !memberTemp.toString().equals("{}"))
								{
									members.add(new FamilyMemberBean(memberTemp));
								}
							}
						} else
						{
							if (!cleanOld)
							{
								AndroidUtils.showToast(FamilyMemberManageActivity.this, "亲，没有更多了");
							}
						}
					} else
					{
						String msg = json.optString("msg", "数据获取失败");
						AndroidUtils.showToast(FamilyMemberManageActivity.this, msg);
					}
					pageIndex++;
				} else
				{
					AndroidUtils.showToast(FamilyMemberManageActivity.this, R.string.unknow_err);
				}

				listView.onRefreshComplete();
				// The loading helper's flag is set to true when no manager row has been parsed,
				// and to false otherwise.
				if (managers.size() < 1)
				{
					loadingView.setLoaded(true);
				} else
				{
					loadingView.setLoaded(false);
				}
				adapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Uses the family id from the saved user rather than familyId. On success, the member is
	 * removed from whichever list holds it, matched through List.remove(Object) equality.
	 */
	private void kickMember(final FamilyMemberBean member)
	{
		if (member != null)
		{
			User user = AppPreferences.getInstance().getUser();
			HttpClient.RequestParams params = new HttpClient.RequestParams();
			params.putInt("uid", user.getuId());
			params.putString("session_id", user.getuSessionId());
			params.putString("family_id", user.getUserFamily().getId());
			params.putInt("kicked_uid", member.memberId);

			Log.i("yxh", "asyncFireMember RQ: " + params.toString());
			ApiRequest.postJson("/app/family/familymemberkick.php", params, new HttpClient.HttpListener<JSONObject>()
			{

				@Override
				public void onHttpListener(boolean isSuccess, JSONObject json)
				{
					// Closes the progress dialog that showConfirmDialog opened right after
					// starting this request.
					ProgressDialogHelper.dismissProgressDialog();
					Log.i("yxh", "asyncFireMember RC:  " + json.toString());
					if (isSuccess)
					{
						int result = json.optInt("result");
						if (result == 1)
						{
							AndroidUtils.showToast(FamilyMemberManageActivity.this, "踢除成功！");
							if (managers.contains(member))
							{
								managers.remove(member);
							}

							if (members.contains(member))
							{
								members.remove(member);
							}
							adapter.notifyDataSetChanged();
						} else
						{
							AndroidUtils.showToast(FamilyMemberManageActivity.this, "踢除失败！");
						}
					}
				}
			});
		}
	}
	
	/**
	 * On success the member becomes type 2 and moves from members into managers. Index 0 holds the
	 * creator. With fewer than 2 managers it is appended. Otherwise, if managers[1] has more
	 * contributes, it is appended. Example: [creator, deputy 500] plus member 300 becomes
	 * [creator, deputy 500, member 300], while member 800 is inserted at index 1.
	 */
	private void appointDeputy(final FamilyMemberBean member)
	{
		if (member != null)
		{
			User user = AppPreferences.getInstance().getUser();
			HttpClient.RequestParams params = new HttpClient.RequestParams();
			params.putInt("uid", user.getuId());
			params.putString("session_id", user.getuSessionId());
			params.putString("family_id", user.getUserFamily().getId());
			params.putInt("deputy_uid", member.memberId);

			ApiRequest.postJson("/app/family/familydeputyleader.php", params, new HttpClient.HttpListener<JSONObject>()
			{

				@Override
				public void onHttpListener(boolean isSuccess, JSONObject json)
				{
					ProgressDialogHelper.dismissProgressDialog();
					if (isSuccess)
					{
						int result = json.optInt("result");
						if (result == 1)
						{
							AndroidUtils.showToast(FamilyMemberManageActivity.this, json.optString("msg", "任命成功！"));
							member.setMemberType(2);
							if (members.contains(member)) {
								members.remove(member);
							}
							if (managers.size()<2) {
								managers.add(member);
							}else {
								if (managers.get(1).memberContributes > member.memberContributes) {
									managers.add(member);
								}else {
									managers.add(1, member);
								}
							}
							adapter.notifyDataSetChanged();
						} else
						{
							AndroidUtils.showToast(FamilyMemberManageActivity.this, json.optString("msg", "任命失败！"));
						}
					}
				}
			});
		}
	}
	
	/**
     * 请求接口，解除副帮主
     */
    private void removeDeputy(final FamilyMemberBean bean) {
    	// On success the whole list is reloaded from page 1 instead of moving the member locally.
    	if (bean!=null && !bean.equals("")) {
    		User user = AppPreferences.getInstance().getUser();
			HttpClient.RequestParams params = new HttpClient.RequestParams();
			params.putInt("uid", user.getuId());
			params.putString("session_id", user.getuSessionId());
			params.putString("family_id", user.getUserFamily().getId());
			params.putInt("deputyleader_id", bean.memberId);

			ApiRequest.postJson("/app/family/deputyleaderquite.php", params, new HttpClient.HttpListener<JSONObject>()
			{

				@Override
				public void onHttpListener(boolean isSuccess, JSONObject json)
				{
					ProgressDialogHelper.dismissProgressDialog();
					Log.i("yxh", "asyncDismissManager RC:  " + json.toString());
					if (isSuccess)
					{
						int result = json.optInt("result");
						if (result == 1)
						{
							loadMembers(true);
							AndroidUtils.showToast(FamilyMemberManageActivity.this, "解除成功！");
						} else
						{
							AndroidUtils.showToast(FamilyMemberManageActivity.this, "解除失败！");
						}
					}
				}
			});
		}
	}
	
	/**
	 * Branches on the saved user's own member type. Type 1 gets the full promote, dismiss or kick
	 * options. Type 2 may only kick members whose type is neither 1 nor 2. Type 0 and any other
	 * value get a refusal toast. A null family does nothing.
	 */
	private void manageMember(FamilyMemberBean bean) {
		FamilyBean user = AppPreferences.getInstance().getUser().getUserFamily();
		if (user!=null) {
			switch (user.getMemberType()) {
			case 0:
				AndroidUtils.showToast(this, "帮主/副帮主才能操作╮(╯_╰)╭");
				break;
			case 1://帮主
				manageDeputyOrMember(bean);
				break;
			case 2://副帮主
				if (bean.getMemberType()!=2 
						&& bean.getMemberType()!=1) {
					showConfirmDialog(bean, 3, "踢出帮会");
				}else {
					AndroidUtils.showToast(this, "副帮主不能操作帮主或副帮主");
				}
				break;
			default:
				AndroidUtils.showToast(this, "帮主/副帮主才能操作╮(╯_╰)╭");
				break;
			}
		}
	}
	
	/**
	 * 任命帮员，解任帮员，踢出帮会，选项
	 * 帮主操作普通成员或者帮员
	 */
	private void manageDeputyOrMember(final FamilyMemberBean bean) {
		// The user's own row is refused. A type-2 member gets the dismiss/kick sheet, and anyone
		// else gets the promote/kick sheet.
		if (AppPreferences.getInstance().getUser().getuId()!=bean.memberId) {
			if (bean.getMemberType() == 2) {
				showDismissDialog(bean);
			}else {
				showPromoteDialog(bean);
			}
		}else {
			AndroidUtils.showToast(this, "这是你自己哦╮(╯_╰)╭");
		}
	}
	
	private void showPromoteDialog(final FamilyMemberBean bean) {
		ActionSheetDialog dialog = new ActionSheetDialog(this) {

			@Override
			public void onFirstItemClick(View view) {
				super.onFirstItemClick(view);
				// managers includes the creator, so a size of 3 means the creator plus two
				// deputies, and another appointment is refused.
				if (managers.size()>=3) {
					AndroidUtils.showToast(FamilyMemberManageActivity.this, "副帮主个数已满");
				}else {
					showConfirmDialog(bean, 0, "任命副帮主");
				}
			}
			
			@Override
			public void onSecondItemClick(View view) {
				super.onSecondItemClick(view);
				showConfirmDialog(bean, 3, "踢出帮会");
			}
		};
		dialog.setItems("成员管理", "任命副帮主", "踢出帮会", R.drawable.assistant_manager, R.drawable.fire_famaily_member);
		dialog.show();
	}
	
	private void showDismissDialog(final FamilyMemberBean bean) {
		ActionSheetDialog dialog = new ActionSheetDialog(this) {

			@Override
			public void onFirstItemClick(View view) {
				super.onFirstItemClick(view);
				showConfirmDialog(bean, 1, "解除副帮主");
			}
			
			@Override
			public void onSecondItemClick(View view) {
				super.onSecondItemClick(view);
				showConfirmDialog(bean, 3, "踢出帮会");
			}
		};
		dialog.setItems("成员管理", "解除副帮主", "踢出帮会", R.drawable.dismiss_family_manager, R.drawable.fire_famaily_member);
		dialog.show();
	}
	
	/**
	 * action 0 appoints, 1 removes a deputy, and any other value (3 at the call sites) kicks. The
	 * progress dialog is shown after the request starts, and each request's callback dismisses it.
	 */
	private void showConfirmDialog(final FamilyMemberBean bean, final int action,final String title) {
		NormalDialog dialog = new NormalDialog(this) {
			@Override
			public void onOkClick(View view) {
				if (action == 0) {
					appointDeputy(bean);
				} else if (action == 1) {
					removeDeputy(bean);
				}else {
					kickMember(bean);
				}
				ProgressDialogHelper.showProgressDialog(FamilyMemberManageActivity.this, "", "申请中...", false, null);
			}
		};
		dialog.getTitleText().setText(title);		
		dialog.getExplainText().setText(bean.memberNickName);
		dialog.getExplainText().setEllipsize(TextUtils.TruncateAt.END);
		dialog.getExplainText().setSingleLine(true);
		dialog.show();
	}
	
	@Override
	public void onMemberClick(FamilyMemberBean bean) {
		if (bean!=null) {
			// A tap on a member opens that user's profile; no manager check applies.
			LiveUtil.openUserProfile(this, bean.memberId);
		}
	}
	
	@Override
	public void onManageClick(FamilyMemberBean bean) {
		// Ignored for non-managers. Managers tapping their own row get a toast instead of the
		// management flow.
		if (bean!=null && isManager) {
			if (AppPreferences.getInstance().getUser().getuId() == bean.memberId) {
				AndroidUtils.showToast(this, "这是您自己哦！");
			}else {
				manageMember(bean);
			}
		}
	}
}
