/*
 * Shows a grid of four menu entries (recharge, store, change nickname, customer service), each a
 * NormalMenuBean holding a label and a drawable id. A tap is handled by the tapped item's drawable
 * resource id, not by its position, so each drawable also serves as that entry's action key.
 * Recharge and nickname change act only when the host LiveFruitGameActivity reports the user as
 * logged in. The menu is built in onActivityCreated, after onCreateView has set rootView.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.SericeCenterActivity;
import com.cydero.m95xiu.adapter.MenuGridAdapter;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

public class TreasureBoxFragment extends BaseFragment {
	private GridView menuGrid;
	private List<NormalMenuBean> menuItems;
	private MenuGridAdapter menuAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		title = "宝盒";
		super.onCreate(savedInstanceState);
		setChildFragment(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return rootView = inflater.inflate(R.layout.f_live_box_v2, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initMenu();
	}

	private void initMenu() {
		menuItems = new ArrayList<NormalMenuBean>();
		// These drawable ids are the keys MenuItemClickListener switches on, so changing an icon
		// here also requires changing its case below.
		menuItems.add(new NormalMenuBean("充值", R.drawable.box_pay_normal));
		menuItems.add(new NormalMenuBean("商城", R.drawable.box_store_normal));
		menuItems.add(new NormalMenuBean("修改昵称", R.drawable.replace_nike_normal));
		menuItems.add(new NormalMenuBean("客服中心", R.drawable.box_service_center_normal));
		menuGrid = (GridView) rootView.findViewById(R.id.gv_live_box);
		menuAdapter = new MenuGridAdapter(activity, menuItems, menuGrid);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setOnItemClickListener(new MenuItemClickListener());
	}

	/**
	 * Only redraws the existing items; before initMenu has run the fields are null and nothing
	 * happens.
	 */
	public void refreshMenu() {
		if (menuItems != null && menuItems.size() > 0 && menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	public class MenuItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Looks up the tapped entry's drawable id and runs the matching action; an id with no
			// case does nothing.
			switch (menuItems.get(position).getMenuResId()) {
			case R.drawable.box_pay_normal:
				// When not logged in the tap is ignored.
				if (((LiveFruitGameActivity) activity).isLoggedIn())
					((LiveFruitGameActivity) activity).openRechargePage();
				break;
			case R.drawable.box_store_normal:
				AndroidUtils.startActivityWithExtras(activity, MarketActivity.class, null);
				break;
			case R.drawable.box_service_center_normal:
				AndroidUtils.startActivityWithExtras(activity, SericeCenterActivity.class, null);
				break;
			case R.drawable.replace_nike_normal:
				if (((LiveFruitGameActivity) activity).isLoggedIn()) {
					// After the nickname check reports success, the activity pushes its coin
					// balance to its web view; a failed check changes nothing.
					AppPreferences.checkNickname(activity, new ResponseCallback() {

						@Override
						public void onResponse(boolean isSuccess, String msg, Object result) {
							if(isSuccess){
								LiveFruitGameActivity ctx = (LiveFruitGameActivity)activity;
								if(ctx != null)
									ctx.syncCoinsToWebview();
							}
						}
					});
				}
				break;
			case R.drawable.find_one_buy:
				LiveUtil.tryEnterOnePhoneWeb(getContext());
				break;
			}
		}

	}
}
