/*
 * Shows the songs requested for one anchor in a pull-to-refresh list that loads in both
 * directions. The anchor id comes from the fragment arguments, and setupAdapter binds dataList to
 * the list view and its adapter. loadData, reload and loadMore all go through loadSongs, which
 * fetches one page from /user/song_ordering.php and merges it into dataList. pageIndex is the
 * shared paging cursor: a refresh resets it to 1, and each non-empty page moves it forward.
 */
package com.cydero.m95xiu.live.audience;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.adapter.SongRequestAdapter;
import com.cydero.m95xiu.bean.SongBean;
import com.cydero.m95xiu.fragment.RefreshListFragment;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class SongRequestFragment extends RefreshListFragment<SongBean> {
	private PullToRefreshListView songListView;
	private SongRequestAdapter songAdapter;
	/**
	 * Sent as the anchor_id request parameter. It stays 0 when the fragment was created without
	 * arguments.
	 */
	private int anchorId;
	/**
	 * Next page to request, counting from 1. It moves forward only after a page with at least one
	 * song, so an empty or failed load-more asks for the same page next time.
	 */
	private int pageIndex = 1;

	public static SongRequestFragment newInstance(int anchor_id){
		SongRequestFragment fragment = new SongRequestFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("anchor_id", anchor_id);
		fragment.setArguments(bundle);
		return fragment;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "已点歌单";
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null){
			anchorId = bundle.getInt("anchor_id");
		}else{
			anchorId = 0;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(activity).inflate(R.layout.song_request, null);
		return rootView;
	}
	
	public void reload() {
		loadSongs(true);
	}
	
	private void loadSongs(final boolean refresh){
		if(refresh){
			pageIndex = 1;
		}
		RequestParams params = new RequestParams();
		params.putString("anchor_id", anchorId + "");
		params.putString("page_index", pageIndex + "");
		ApiRequest.getJson("/user/song_ordering.php", params, new HttpListener() {
			
			@Override
			public void onHttpListener(boolean suc, Object result) {
				JSONObject json = (JSONObject) result;
				handleSongList(suc, json);
			}
			
			public void handleSongList(boolean suc, JSONObject json){
				if(suc) {
					Log.i("已点歌曲列表", json.toString());
					try {
						JSONArray array = json.getJSONArray("song_list");
						// A non-empty page replaces the list on refresh or is appended on
						// load-more. An empty refresh just clears the list, and an empty load-more
						// past the first page only shows a toast.
						if(array != null && array.length() > 0){
							if(refresh){
								dataList.clear();
								// A blank SongBean is put at position 0 on every refresh, ahead of
								// the fetched songs, so dataList holds one more entry than the
								// songs received.
								dataList.add(new SongBean());
							}
							for(int i = 0; i < array.length(); i++){
								JSONObject object = (JSONObject) array.get(i);
								SongBean bean = new SongBean();
								bean.setSong_name(object.getString("name"));
								bean.setFollow_nick(object.getString("nickname"));
								bean.setStatus(object.getString("status"));
								dataList.add(bean);
							}
							// Example: after a refresh returns songs, pageIndex goes from 1 to 2,
							// so the next loadMore asks for page 2.
							pageIndex++;
							if(songAdapter != null){
								songAdapter.notifyDataSetChanged();							
							}
						}else if(refresh){
							dataList.clear();
							if(songAdapter != null){
								songAdapter.notifyDataSetChanged();
							}
						}else if(pageIndex != 1){
							AndroidUtils.showToast(activity, "已经是最后一页");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						AndroidUtils.showToast(activity, "点歌列表获取失败");
					}
				}else{
					AndroidUtils.showToast(activity, "请求列表失败");
				}
				// Runs after success, a parse failure and a request failure alike, so the pull
				// indicator stops in every case. It relies on setupAdapter having assigned
				// songListView before the response arrives.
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
		this.dataList = new ArrayList<SongBean>();
		songListView = (PullToRefreshListView) rootView.findViewById(R.id.prs_song_request);
		songAdapter = new SongRequestAdapter(getActivity(), dataList);
		songListView.setAdapter(songAdapter);
		songListView.setMode(PullToRefreshBase.Mode.BOTH);
		songListView.setOnRefreshListener(this);
		emptyView = new LoadingGuideHelper(rootView);
	}

}
