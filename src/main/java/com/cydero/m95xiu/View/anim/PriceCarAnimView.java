/*
 * Plays the same two-phase car entrance and exit as the car animation view, but picks its timing
 * from the car's price in carBean. The constructor builds everything through initView: it inflates
 * the layout, lets the price choose fade-in and exit delay, then chains the entry and exit sets in
 * animatorSet. The entry slides the layout in from the right and grows it while the car and effect
 * images drift inside it and the nickname pops up; the exit slides it left and fades it after
 * exitDelay, hiding the nickname. animCallBack hears start and end, and the effect's blink runs
 * with the entry until the end.
 */
package com.cydero.m95xiu.View.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.anim.BaseAnimQueue;

public class PriceCarAnimView extends BaseCarAnimView {
    private RelativeLayout nicknameBg3;
    private ImageView tankEffect;
    /**
     * These defaults are overwritten by the price check in initView before any animator reads
     * them.
     */
    private int moveDuration = 1250;
    private int fadeInDuration = 1500;
    private int pos60 = 0;
    private int pos70 = 0;
    private int pos80 = 0;
    /**
     * Start delay of the exit fade and delay before the nickname and tank effect are hidden.
     */
    private int exitDelay = 2000;
    private Handler handler;
    /**
     * Only its price is read, once, to choose the timings.
     */
    private CarBean carBean;

    /**
     * The handler, carBean and nickname are set first because initView reads the price at once and
     * its listeners read the handler and nickname later.
     */
    public PriceCarAnimView(Context context, String nickName, CarBean carBean, BaseAnimQueue<?> baseAnimQueue) {
        super(context);
        handler = baseAnimQueue.getHandler();
        this.carBean = carBean;
        nickname = nickName;
        initView(context);
    }

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.anim_car_item, this, true);
        contentLayout = (RelativeLayout) this.findViewById(R.id.rl_anim);
        carImage = (ImageView) this.findViewById(R.id.iv_car);
        effectImage = (ImageView) this.findViewById(R.id.iv_effect);
        nicknameBg3 = (RelativeLayout) this.findViewById(R.id.rl_nickname_bg);
        nicknameBg = (ImageView) this.findViewById(R.id.iv_nickname_bg);
        nicknameText = (TextView) this.findViewById(R.id.tv_nickname);
        tankEffect = (ImageView) this.findViewById(R.id.iv_tank_effect);

        // Cheaper cars get a shorter fade-in and exit delay
        if (Long.valueOf(carBean.getCarPrice()) < 28000) {
            // A price of 20000 lands here: set1 lasts max(750, 1250) = 1250 ms and set2 1000 + 500
            // = 1500 ms, 2750 ms in all.
            moveDuration = 1250;
            fadeInDuration = 750;
            exitDelay = 1000;
        } else {
            // A price of exactly 28000 or more lands here: set1 lasts 1500 ms and set2 1500 + 500
            // = 2000 ms, 3500 ms in all.
            moveDuration = 1250;
            fadeInDuration = 1500;
            exitDelay = 1500;
        }
        // Integer resources used as dp values: pos60 is the entry's start y, pos70 the resting y,
        // pos80 the exit's end y.
        pos60 = context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay60);
        pos70 = context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay70);
        pos80 = context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay80);
        // The effect blinks from the start of the entry until the whole piece ends.
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(effectImage, "alpha", 1.0f, 0.0f).setDuration(500);
        // Repeat -1 with REVERSE gives an endless 1→0→1 blink with a one-second cycle; it is only
        // set up here.
        alpha.setRepeatCount(0 - 1);
        alpha.setRepeatMode(Animation.REVERSE);

        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(contentLayout, "alpha", 0.0f, 1.0f).setDuration(fadeInDuration);
        // Over moveDuration, x runs from screenWidth to 40 dp, y from pos60 to pos70 dp, and scale
        // from 0.2 to 1.
        ObjectAnimator animX = ObjectAnimator.ofFloat(contentLayout, "x", screenWidth, AndroidUtils.dpToPx(40)).setDuration(moveDuration);
        ObjectAnimator animY = ObjectAnimator.ofFloat(contentLayout, "y", AndroidUtils.dpToPx(pos60), AndroidUtils.dpToPx(pos70)).setDuration(moveDuration);
        ObjectAnimator scalex = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0.2f, 1.0f).setDuration(moveDuration);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0.2f, 1.0f).setDuration(moveDuration);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(alpha1, scalex, scaley, animX, animY);

        set1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                alpha.start();

                AlphaAnimation ah11 = new AlphaAnimation(0, 1.0f);
                ah11.setDuration(500L);
                ah11.setRepeatCount(0 - 1);
                ah11.setRepeatMode(Animation.REVERSE);


                // Fractions of the parent: the image ends 40% of its width left and 20% of its
                // height down, accelerating, and fill-after holds it there.
                TranslateAnimation caranim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, -0.4f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.2f);
                caranim.setInterpolator(new AccelerateInterpolator());
                caranim.setDuration(moveDuration);
                caranim.setFillAfter(true);

                // The effect gets the same drift plus its own endless 0↔1 blink every 500 ms.
                AnimationSet m11 = new AnimationSet(PriceCarAnimView.this.context, null);
                m11.addAnimation(caranim);
                m11.addAnimation(ah11);

                effectImage.startAnimation(m11);
                carImage.startAnimation(caranim);
                // The layout is shown and onViewClick reported as the entry begins.
                contentLayout.setVisibility(View.VISIBLE);
                if (animCallBack != null) {
                    animCallBack.onViewClick(PriceCarAnimView.this);
                }
                if (handler != null) {
                    // Posted moveDuration - 300 = 950 ms after the entry starts, the same in both
                    // price branches.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
                            alphaAnimation.setDuration(500L);
                            alphaAnimation.setFillAfter(true);

                            // The scale pivots on the center and ends in 200 ms, before the 500 ms
                            // fade; fill-after keeps the container at 1.3 size and full alpha.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setDuration(200L);

                            AnimationSet set = new AnimationSet(true);
                            set.addAnimation(alphaAnimation);
                            set.addAnimation(scaleAnimation);
                            set.setFillAfter(true);

                            nicknameText.setText(nickname);
                            nicknameBg.setVisibility(View.VISIBLE);
                            nicknameText.setVisibility(View.VISIBLE);

                            // Animating the container nicknameBg3 makes the background image and
                            // text inside it fade and grow together.
                            nicknameBg3.startAnimation(set);
                        }
                    }, moveDuration - 300);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        // The exit moves x from 40 dp to half the screen width left of the origin and y from pos70
        // to pos80 dp at once over 500 ms, while the fade waits exitDelay.
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(contentLayout, "alpha", 1.0f, 0.0f).setDuration(500);
        alpha2.setStartDelay(exitDelay);
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(contentLayout, "x", AndroidUtils.dpToPx(40), -(screenWidth / 2)).setDuration(500);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(contentLayout, "y", AndroidUtils.dpToPx(pos70), AndroidUtils.dpToPx(pos80)).setDuration(500);
        // Scale animators from 1 to 1 pin the layout at full size during the exit.
        ObjectAnimator scalex2 = ObjectAnimator.ofFloat(contentLayout, "scaleX", 1.0f, 1.0f).setDuration(500);
        ObjectAnimator scaley2 = ObjectAnimator.ofFloat(contentLayout, "scaleY", 1.0f, 1.0f).setDuration(500);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(alpha2, animX2, animY2, scalex2, scaley2);
        set2.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (handler != null) {
                    // Runs exitDelay after the exit starts, as the fade begins, clearing the
                    // layout background and hiding the nickname and tank effect.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            contentLayout.setBackgroundResource(R.color.transparent);
                            nicknameBg.setVisibility(View.GONE);
                            nicknameText.setVisibility(View.GONE);
                            tankEffect.clearAnimation();
                            tankEffect.setVisibility(View.GONE);
                        }
                    }, exitDelay);
                }
            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.play(set1);
        // set2 begins only when set1 ends.
        animatorSet.play(set2).after(set1);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The blink repeats forever, so it is cancelled here before onViewLongClick
                // reports the end.
                alpha.cancel();
                if (animCallBack != null) {
                    animCallBack.onViewLongClick(PriceCarAnimView.this);
                }
            }
        });
    }
}
