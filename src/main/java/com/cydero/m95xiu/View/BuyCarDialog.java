/*
 * Shows one car's name, thumbnail and price in a dialog and lets the user buy it. A caller binds a
 * car with bindCar or bindCarById before showing the dialog. The submit click checks the car's
 * status, then whether it can be bought, and buyCar dismisses the dialog and pays through
 * GoodsPayHelper. On success it reports to the listener set by setBuyListener, passing the car id
 * as a string. On failure it shows the payment message as a toast.
 */
package com.cydero.m95xiu.View;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.util.AndroidUtils;

public class BuyCarDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private TextView priceView;
	private CarBean car;
	/**
	 * Gets onResponse(true, "", carId) after a successful purchase; when it is null, success is
	 * silent.
	 */
	private ResponseCallback buyListener;

	public BuyCarDialog(Context context) {
		super(context, R.style.DialogTheme);
		initView(context);
	}
	private ImageView closeButton;
	private ImageView carImage;
	private TextView carNameView;
	private TextView submitButton;
	private void initView(Context context){
		this.context = context;
		setContentView(R.layout.dialog_buy_car);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
		carImage = (ImageView) findViewById(R.id.iv_car_name);
		carNameView = (TextView) findViewById(R.id.tv_car_name);
		submitButton = (TextView) findViewById(R.id.tv_submit_buy);
		priceView = (TextView) findViewById(R.id.tv_price);
		submitButton.setOnClickListener(this);
	}

	public void setBuyListener(ResponseCallback buyListener) {
		this.buyListener = buyListener;
	}

	/**
	 * A null car dismisses the dialog instead of binding, so the car field keeps its previous
	 * value, which is null if nothing was ever bound.
	 */
	public void bindCar(CarBean car){
		if(car !=null){
			this.car = car;
			carNameView.setText(this.car.getTab());
			if(car.isCanBuy()) {
				priceView.setText(car.getCarPrice());
				// Replaces the plain price set just above with a spannable copy: the price
				// followed by a colored per-month unit suffix.
				SpannableStringBuilder ss = new SpannableStringBuilder(this.car.getCarPrice());
				ss.append(SpanHelper.coloredText(context, "  秀币/月", R.color.tips_custom));
				priceView.setText(ss, TextView.BufferType.SPANNABLE);
			}else{
				// Cars that cannot be bought show a fixed not-for-sale label instead of a price.
				priceView.setText("非卖品");
			}
			ImageLoader.loadImage(context,car.getCarThumbUrl(),carImage,R.drawable.car_default);
		}else{
			dismiss();
		}
	}

	public void bindCarById(int carId){
		// Looks the car up in CarManager's map by id; an id that is not in the map yields null,
		// which makes bindCar dismiss the dialog.
		bindCar(CarManager.getInstance().getCarMap().get(carId));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.iv_close:
				dismiss();
				break;
			case R.id.tv_submit_buy:
				// Status 2 is checked before isCanBuy, so such a car gets its own toast even when
				// it is marked buyable. The car field is dereferenced here, so a non-null car must
				// have been bound before submit is clicked.
				if(car.getCarStatus() ==2){
					AndroidUtils.showToast(context,"该座驾已下架");
				}else {
					if (car.isCanBuy()) {
						buyCar();
					} else {
						AndroidUtils.showToast(context, "非卖品座驾不能购买");
					}
				}
				break;
		}
	}

	/**
	 * Dismisses first, then starts the payment. The price string goes through Integer.valueOf, so
	 * a non-numeric price throws NumberFormatException before any request is made.
	 */
	private void buyCar() {
		dismiss();
		GoodsPayHelper.buyByCard(context,
				Integer.valueOf(car.getCarPrice()),
				Integer.valueOf(car.getCarId()),
				1,
				new ResponseCallback() {

					@Override
					public void onResponse(boolean success, String message,
										   Object data) {
						if(success){
							if(buyListener !=null){
								// The id is turned into a string with ""+ before it goes to the
								// listener.
								buyListener.onResponse(true,"",""+car.getCarId());
							}
						}else{
							AndroidUtils.showToast(context,message);
						}
					}
				});
	}

}
