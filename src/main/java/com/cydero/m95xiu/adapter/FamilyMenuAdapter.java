/*
 * Builds the general family menu for a popup and routes each tap to an action: the web intro page,
 * family creation, search, join, or the user's family detail. Which entries appear depends on
 * whether the host is MainActivity and on the stored family's member type, create status and
 * family status. Search and intro are always appended last. Each row's text view carries its
 * NormalMenuBean as its tag and this adapter as its click listener. onClick dismisses the popup if
 * one was set, then switches on the bean's drawable resource ID.
 */
package com.cydero.m95xiu.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cj.xinhai.show.pay.activity.WebLoadActivity;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.FamilyDetailActivity;
import com.cydero.m95xiu.FamilyJoinActivity;
import com.cydero.m95xiu.FamilySearchActivity;
import com.cydero.m95xiu.MainActivity;
import com.cydero.m95xiu.bean.FamilyBean;
import com.cydero.m95xiu.bean.NormalMenuBean;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.FamilyManager;

import java.util.ArrayList;
import java.util.List;

public class FamilyMenuAdapter extends BaseAdapter implements OnClickListener{
	private Activity activity;
	private List<NormalMenuBean> menus;
	private MenuViewHolder holder;
	private PopupWindow popupWindow;

	public FamilyMenuAdapter(Activity activity) {
		this.activity = activity;
		menus = new ArrayList<NormalMenuBean>();
		initMenus();
	}

	/**
	 * Examples in MainActivity: member type 1 with create status 1 gives mine, join, search,
	 * intro. Member type 1 with create status 2 and family status 1 gives mine, search, intro,
	 * because the first block adds nothing for status 2. A member type other than 1 with family
	 * status 1 and create status 2 gives create, mine, search, intro. Any other host activity gets
	 * only search and intro.
	 */
	private void initMenus(){
		FamilyBean family = AppPreferences.getInstance().getUser().getUserFamily();

		if(activity instanceof MainActivity){
			if(family != null){
				if(family.getMemberType() != 1){
					menus.add(new NormalMenuBean("创建帮会", R.drawable.family_create));
				}else {
					if(family.getCreateStatus() == 1 || family.getCreateStatus() == 3 || family.getCreateStatus() == 0){
						menus.add(new NormalMenuBean("我的帮会", R.drawable.family_mine));
					}
				}

				// Evaluated independently of the member-type branch above, so this adds a second
				// entry on top of whatever that branch added.
				if(family.getFamilyStatus() == 1 && family.getCreateStatus() == 2){
					menus.add(new NormalMenuBean("我的帮会", R.drawable.family_mine));
				} else {
					menus.add(new NormalMenuBean("加入帮会", R.drawable.family_add_icon));
				}
			} else {
				menus.add(new NormalMenuBean("创建帮会", R.drawable.family_create));
				menus.add(new NormalMenuBean("加入帮会", R.drawable.family_add_icon));
			}
		}

		menus.add(new NormalMenuBean("搜索帮会", R.drawable.family_search));
		menus.add(new NormalMenuBean("帮会简介", R.drawable.family_about));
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
			holder = new MenuViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_pop_family_control,
					null);
			holder.menuTextView = (TextView) convertView.findViewById(R.id.tv_menu);
			convertView.setTag(holder);
		} else {
			holder = (MenuViewHolder) convertView.getTag();
		}
		
		NormalMenuBean menu = menus.get(position);
		if (menu != null) {
			holder.menuTextView.setText(menu.getMenuName());
			holder.menuTextView.setCompoundDrawablesWithIntrinsicBounds(
					menu.getMenuResId(), 0, 0, 0);
			holder.menuTextView.setTag(menu);
			holder.menuTextView.setOnClickListener(this);
		}
		// The background follows the same top, bottom and center rule by position, so a single-row
		// list uses the top selector.
		if (position == 0) {
			holder.menuTextView
					.setBackgroundResource(R.drawable.list_item_selector_top);
		} else if (position == menus.size() - 1) {
			holder.menuTextView
					.setBackgroundResource(R.drawable.list_item_selector_buttom);
		} else {
			holder.menuTextView
					.setBackgroundResource(R.drawable.list_item_selector_center);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		
		NormalMenuBean menu = (NormalMenuBean) v.getTag();
		if(menu != null){
			// Switching on the resource ID ties each action to the drawable used in initMenus;
			// changing an icon there means changing the matching case here.
			switch (menu.getMenuResId()) {
			case R.drawable.family_about:
				Bundle bundle = new Bundle();
				// The URL and title travel as Bundle extras under the "web_url" and "web_title"
				// keys read by the web page screen.
				bundle.putString("web_url", "http://api.example/web/active.php?id=107");
				bundle.putString("web_title", "帮会简介");
				AndroidUtils.startActivityWithExtras(activity, WebLoadActivity.class, bundle);
				break;
			case R.drawable.family_create:		
				new FamilyManager(activity).openCreateFamily();
				break;
			case R.drawable.family_search:
				AndroidUtils.startActivityWithExtras(activity, FamilySearchActivity.class, null);
				break;
			case R.drawable.family_add_icon:
				AndroidUtils.startActivityWithExtras(activity, FamilyJoinActivity.class, null);
				break;
			case R.drawable.family_mine:
				// The family is re-read at tap time rather than taken from menu-build time, so
				// status changes made since the popup opened are honored.
				FamilyBean family = AppPreferences.getInstance().getUser().getUserFamily();
				if(family != null){
					// Create status 2 opens the detail screen with the family ID. Otherwise,
					// member type 1 reopens the creation flow, and any other type gets a
					// not-joined toast.
					if(family.getCreateStatus() == 2){
						Bundle bundle2 = new Bundle();
						bundle2.putString("family_id", AppPreferences.getInstance().getUser().getUserFamily().getId());
						AndroidUtils.startActivityWithExtras(activity, FamilyDetailActivity.class, bundle2);
					}else {
						if(family.getMemberType() == 1){
							new FamilyManager(activity).openCreateFamily();
						}else{
							AndroidUtils.showToast(activity, "您还没有加入帮会");
						}
					}
				}else {
					AndroidUtils.showToast(activity, "您还没有加入帮会");
				}
				break;
			default:
				break;
			}
		}
	}
	
	public class MenuViewHolder {
		public TextView menuTextView;
	}
}
