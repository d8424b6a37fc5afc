package com.cj.xinhai.show.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;

/**
 * Same as PayButtonItem, but inflates view_pay_btn_item2. That layout must use the same three
 * child ids.
 */
public class PayGoldButtonItem extends RelativeLayout {
	

	public PayGoldButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	TextView tv_title, tv_desc;
	ImageView iv;

	public PayGoldButtonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PayGoldButtonItem(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The child lookups rely on view_pay_btn_item2 sharing the ids of view_pay_btn_item.
	 */
	public void init(Context mcontext) {
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_pay_btn_item2, this, true);

		tv_title = (TextView) view.findViewById(R.id.lk_view_pay_btn_item_tv);
		tv_desc = (TextView) view
				.findViewById(R.id.lk_view_pay_btn_item__desc_tv);
		iv = (ImageView) view.findViewById(R.id.lk_view_pay_btn_item_iv);

		
	}

	/**
	 * imgres must be a drawable resource id.
	 */
	public void setContent(int imgres, String title, String desc) {
		iv.setImageResource(imgres);
		tv_title.setText(title);
		tv_desc.setText(desc);
	}
}
