/*
 * Flies a free-gift icon from a start point to an end point for each queued gift name, one at a
 * time. showAnim animates only when the activity's bottom panel is hidden and both positions are
 * set; otherwise it clears the container and moves straight on. The icon's path combines an 800 ms
 * linear horizontal move with a 700 ms accelerating vertical move, shifted by two distances read
 * from integer resources. When that set ends, the container is cleared and playNext is called.
 * playItem keeps at most five items waiting, and playNext here skips the listener's onHide.
 */
package com.cydero.m95xiu.live.anim;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.util.AppLog;

/**
 * 免费礼物动画队列
 */
public class FreeGiftAnimQueue extends BaseAnimQueue<String>
{
    /**
     * Screen positions, with x at index 0 and y at index 1. While either array is null, every item
     * is skipped.
     */
    private int[] startPos;

    private int[] endPos;

    public FreeGiftAnimQueue(Activity ac, int conId, String tag, ToggleCallback listener)
    {
        super(ac, conId, tag, listener);
    }


    @Override
    protected void showAnim(final Activity activity, final String giftName, final ViewGroup container)
    {
        if (!((LiveRoomActivity) activity).getBottomPanel().isShowing() && startPos != null && endPos != null)
        {
            // The handler is recreated if it is null, bound to the calling thread's Looper.
            if (null == handler)
            {
                handler = new Handler();
            }

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Both translations belong to one AnimationSet and start together, so the icon
                    // moves on a curve. The vertical part ends 100 ms before the horizontal one.
                    AnimationSet animSet = new AnimationSet(FreeGiftAnimQueue.this.activity, null);
                    TranslateAnimation firstAnim = new TranslateAnimation(startPos[0], endPos[0], 0f, 0f);
                    firstAnim.setDuration(800);
                    firstAnim.setInterpolator(new LinearInterpolator());
                    firstAnim.setFillAfter(true);
                    // Example: with startPos {100, 900} and endPos {400, 300}, x goes from 100 to
                    // 400 while y goes from 900 minus the start distance to 300 minus the end
                    // distance.
                    TranslateAnimation secondAnim = new TranslateAnimation(0f, 0f, startPos[1] - activity
                            .getResources().getInteger(R.integer.free_gift_start_distance), endPos[1] - activity
                            .getResources().getInteger(R.integer.free_gift_end_distance));
                    secondAnim.setDuration(700);
                    secondAnim.setInterpolator(new AccelerateInterpolator());
                    secondAnim.setFillAfter(true);
                    animSet.addAnimation(firstAnim);
                    animSet.addAnimation(secondAnim);
                    // A new ImageView is made for each item and is removed with the container's
                    // other views when the set ends.
                    final ImageView tvFreeGift = new ImageView(FreeGiftAnimQueue.this.activity);
                    tvFreeGift.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                    tvFreeGift.setImageResource(R.drawable.ic_live_free_gift);
                    animSet.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            if(container != null)
                                container.removeAllViews();
                            playNext();
                        }
                    });
                    if(container != null){
                        container.addView(tvFreeGift);
                        tvFreeGift.startAnimation(animSet);
                    }
                }
            });
        }
        else
        {
            // Skipped items still move the queue on, so while the panel is showing or the
            // positions are unset, the queue empties without any animation.
            if(container != null)
            container.removeAllViews();
            playNext();
        }


    }

    @Override
    public void playItem(String t)
    {
        // Does not call the listener's onShow.
        if (null != queue && !paused)
        {
            if (queue.isEmpty())
            {
                queue.offer(t);
                AppLog.verbose("ffff", "开始免费动画");
                if (null != handler && ready)
                {
                    handler.sendEmptyMessage(2);
                }
            }
            else if (queue.size() < 5)
            {
                queue.offer(t);
                AppLog.verbose("ffff", "添加免费礼物动画");
            }
        }
    }

    @Override
    protected void playNext()
    {
        ready = true;
        if (handler != null)
        {
            handler.sendEmptyMessageAtTime(2, 100);
        }
    }
}
