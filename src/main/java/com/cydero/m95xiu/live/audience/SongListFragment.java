/*
 * Shows a paged, pull-to-refresh list of an anchor's songs, loaded from the /user/song_listv2.php
 * endpoint. newInstance stores the anchor id in the arguments, and onCreate reads it back.
 * loadData and loadMore, the RefreshListFragment overrides, map to a refresh from the first page
 * and to a load of the next page. setupAdapter creates the dataList, adapter and list view that
 * loadSongs then fills. pageIndex resets to 1 on refresh and advances only after a page that
 * returned songs and parsed fully.
 */
package com.cydero.m95xiu.live.audience;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.SongListAdapter;
import com.cydero.m95xiu.bean.SongBean;
import com.cydero.m95xiu.fragment.RefreshListFragment;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class SongListFragment extends RefreshListFragment<SongBean> {

	/**
	 * Set to 0 when the fragment has no arguments; it is sent to the server as a string.
	 */
	private int anchorId;
	private PullToRefreshListView songListView;
	private SongListAdapter songAdapter;
	/**
	 * The page to request next; starts at 1.
	 */
	private int pageIndex = 1;

	/**
	 * Passing the id through arguments keeps it available when the framework recreates the
	 * fragment.
	 */
	public static SongListFragment newInstance(int anchorId) {
		final SongListFragment f = new SongListFragment();
		Bundle args = new Bundle();
		args.putInt("anchor_id", anchorId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "主播歌单";
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			anchorId = args.getInt("anchor_id");
		} else {
			anchorId = 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.song_state,
				null);
		return rootView;
	}

	/**
	 * @param isRefresh
	 *            是否刷新
	 */
	private void loadSongs(final boolean isRefresh) {
		// A refresh restarts at page 1. loadMore keeps the current value, which already points
		// past the last page that loaded.
		if (isRefresh) {
			pageIndex = 1;
		}
		RequestParams params = new RequestParams();
		params.putString("anchor_id", anchorId + "");
		params.putString("page_index", pageIndex + "");
		// getUser() is dereferenced without a null check, so a stored user is expected whenever
		// songs are loaded.
		params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
		ApiRequest.getJson("/user/song_listv2.php", params,
				new HttpListener() {
					@Override
					public void onHttpListener(boolean result, Object object) {
						// 处理获取到的信息
						handleResult(result, (JSONObject) object);
					}

					public void handleResult(boolean result, JSONObject jso) {
						if (result) {
							try {
								// getJSONArray throws when song_list is missing or is not an
								// array. The JSONException is caught and printed, and the spinner
								// and empty view are still updated below.
								JSONArray song_list = jso.getJSONArray("song_list");
								if (song_list != null && song_list.length() > 0) {
									// Old rows are cleared only when the refresh returned songs,
									// so an empty refresh keeps the previous list. The list then
									// restarts with one blank SongBean ahead of the parsed songs.
									// Example: page 1 with 10 songs gives 11 rows and pageIndex 2,
									// and a following loadMore with 5 songs gives 16 rows and
									// pageIndex 3.
									if (isRefresh) {
										// 刷新
										dataList.clear();
										dataList.add(new SongBean());
									}
									for (int i = 0; i < song_list.length(); i++) {
										JSONObject object = (JSONObject) song_list
												.get(i);
										SongBean songBean = new SongBean();
										// Every field is read with getString, so a song missing
										// id, price, name or status throws and stops the page
										// midway. Songs added before it stay in dataList, and
										// pageIndex does not advance.
										songBean.setId(object
												.getString("id"));
										songBean.setPrice(object
												.getString("price"));
										songBean.setSong_name(object
												.getString("name"));
										songBean.setStatus(object
												.getString("status"));
										dataList.add(songBean);
									}
									// 加载成功
									pageIndex++;
									if (songAdapter != null) {
										songAdapter.notifyDataSetChanged();
									}
								} else {
									// 无数据
									if (pageIndex != 1) {
										AndroidUtils.showToast(activity,
												"已经是最后一页");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							AndroidUtils.showToast(activity, "点歌列表获取失败");
						}
						// Runs for success, an empty page, a parse error and a failed request
						// alike, so the pull spinner always stops.
						songListView.onRefreshComplete();
						updateEmptyView(dataList);
					}
				});
	}

	@Override
	protected void loadData() {
		loadSongs(true);
	}

	@Override
	protected void loadMore() {
		loadSongs(false);
	}

	@Override
	protected void setupAdapter() {
		// dataList is the base class field. It is created here and handed to SongListAdapter, and
		// loadSongs changes it in place.
		dataList = new ArrayList<SongBean>();
		songListView = (PullToRefreshListView) rootView
				.findViewById(R.id.prs_song);
		songAdapter = new SongListAdapter(getActivity(), dataList);
		songListView.setAdapter(songAdapter);
		songListView.setMode(PullToRefreshBase.Mode.BOTH);
		// The fragment itself is passed as the refresh listener.
		songListView.setOnRefreshListener(this);
		// 添加占位布局
		emptyView = new LoadingGuideHelper(rootView);
	}
}
