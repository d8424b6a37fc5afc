/*
 * Builds a one-time car entrance. The inflated road layout slides in from the right screen edge to
 * one sixth of the screen width while the car image rocks. It then parks, showing the nickname and
 * a blinking effect image. The handler taken from the queue schedules the exit 1500 ms after the
 * car stops, when the car slides off the left edge with the rocking restarted. The entry set is
 * only assembled into the inherited animatorSet and is not started here. animCallBack hears
 * onViewClick when the entry starts and onViewLongClick when the exit starts.
 */
package com.cydero.m95xiu.View.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.anim.BaseAnimQueue;
import com.cydero.m95xiu.util.AndroidUtils;

@SuppressLint("NewApi")
public class HorizontalCarAnimView extends BaseCarAnimView {
    private Context context3;
    private Handler handler;

    public HorizontalCarAnimView(Context context,String nickname,BaseAnimQueue<?> queue) {
        super(context);
        // The queue's handler drives the delayed exit. If it is null, the car stays parked and
        // onViewLongClick is never called.
        this.handler = queue.getHandler();
        this.nickname = nickname;
        // Runs after nickname is assigned, because setupAnimation fills the text view from it.
        setupAnimation(context);
    }
    private void setupAnimation(Context context) {
        context3 = context;

        // inflate with this as root attaches the road layout to this view and returns this view.
        // So carView is the container itself, and the x animations move the whole view.
        final View carView = inflate(context3, R.layout.horizental_road, this);
        setGravity(Gravity.CENTER_VERTICAL);

        carImage = (ImageView) carView.findViewById(R.id.iv_car);
        effectImage = (ImageView) findViewById(R.id.iv_effect);
        nicknameText = (TextView) carView.findViewById(R.id.tv_nickname);
        nicknameText.setText(nickname);
        // Example: with a 1080 px screen the car enters from x = 1080 to x = 180 (integer
        // division) and later exits from 180 to x = -1080.
        final int displayWidth = AndroidUtils.getScreenWidth(context);
        ObjectAnimator translation = ObjectAnimator.ofFloat(carView, "x", (float)displayWidth,
                (float)(displayWidth/6)).setDuration(1000);
        translation.setInterpolator(new AccelerateInterpolator());

        // Rocks the car between -3 and 3 degrees with no repeat limit; only the end() and cancel()
        // calls below stop it.
        final ObjectAnimator shake = ObjectAnimator.ofFloat(carImage, "rotation", -3, 3);
        shake.setRepeatCount(ValueAnimator.INFINITE);
        shake.setRepeatMode(ValueAnimator.REVERSE);

        animatorSet = new AnimatorSet();

        // When the entry ends, the nickname and effect are revealed, the endless 500 ms blink
        // starts, and the rocking stops while the car is parked.
        translation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                nicknameText.setVisibility(VISIBLE);
                effectImage.setVisibility(VISIBLE);
                final ObjectAnimator alpha = ObjectAnimator.ofFloat(effectImage, "alpha", 1, 0).setDuration(500);
                alpha.setRepeatCount(ValueAnimator.INFINITE);
                alpha.setRepeatMode(ValueAnimator.REVERSE);
                alpha.start();

                shake.end();
                if(handler != null) {
                    // The exit runs 1500 ms after the car parks. It reuses the same shake
                    // animator, which is why shake is final and is ended here rather than
                    // discarded.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            effectImage.setVisibility(INVISIBLE);
                            alpha.cancel();

                            // The exit leg starts from the parked x computed above, not from
                            // whatever x the view has at that moment.
                            ObjectAnimator translation = ObjectAnimator.ofFloat(carView, "x", (float) (displayWidth / 6), (float) -displayWidth).setDuration(1000);
                            translation.setInterpolator(new AccelerateInterpolator());
                            translation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The shake repeats forever, so without this cancel it would
                                    // keep running after the car has left the screen.
                                    shake.cancel();
                                }
                            });

                            AnimatorSet animatorSet1 = new AnimatorSet();
                            animatorSet1.playTogether(translation, shake);
                            animatorSet1.start();

                            if (animCallBack != null)
                                animCallBack.onViewLongClick(HorizontalCarAnimView.this);
                        }
                    },1500);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (animCallBack != null)
                    animCallBack.onViewClick(HorizontalCarAnimView.this);
            }
        });
        animatorSet.playTogether(translation, shake);
    }
}
