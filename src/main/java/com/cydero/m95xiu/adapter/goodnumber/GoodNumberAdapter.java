/*
 * Lists purchasable numbers, each row showing the number, its price in 秀币 and a buy button.
 * Tapping buy opens one of two dialogs, chosen by a flag on the user read from AppPreferences. The
 * context is held weakly, and if it implements ResponseCallback it becomes the listener of the
 * purchase dialog. Items are cast to GoodNumberItemBean, so the list must hold that type at
 * runtime.
 */
package com.cydero.m95xiu.adapter.goodnumber;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.GoodNumberDialog;
import com.cydero.m95xiu.View.KindlyTipDialog;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.bean.GoodNumberItemBean;
import com.cydero.m95xiu.bean.User;
import com.cydero.m95xiu.util.AppPreferences;

import java.lang.ref.WeakReference;
import java.util.List;

public class GoodNumberAdapter<T> extends BaseAdapter implements View.OnClickListener{

	private List<T> items;
	private GoodNumberDialog buyDialog;
	private KindlyTipDialog vipDialog;
	/**
	 * Held weakly so the adapter does not keep the context alive; both inflation and the dialogs
	 * use contextRef.get().
	 */
	private WeakReference<Context> contextRef;
	private ResponseCallback callback;
	public GoodNumberAdapter(Context context,List<T> items){
		// When the context does not implement ResponseCallback, callback stays null and null is
		// what the purchase dialog receives.
		if(context instanceof ResponseCallback){
			this.callback = (ResponseCallback) context;
		}
		this.contextRef = new WeakReference<Context>(context);
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    GoodNumberViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new GoodNumberViewHolder();
			convertView = LayoutInflater.from(contextRef.get()).inflate(R.layout.good_number_item_layout,null);
			viewHolder.numberButton =(Button)convertView.findViewById(R.id.bt_number);
			viewHolder.priceText = (TextView)convertView.findViewById(R.id.tv_price);
			viewHolder.buyButton = (Button)convertView.findViewById(R.id.bt_buy);
			convertView.setTag(viewHolder);
		}else{
		    viewHolder= (GoodNumberViewHolder) convertView.getTag();
		}
		// The generic T is cast here, so a list of any other element type throws
		// ClassCastException.
		GoodNumberItemBean itemBean = (GoodNumberItemBean)items.get(position);
		viewHolder.numberButton.setText(itemBean.num);
		viewHolder.priceText.setText(itemBean.price+"秀币");
		// The row position is stored on the button, and this single adapter listens to every
		// button; both are rebound on each call because rows are recycled.
		viewHolder.buyButton.setTag(position);
		viewHolder.buyButton.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_buy:
			// Reads back the position stored in getView to find which item was tapped.
			int position = (Integer)v.getTag();
			GoodNumberItemBean itemBean = (GoodNumberItemBean) items.get(position);
			// Marks the list's own item as bought ("1") before either dialog is shown.
			itemBean.isBuy = Integer.toString(1);
			User user = AppPreferences.getInstance().getUser();
			String isVip = user.getIs_liang();
			user.getOpenup_liang();
			// An is_liang value of "1" opens the tip dialog with the item; any other value opens
			// the purchase dialog wired to callback.
			if(isVip.equals("1")){
				vipDialog = new KindlyTipDialog(contextRef.get());
				vipDialog.setGoodNumber(itemBean);
				vipDialog.show();
			}else{
				buyDialog = new GoodNumberDialog(contextRef.get());
				buyDialog.bindGoodNumber((GoodNumberItemBean) items.get(position));
				buyDialog.setListener(callback);
				buyDialog.show();
			}
			break;
		}
	}
	
	static class GoodNumberViewHolder{
	    private Button numberButton;
	    private TextView priceText;
	    private Button buyButton;
	}
}
