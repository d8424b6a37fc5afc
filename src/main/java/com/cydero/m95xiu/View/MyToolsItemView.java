/*
 * A tool-bar item that inflates a layout into itself and shows a VIP icon, a tier name and a time
 * line. setVipInfo takes the icon from the caller and always shows the not-opened time text.
 * setContent picks the icon from the tier and formats the remaining days from a MineToolBean.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.MineToolBean;

/**
 * 我的－工具条用到的自定义View
 */
public class MyToolsItemView extends FrameLayout {

	private Context context;
	private ImageView vipIcon;
	private TextView vipNameText;
	private TextView vipTimeText;
	private RelativeLayout checkedLayout;

	public MyToolsItemView(Context context) {
		super(context);
		initView(context);
	}

	public MyToolsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyToolsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		View view = inflate(context, R.layout.my_tools_item_view, this);
		vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
		vipNameText = (TextView) view.findViewById(R.id.tv_vip_name);
		vipTimeText = (TextView) view.findViewById(R.id.tv_vip_time);
		checkedLayout = (RelativeLayout) view.findViewById(R.id.rl_checked);
	}

	/**
	 * 设置VIP类型的图标显示 1:普通VIP 2:尊贵VIP 3:钻石VIP
	 */
	public void setVipInfo(int vipIconRes, int vipType) {
		vipIcon.setImageResource(vipIconRes);
		vipTimeText.setText("未开通");
		switch (vipType) {
		case 1:// 普通VIP
			vipNameText.setText("普通VIP");
			break;
		case 2:// 尊贵VIP
			vipNameText.setText("尊贵VIP");
			break;
		case 3:// 钻石VIP
			vipNameText.setText("钻石VIP");
			break;
		// Any tier other than 1, 2 or 3 shows ERROR while keeping the caller's icon.
		default:
			vipNameText.setText("ERROR");
		}
	}

	/**
	 * 设置VIP类型相关信息
	 */
	public void setContent(MineToolBean bean) {
		// A null bean leaves every view unchanged.
		if (bean != null) {
			switch (bean.getVipType()) {
			case 1:
				vipNameText.setText("普通VIP");
				vipIcon.setImageResource(R.drawable.mine_vip);
				break;
			case 2:
				vipNameText.setText("尊贵VIP");
				vipIcon.setImageResource(R.drawable.mine_svip);
				break;
			case 3:
				vipNameText.setText("钻石VIP");
				vipIcon.setImageResource(R.drawable.mine_dvip);
				break;
			// An unknown tier shows ERROR and keeps whatever icon was shown before.
			default:
				vipNameText.setText("ERROR");
			}
			if (bean.getRemainDay() > 0) {
				// The day count fills the has_vip_time_text string, which is then parsed as HTML,
				// so markup in that resource is styled; 30 days puts 30 into the placeholder. Zero
				// or negative days fall back to the not-opened text.
				String text = getResources().getString(R.string.has_vip_time_text, Integer.toString(bean.getRemainDay()));
				vipTimeText.setText(Html.fromHtml(text));
			} else
				vipTimeText.setText("未开通");
		}
	}

}
