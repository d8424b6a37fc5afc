/*
 * Plays items one at a time in a FrameLayout found by id in the activity, and keeps the items that
 * are waiting in a FIFO queue. Subclasses add items with playItem and draw them in showAnim. When
 * an item finishes, the subclass calls playNext, which posts message 2 to the handler. Message 2
 * checks that the queue is not paused and not empty, then sends message 1. Message 1 polls the
 * head, clears ready and passes the item to playGift, which empties the container and calls
 * showAnim.
 */
package com.cydero.m95xiu.live.anim;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydero.m95xiu.callback.LifecycleCallback;
import com.cydero.m95xiu.callback.ToggleCallback;
import com.cydero.m95xiu.live.gift2.GiftManager;
import com.cydero.m95xiu.util.AppLog;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Desc : 动画队列
 */
public abstract class BaseAnimQueue<T>
{
    protected Activity activity;

    protected FrameLayout container;

    protected Queue<T> queue = null;

    protected Handler handler = null;

    /**
     * Set by pause and cleared by resume. While it is true, message 2 starts nothing and every
     * subclass's playItem drops new items.
     */
    protected boolean paused = false;

    /**
     * True when no item is playing. Message 1 clears it when it polls an item, and playNext and
     * clear set it again. Subclasses only start the handler from playItem while it is true, so an
     * item added during playback waits for playNext.
     */
    protected boolean ready = true;

    protected ToggleCallback queueListener;

    protected String tag;

    /**
     * Its onShow moves the queue on the same way a finished animation does, through playNext.
     */
    protected LifecycleCallback animListener = new LifecycleCallback()
    {
        @Override
        public void onShow()
        {
            BaseAnimQueue.this.playNext();
        }

        @Override
        public void onHide()

        {
        }
    };

    public BaseAnimQueue(Activity ac, int conId, String tag, ToggleCallback listener)
    {
        activity = ac;
        container = (FrameLayout) (ac.findViewById(conId));
        this.tag = tag;
        queueListener = listener;

        queue = new LinkedList<T>();
        // The no-argument Handler binds to the Looper of the thread that builds the queue, so
        // every message below runs on that thread.
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    // canStart is the hook a subclass can use to hold back the head item; the base
                    // version always allows it.
                    case 1:

                        if (null != queue && !queue.isEmpty() && canStart())
                        {
                            ready = false;
                            playGift(queue.poll());
                        }
                        break;
                    case 2:
                        if (!paused && queue != null && !queue.isEmpty())
                        {
                            AppLog.verbose("ffff", "## " + tag + " ## 动画剩余： " + queue.size());
                            if (handler != null)
                            {
                                handler.sendEmptyMessage(1);
                            }
                        }
                        break;
                    // Message 3 is sent by pause. It removes what is on screen and leaves the
                    // queued items in place.
                    case 3:
                        if (container != null)
                        {
                            container.removeAllViews();
                        }
                        break;
                    // Message 4 is sent by resume. It goes back through the message 2 check so
                    // that waiting items start again.
                    case 4:
                        if (handler != null)
                        {
                            handler.sendEmptyMessage(2);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 播放下一个动画
     */
    protected void playNext()
    {
        // Marks the queue idle. If nothing is waiting it tells the listener through onHide, then
        // asks the handler for the next item. With an empty queue, message 2 does nothing.
        ready = true;
        if (null != queueListener && (queue == null || queue.isEmpty()))
        {
            AppLog.info("anima", "------下一个礼物动画通知");
            queueListener.onHide();
        }
        if (handler != null)
        {
            handler.sendEmptyMessageAtTime(2, 100);
        }
    }

    /**
     * 动画队列首元素
     */
    protected void playGift(T t)
    {
        // A missing activity, container or item skips straight to the next item, so the queue does
        // not stop on it.
        if (activity == null || container == null || t == null)
        {

            playNext();
            return;
        }


        container.removeAllViews();

        showAnim(activity, t, container);
    }

    /**
     * 可启动动画
     *
     */
    public boolean canStart()
    {
        return true;
    }

    public Queue<T> getQueue()
    {
        return queue;
    }

    public Handler getHandler() { return handler; }

    protected abstract void showAnim(Activity activity, T item, ViewGroup container);

    public abstract void playItem(T t);


    public void pause()
    {
        paused = true;
        ready = false;
        if (handler != null)
        {
            handler.sendEmptyMessage(3);
        }
        if (queueListener != null)
            queueListener.onHide();
    }

    public void resume()
    {
        paused = false;
        ready = true;
        if (handler != null)
        {
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * Detaches the loader listener and removes the views and pending messages, then nulls the
     * handler and the queue. After this, every subclass's playItem returns early because queue is
     * null.
     */
    public void release()
    {
        GiftManager.getInstance().getAnimLoader().setListener(null);
        if (container != null)
        {
            container.removeAllViews();
        }

        if (null != handler)
        {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        if (null != queue)
        {
            queue.clear();
        }
        queue = null;
    }

    /**
     * Unlike release, this keeps the handler and queue objects so the queue can be reused, and it
     * leaves paused unchanged.
     */
    public void clear()
    {
        if (null != queue)
        {
            queue.clear();
        }
        if (container != null)
        {
            container.removeAllViews();
        }
        if (null != handler)
        {
            handler.removeCallbacksAndMessages(null);
        }
        ready = true;
    }
}
