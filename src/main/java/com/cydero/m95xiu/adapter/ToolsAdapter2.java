/*
 * Lists purchasable tools with name, price per unit, description and a buy button, loading each
 * icon from the bean's tool_image with tools_default as placeholder. The adapter holds its Context
 * weakly and listens to every buy button. A click checks login, applies a wealth-level gate for
 * tool 101, records the id in selectedToolId and starts purchaseTool. That pays for one unit
 * through GoodsPayHelper.buyByDiamond, and when the recorded id is 102 the returned data's
 * tool_datavalue replaces the user's stored amount of that tool in ToolManager.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ToolsBean;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.ToolManager;
import com.cj.xinhai.show.pay.helper.ImageLoader;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 工具条适配器
 * 
 */
public class ToolsAdapter2 extends BaseAdapter implements View.OnClickListener {

	
	/**
	 * Set on each buy click and read in the purchase callback when the response arrives.
	 */
	private int selectedToolId = 0;
	private List<ToolsBean> tools;
	/**
	 * A WeakReference does not keep the Context alive; contextRef.get() returns null once it is
	 * collected.
	 */
	private WeakReference<Context> contextRef;

	public ToolsAdapter2(Context context, List<ToolsBean> tools) {
		contextRef = new WeakReference<Context>(context);
		this.tools = tools;

	}

	@Override
	public int getCount() {
		return tools.size();
	}

	@Override
	public Object getItem(int position) {
		return tools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ToolViewHolder holder;
		if (convertView == null) {
			holder = new ToolViewHolder();
			convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.ltools_item_layout, null);

			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_tool);
			holder.nameView = (TextView) convertView.findViewById(R.id.tool_name);
			holder.priceView = (TextView) convertView.findViewById(R.id.tool_price);

			holder.descView = (TextView) convertView.findViewById(R.id.tv_description1);
			holder.buyButton = (Button) convertView.findViewById(R.id.bt_submit_buy);

			convertView.setTag(holder);
		} else {
			holder = (ToolViewHolder) convertView.getTag();
		}
		final ToolsBean tool = tools.get(position);

		holder.nameView.setText(tool.getTool_name() + ":");
		// The unit word is "个" for "改名卡" and "张" for any other tool, so a price of 10 shows
		// "10秀币/张".
		String counter = "张";
		if(tool.getTool_name().equals("改名卡")){
			counter = "个";
		}
		holder.priceView.setText(tool.getPrice() + "秀币/" + counter);
		holder.descView.setText(tool.getDescription());
		// Listener and tag are reset on each binding so a recycled button buys the tool of its
		// current row.
		holder.buyButton.setOnClickListener(this);
		holder.buyButton.setTag(tool);
		ImageLoader.loadImage(contextRef.get(), tool.getTool_image(), holder.iconView, R.drawable.tools_default);

		return convertView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bt_submit_buy:
			if (LiveUtil.checkLoggedIn(contextRef.get())) {
				ToolsBean bean = (ToolsBean) v.getTag();
				// Tool 101 needs wealth level 4 or above; lower levels get a toast built from the
				// level-4 degree name and no purchase. With no stored user the check is skipped.
				if(bean.getTool_id() == 101){
					if(AppPreferences.getInstance().getUser() != null){
						if(AppPreferences.getInstance().getUser().getuWealthLev() < 4){
							AndroidUtils.showToast(contextRef.get(), LevelConfig.getWealthLevel(4).degreeString + "及以上级别才可发广播", 0);
							return;
						}
					}
				}
				selectedToolId = bean.getTool_id();
				// The price string is parsed here; a non-numeric value throws
				// NumberFormatException.
				int price = Integer.parseInt(bean.getPrice());

				purchaseTool(price, bean.getTool_id());

			}
			break;
		default:
			break;

		}

	}

	/**
	 * 购买道具。
	 * 
	 * @param price
	 * @param toolId
	 * 
	 */
	private void purchaseTool(int price, final int toolId) {

		// The quantity argument is always 1.
		GoodsPayHelper.buyByDiamond(contextRef.get(), price, toolId, 1, new ResponseCallback() {

			@Override
			public void onResponse(boolean result, String msg, Object obj) {
				if (result) {
					// Only a successful purchase of tool 102 reads the response; failures and
					// other tools do nothing here.
					if (selectedToolId == 102) {
						JSONObject jsonObject = (JSONObject) obj;
						try {
							JSONObject data = jsonObject.optJSONObject("data");
							if (data != null) {
								// A missing tool_datavalue makes getInt throw, which is caught and
								// printed; a value of 0 or below leaves the stored amount
								// unchanged.
								int tool_datavalue = data.getInt("tool_datavalue");
								if (tool_datavalue > 0) {
									ToolManager.getInstance().replaceUserTool(102, tool_datavalue);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		});

	}

	/**
	 * Views of one tool row, kept in the row's tag for reuse.
	 */
	static class ToolViewHolder {
		private ImageView iconView;
		private TextView nameView;
		private TextView priceView;
		private TextView descView;
		private Button buyButton;

	}



}
