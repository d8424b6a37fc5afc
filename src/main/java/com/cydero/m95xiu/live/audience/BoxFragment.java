/*
 * Builds the live room's box menu: a grid of four fixed NormalMenuBean items shown through
 * MenuGridAdapter. Clicks are dispatched by each item's drawable resource id, not by its position,
 * so reordering menuItems keeps each action tied to its icon. Recharge and nickname change first
 * require the host LiveGGActivity's checkLogin to pass. After a successful
 * AppPreferences.checkNickname, the host's refreshCoins is called.
 */
package com.cydero.m95xiu.live.audience;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.SericeCenterActivity;
import com.cydero.m95xiu.adapter.MenuGridAdapter;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.fragment.BaseFragment;
import com.cydero.m95xiu.live.ggwebview.LiveGGWebView;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.List;

public class BoxFragment extends BaseFragment {
	private List<NormalMenuBean> menuItems; // 菜单要显示的数据
	private GridView gridView; // gridView控件
	private MenuGridAdapter menuAdapter; // 数据适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// title is set before super.onCreate, so it is already in place when the base class
		// onCreate runs.
		title = "宝盒";
		super.onCreate(savedInstanceState);
		setChildFragment(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.f_live_box_v2, null);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initMenu looks up the grid in rootView, so it runs here, after onCreateView has inflated
		// the layout.
		initMenu();

	}

	// 初始化菜单
	private void initMenu() {
		// The list is recreated on each call, and the adapter and click listener are rebuilt
		// around the new list.
		menuItems = new ArrayList<NormalMenuBean>();
		menuItems.add(new NormalMenuBean("充值", R.drawable.box_pay_normal));
		menuItems.add(new NormalMenuBean("商城", R.drawable.box_store_normal));
		menuItems.add(new NormalMenuBean("修改昵称",
				R.drawable.replace_nike_normal));
		menuItems.add(new NormalMenuBean("客服中心",
				R.drawable.box_service_center_normal));

		gridView = (GridView) rootView.findViewById(R.id.gv_live_box);
		menuAdapter = new MenuGridAdapter(activity, menuItems, gridView);
		gridView.setAdapter(menuAdapter);
		gridView.setOnItemClickListener(new MenuClickListener());
	}

	// 刷新菜单元素
	public void refreshMenu() {
		// Does nothing before initMenu has run or when the menu is empty.
		if (menuItems != null && menuItems.size() > 0 && menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		}
	}

	// 宝盒菜单 点击事件
	public class MenuClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The switch keys on the tapped item's drawable id, so each case must use the same
			// drawable that initMenu gives the item.
			int resID = menuItems.get(position).getMenuResId();
			switch (resID) {
			case R.drawable.box_pay_normal:
				// When checkLogin returns false, the click ends here without opening recharge.
				if (((LiveGGActivity) activity).checkLogin()) {
					((LiveGGActivity) activity).showRecharge();
				}
				break;
			case R.drawable.box_store_normal:
				// Store and service center open without a login check and with no extras.
				AndroidUtils.startActivityWithExtras(activity,
						MarketActivity.class, null);
				break;
			case R.drawable.replace_nike_normal:
				if (((LiveGGActivity) activity).checkLogin()) {
					AppPreferences.checkNickname(activity,
							new ResponseCallback() {

								@Override
								public void onResponse(boolean success,
										String mes, Object entity) {
									// refreshCoins is called only on success; a failed nickname
									// check leaves the host unchanged.
									if (success) {
										LiveGGActivity contex = (LiveGGActivity) activity;
										if (contex != null) {
											contex.refreshCoins();
										}
									}
								}
							});
				}

				break;
			case R.drawable.box_service_center_normal:
				AndroidUtils.startActivityWithExtras(activity,
						SericeCenterActivity.class, null);
				break;
			case R.drawable.find_one_buy:
				LiveUtil.tryEnterOnePhoneWeb(getContext());
				break;
			case R.drawable.ic_app:

				// Shows a dialog with a text field. Cancel closes it with nothing changed, and OK
				// writes the entered text into the static LiveGGWebView.WEB_URL, a value shared by
				// every reader of that field in the process.
				final EditText et1 = new EditText(getContext());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getContext());

				builder.setTitle("修改猜蛋链接").setIcon(android.R.drawable.ic_dialog_info)

				.setView(et1).setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								LiveGGWebView.WEB_URL = et1.getText()
										.toString();
							}

						});
				builder.show();
				break;
			default:
				break;
			}
		}

	}
}
