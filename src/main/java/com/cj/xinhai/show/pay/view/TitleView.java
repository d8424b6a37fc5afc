package com.cj.xinhai.show.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.R;
import com.cj.xinhai.show.pay.PayManager;

/**
 * Title bar with a left title, a centre title and a phone icon that calls PayManager.callService.
 */
public class TitleView extends LinearLayout {
	private Context mContext;
	private TextView tv_title;
	private TextView tv_center_title;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The context is kept for the phone click. title_bar must contain iv_open_phone, or the
	 * listener setup fails.
	 */
	public void init(Context context) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.title_bar, this, true);

		tv_title = (TextView) view.findViewById(R.id.lk_activity_center_title);
		tv_center_title = (TextView) view.findViewById(R.id.tv_center_title);

		findViewById(R.id.iv_open_phone).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						PayManager.callService(mContext);
					}
				});
	}

	public void setLeftText(String text) {
		tv_title.setText(text);
	}

	public void setLeftText(int res) {
		tv_title.setText(getResources().getString(res));
	}

	public TextView getTv_center_title() {
		return tv_center_title;
	}

	/**
	 * Replaces only the field. The view shown in title_bar is unchanged, so later setCenterText
	 * calls go to the replacement.
	 */
	public void setTv_center_title(TextView tv_center_title) {
		this.tv_center_title = tv_center_title;
	}

	public void setCenterText(String text) {
		tv_center_title.setText(text);
	}

	public void setOnLeftClickListener(OnClickListener listener) {
		tv_title.setOnClickListener(listener);
	}

}
