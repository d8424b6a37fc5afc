/*
 * Builds the discovery tab: a search entry and three grids of menu tiles, holding game entries,
 * ranking boards, and links to dynamics, the shop and app recommendations. The menu lists are
 * rebuilt from game settings and flags held in LiveDataCache's filter state, and each grid gets a
 * fresh MenuAdapter over its list. Discovery data (gift, rich and star anchors, dynamic count,
 * city, game-download flag) is fetched once from the server and cached in the filter state. Later
 * loads reuse that cache and refetch only the gift anchors once the stored expiry time has passed.
 * Every refresh rebuilds the menus and notifies filter-state listeners, and tapping a tile opens a
 * screen chosen by the tile's icon resource id.
 */
package com.cydero.m95xiu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.ChartsPopularActivity;
import com.cydero.m95xiu.ChartsStarActivity;
import com.cydero.m95xiu.ChartsWealthActivity;
import com.cydero.m95xiu.ChartsWeekActivity;
import com.cydero.m95xiu.DynamicActivity;
import com.cydero.m95xiu.KnightActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.RecommendApplicationActivity;
import com.cydero.m95xiu.SameCityAnchorActivity;
import com.cydero.m95xiu.SearchActivity;
import com.cydero.m95xiu.SuperStarActivity;
import com.cydero.m95xiu.View.FindGridView;
import com.cydero.m95xiu.View.TasksCompletedView;
import com.cydero.m95xiu.activity.rankinglist.RankingListActivity;
import com.cydero.m95xiu.adapter.MenuGridAdapter;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.CityBean;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.reciver.DownloadReceiver;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveDataCache;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends BaseFragment implements View.OnClickListener{
	private FindGridView upGridView;
	private FindGridView centreGridView;
	private FindGridView downGridView;
	private TextView searchView;

	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;

	/**
	 * Each list is owned by the fragment and handed by reference to its grid's adapter; loadMenus
	 * clears and refills the lists in place.
	 */
	private List<NormalMenuBean> upMenus;
	private List<NormalMenuBean> centreMenus;
	private List<NormalMenuBean> downMenus;
	private List<NormalMenuBean> extraMenus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_find_v2, null);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "发现";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: the lists must be filled and the views found before bindAdapters reads
		// both.
		loadMenus();
		findViews();
		bindAdapters();

		loadDiscoveryData();
	}

	/**
	 * The top grid gets up to five game tiles, each added only when its game setting exists and
	 * isOnGGame() is true, in the order treasure, fruit, egg, niu, ddz. The centre grid always
	 * gets the same seven ranking tiles. The bottom grid gets dynamic and shop, plus app
	 * recommendations when the game-download flag is set, which loadDiscoveryData copies from the
	 * server's "game_down" field.
	 */
	private void loadMenus() {
		if (upMenus == null)
			upMenus = new ArrayList<NormalMenuBean>();
		if (centreMenus == null)
			centreMenus = new ArrayList<NormalMenuBean>();
		if (downMenus == null)
			downMenus = new ArrayList<NormalMenuBean>();
		if (extraMenus == null)
			extraMenus = new ArrayList<NormalMenuBean>();
		upMenus.clear();
		centreMenus.clear();
		downMenus.clear();
		extraMenus.clear();

		if (LiveDataCache.getInstance().getGameSetFifth() != null && LiveDataCache.getInstance().getGameSetFifth().isOnGGame()) {
			upMenus.add(new NormalMenuBean(LokApp.getInstance().getResources().getString(R.string.m95_game_treasure_name), R.drawable.find_one_buy));
		}

		// 水果
		if (LiveDataCache.getInstance().getGameSetThird() != null && LiveDataCache.getInstance().getGameSetThird().isOnGGame()) {
			upMenus.add(new NormalMenuBean("水果总动员", R.drawable.box_fruit_game));
		}
		if (LiveDataCache.getInstance().getGameSetFirst() != null && LiveDataCache.getInstance().getGameSetFirst().isOnGGame()) {
			// 彩蛋
			upMenus.add(new NormalMenuBean("幸运猜蛋", R.drawable.find_guess_egg));
		}

		if (LiveDataCache.getInstance().getGameSetSecond() != null && LiveDataCache.getInstance().getGameSetSecond().isOnGGame()) {
			// 牛牛游戏web
			upMenus.add(new NormalMenuBean("牛牛", R.drawable.find_niu_game));
		}

		if (LiveDataCache.getInstance().getGameSetFourth() != null && LiveDataCache.getInstance().getGameSetFourth().isOnGGame()) {
			// 95斗地主游戏
			upMenus.add(new NormalMenuBean("95斗地主", R.drawable.m95_ddz_game, true, 4351));
		}
		centreMenus.add(new NormalMenuBean("明星Top20", R.drawable.find_start));
		centreMenus.add(new NormalMenuBean("财富Top20", R.drawable.find_wealth));
		centreMenus.add(new NormalMenuBean("人气Top20", R.drawable.find_popular));
		centreMenus.add(new NormalMenuBean("周星明星榜", R.drawable.find_week_gift));
		centreMenus.add(new NormalMenuBean("周星富豪榜", R.drawable.find_week_rich));
		centreMenus.add(new NormalMenuBean("95女神榜", R.drawable.find_super_star));
		centreMenus.add(new NormalMenuBean("95男神榜", R.drawable.find_knight));

		downMenus.add(new NormalMenuBean("动态", R.drawable.find_dynamic));
		downMenus.add(new NormalMenuBean("商城", R.drawable.find_shop));
		if (LiveDataCache.getInstance().getFilterState().isGameDownload()) {
			downMenus.add(new NormalMenuBean("应用推荐", R.drawable.find_recommd_app));
		}
	}

	private void findViews() {
		upGridView = (FindGridView) rootView.findViewById(R.id.gv_find_up);
		downGridView = (FindGridView) rootView.findViewById(R.id.gv_find_down);
		centreGridView = (FindGridView) rootView
				.findViewById(R.id.gv_find_centre);
		searchView = (TextView) rootView.findViewById(R.id.tv_search);
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
		rootLayout.bringChildToFront(contentLayout);
	}

	/**
	 * New adapters are created on every call, so rebinding after loadMenus shows the rebuilt
	 * lists. showDivider is false for all three grids, so the divider views stay hidden.
	 */
	private void bindAdapters() {
		searchView.setOnClickListener(this);
		upGridView.setAdapter(new MenuAdapter(upMenus, false));
		downGridView.setAdapter(new MenuAdapter(downMenus, false));
		centreGridView.setAdapter(new MenuAdapter(centreMenus, false));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_search:
			AndroidUtils.startActivityWithExtras(activity, SearchActivity.class, null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The game launchers get the main activity held by LokApp instead of this fragment's activity
	 * field.
	 */
	private Activity getHostActivity(){
		return LokApp.getInstance().getMainActivity();
	}

	/**
	 * Adapter for one grid's menu list. It is also the click listener for every tile's title view,
	 * which carries its NormalMenuBean as a tag.
	 */
	private class MenuAdapter extends BaseAdapter implements View.OnClickListener {

		/**
		 * Holder of the row being bound; each NORMAL or DOWNLOAD call assigns it before it is
		 * read.
		 */
		private ViewHolder holder;
		private List<NormalMenuBean> menus;
		private boolean showDivider;

		/**
		 * The view type is the ordinal of the bean's ItemType, so the grid recycles only a
		 * convertView inflated for the same type: fragment_find_gv_item for NORMAL, and
		 * fragment_find_gv_item2 with a progress view for DOWNLOAD.
		 */
		@Override
		public int getItemViewType(int position) {
			return menus.get(position).getItemType().ordinal();
		}

		@Override
		public int getViewTypeCount() {
			// One view type per ItemType constant, which keeps every ordinal returned above inside
			// the range the grid expects.
			return NormalMenuBean.ItemType.class.getEnumConstants().length;
		}

		public MenuAdapter(List<NormalMenuBean> menus, boolean showDivider) {
			this.menus = menus;
			this.showDivider = showDivider;
		}

		@Override
		public int getCount() {
			AppLog.info("fly_test", "----size" + menus.size());
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NormalMenuBean m = menus.get(position);
			NormalMenuBean.ItemType itemType = m.getItemType();

			switch (itemType) {
			case NORMAL:
				if (convertView == null) {
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.fragment_find_gv_item, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.tv_menu);
					holder.dividerUp = convertView
							.findViewById(R.id.line_divider_up);
					holder.dividerDown = convertView
							.findViewById(R.id.line_divider_down);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				break;
			case DOWNLOAD:
				if (convertView == null) {
					// 可更新和下载的windview
					convertView = LayoutInflater.from(activity).inflate(
							R.layout.fragment_find_gv_item2, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.tv_menu);
					holder.dividerUp = convertView
							.findViewById(R.id.line_divider_up);
					holder.dividerDown = convertView
							.findViewById(R.id.line_divider_down);
					holder.progressView = (TasksCompletedView) convertView
							.findViewById(R.id.tcv_complete);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Progress handling applies only to remote-unit beans that carry the ddz icon.
				if (menus.get(position).isRemoteUnit()) {
					//只允许斗地主模块的下载
					if (menus.get(position).getMenuResId() == R.drawable.m95_ddz_game) {
						// While the ddz process is downloading, the listener stored on the bean is
						// unregistered, and a new one bound to this row's progress view and this
						// adapter is registered and stored back. Without that removal, each rebind
						// would add another listener to the process. When no download is running,
						// the stored listener is removed and the progress view is hidden.
						if (LokApp.getInstance().getMainActivity().getDdzProcess().isDownloading()) {
							DownloadReceiver.DownloadListener updateListener = menus
									.get(position).getUpdateListener();
							if (updateListener != null) {
								LokApp.getInstance().getMainActivity()
										.getDdzProcess()
										.removeDownloadListener(updateListener);
							}
							updateListener = new MenuGridAdapter.DownloadProgressListener(
									holder.progressView, this);
							LokApp.getInstance().getMainActivity()
									.getDdzProcess()
									.addDownloadListener(updateListener);
							menus.get(position).setUpdateListener(updateListener);
							holder.progressView.setVisibility(View.VISIBLE);
						} else {
							if(menus.get(position).getMenuResId() == R.drawable.m95_ddz_game){
								LokApp.getInstance().getMainActivity().getDdzProcess().removeDownloadListener(menus.get(position).getUpdateListener());
							}
							holder.progressView.setVisibility(View.GONE);
						}
					}
				}
				break;
			default:
				break;
			}

			// An empty or missing name gives a disabled, blank tile with no icon, tag or listener,
			// so a recycled view does not keep the previous tile's state.
			if (m == null || TextUtils.isEmpty(m.getMenuName())) {
				holder.title.setTag(null);
				holder.title.setEnabled(false);
				holder.title.setOnClickListener(null);
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.title.setText("");
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0,
						m.getMenuResId(), 0, 0);
				holder.title.setText(m.getMenuName());
				holder.title.setTag(m);
				holder.title.setEnabled(true);
				holder.title.setOnClickListener(this);
			}

			if (showDivider) {
				holder.dividerUp.setVisibility(View.VISIBLE);
				holder.dividerDown.setVisibility(View.VISIBLE);
			} else {
				holder.dividerUp.setVisibility(View.GONE);
				holder.dividerDown.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the icon resource id of the tapped bean, so beans that share an icon
			// open the same screen.
			switch (v.getId()) {
			case R.id.tv_menu:
				NormalMenuBean m = (NormalMenuBean) v.getTag();
				if (m == null)
					return;
				switch (m.getMenuResId()) {
				case R.drawable.phone_ranking:
					AndroidUtils.startActivityWithExtras(activity,
							RankingListActivity.class, null);
					break;
				case R.drawable.find_start:
					// Ranking screens receive a Bundle with a single false flag under the key
					// written in each case: "fromBangDan" for star and week-gift, "isAnchor" for
					// week-rich, and "fromBangdan" for popular. The week-gift and week-rich tiles
					// both open ChartsWeekActivity and differ only by that extra.
					Bundle extras_star = new Bundle();
					extras_star.putBoolean("fromBangDan", false);
					AndroidUtils.startActivityWithExtras(activity,
							ChartsStarActivity.class, extras_star);
					break;
				case R.drawable.find_week_gift:
					Bundle extras_week = new Bundle();
					extras_week.putBoolean("fromBangDan", false);
					AndroidUtils.startActivityWithExtras(activity,
							ChartsWeekActivity.class, extras_week);
					break;
				case R.drawable.find_week_rich:
					Bundle extras_week1 = new Bundle();
					extras_week1.putBoolean("isAnchor", false);
					AndroidUtils.startActivityWithExtras(activity,
							ChartsWeekActivity.class, extras_week1);
					break;
				case R.drawable.find_wealth:
					AndroidUtils.startActivityWithExtras(activity,
							ChartsWealthActivity.class, null);
					break;
				case R.drawable.find_popular:
					Bundle extras_popular = new Bundle();
					extras_popular.putBoolean("fromBangdan", false);
					AndroidUtils.startActivityWithExtras(activity,
							ChartsPopularActivity.class, extras_popular);
					break;
				case R.drawable.find_super_star:
					AndroidUtils.startActivityWithExtras(activity,
							SuperStarActivity.class, null);
					break;
				case R.drawable.find_knight:
					AndroidUtils.startActivityWithExtras(activity,
							KnightActivity.class, null);
					break;
				case R.drawable.find_same_city:
					AndroidUtils.startActivityWithExtras(activity,
							SameCityAnchorActivity.class, null);
					break;
				case R.drawable.find_dynamic:
					// The dynamic count in the filter state is reset to 0 before the dynamic
					// screen opens.
					LiveDataCache.getInstance().getFilterState().setDynamicCount(0);
					AndroidUtils.startActivityWithExtras(activity,
							DynamicActivity.class, null);
					break;
				case R.drawable.find_shop:
					AndroidUtils.startActivityWithExtras(activity,
							MarketActivity.class, null);
					break;
				case R.drawable.ic_app:
					AndroidUtils.startActivityWithExtras(activity,
							PhiveRoomActivity.class, null);
					break;
				case R.drawable.find_niu_game:
					LiveUtil.tryEnterNiuWebView(getHostActivity());
					break;
				case R.drawable.find_one_buy:
					LiveUtil.tryEnterOnePhoneWeb(getHostActivity());
					break;
				case R.drawable.m95_ddz_game:
					LiveUtil.tryEnterMiniGame(activity);
					// If entering the mini game leaves the ddz process downloading, the grid is
					// rebound so that getView attaches a progress listener to the tile.
					if (LokApp.getInstance().getMainActivity().getDdzProcess().isDownloading()) {
						notifyDataSetChanged();
					}
					break;
				case R.drawable.find_recommd_app:
					AndroidUtils.startActivityWithExtras(activity,
							RecommendApplicationActivity.class, null);
					break;
				case R.drawable.find_guess_egg:
					LiveUtil.tryEnterLiveGG(getHostActivity());
					break;
				case R.drawable.box_fruit_game:
					LiveUtil.tryEnterFruitGame(getHostActivity());
					break;
				}
				break;
			default:
				break;
			}
		}

		private class ViewHolder {
			public TextView title;
			public View dividerUp;
			public View dividerDown;
			public TasksCompletedView progressView;
		}
	}

	/**
	 * Refetches only the gift anchors. A failure, a null response or an empty array leaves the
	 * cached list and the expiry unchanged and skips refresh. On success the list is replaced, the
	 * expiry is updated and the menus are rebuilt.
	 */
	private void loadGiftAnchors() {
		ApiRequest.getJson("/discovery/gif_topanchor.php",new RequestParams(), new HttpListener() {

			@Override
			public void onHttpListener(boolean success, Object obj) {
				handleResponse(success, (JSONObject) obj);
			}

			public void handleResponse(boolean success, JSONObject response) {
				if (success && response != null) {
					JSONArray gifArray = response.optJSONArray("gift_anchors");

					if (gifArray != null && gifArray.length() > 0) {
						List<AnchorBean> anchorBeans = new ArrayList<AnchorBean>();
						for (int i = 0; i < gifArray.length(); i++) {
							AnchorBean anchorBean = new AnchorBean(gifArray
									.optJSONObject(i));
							anchorBeans.add(anchorBean);
						}
						LiveDataCache.getInstance().getFilterState().setAnchorList(anchorBeans);
						LiveDataCache.getInstance().getFilterState().updateExpTime();
						refresh();
					}
				}
			}
		});
	}

	private void loadDiscoveryData() {
		// Once the filter state is initialized, the cached data is used and no full request is
		// sent.
		if(LiveDataCache.getInstance().getFilterState().isInit()){
			refreshDiscovery();
		}else{
			RequestParams params = new RequestParams();
			// The full request posts the stored user's session id and user id, with the app
			// version as the channel.
			params.putString("session_id", AppPreferences.getInstance().getUser().getuSessionId());
			params.putInt("uid", AppPreferences.getInstance().getUser().getuId());
			params.putString("channel", AppConfig.appVersion);
			ApiRequest.postJson("/discovery/index.php", params, new HttpListener() {
				@Override
				public void onHttpListener(boolean success, Object obj) {
					handleResponse(success, (JSONObject) obj);
				}
				public void handleResponse(boolean success, JSONObject response) {
					if (success && response != null) {
						// A missing array gives an empty list. Rich and star entries keep only
						// their head_image strings and skip elements that are not objects, while
						// each gift element is passed to the AnchorBean constructor.
						List<AnchorBean> anchorBeans = new ArrayList<AnchorBean>();
						AppLog.info("bbb", "数据++++++" + response.toString());
						List<String> starAnchors = new ArrayList<String>();
						List<String> richAnchors = new ArrayList<String>();
						JSONArray gifArray = response.optJSONArray("gift_anchors");
						if (gifArray != null) {
							for (int i = 0; i < gifArray.length(); i++) {
								AnchorBean anchorBean = new AnchorBean(gifArray.optJSONObject(i));
								anchorBeans.add(anchorBean);
							}
						}
						JSONArray richArray = response.optJSONArray("rich_anchors");
						if (richArray != null) {
							for (int i = 0; i < richArray.length(); i++) {
								if (richArray.optJSONObject(i) != null) {
									JSONObject richOb = richArray.optJSONObject(i);
									if (richOb != null) {
										richAnchors.add(richOb.optString("head_image"));
									}
								}
							}

						}
						JSONArray starArray = response.optJSONArray("star_anchors");
						if (starArray != null) {
							for (int i = 0; i < starArray.length(); i++) {
								if (starArray.optJSONObject(i) != null) {
									JSONObject starOb = starArray.optJSONObject(i);
									if (starOb != null) {
										starAnchors.add(starOb.optString("head_image"));
									}
								}
							}

						}
						
						// dynamic_count defaults to 0, and game_down counts as on only when it
						// equals 1. setInit(true) makes later calls take the cached branch above.
						LiveDataCache.getInstance().getFilterState().setDynamicCount(response.optInt("dynamic_count", 0));
						LiveDataCache.getInstance().getFilterState().setCityBean(new CityBean(response.optJSONObject("city")));
						
						LiveDataCache.getInstance().getFilterState().setStarAnchorHeads(starAnchors);
						LiveDataCache.getInstance().getFilterState().setAnchorList(anchorBeans);
						LiveDataCache.getInstance().getFilterState().setRichAnchorHeads(richAnchors);
						LiveDataCache.getInstance().getFilterState().setInit(true);
						LiveDataCache.getInstance().getFilterState().updateExpTime();
						LiveDataCache.getInstance().getFilterState().setGameDownload(response.optInt("game_down", 0) == 1);
						// Nothing runs on failure, so init stays false and the next call retries
						// the full request.
						refreshDiscovery();
					}
				}
			});
		}
	}
	
	/**
	 * Rebuilds the menus and adapters, then notifies listeners registered with the filter state
	 * that the menus changed.
	 */
	private void refresh(){
		loadMenus();
		bindAdapters();
		LiveDataCache.getInstance().getFilterState().notifyMenusUpdated();
	}

	private void refreshDiscovery() {
		refresh();

		if (LiveDataCache.getInstance().getFilterState().isInit()) {
			// Refetches once the current time is past the stored expiry. With an expiry of 10,000
			// ms and a time of 10,001 ms, the difference is 1 > 0 and loadGiftAnchors runs; at
			// exactly 10,000 ms it does not.
			if (System.currentTimeMillis()
					- LiveDataCache.getInstance().getFilterState().getExpTime() > 0) {
				loadGiftAnchors();
			}
		}
	}
}
