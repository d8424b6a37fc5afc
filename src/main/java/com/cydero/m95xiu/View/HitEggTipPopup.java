/*
 * A 67 dp wide popup that drops down centred under an anchor view and toggles between shown and
 * hidden on each call. The empty background with outside-touchable and focusable set lets a tap
 * outside or back dismiss it.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

public class HitEggTipPopup extends PopupWindow {

    private View tipView;

    public HitEggTipPopup(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tipView = inflater.inflate(R.layout.hit_egg_tip_pop_layout, null);
        setContentView(tipView);
        setWidth(AndroidUtils.dpToPx(67.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow only dismisses on outside touch when a background drawable is set, so an
        // empty BitmapDrawable is supplied.
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }

    public void toggleTip(View src) {
        if (!isShowing()) {
            // Shifts left by half the width difference to centre the popup under src; e.g. popup
            // 201 px and src 101 px gives -(100 / 2) = -50.
            int offsetX = -((AndroidUtils.dpToPx(67.0F) - src.getWidth()) / 2);
            int offsetY = AndroidUtils.dpToPx(0.0F);
            showAsDropDown(src, offsetX, offsetY);
        } else {
            dismiss();
        }
    }

}
