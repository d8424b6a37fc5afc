/*
 * Plays a one-shot aircraft entrance in a view that inflates its own layout. The content layout
 * flies in from the right edge and from above the top, fading in and growing from nothing to 1.3
 * times its size, then holds and fades out. Two kinds of animation run at once: property animators
 * in animatorSet move the whole layout, while view animations make the plane and its effect bob in
 * place. The nickname fade-in and a frame animation are posted on the queue's handler, timed from
 * the entry's start, and animCallBack hears onViewClick at the start and onViewLongClick at the
 * end.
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
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.live.anim.BaseAnimQueue;

@SuppressLint("NewApi")
public class AircraftAnimView2 extends BaseCarAnimView {
    /**
     * Handler taken from the anim queue; when it is null the nickname and dunker steps are never
     * posted, but the flight itself still plays.
     */
    private Handler handler;
    private ImageView dunkerImage;//扣篮飞机
    private boolean ready;

    /**
     * The handler and nickname are stored before init runs because the listeners built there read
     * both.
     */
    public AircraftAnimView2(Context context, String nickName, BaseAnimQueue<?> bArrayAnimQueue) {
        super(context);
        handler = bArrayAnimQueue.getHandler();
        nickname = nickName;
        ready = true;
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Java leaves ready false while the superclass constructor runs, so any init call made
        // before this constructor's body returns here right after super.init without inflating;
        // the constructor's own init call then builds the layout.
        if (!ready) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.anim_aircraft_item, this, true);
        contentLayout = (RelativeLayout) this.findViewById(R.id.rl_aircraft_anim);
        carImage = (ImageView) this.findViewById(R.id.iv__aircraft);
        effectImage = (ImageView) this.findViewById(R.id.iv_aircraft_effect);
        nicknameBg = (ImageView) this.findViewById(R.id.iv_nickname_bg);
        nicknameText = (TextView) this.findViewById(R.id.tv_nickname);
        dunkerImage = (ImageView) this.findViewById(R.id.iv_dunker_anim);

        // The entry set lasts 2500 ms, its longest child, so this 2000 ms fade-in ends early;
        // alpha2 then waits 1500 ms after set1 and runs 500 ms, 2500 + 1500 + 500 = 4500 ms in
        // all.
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(contentLayout, "alpha", 0.0f, 1.0f).setDuration(2000);
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(contentLayout, "alpha", 1.0f, 0.0f).setDuration(500);
        alpha2.setStartDelay(1500);
        // x runs from screenWidth, just past the right edge, to 70 dp from the left.
        ObjectAnimator animX = ObjectAnimator.ofFloat(contentLayout, "x", screenWidth, AndroidUtils.dpToPx(70)).setDuration(2500);

        // Integer resource used as the final y in dp; the layout drops from 100 dp above the top
        // to that offset.
        int pos = context.getResources().getInteger(com.unicom.dcLoader.R.menu.main);
        ObjectAnimator animY = ObjectAnimator.ofFloat(contentLayout, "y", -AndroidUtils.dpToPx(100), AndroidUtils.dpToPx(pos)).setDuration(2500);

        // Scaling starts at 0 and ends at 1.3, and nothing scales it back, so the layout stays
        // enlarged through the fade-out.
        ObjectAnimator scalex = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0f, 1.3f).setDuration(2500);
        ObjectAnimator scaley = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0f, 1.3f).setDuration(2500);

        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(alpha1, scalex, scaley, animX, animY);

        set1.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // Moves up 1.5% of the plane's own height over 500 ms and back, forever (repeat -1
                // with REVERSE), a hover bob; a 200 px tall image shifts 3 px.
                TranslateAnimation caranim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.015f);
                caranim.setInterpolator(new AccelerateInterpolator());
                caranim.setRepeatCount(0 - 1);
                caranim.setRepeatMode(Animation.REVERSE);
                caranim.setDuration(500L);
                caranim.setFillAfter(true);

                // The effect bobs 2% of its height with the same 500 ms period, so the two stay in
                // step.
                TranslateAnimation effectanim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.02f);
                effectanim.setDuration(500L);
                effectanim.setFillAfter(true);
                effectanim.setRepeatCount(0 - 1);
                effectanim.setInterpolator(new AccelerateInterpolator());
                effectanim.setRepeatMode(Animation.REVERSE);

                carImage.startAnimation(caranim);
                effectImage.startAnimation(effectanim);

                contentLayout.setVisibility(View.VISIBLE);
                if (animCallBack != null) {
                    animCallBack.onViewClick(AircraftAnimView2.this);
                }
                if (handler != null) {
                    // Handler delays count from set1's start; at 1000 ms the nickname fades in
                    // over 500 ms and fill-after keeps it at full alpha.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
                                alphaAnimation.setDuration(500L);
                                alphaAnimation.setFillAfter(true);

                            nicknameText.setText(nickname);
                            nicknameBg.setVisibility(View.VISIBLE);
                            nicknameText.setVisibility(View.VISIBLE);

                                nicknameBg.startAnimation(alphaAnimation);
                                nicknameText.startAnimation(alphaAnimation);
                        }
                    }, 1000L);
                }
                if (handler != null) {
                    // At 2000 ms, 500 ms before the flight ends, the dunker image shows and its
                    // frame animation starts; its background must be an AnimationDrawable for this
                    // cast.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dunkerImage.setVisibility(VISIBLE);
                            AnimationDrawable background = (AnimationDrawable) dunkerImage
                                    .getBackground();
                            background.start();

                        }
                    }, 2000);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

            }
        });
        // Chaining set1 and alpha2 in one outer set gives one start and one end for the whole
        // piece; alpha2's start delay still applies after set1 ends.
        animatorSet = new AnimatorSet();
        animatorSet.play(set1);
        animatorSet.play(alpha2).after(set1);

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end of the full sequence is reported as onViewLongClick.
                if (animCallBack != null) {
                    animCallBack.onViewLongClick(AircraftAnimView2.this);
                }
            }
        });
    }

}
