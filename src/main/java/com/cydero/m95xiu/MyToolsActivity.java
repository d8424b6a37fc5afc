/*
 * Shows the user's tools in two grids, activity tools and consumable tools, built by merging the
 * server's per-user list with the tool catalog held by ToolManager. onCreate binds the views and
 * click handlers, then initAdapters creates empty backing lists, attaches them and sends the one
 * request. The response appends merged beans to those lists and shows each grid once it has
 * entries, or shows the empty guide when both stay empty. Tapping a tool toggles its isSeen flag
 * and clears the flag on every other tool in the same grid.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.NestedGridView;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.ToolsAdapter;
import com.cydero.m95xiu.bean.ToolsBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ToolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyToolsActivity extends BaseActivity implements
		View.OnClickListener {
	private NestedGridView activityGrid;
	private NestedGridView spendGrid;
	private ToolsAdapter activityAdapter;
	private ToolsAdapter spendAdapter;
	/**
	 * Backing lists shared with the two adapters; they are only ever added to in place, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	private List<ToolsBean> activityTools;
	private List<ToolsBean> spendTools;
	private TextView activityText;
	private TextView spendText;
	private LoadingGuideHelper emptyView;
	private ScrollView contentScroll;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytools_layout);
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitles("我的", "我的道具");
		initViews();
		bindListeners();
		initAdapters();
	}

	private void initViews() {
		activityGrid = (NestedGridView) findViewById(R.id.activity_gridview);
		activityText = (TextView) findViewById(R.id.tv_activity);
		spendText = (TextView) findViewById(R.id.tv_spend);
		spendGrid = (NestedGridView) findViewById(R.id.spend_gridview);
		emptyView = new LoadingGuideHelper(this);
		contentScroll = (ScrollView) findViewById(R.id.sll_view);
	}

	private void bindListeners() {
		activityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// At most one tool per grid is marked at a time. For example, with A marked and B
				// tapped, B becomes marked and A is cleared; tapping B again unmarks it.
				if (activityTools != null && activityTools.size() > 0) {
					boolean seen = activityTools.get(position).isSeen;
					activityTools.get(position).isSeen = !seen;
					for (int i = 0; i < activityTools.size(); i++) {
						if (i != position) {
							activityTools.get(i).isSeen = false;
						}
					}
					activityAdapter.notifyDataSetChanged();
				}
			}
		});
		spendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (spendTools != null && spendTools.size() > 0) {
					boolean seen = spendTools.get(position).isSeen;
					spendTools.get(position).isSeen = !seen;
					for (int i = 0; i < spendTools.size(); i++) {
						if (i != position) {
							spendTools.get(i).isSeen = false;
						}
					}
					spendAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only a view with id rl_tip is handled, and it opens the market screen with no extras.
		switch (v.getId()) {
		case R.id.rl_tip:
			AndroidUtils.startActivityWithExtras(this, MarketActivity.class,
					null);
			break;
		default:
			break;
		}
	}

	private void initAdapters() {
		activityTools = new ArrayList<ToolsBean>();
		spendTools = new ArrayList<ToolsBean>();
		activityAdapter = new ToolsAdapter(this, activityTools);
		spendAdapter = new ToolsAdapter(this, spendTools);
		activityGrid.setAdapter(activityAdapter);
		spendGrid.setAdapter(spendAdapter);
		requestTools();
	}

	/**
	 * Sends the cached user's uid and session_id. The callback casts its tag to JSONObject for
	 * handleToolsResponse.
	 */
	private void requestTools() {
		User user = AppPreferences.getInstance().getUser();
		RequestParams params = new RequestParams();
		params.putInt("uid", user.getuId());
		params.putString("session_id", user.getuSessionId());
		ApiRequest.postJson("/myprofile/mytools.php", params,
				new HttpListener() {

					@Override
					public void onHttpListener(boolean success, Object tag) {
						handleToolsResponse(success, (JSONObject) tag);
					}
				});

	}

	private void handleToolsResponse(boolean success, JSONObject response) {
		AppLog.verbose("update", response.toString());
		// Anything other than success with result 1 is only logged. Any JSON exception while
		// parsing is caught and logged, so a malformed reply leaves the lists as they were before
		// it.
		if (success) {
			try {
				int result = response.optInt("result", 0);
				if (result == 1) {
					// The catalog supplies the display fields. If it is null or empty, no tool can
					// be merged, both lists stay empty and the empty guide is shown.
					Map<Integer, ToolsBean> allTools = ToolManager.getInstance().allTools;
					if (allTools != null && allTools.size() > 0) {
						JSONObject jData = response.getJSONObject("mytools");
						JSONArray consumeTools = null;
						if (jData.has("consume_tool")) {
							consumeTools = jData.getJSONArray("consume_tool");
						}
						// This local array shadows the field of the same name, so the code below
						// uses this.activityTools for the grid's list.
						JSONArray activityTools = null;
						if (jData.has("active_tool")) {
							activityTools = jData.getJSONArray("active_tool");
						}
						if (consumeTools != null && consumeTools.length() > 0) {
							for (int i = 0; i < consumeTools.length(); i++) {
								JSONObject jO = consumeTools.getJSONObject(i);
								ToolsBean tool = new ToolsBean(jO);
								// A tool is kept only if its id is in the catalog. The new bean
								// takes image, description, name, id, show type and type from the
								// catalog, and red flag and data value from the server's per-user
								// entry.
								if (tool != null
										&& allTools.containsKey(tool
												.getTool_id())) {
									ToolsBean toolBean = allTools.get(tool
											.getTool_id());
									ToolsBean newToolBean = new ToolsBean();
									newToolBean.setTool_image(toolBean
											.getTool_image());
									newToolBean.setDescription(toolBean
											.getDescription());
									newToolBean.setTool_name(toolBean
											.getTool_name());
									newToolBean.setRed_flag(tool.getRed_flag());
									newToolBean.setDatavalue(tool
											.getDatavalue());
									newToolBean.setTool_id(toolBean
											.getTool_id());
									newToolBean.setShow_type(toolBean
											.getShow_type());
									newToolBean.setType(toolBean.getType());
									spendTools.add(newToolBean);
								}
							}
							// The grid and its heading are made visible only when at least one
							// tool was merged into them.
							if (spendTools.size() > 0) {
								spendGrid.setVisibility(View.VISIBLE);
								spendText.setVisibility(View.VISIBLE);
							}
							spendAdapter.notifyDataSetChanged();
						}
						// Same merge as for consumable tools, feeding the activity grid and its
						// heading.
						if (activityTools != null && activityTools.length() > 0) {
							for (int i = 0; i < activityTools.length(); i++) {
								JSONObject jO = activityTools.getJSONObject(i);
								ToolsBean tool = new ToolsBean(jO);
								if (tool != null
										&& allTools.containsKey(tool
												.getTool_id())) {
									ToolsBean toolBean = allTools.get(tool
											.getTool_id());
									ToolsBean newToolBean = new ToolsBean();
									newToolBean.setDatavalue(tool
											.getDatavalue());
									newToolBean.setRed_flag(tool.getRed_flag());
									newToolBean.setTool_image(toolBean
											.getTool_image());
									newToolBean.setDescription(toolBean
											.getDescription());
									newToolBean.setTool_name(toolBean
											.getTool_name());
									newToolBean.setTool_id(toolBean
											.getTool_id());
									newToolBean.setShow_type(toolBean
											.getShow_type());
									newToolBean.setType(toolBean.getType());
									this.activityTools.add(newToolBean);
								}
							}
							if (this.activityTools.size() > 0) {
								activityGrid.setVisibility(View.VISIBLE);
								activityText.setVisibility(View.VISIBLE);
							}
							activityAdapter.notifyDataSetChanged();
						}
					}
					// When neither list holds a tool, the scroll content is hidden and the loading
					// helper shows the no-tools message; otherwise the content is shown and the
					// helper is cleared.
					if (this.activityTools.size() <= 0
							&& this.spendTools.size() <= 0) {
						contentScroll.setVisibility(View.GONE);
						emptyView.setLoaded(true);
						emptyView.getGuideText().setText("(⊙o⊙)你还没有任何道具哦~");
					} else {
						contentScroll.setVisibility(View.VISIBLE);
						emptyView.setLoaded(false);
					}
				} else {
					AppLog.verbose("ffff",
							"MainActivityCheckVisionUpdateException: " + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppLog.error("Exception", "MainActivityCheckVisionUpdateException: "
						+ e.getMessage());
			}
		} else {
			AppLog.verbose("ffff",
					"MainActivityCheckVisionUpdateException: http error");
		}
	}

}
