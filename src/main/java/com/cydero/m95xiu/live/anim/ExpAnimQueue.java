/*
 * Shows experience gains as a floating "+n" on the anchor's experience text, one value at a time.
 * showAnim casts the activity to LiveRoomActivity, takes the text view from its seat panel on
 * first use and keeps it for later items. Each value moves the text up 14 dp while it fades in and
 * out over one second. When the animation ends, the text is hidden and playNext requests the next
 * value. Unlike the base class, playNext here never calls the listener's onHide.
 */
package com.cydero.m95xiu.live.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import java.util.LinkedList;

/**
 * Desc : 经验值动画队列
 */
public class ExpAnimQueue extends BaseAnimQueue<Integer>
{

    private TextView expText;

    public ExpAnimQueue(Activity ac, int conId, String tag, ToggleCallback listener)
    {
        super(ac, conId, tag, listener);
    }

    @Override
    public void playItem(Integer t)
    {

        // Queued values have no limit; only a missing queue or a paused state drops one.
        if (null != queue && !paused)
        {
            if (queue.isEmpty())
            {
                queue.offer(t);
                AppLog.verbose("ffff", ">>>> 添加了经验值动画 并开始执行》》》》");
                if (null != handler && ready)
                {
                    handler.sendEmptyMessage(2);
                }
            }
            else
            {
                queue.offer(t);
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

    @Override
    protected void showAnim(final Activity activity, Integer integer, ViewGroup container)
    {
        // Only positive values are animated; for 25, the text reads "+25".
        if (integer > 0)
        {
            if (expText == null && ((LiveRoomActivity) activity).getSeatPanel() != null)
                expText = ((LiveRoomActivity) activity).getSeatPanel().getAnchorExpText();
            expText.setText("+" + integer);
            float startX = 0;
            float offset = AndroidUtils.dpToPx(14);
            ObjectAnimator animY = ObjectAnimator.ofFloat(expText, "translationY", startX, -offset);
            // Alpha goes 0 to 1 to 0 while the translation goes from 0 to minus 14 dp, both over
            // the set's 1000 ms.
            ObjectAnimator animA = ObjectAnimator.ofFloat(expText, "alpha", 0, 1, 0);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(1000);
            set.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    expText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    expText.setVisibility(View.INVISIBLE);
                    playNext();
                }
            });
            set.playTogether(animY, animA);
            set.start();
        }

    }

    /**
     * 获取当前动画个数
     */
    public int pendingCount()
    {
        // After release has nulled the queue, this creates an empty one and reports 0.
        if (null == queue)
        {
            queue = new LinkedList<Integer>();
        }
        return queue.size();
    }

}
