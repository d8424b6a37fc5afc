/*
 * A single grid cell that shows either a car, with its remaining days and an in-use mark, or a
 * badge, with its icon and optional remaining days. bindCar hides the background image, and
 * bindBadge shows it, hides the in-use mark and sets the icon to 60dp square. Images load through
 * ImageLoader using the application context, with a default drawable as the placeholder.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.BadgeIconBean;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.level.SpanHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;

public class CarItemView extends RelativeLayout {
    private ImageView carIcon, usedIcon, carBg;
    private TextView nameText, timeText;

    private Context context;

    public CarItemView(Context context) {
        super(context);
        initView(context);
    }

    public CarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.car_item_view, this);
        carIcon = (ImageView) findViewById(R.id.iv_car);
        carBg = (ImageView) findViewById(R.id.iv_car_bg);
        usedIcon = (ImageView) findViewById(R.id.iv_car_used);
        nameText = (TextView) findViewById(R.id.tv_car_name);
        timeText = (TextView) findViewById(R.id.tv_car_time);
    }



    /**
     * With a null car, every field keeps its earlier content and only the background is hidden.
     */
    public void bindCar(CarBean car, boolean showUsed) {
        if (car != null) {
            ImageLoader.loadImage(LokApp.getInstance(), car.getCarThumbUrl(), carIcon,
                    R.drawable.car_default);
            nameText.setText(car.getTab());
            // Builds text like "有效期剩" + value + "天", with only the value from getCarDescription
            // (where callers store the car time) in the limit colour.
            SpannableStringBuilder ssb = new SpannableStringBuilder("有效期剩");
            ssb.append(SpanHelper.coloredText(context, car.getCarDescription(), R.color.car_time_limit));
            ssb.append("天");
            timeText.setText(ssb, TextView.BufferType.SPANNABLE);
            // The in-use mark appears only when the caller asks for it and this car's id equals
            // the car id stored for the current user.
            if (showUsed && car.getCarId() == AppPreferences.getInstance().getUser().getuCarId()) {
                usedIcon.setVisibility(View.VISIBLE);
            } else {
                usedIcon.setVisibility(View.GONE);
            }
        }
        carBg.setVisibility(GONE);
    }
    
    /**
     * For the recharge layout, a limit such as "5" becomes "剩5天" with only the number coloured,
     * and a missing limit shows "未获得". Outside the recharge layout the time text is hidden.
     * isLight chooses the lit or dark icon URL. A null bean shows the default honor image and
     * leaves the name unchanged.
     */
    public void bindBadge(BadgeIconBean bean, boolean isLight, boolean isRecharge) {
        LayoutParams params = (LayoutParams) carIcon.getLayoutParams();
        params.width = AndroidUtils.dpToPx(60.0F);
        params.height = params.width;
        carIcon.setLayoutParams(params);
        if (isRecharge) {
            if (bean != null && !TextUtils.isEmpty(bean.getLimitTimes())) {
                SpannableStringBuilder ssb = new SpannableStringBuilder("剩");
                ssb.append(SpanHelper.coloredText(context, bean.getLimitTimes(), R.color.car_time_limit));
                ssb.append("天");
                timeText.setText(ssb, TextView.BufferType.SPANNABLE);
            } else {
                timeText.setText("未获得", TextView.BufferType.SPANNABLE);
            }
        } else {
            timeText.setVisibility(GONE);
        }
        if (bean != null) {
            if (isLight) {
                ImageLoader.loadImage(LokApp.getInstance(), bean.getLightIconUrl(), carIcon,
                        R.drawable.img_my_honor);
            } else {
                ImageLoader.loadImage(LokApp.getInstance(), bean.getDarkIconUrl(), carIcon,
                        R.drawable.img_my_honor);
            }
            nameText.setText(bean.getBadgeName());
        } else {
            carIcon.setImageResource(R.drawable.img_my_honor);
        }
        carBg.setVisibility(View.VISIBLE);
        usedIcon.setVisibility(View.GONE);
    }
}
