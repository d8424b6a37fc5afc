/*
 * Builds a management menu from the stored user's family membership type and shows it in a popup
 * list. A tips badge is shown on the review-applications entry when applyCount is positive, and on
 * the reward entry when rewardCount is positive and the "hasClick" flag in the private "tips"
 * preferences is still false. Entries are told apart by their drawable resource ID, both for
 * badges and by callers. Tapping a row dismisses the popup if one was set and is showing, then
 * hands the row's menu bean to the registered MenuClickListener, if any.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class FamilyManagerMenuAdapter extends BaseAdapter implements OnClickListener {
	private Activity activity;
	private List<NormalMenuBean> menus;
	private ManagerViewHolder holder;
	private PopupWindow popupWindow;
	private MenuClickListener listener;
	/**
	 * Both counts are fixed at construction and have no setter, so new counts need a new adapter.
	 */
	private int applyCount;
	private int rewardCount;
	
	public FamilyManagerMenuAdapter(Activity activity,int applyCount,int rewardCount) {
		this.applyCount = applyCount;
		this.rewardCount=rewardCount;
		this.activity = activity;
		menus = new ArrayList<NormalMenuBean>();
		initMenus();
		Log.i("FamilyMenu", "++++++申请加入人数"+applyCount);
	}

	public void setMenuClickListener(MenuClickListener clickListener){
		this.listener = clickListener;
	}
	
	/**
	 * Reward always comes first when a family exists; member type 1 adds review, members and edit;
	 * type 2 adds those plus exit; any other type adds only exit. For example, type 2 gives five
	 * rows. With no family the list stays empty and getCount returns 0.
	 */
	private void initMenus() {
		FamilyBean family = AppPreferences.getInstance().getUser()
				.getUserFamily();
		if (family != null) {
			menus.add(new NormalMenuBean("帮会奖励", R.drawable.family_reward));
			
			if(family.getMemberType() == 1){
				menus.add(new NormalMenuBean("审核申请", R.drawable.family_check));
				menus.add(new NormalMenuBean("成员管理", R.drawable.family_manage));
				menus.add(new NormalMenuBean("修改资料", R.drawable.family_edit_icon));
			}else if (family.getMemberType() == 2) {
				menus.add(new NormalMenuBean("审核申请", R.drawable.family_check));
				menus.add(new NormalMenuBean("成员管理", R.drawable.family_manage));
				menus.add(new NormalMenuBean("修改资料", R.drawable.family_edit_icon));
				menus.add(new NormalMenuBean("退出帮会", R.drawable.family_exit_icon));
			}else {
				menus.add(new NormalMenuBean("退出帮会", R.drawable.family_exit_icon));
			}
		}
	}

	public void setPopupWindow(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}

	@Override
	public int getCount() {
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus == null ? null : menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ManagerViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_pop_family_manager, null);
			holder.menuText = (TextView) convertView.findViewById(R.id.tv_menu);
			holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rl_menu);
			holder.tipsView = (TextView) convertView
					.findViewById(R.id.tv_tips);
			convertView.setTag(holder);
		} else {
			holder = (ManagerViewHolder) convertView.getTag();
		}

		NormalMenuBean menu = menus.get(position);
		if (menu != null) {
			holder.menuText.setText(menu.getMenuName());
			holder.menuText.setCompoundDrawablesWithIntrinsicBounds(
					menu.getMenuResId(), 0, 0, 0);
			// The bean is tagged on the layout and not on the text, because onClick reads the tag
			// of the view whose ID is rl_menu.
			holder.menuLayout.setTag(menu);
			holder.menuLayout.setOnClickListener(this);
			
			// In the reward branch the flag defaults to false, so the badge shows until something
			// stores true under "hasClick" in the "tips" preferences.
			if(menu.getMenuResId() == R.drawable.family_check && applyCount > 0){
				Log.i("FamilyMenu", "++++++有人申请");
				holder.tipsView.setVisibility(View.VISIBLE);
			}else if (menu.getMenuResId()==R.drawable.family_reward && rewardCount>0) {
				Log.i("FamilyMenu", "++++++有宝盒");
				SharedPreferences prefs=activity.getSharedPreferences("tips", activity.MODE_PRIVATE);
				boolean hasClick=prefs.getBoolean("hasClick", false);
				if(!hasClick){
					holder.tipsView.setVisibility(View.VISIBLE);
					Log.i("FamilyMenu", "++++++宝盒还没点击");
				}else {
					Log.i("FamilyMenu", "++++++宝盒已点击");
				}
			}else{
				holder.tipsView.setVisibility(View.INVISIBLE);
			}
		}else {
			holder.tipsView.setVisibility(View.INVISIBLE);
		}
		// Position 0 gets the top selector, the last position gets the bottom selector, and all
		// others get the center selector. With a single row, position 0 matches first, so that row
		// gets the top selector.
		if (position == 0) {
			holder.menuLayout
					.setBackgroundResource(R.drawable.list_item_selector_top);
		} else if (position == menus.size() - 1) {
			holder.menuLayout
					.setBackgroundResource(R.drawable.list_item_selector_buttom);
		} else {
			holder.menuLayout
					.setBackgroundResource(R.drawable.list_item_selector_center);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before dispatch, so the listener's action runs with the menu
		// already closed.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
		switch (v.getId()) {
		// Only the row layout registers this adapter as its listener, so other IDs fall through to
		// the default case.
		case R.id.rl_menu:
			NormalMenuBean menu = (NormalMenuBean) v.getTag();
			if(menu != null && listener != null){
				listener.onMenuClick(menu);
			}
			break;
		default:
			break;
		}
	}
	
	private class ManagerViewHolder {
		private TextView menuText;
		private RelativeLayout menuLayout;
		private TextView tipsView;
	}
	
	/**
	 * Receives the tapped row's NormalMenuBean; implementations can compare getMenuResId with the
	 * menu drawables to tell the entries apart.
	 */
	public interface MenuClickListener{
		void onMenuClick(NormalMenuBean menu);
	}
}
