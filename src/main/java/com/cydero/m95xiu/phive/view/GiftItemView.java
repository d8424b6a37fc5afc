/*
 * Builds one gift cell in code. A vertical column holds a 48 dp icon, a name and a price line, and
 * a hit label overlays it at the top right. setBean fills the column from a GiftBean and routes
 * the price through setCount, which chooses between "x" + count and a "秀币" price from the bean's
 * isEnabled. select draws or removes a one-pixel-wide frame but refuses to select an empty cell.
 * playHit posts its work to the view, runs a pop-and-fade animation on the hit label and hides the
 * label when the animation ends.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.db.bean.GiftBean;
import com.cydero.m95xiu.util.AndroidUtils;

/**
 * One cell of the phone-room gift grid: gift image, name and price (for a backpack gift, which
 * is enabled, the count left), a frame when selected, and a "xN" label that pops up for combo
 * hits. Views are built in code.
 */
public class GiftItemView extends FrameLayout {

    private ImageView iconView;
    private TextView nameView;
    private TextView priceView;
    private TextView hitView;
    /**
     * Null means an empty cell; select and setCount both check it.
     */
    private GiftBean bean;
    /**
     * Mirrors the last accepted select call; it is not changed by setBean.
     */
    private boolean giftSelected;
    /**
     * Built once in the constructor and reused as the background whenever the cell is selected.
     */
    private GradientDrawable selectedFrame;

    public GiftItemView(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // 6 dp of padding on all four sides, converted to pixels for this screen.
        int padding = AndroidUtils.dpToPx(6);
        content.setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        int size = AndroidUtils.dpToPx(48);
        content.addView(iconView, new LinearLayout.LayoutParams(size, size));

        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(12);
        nameView.setSingleLine(true);
        content.addView(nameView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        priceView = new TextView(context);
        // Translucent white, so the price line reads dimmer than the name.
        priceView.setTextColor(Color.parseColor("#b3ffffff"));
        priceView.setTextSize(10);
        priceView.setSingleLine(true);
        content.addView(priceView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        hitView = new TextView(context);
        hitView.setTextColor(Color.parseColor("#ffd200"));
        hitView.setTextSize(14);
        // Starts invisible; playHit shows it and the animation's end hides it again.
        hitView.setVisibility(View.INVISIBLE);
        addView(hitView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        // The fill is transparent so the icon and text show through; only the 1 dp yellow stroke
        // marks the selection.
        selectedFrame = new GradientDrawable();
        selectedFrame.setColor(Color.TRANSPARENT);
        selectedFrame.setStroke(AndroidUtils.dpToPx(1), Color.parseColor("#ffd200"));
    }

    public void setBean(GiftBean bean) {
        this.bean = bean;
        // A null bean only clears the reference; the icon and texts keep whatever the previous
        // bean set.
        if (bean == null) {
            return;
        }
        ImageLoader.loadImage(getContext(), bean.getGiftImage(), iconView, R.drawable.transparent);
        nameView.setText(bean.getGiftName());
        // The price goes through setCount, so an enabled gift with price 10 shows "x10" until
        // setCount is called with its count, while other gifts show "10秀币".
        setCount(bean.getPrice());
    }

    public GiftBean getBean() {
        return bean;
    }

    /**
     * Backpack gifts show how many are left, the others their price.
     */
    public void setCount(int count) {
        // With no bean, the "秀币" form is used.
        if (bean != null && bean.isEnabled()) {
            priceView.setText("x" + count);
        } else {
            priceView.setText(count + "秀币");
        }
    }

    /**
     * Selects or clears the cell. A cell without a gift cannot be selected; returns whether the
     * cell is now in the requested state.
     */
    public boolean select(boolean selected) {
        // Clearing a selection is always accepted, even on an empty cell.
        if (selected && bean == null) {
            return false;
        }
        giftSelected = selected;
        setBackgroundDrawable(selected ? selectedFrame : null);
        return true;
    }

    public boolean isGiftSelected() {
        return giftSelected;
    }

    /**
     * Special (phone-room only) gifts get a highlighted name.
     */
    public void showSpecial() {
        nameView.setTextColor(Color.parseColor("#ffd200"));
    }

    public void showNormal() {
        nameView.setTextColor(Color.WHITE);
    }

    /**
     * Pops up "xN" over the cell for a combo hit. May be called from the hit poll thread, so the
     * view work is posted.
     */
    public void playHit(final int hits) {
        // Posted so that callers off the UI thread never touch the views directly; the work runs
        // on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                hitView.setText("x" + hits);
                hitView.setVisibility(View.VISIBLE);
                AnimationSet set = new AnimationSet(true);
                // The label shrinks from 1.5 times to normal size about its centre, and the fade
                // has a 600 ms start offset, so the pop comes before the fade.
                set.addAnimation(new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                AlphaAnimation fade = new AlphaAnimation(1f, 0f);
                fade.setStartOffset(600);
                set.addAnimation(fade);
                set.setDuration(900);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Without fillAfter the label would return to full opacity when the
                        // animation ends, so it is hidden here instead.
                        hitView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // A new hit starts a fresh set on the label, replacing any animation still
                // running, so the label shows the latest count.
                hitView.startAnimation(set);
            }
        });
    }
}
