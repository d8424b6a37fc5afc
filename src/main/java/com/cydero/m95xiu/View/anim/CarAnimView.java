/*
 * Plays a car entrance and exit in a view that inflates its own layout, as two phases chained in
 * animatorSet. In the entry the content layout slides in from the right edge, grows from 0.2 scale
 * and fades in, while the car and effect images drift down and left inside it; near its end the
 * nickname pops up. The exit slides the layout off to the left, starts the tank frame animation,
 * and after exitDelay fades the layout while hiding the extras. Delayed steps go through the
 * handler from the anim queue; onViewClick and onViewLongClick report start and end.
 */
package com.cydero.m95xiu.View.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import com.cydero.m95xiu.live.anim.BaseAnimQueue;

@SuppressLint("NewApi")
public class CarAnimView extends BaseCarAnimView {
    private RelativeLayout nicknameBg2;
    private ImageView tankEffect;
    /**
     * Length of the entry movement in ms; the nickname delay is moveDuration - 300 = 950 ms.
     */
    private int moveDuration = 1250;
    /**
     * The fade-in outlasts the 1250 ms movement, so set1 ends at 1500 ms.
     */
    private int fadeInDuration = 1500;
    /**
     * Filled from integer resources in init and used as dp values: pos60 is the entry's start y,
     * pos70 the resting y, pos80 the exit's end y.
     */
    private int pos60 = 0;
    private int pos70 = 0;
    private int pos80 = 0;
    /**
     * Serves as both the exit fade's start delay and the delay before the extras are hidden, so
     * the two coincide.
     */
    private int exitDelay = 2000;
    private Handler handler;
    /**
     * Stays false until the constructor body sets it; see init.
     */
    private boolean ready;

    public CarAnimView(Context context, String nickName, BaseAnimQueue<?> baseAnimQueue) {
        super(context);
        handler = baseAnimQueue.getHandler();
        nickname = nickName;
        ready = true;
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Java leaves ready false while the superclass constructor runs, so an earlier init call
        // stops here after super.init; the constructor's own call does the inflation.
        if (!ready) {
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.anim_car_item, this, true);
        contentLayout = (RelativeLayout) this.findViewById(R.id.rl_anim);
        carImage = (ImageView) this.findViewById(R.id.iv_car);
        effectImage = (ImageView) this.findViewById(R.id.iv_effect);
        nicknameBg2 = (RelativeLayout) this.findViewById(R.id.rl_nickname_bg);
        nicknameBg = (ImageView) this.findViewById(R.id.iv_nickname_bg);
        nicknameText = (TextView) this.findViewById(R.id.tv_nickname);
        tankEffect = (ImageView) this.findViewById(R.id.iv_tank_effect);

        pos60 = context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay60);
        pos70 = context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay70);
        pos80 = context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay80);
        // The effect blinks on its own from construction, with a repeat of -1 every 500 ms, until
        // the whole animator set ends. It runs even before the entry starts.
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(effectImage, "alpha", 1.0f, 0.0f).setDuration(500);
        // Repeat -1 is endless; with REVERSE each 500 ms pass alternates 1→0 and 0→1, a one-second
        // blink.
        alpha.setRepeatCount(0 - 1);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.start();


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

                AlphaAnimation ah11 = new AlphaAnimation(0, 1.0f);
                ah11.setDuration(500L);
                ah11.setRepeatCount(0 - 1);
                ah11.setRepeatMode(Animation.REVERSE);


                // Offsets are fractions of the parent: the image ends 40% of its width left and
                // 20% of its height down, accelerating, and fill-after holds it there; a 1000 ×
                // 500 px parent gives 400 px left, 100 px down.
                TranslateAnimation caranim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, -0.4f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.2f);
                caranim.setInterpolator(new AccelerateInterpolator());
                caranim.setDuration(moveDuration);
                caranim.setFillAfter(true);

                // The effect gets the same drift plus an endless 0↔1 blink every 500 ms.
                AnimationSet m11 = new AnimationSet(CarAnimView.this.context, null);
                m11.addAnimation(caranim);
                m11.addAnimation(ah11);

                effectImage.startAnimation(m11);
                carImage.startAnimation(caranim);
                // The layout is shown and onViewClick reported once the entry begins.
                contentLayout.setVisibility(View.VISIBLE);
                if (animCallBack != null) {
                    animCallBack.onViewClick(CarAnimView.this);
                }
                if (handler != null) {
                    // Posted 950 ms after the entry starts, so the nickname appears while the car
                    // is still settling.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
                            alphaAnimation.setDuration(500L);
                            alphaAnimation.setFillAfter(true);

                            // The scale pivots on the center and ends in 200 ms, before the 500 ms
                            // fade; fill-after on the set keeps the container at 1.3 size and full
                            // alpha.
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

                            // Animating the container nicknameBg2 makes the background image and
                            // text inside it fade and grow together.
                            nicknameBg2.startAnimation(set);
                        }
                    }, moveDuration - 300);
                }

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });


        // In the exit, x moves from 40 dp to half the screen width left of the origin and y from
        // pos70 to pos80 dp, both at once over 500 ms, while the fade waits exitDelay; set2 lasts
        // 2500 ms and the piece 1500 + 2500 = 4000 ms.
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

                // The tank effect appears as the exit begins; its background must be an
                // AnimationDrawable for this cast.
                tankEffect.setVisibility(View.VISIBLE);
                AnimationDrawable background = (AnimationDrawable) tankEffect
                        .getBackground();
                background.start();
                if (handler != null) {
                    // Runs exitDelay after the exit starts, as the fade begins: the layout
                    // background is cleared and the nickname and tank effect removed, leaving only
                    // the car to fade.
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
                // The blink animator repeats forever, so it is cancelled here once the whole piece
                // ends.
                alpha.cancel();
                if (animCallBack != null) {
                    animCallBack.onViewLongClick(CarAnimView.this);
                }
            }
        });
    }
}
