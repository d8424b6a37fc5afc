/*
 * Sets up the fruit game's top bar from views already in the activity's layout: the back button
 * finishes the activity, share and person-info are hidden, and the title is fixed. setState slides
 * the anchor head block in or out with a 400 ms combined slide and fade, and ignores a request for
 * the state it is already in. When the slide-in ends, a call is posted that, 3 seconds later, sets
 * the activity's entry state to LAE_NULL; when the slide-out ends, the block is set GONE. The
 * constructor needs the activity's content view set first, because every view is looked up through
 * the activity.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.level.LevelConfig.LiveEntryState;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.util.AndroidUtils;

/**
 * the top bar of the fruit game
 *
 */
public class FruitGameHeader implements View.OnClickListener {

    /**
     * Used for view lookup, for finish on back, and for the handler and changeAnimState calls
     * after the slide-in.
     */
    private LiveFruitGameActivity activity;
    //anchor's head info

    private RelativeLayout anchorHeadLayout;

    //back text view
    private TextView backText;
    private TextView titleText;
    private TextView shareText;
    private TextView personInfoText;

    // the view status
    private ViewVisibilityState state;

    public FruitGameHeader(LiveFruitGameActivity activity) {
        this.activity = activity;
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Only the back button registers this listener, so every other id falls through with no
        // effect.
        switch (view.getId()) {
            case R.id.tv_back_tv:
                activity.finish();
                break;
        }
    }

    /**
     * find the top bar views, hide share and person info, set the title
     */
    private void initViews() {
        anchorHeadLayout = (RelativeLayout) activity.findViewById(R.id.rl_anchor_head);
        backText = (TextView) activity.findViewById(R.id.tv_back_tv);
        titleText = (TextView) activity.findViewById(R.id.tv_topbar_title);
        shareText = (TextView) activity.findViewById(R.id.tv_title_share);
        personInfoText = (TextView) activity.findViewById(R.id.tv_person_info);
        //click listener
        backText.setOnClickListener(this);
        shareText.setVisibility(View.INVISIBLE);
        personInfoText.setVisibility(View.INVISIBLE);
        titleText.setText("水果总动员");

        // AE_INIT matches neither case in setState, so the first call with AE_VISIABLE or
        // AE_IN_VISIABLE always passes the equality guard and animates.
        state = ViewVisibilityState.AE_INIT;
    }

    public void setState(ViewVisibilityState state) {
        // Repeating the current state returns here, so an animation that is running is not
        // restarted.
        if (this.state == state) {
            return;
        }
        this.state = state;
        switch (this.state) {
            case AE_VISIABLE:
                anchorHeadLayout.setVisibility(View.VISIBLE);
                // Moves from 23 dp above the resting position down to zero offset while alpha goes
                // from 0 to 1.
                ObjectAnimator animator = createAnimator(anchorHeadLayout, 400, -AndroidUtils.dpToPx(23), 0, 0, 1);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Without a handler the entry state is never reset to LAE_NULL after the
                        // slide-in.
                        if (activity.getHandler() != null) {
                            activity.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.changeAnimState(LiveEntryState.LAE_NULL);
                                }
                            }, 3000);
                        }
                    }
                });
                animator.start();
                break;
            case AE_IN_VISIABLE:
                // The reverse of the slide-in: rises 23 dp while fading from 1 to 0.
                ObjectAnimator animator1 = createAnimator(anchorHeadLayout, 400, 0, -AndroidUtils.dpToPx(23), 1, 0);
                animator1.setInterpolator(new DecelerateInterpolator());
                animator1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // GONE is set only after the fade ends, so the block stays visible while
                        // it animates and then takes no layout space.
                        anchorHeadLayout.setVisibility(View.GONE);
                    }
                });
                animator1.start();
                break;
        }
    }

    /**
     * The int arguments become float keyframes. Both properties share one animator, so they run on
     * the same timeline and duration, given in milliseconds.
     */
    private ObjectAnimator createAnimator(View target, int duration, int start, int end, int alphaStart, int alphaEnd) {
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("translationY", start, end),
                PropertyValuesHolder.ofFloat("alpha", alphaStart, alphaEnd));
        anim.setDuration(duration);
        return anim;
    }
}
