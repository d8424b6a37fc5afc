/*
 * Plays a rocket entrance for a nickname. The content layout flies in from the right edge and from
 * above the top, growing from nothing to 1.3 times its size while fading in, and later fades out.
 * When the entry set starts, it launches looping jitter and exhaust animations and a frame
 * animation on the bullet image. It also posts handler tasks that reveal the nickname at 1000 ms
 * and drop four rockets between 2000 and 3000 ms. The full sequence is stored in the inherited
 * animatorSet but not started here; animCallBack gets onViewClick at entry start and
 * onViewLongClick when everything ends.
 */
package com.cydero.m95xiu.View.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.anim.BaseAnimQueue;
import com.cydero.m95xiu.util.AndroidUtils;

@SuppressLint("NewApi")
public class RocketCarAnimView extends BaseCarAnimView {

    private ImageView bulletView;
    private ImageView rocketOneView;
    private ImageView rocketTwoView;
    private ImageView rocketThreeView;
    private ImageView rocketFourView;
    private ImageView effect2View;
    private Handler handler;
    /**
     * Set only in the constructor, after handler and nickname are assigned. Until then it holds
     * its default false, so any init call made earlier returns right after super.init.
     */
    private boolean ready;

    public RocketCarAnimView(Context context,String nickname,BaseAnimQueue<?> queue) {
        super(context);
        // Without a handler the nickname and rockets never appear, while the fly-in and fade-out
        // still run.
        this.handler = queue.getHandler();
        this.nickname = nickname;
        ready = true;
        init(context);
    }

    /**
     * Precondition: context must be an Activity, because the screen height is read through a cast
     * of it. The bullet image's background must also be an AnimationDrawable. Either wrong type
     * throws ClassCastException when the entry starts.
     */
    @Override
    public void init(final Context context) {
        super.init(context);
        if (!ready) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.anim_f16__item, this, true);

        contentLayout = (RelativeLayout) findViewById(R.id.rl_f16_anim);
        carImage = (ImageView) findViewById(R.id.iv_f16);
        effectImage = (ImageView) findViewById(R.id.iv_f16_effect);
        effect2View = (ImageView) findViewById(R.id.iv_f16_effect2);
        nicknameBg = (ImageView) findViewById(R.id.iv_nickname_bg);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        bulletView = (ImageView) findViewById(R.id.iv_f16_effect_bullet);
        rocketOneView = (ImageView) findViewById(R.id.iv_f16_rocket_one);
        rocketTwoView = (ImageView) findViewById(R.id.iv_f16_rocket_two);
        rocketThreeView = (ImageView) findViewById(R.id.iv_f16_rocket_three);
        rocketFourView = (ImageView) findViewById(R.id.iv_f16_rocket_four);

        // a1 fades in over 2000 ms, finishing 500 ms before the 2500 ms movement ends. a2 is the
        // fade-out and runs only after the whole entry set.
        ObjectAnimator a1 = ObjectAnimator.ofFloat(contentLayout, "alpha", 0f, 1f).setDuration(2000);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(contentLayout, "alpha", 1f, 0f).setDuration(500);
        // AnimatorSet honours this delay after the entry set ends. With the 2500 ms entry, the
        // fade-out runs from about 4500 ms to 5000 ms after the start.
        a2.setStartDelay(2000);

        // All movement is in pixels. x runs from the screen width to 90 dp. y runs from 100 dp
        // above the top to a dp value read from an integer resource. Both scales grow from 0 to
        // 1.3.
        ObjectAnimator an1 = ObjectAnimator.ofFloat(contentLayout, "x", screenWidth, AndroidUtils.dpToPx(90)).setDuration(2500);
        ObjectAnimator an2 = ObjectAnimator.ofFloat(contentLayout, "y", -AndroidUtils.dpToPx(100), AndroidUtils.dpToPx(context.getResources().getInteger(com.teltavik.unipay_sdk.R.id.unipay130))).setDuration(2500);
        ObjectAnimator an3 = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0, 1.3f).setDuration(2500);
        ObjectAnimator an4 = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0, 1.3f).setDuration(2500);

        final AnimatorSet set = new AnimatorSet();
        // a1 is the only member shorter than 2500 ms, so the entry set ends after 2500 ms.
        set.playTogether(a1, an3, an4, an1, an2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Jitter: the car shifts by up to 2% of its own width and height and back every
                // 500 ms, with no end.
                TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -0.02f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -0.02f);
                translateAnimation.setInterpolator(new AccelerateInterpolator());
                translateAnimation.setRepeatCount(-1);
                translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
                translateAnimation.setDuration(500);
                translateAnimation.setFillAfter(true);

                // Each effect image loops every 400 ms. It slides right by 0.5 (here) or 0.7
                // (below) of the parent's width and up by a full parent height, then restarts from
                // its origin.
                final TranslateAnimation translateAnimation1 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.5f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1);
                translateAnimation1.setDuration(400);
                translateAnimation1.setFillAfter(true);
                translateAnimation1.setRepeatCount(-1);
                translateAnimation1.setInterpolator(new AccelerateInterpolator());

                final TranslateAnimation translateAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.7f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1);
                translateAnimation2.setDuration(400);
                translateAnimation2.setFillAfter(true);
                translateAnimation2.setRepeatCount(-1);
                translateAnimation2.setInterpolator(new AccelerateInterpolator());
                carImage.startAnimation(translateAnimation);
                effectImage.startAnimation(translateAnimation1);
                effect2View.startAnimation(translateAnimation2);
                // The layout becomes visible only here, as the fly-in begins.
                contentLayout.setVisibility(VISIBLE);

                if (animCallBack != null)
                    animCallBack.onViewClick(RocketCarAnimView.this);

                // Nickname reveal at 1000 ms. The text and its background share one 500 ms fade-in
                // and stay shown because of fillAfter.
                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlphaAnimation alphaAnim2 = new AlphaAnimation(0, 1);
                            alphaAnim2.setDuration(500);
                            alphaAnim2.setFillAfter(true);
                            nicknameText.setText(nickname);
                            nicknameBg.setVisibility(VISIBLE);
                            nicknameText.setVisibility(VISIBLE);
                            nicknameBg.startAnimation(alphaAnim2);
                            nicknameText.startAnimation(alphaAnim2);
                        }
                    }, 1000);
                }

                ((AnimationDrawable) bulletView.getBackground()).start();
                // Each rocket falls by the full screen height while drifting 300 dp left over 1800
                // ms, and fillAfter keeps it at that end point.
                final int displayHeight = com.cydero.m95xiu.util.AndroidUtils.getScreenHeight((Activity) context);

                // Rockets launch in this order: four at 2000 ms, one at 2200 ms, two at 2500 ms,
                // three at 3000 ms. The last lands at 3000 + 1800 = 4800 ms, before the fade-out
                // finishes at about 5000 ms.
                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rocketOneView.setVisibility(VISIBLE);
                            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -AndroidUtils.dpToPx(300f), TranslateAnimation.ABSOLUTE, 0,
                                    TranslateAnimation.ABSOLUTE, displayHeight);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(1800);
                            rocketOneView.startAnimation(translateAnimation);
                        }
                    }, 2200);
                }

                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rocketTwoView.setVisibility(VISIBLE);
                            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -AndroidUtils.dpToPx(300f), TranslateAnimation.ABSOLUTE, 0,
                                    TranslateAnimation.ABSOLUTE, displayHeight);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(1800);
                            rocketTwoView.startAnimation(translateAnimation);
                        }
                    }, 2500);
                }

                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rocketThreeView.setVisibility(VISIBLE);
                            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -AndroidUtils.dpToPx(300), TranslateAnimation.ABSOLUTE, 0,
                                    TranslateAnimation.ABSOLUTE, displayHeight);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(1800);
                            rocketThreeView.startAnimation(translateAnimation);
                        }
                    }, 3000);
                }

                if(handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rocketFourView.setVisibility(VISIBLE);
                            TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -AndroidUtils.dpToPx(300f), TranslateAnimation.ABSOLUTE, 0,
                                    TranslateAnimation.ABSOLUTE, displayHeight);
                            translateAnimation.setFillAfter(true);
                            translateAnimation.setDuration(1800);
                            rocketFourView.startAnimation(translateAnimation);
                        }
                    }, 2000);
                }
            }
        });

        // animatorSet plays the entry set and then a2. Its end, after the delayed fade-out, is
        // when onViewLongClick fires.
        animatorSet = new AnimatorSet();
        animatorSet.play(set);
        animatorSet.play(a2).after(set);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (animCallBack != null)
                    animCallBack.onViewLongClick(RocketCarAnimView.this);
            }
        });

    }
}
