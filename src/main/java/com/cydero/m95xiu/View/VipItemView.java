/*
 * Frame layout that inflates a fixed item layout into itself and offers setters for its icon, its
 * name and the enabled state of a check layer.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 
 * 类介绍:vip Item view
 */
public class VipItemView extends FrameLayout {

	private ImageView vipIcon = null;
	private TextView vipName = null;
	private RelativeLayout checkedLayout = null;
	
	private Context context;
	
	public VipItemView(Context context) {
		super(context);
		initView(context);
	}
	
	public VipItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public VipItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化视图
	 * @param context
	 */
	private void initView(Context context) {
		this.context = context;
		// Inflating with this as root attaches the layout as a child, so the lookups search the
		// inflated views.
		View v = inflate(context, R.layout.vip_item_layout, this);
		vipIcon = (ImageView) v.findViewById(R.id.iv_vip);
		vipName = (TextView) v.findViewById(R.id.tv_vip_name);
		checkedLayout = (RelativeLayout) v.findViewById(R.id.rl_checked);
	}
	
	
	/**
	 * 设置item显示的名称和图标
	 * @param name
	 * @param iconRes
	 */
	public void setItem(String name,int iconRes){
		// A non-positive id leaves the current icon, so passing 0 changes only the name.
		if(iconRes>0){
			vipIcon.setImageResource(iconRes);
		}
		vipName.setText(name);
	}

	
	/**
	 * 设置是否可用
	 * @param checked
	 */
	public void setChecked(boolean checked){
		// Changes the check layer's enabled state, not its visibility; how that looks depends on
		// the layout.
		checkedLayout.setEnabled(checked);
	}
}
