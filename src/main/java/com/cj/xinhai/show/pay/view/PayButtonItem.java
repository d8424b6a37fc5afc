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
 * Row with an icon, a title and a description, inflated from view_pay_btn_item. Call setContent
 * after construction to fill it.
 */
public class PayButtonItem extends RelativeLayout {
	

	public PayButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	TextView tv_title, tv_desc;
	ImageView iv;

	public PayButtonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public PayButtonItem(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Attaches the inflated layout to this view. The three child lookups depend on the ids in
	 * view_pay_btn_item, so renaming an id there leaves a field null.
	 */
	public void init(Context mcontext) {
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_pay_btn_item, this, true);

		tv_title = (TextView) view.findViewById(R.id.lk_view_pay_btn_item_tv);
		tv_desc = (TextView) view
				.findViewById(R.id.lk_view_pay_btn_item__desc_tv);
		iv = (ImageView) view.findViewById(R.id.lk_view_pay_btn_item_iv);

		
	}

	/**
	 * imgres must be a drawable resource id. Null title or desc clears the text.
	 */
	public void setContent(int imgres, String title, String desc) {
		iv.setImageResource(imgres);
		tv_title.setText(title);
		tv_desc.setText(desc);
	}
}
