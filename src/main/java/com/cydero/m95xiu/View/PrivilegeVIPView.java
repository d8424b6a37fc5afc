/*
 * Shows one VIP tier card: a title with a tier icon, a grid of privilege texts and a button that
 * opens the market screen. setContent picks colours, backgrounds and title text from the bean's
 * type, then rebuilds the grid from the bean's privilege list. The bean passed to setContent is
 * the one updateAdapter and clearPrivileges later work on.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MarketActivity;
import com.cydero.m95xiu.adapter.VipPrivilegeAdapter;
import com.cydero.m95xiu.bean.MyPrivilegeVIPBean;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeVIPView extends FrameLayout {

	private TextView titleView;
	private NestedGridView gridView;
	private Button vipButton;
	private Context context;
	private View rootView;
	private MyPrivilegeVIPBean vipBean;
	private VipPrivilegeAdapter adapter;
	private List<String> privileges;

	public PrivilegeVIPView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PrivilegeVIPView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public PrivilegeVIPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		rootView = inflate(context, R.layout.privilege_vip_layout, this);
		titleView = (TextView) rootView.findViewById(R.id.tv_vip_title);
		gridView = (NestedGridView) rootView.findViewById(R.id.vip_gridview);
		vipButton = (Button) rootView.findViewById(R.id.bt_vip);
		// The market screen is opened with no extras, whichever tier is shown.
		vipButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtils.startActivityWithExtras(context, MarketActivity.class, null);
			}
		});
	}
	public void setContent(MyPrivilegeVIPBean bean) {
		this.vipBean = bean;
		Drawable drawable;
		// Types 1, 2 and 3 each have their own text colour, button background, icon and title
		// string. Any other type keeps the previous styling but still refreshes the grid. Each
		// icon is bounded to its intrinsic size because setCompoundDrawables uses the bounds
		// already set on the drawable.
		switch (bean.getType()) {
		case 1:
			vipButton.setTextColor(getResources().getColor(R.color.normal_vip_color));
			vipButton.setBackgroundResource(R.drawable.bt_normal_vip_selector);
			drawable = getResources().getDrawable(R.drawable.normal_vip_bg);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			titleView.setText(getResources().getString(R.string.tv_vip_tile_text));
			titleView.setCompoundDrawablePadding(AndroidUtils.dpToPx(7.0F));
			titleView.setCompoundDrawables(drawable, null, null, null);
			break;
		case 2:
			vipButton.setTextColor(getResources().getColor(R.color.svip_color));
			vipButton.setBackgroundResource(R.drawable.bt_svip_selector);
			drawable = getResources().getDrawable(R.drawable.svip_bg);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			titleView.setText(getResources().getString(R.string.tv_svip_title_text));
			titleView.setCompoundDrawablePadding(AndroidUtils.dpToPx(7.0F));
			titleView.setCompoundDrawables(drawable, null, null, null);
			break;
		case 3:
			vipButton.setTextColor(getResources().getColor(R.color.dvip_color));
			vipButton.setBackgroundResource(R.drawable.bt_dvip_selector);
			drawable = getResources().getDrawable(R.drawable.dvip_bg);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			titleView.setText(getResources().getString(R.string.tv_dvip_title_text));
			titleView.setCompoundDrawablePadding(AndroidUtils.dpToPx(7.0F));
			titleView.setCompoundDrawables(drawable, null, null, null);
			break;

		default:
			break;
		}
		updateAdapter();
	}

	/**
	 * setContent must run first, since this reads vipBean. Each call copies the list into a new
	 * list and builds a new adapter, which also receives the type. A null or empty list skips all
	 * of this, and the grid keeps its previous adapter.
	 */
	public void updateAdapter() {
		ArrayList<String> list = vipBean.getVip_privilege();
		if (list!=null&&list.size()>0) {
			privileges = new ArrayList<String>();
			privileges.addAll(list);
			adapter = new VipPrivilegeAdapter(context, privileges, vipBean.getType());
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Clears only the copied list and refreshes the grid, so the bean's own list stays intact and
	 * a later updateAdapter can refill it. privileges is non-empty only after updateAdapter has
	 * built an adapter, so the adapter is set whenever this branch runs.
	 */
	public void clearPrivileges(){
		if(privileges!=null&&privileges.size()>0){
			privileges.clear();
			adapter.notifyDataSetChanged();
			
		}
	}
}
