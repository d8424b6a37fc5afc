/*
 * Shows one feed post with its paged comments in a pull-to-refresh list, and lets a logged-in user
 * post a comment on it. The list's items hold the marker string "first_data_dynamic" for the post
 * header, followed by comment id strings. The comment data itself sits in commentMap, keyed by id
 * and filled from each response's data_pool. loadComments either restarts from page 0 (reset) or
 * appends the next page. onSend sets the reply target on DynamicApi before sending, and on success
 * it reloads from page 0 and raises the shown comment count. initViews reads the post bean and the
 * "isPop" flag from the intent extras.
 */
package com.cydero.m95xiu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.NormalInputView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.bean.CommentBean;
import com.cydero.m95xiu.bean.CommentViewHolder;
import com.cydero.m95xiu.bean.DynamicBean;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.circle.DynamicApi;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.login.DynamicView;
import com.cydero.m95xiu.login.LoginActivity;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ExpressionHelper;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class DynamicDetailActivity extends BaseListPullRefreshActivity<String>
		implements NormalInputView.OnSendListener,DynamicView.OnDynamicActionListener {
	private NormalInputView inputView;
	private View headerView;
	private DynamicView dynamicView;
	private CommentAdapter adapter;

	/**
	 * Sent as page_index. It goes back to 0 on a reset load and rises only when a response brings
	 * a non-empty comment_ids list, so after an empty page the next loadMore asks for the same
	 * index again.
	 */
	private int pageIndex = 0;
	/**
	 * When non-null, onSend targets this comment's weibo id and comment id; when null, it targets
	 * the post id with comment id "0".
	 */
	private CommentBean replyTo = null;
	private DynamicBean dynamic = null;
	
	
	private TextView sofaText;
	
	private Handler handler = new Handler();
	//保存下来的评论map
	private Hashtable<String, CommentBean> commentMap;
	/**
	 * Read from the extras; when true, onResume opens the keyboard after a short delay.
	 */
	private boolean isPop;
	/**
	 * Counts handled responses. The "loading_all" toast uses a post-increment test, so the first
	 * empty response (0 > 0 is false) stays silent and later empty ones show it.
	 */
	private int loadCount;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		pageName = "动态详情";
		loadCount = 0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_detail);
		commentMap = new Hashtable<String,CommentBean>();
		initList();
	}

	public NormalInputView getInputView() {
		return inputView;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The keyboard is opened through a 200 ms delayed post on the main-thread handler rather
		// than directly in onResume.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(isPop){
					inputView.showKeyboard();
				}
			}
		}, 200);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Passing null clears every pending runnable, including the delayed keyboard call, so
			// it cannot run after destroy; the handler is then nulled.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	@Override
	protected void initViews() {
		new TitleBar(this).setTitles("动态", "动态详情");
		// The adapter keeps this same list reference, so loadComments only has to change items and
		// call notifyDataSetChanged.
		items = new ArrayList<String>();
		adapter = new CommentAdapter(this,items);
		listView = (PullToRefreshListView) findViewById(R.id.prs_dynamic_detail);
		// Pulling in both directions is enabled; this activity receives the refresh callbacks.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setAdapter(adapter);

		loadingView = new LoadingGuideHelper(this);
		loadingView.setLoaded(false);

		inputView = (NormalInputView) findViewById(R.id.v_input);
		inputView.setSendTitle("评论");
		inputView.setOnSendListener(this);
		inputView.setHint("发表评论");
		// Comments are capped at 50 characters here; the post editor allows 140.
		inputView.setContentMaxLength(50);
		inputView.getEditText().setTextSize(15);
		inputView.getEditText().setHintTextColor(
				getResources().getColor(R.color.dynamic_time));

		// The header is inflated without a parent and is never added as a list header; the adapter
		// returns it for the marker row instead.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.item_dynamic_detail_titile, null);
		dynamicView = (DynamicView) headerView.findViewById(R.id.dy_archive_view);
		sofaText = (TextView) headerView.findViewById(R.id.tv_sofa);
		dynamicView.setOnDynamicClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dynamic = (DynamicBean) extras.getSerializable("dynamic_bean");
			isPop = extras.getBoolean("isPop");
		}
		
		// If no bean came with the intent, the header is hidden and the marker row shows nothing.
		if (dynamic != null && dynamicView != null) {
			dynamicView.bind(dynamic, true, true);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		inputView.hideKeyboard();
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inputView.hideKeyboard();
		inputView.setExpressionViewVisiability(false);
	}

	@Override
	public void onBackPressed() {
		inputView.hideKeyboard();
		super.onBackPressed();
	}

	@Override
	protected void loadData() {
		loadComments(true);
	}

	@Override
	protected void loadMore() {
		loadComments(false);
	}

	@Override
	public void onDynamicAction(View v, final DynamicBean bean, final int position) {
		switch (v.getId()) {
		// Only the follow action is handled: the header is rebound with the bean it passes.
		case R.id.tv_dynamic_atten: // 关注
			inputView.hideKeyboard();
			dynamicView.bind(bean,true,true);
			break;
		}
	}
	
	@Override
	public void onSend(final EditText input, final String content) {
		// A logged-out user loses the typed text, is sent to the login screen and sees a toast;
		// nothing is sent.
		if (!AppPreferences.getInstance().isLogin()) {
			input.setText("");
			AndroidUtils.startActivityWithExtras(this, LoginActivity.class,
					null);
			AndroidUtils.showToastLong(this, R.string.live_login_title);
		} else {
			final TextView countView = (TextView) headerView.findViewById(R.id.tv_comment_num);
			// The reply target is set before the empty-content check, so it is updated even when
			// the send is then refused.
			if (replyTo != null) {
				DynamicApi.getInstance().setReplyTarget(replyTo.getWeiboId(),
						replyTo.getCommentId());
			} else {
				DynamicApi.getInstance().setReplyTarget(dynamic.getId(), "0");
			}
			if (content != null && !content.equals("")) {
				inputView.hideKeyboard();
				// The send button stays disabled until the callback, which re-enables it on
				// success and on failure alike.
				inputView.setSendEnabled(false);
				ProgressDialogHelper.showProgressDialog(this, "", "提交中", true,
						null);
				DynamicApi.getInstance().sendComment(content,
						new MessageCallback() {
							@Override
							public void onMessage(boolean success, String msg) {
								
								inputView.setSendEnabled(true);
								ProgressDialogHelper.dismissProgressDialog();
								if (success) {
									input.setText("");
									replyTo = null;
									inputView.setHint("发表评论");
									inputView.setSendTitle("评论");
									inputView.hideInputPanels();
									// The list reloads from page 0 so the new comment appears.
									loadComments(true);
									
									// The count is raised locally by one instead of being read
									// back, and the header's count view shows it padded with
									// spaces.
									dynamic.setCommentCount(dynamic.getCommentCount()+1);
									countView.setText(" "+dynamic.getCommentCount()+" ");
									// RESULT_OK tells the caller the post's comments changed.
									setResult(RESULT_OK);
									AndroidUtils.showToast(DynamicDetailActivity.this, msg);
								} else {
									inputView.hideKeyboard();
									AndroidUtils.showToast(DynamicDetailActivity.this, R.string.network_error);
								}
							}
						});

			} else {
				AndroidUtils.showToast(this, "亲，评论内容不能为空哦~");
			}
		}
	
	}

	private void loadComments(final boolean reset) {
		// A reset clears the list at once and puts the marker back, so the header stays visible
		// while the request runs.
		if (reset) {
			pageIndex = 0;
			items.clear();
			items.add("first_data_dynamic");
			adapter.notifyDataSetChanged();
		}
		AppLog.info("result", "detail comment--> " + pageIndex);
		RequestParams params = new RequestParams();
		params.putString("page_index", "" + pageIndex);
		params.putString("uid", ""
				+ AppPreferences.getInstance().getUser().getuId());
		params.putString("weibo_id", "" + dynamic.getId());
		AppLog.info("result", params.toString());
		ApiRequest.getJson("/circle/weibo_detail.php", params,
				new HttpListener() {
					@Override
					public void onHttpListener(boolean result, Object object) {
						handleResponse(result, (JSONObject) object);
					}

					public void handleResponse(boolean result, JSONObject o) {
						AppLog.info("result", "detail comment-->\n"
								+ o.toString());
						if (result) {
							try {
								// comment_ids is a comma-separated id string; for example
								// "12,15,20" splits into three rows appended after the marker.
								String commentIds = o.getString("comment_ids");
								if (commentIds != null
										&& !commentIds.equals("")) {
									List<String> items_temp = Arrays
											.asList(commentIds.split(","));
									if (items_temp != null
											&& items_temp.size() > 0) {
										// The list is cleared again when a reset response arrives,
										// so it restarts from the marker; commentMap also drops
										// earlier beans and is refilled from this response's
										// data_pool below.
										if (reset) {
										items.clear();
										items.add("first_data_dynamic");
										commentMap.clear();
										}
										loadCount++;
										items.addAll(items_temp);
										pageIndex++;
									} else {
										if(loadCount++>0){
											AndroidUtils.showToast(DynamicDetailActivity.this, R.string.loading_all);
										}
									}
								} else {
									if(loadCount++>0){
										AndroidUtils.showToast(DynamicDetailActivity.this, R.string.loading_all);
									}
								}
								// data_pool is parsed even when there are no new ids. Each bean is
								// stored under its comment id, and rows whose id has no bean are
								// hidden by the adapter.
								JSONArray data_pool = o.getJSONArray("data_pool");
								if (data_pool != null) {
									for (int i = 0; i < data_pool.length(); i++) {
										CommentBean bean = new CommentBean(
												(JSONObject) data_pool.get(i));
										commentMap.put(bean.getCommentId(),
												bean);
									}
								}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								AppLog.error("Exception",
										"Dynamic loadData pasrse error"
												+ e.getMessage());
								e.printStackTrace();
							}
						} else {
							AppLog.error("Exception", "Dynamic loadData error");
						}
						// Runs on success and on failure alike, so the pull indicator always
						// stops.
						if (listView != null) {
							listView.onRefreshComplete();
						}
					}
				});
	}
	
	/**
	 * Non-static inner class: it reads the activity's headerView, sofaText and commentMap
	 * directly.
	 */
	public class CommentAdapter extends BaseAdapter{
		private List<String> items;
		private Context context;
		/**
		 * One holder field is reused by every getView call and is valid only during that call.
		 */
		private CommentViewHolder holder;
		private int offset = 0;
		
		public CommentAdapter(Context context, List<String> items) {
			this.context = context;
			this.items = items;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// The marker row returns the shared header. sofaText is shown only when the list holds
			// the marker alone, meaning no comments are loaded.
			if (items.get(position).equals("first_data_dynamic")) {
				if (items == null || items.size() < 2) {
					sofaText.setVisibility(View.VISIBLE);
				} else {
					sofaText.setVisibility(View.GONE);
				}
				convertView = headerView;
			} else {
				// headerView gets no tag here, so if the list hands it back for reuse it fails
				// this check and a new comment row is inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.comment_item, null);
					holder = new CommentViewHolder(convertView);
					convertView.setTag(holder);
					Log.v("ffff", "position-->" + position);
				} else {
					holder = (CommentViewHolder) convertView.getTag();
				}
				// Visibility is reset because a reused row may have been hidden earlier for a
				// missing bean.
				convertView.setVisibility(View.VISIBLE);
				// Returns null when no data_pool entry carried this id.
				final CommentBean bean = commentMap.get(items.get(position));
				if (bean != null) {
					// 评论
					holder.getTv_name().setText(bean.getNickName());
					holder.getTv_time().setText(bean.getTime());
					holder.getIvg_wealth_level().setImageResource(
							LevelConfig.getWealthLevel(bean.getWealthLev()).resId);

		    		ExpressionHelper.setRichText(context, holder.getTv_content(), bean
		    				.getContent(), new SpannableStringBuilder(""));

					String avatar = bean.getAvatarUrl();
					if (avatar != null && !avatar.equals("")) {
						ImageLoader.loadImage(context, avatar,
								holder.getIv_avadar(), R.drawable.img_user_icon);
					} else {
						holder.getIv_avadar().setImageResource(
								R.drawable.img_user_icon);
					}
					// The reply container is hidden and emptied on each bind, so a reused row
					// keeps no sub-views from a previous comment.
					holder.getLl_comment_reply().setVisibility(View.GONE);// 评论的评论
					holder.getLl_comment_reply().removeAllViews();
					// 设置点击事件
					holder.getRl_comment_avatar().setTag(bean);
					holder.getRl_comment_avatar().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommentBean tag = (CommentBean) v.getTag();
									if (null != tag) {
										LiveUtil.openUserProfile(context, Integer
												.valueOf(tag.getUserId()));
									}
								}
							});

				} else {
					// A comment id with no loaded bean leaves its row in place but invisible.
					convertView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

}
