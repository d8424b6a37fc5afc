/*
 * Runs a VIP purchase screen with three type selectors above a two-column grid of VipBena entries
 * from VipManager, shown through VipAdapter. The grid starts with copies of the normal list.
 * Tapping a selector refills vipList with that type's list from VipManager and stamps each entry's
 * vipType with the matching label. VipAdapter reports back through onMessage, which refreshes the
 * remaining-days text. The static vipTabSelected is cleared on each creation and set by any
 * selector tap.
 */
package com.cydero.m95xiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.NestedGridView;
import com.cydero.m95xiu.View.VipItemView;
import com.cydero.m95xiu.adapter.VipAdapter;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.VipManager;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP充值界面
 */

public class VipFragment extends BaseFragment implements
		View.OnClickListener, MessageCallback {

	public static boolean vipTabSelected;
	private String defaultVipType = "普通VIP";
	private NestedGridView vipGrid;
	private TextView vipTimeText;
	private VipAdapter vipAdapter;
	private List<VipBena> vipList;
	private VipItemView normalVipItem;
	private VipItemView svipItem;
	private VipItemView dvipItem;

	public static VipFragment newInstance(String type) {
		VipFragment fragment = new VipFragment();
		Bundle bundle = new Bundle();
		bundle.putString("vipType", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "vip";
		vipTabSelected = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_vip, null);
		// initViews runs here because it needs rootView, and initData waits for onViewCreated so
		// the views are bound first.
		initViews();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	private void initViews() {
		vipGrid = (NestedGridView) rootView.findViewById(R.id.gv_vip);
		vipTimeText = (TextView) rootView.findViewById(R.id.tv_vip_time);
		normalVipItem = (VipItemView) rootView.findViewById(R.id.market_vip);  //充值类型中 “普通VIP”
		svipItem = (VipItemView) rootView.findViewById(R.id.market_svip);
		dvipItem = (VipItemView) rootView.findViewById(R.id.market_dvip);
		normalVipItem.setOnClickListener(this);
		svipItem.setOnClickListener(this);
		dvipItem.setOnClickListener(this);
	}

	private void initData() {

		normalVipItem.setItem(getResources().getString(R.string.market_vip),
				R.drawable.mine_vip);
		svipItem.setItem(getResources().getString(R.string.market_svip),
				R.drawable.mine_svip);
		dvipItem.setItem(getResources().getString(R.string.market_dvip),
				R.drawable.mine_dvip);

		vipList = new ArrayList<>();
		vipList.addAll(VipManager.getInstance().getNormalVipList());
		
        // The initial entries are new objects that copy the discount and month, use the normal
        // label as vipType and set vipPrice to 0. This leaves the objects from VipManager
        // untouched, unlike onClick, which writes vipType directly on the objects VipManager
        // returns.
        ArrayList<VipBena> list=new ArrayList<>();
      for (int i = 0; i < vipList.size(); i++) {
    	  VipBena vipBena = new VipBena();
    	  vipBena.vipType="普通VIP";
    	  vipBena.discount = vipList.get(i).getDiscount();
    	  vipBena.vipMonth = vipList.get(i).getVipMonth();
    	  vipBena.vipPrice = 0;
    	  list.add(vipBena);
      }
      vipList.clear();
      vipList.addAll(list);
      
		vipGrid.setNumColumns(2);
		vipAdapter = new VipAdapter(activity, vipList);

		// The adapter calls onMessage, which drives the remaining-days text.
		vipAdapter.setMessageCallback(this);
		vipGrid.setAdapter(vipAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Picks a prefix by vipType 1, 2 or 3 and appends the expiry days. For example, type 2 with 30
	 * days gives the second prefix followed by "30天". Any other type shows the join prompt, and
	 * nothing changes while logged out.
	 */
	private void updateVipTime() {
		if (AppPreferences.getInstance().isLogin()) {
			switch (AppPreferences.getInstance().getUser().getVipType()) {
			case 1:
				vipTimeText.setText("您是普通VIP，剩余"
						+ AppPreferences.getInstance().getUser().getVipExpires()
						+ "天");
				break;
			case 2:
				vipTimeText.setText("您是尊贵VIP，剩余"
						+ AppPreferences.getInstance().getUser().getVipExpires()
						+ "天");
				break;
			case 3:
				vipTimeText.setText("您是钻石VIP，剩余"
						+ AppPreferences.getInstance().getUser().getVipExpires()
						+ "天");
				break;
			default:
				vipTimeText.setText("您还不是会员，开通会员获取特权");
				break;
			}
		}
	}

	@Override
	public void onMessage(boolean refresh, String obj) {
		// The text is updated only when the adapter reports refresh as true.
		if (refresh) {
			updateVipTime();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In every case, the tapped selector is set unchecked and the other two are set checked.
		// The vipList null check ignores taps that arrive before initData.
		case R.id.market_vip:
			if (vipList != null) {
				vipTabSelected = true;
				normalVipItem.setChecked(false);
				svipItem.setChecked(true);
				dvipItem.setChecked(true);
				vipList.clear();
				vipList.addAll(VipManager.getInstance()
						.getNormalVipList());
				for (int i = 0; i < vipList.size(); i++) {
					vipList.get(i).vipType = "普通VIP";
				}
				// The column count is set again on every switch before the grid is redrawn.
				vipGrid.setNumColumns(2);
				vipAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.market_svip:
			if (vipList != null) {
				vipTabSelected = true;
				svipItem.setChecked(false);
				normalVipItem.setChecked(true);
				dvipItem.setChecked(true);
				vipList.clear();
				vipList.addAll(VipManager.getInstance()
						.getVipList());
				for (int i = 0; i < vipList.size(); i++) {
					vipList.get(i).vipType = "尊贵VIP";
				}
				vipGrid.setNumColumns(2);
				vipAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.market_dvip:

			if (vipList != null) {
				vipTabSelected = true;
				dvipItem.setChecked(false);
				normalVipItem.setChecked(true);
				svipItem.setChecked(true);
				vipList.clear();
				vipList.addAll(VipManager.getInstance()
						.getDvipList());
				for (int i = 0; i < vipList.size(); i++) {
					vipList.get(i).vipType = "钻石VIP";
				}
				vipGrid.setNumColumns(2);
				vipAdapter.notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}
}
