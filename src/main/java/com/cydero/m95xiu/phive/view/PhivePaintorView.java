/*
 * Transparent overlay that paints the danmu and the free-gift candy through two drawers. Callers
 * on any thread queue payloads and messages in locked lists. A background thread, started on
 * attach and stopped on detach, runs every 16 ms: it drains both lists into the drawers, asks each
 * drawer for its next batch, keeps at most one batch per target and requests a redraw. onDraw
 * takes the collected batches under the same lock and draws them. The three lists are the only
 * state shared between threads, and each is guarded by its own monitor.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.candy.CandyAnimator;
import com.cydero.m95xiu.phive.candy.DanmuDrawer;
import com.cydero.m95xiu.phive.candy.DanmuRenderer;
import com.cydero.m95xiu.phive.candy.DrawBatch;
import com.cydero.m95xiu.phive.candy.PhiveMessage;
import com.cydero.m95xiu.phive.candy.TaggedPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay of the phone room that paints the danmu (DanmuRenderer) and the free-gift
 * candy (CandyAnimator). A calculating thread asks each drawer for its next batch every 16 ms and
 * hands queued payloads and messages to them; onDraw draws the collected batches.
 */
public class PhivePaintorView extends View {

    /**
     * The sleep between frames, so about 60 frames per second at most; the time spent in
     * calculateFrame adds to each period.
     */
    private static final int FRAME_INTERVAL = 16;//ms

    private DanmuRenderer danmuPaintor;
    private CandyAnimator candyPaintor;
    /**
     * Touch events are offered in this order, danmu before candy.
     */
    private DanmuDrawer[] drawers;

    private final List<TaggedPayload> pendingPayloads = new ArrayList<TaggedPayload>();
    private final List<PhiveMessage> pendingMessages = new ArrayList<PhiveMessage>();
    private final List<DrawBatch> batches = new ArrayList<DrawBatch>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Volatile so the loop sees the null written by release; the loop compares it with itself, so
     * a cleared thread stops at its next check.
     */
    private volatile Thread calculattingThread;

    public PhivePaintorView(Context context) {
        this(context, null);
    }

    public PhivePaintorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        danmuPaintor = new DanmuRenderer(this, context);
        candyPaintor = new CandyAnimator(this, context);
        drawers = new DanmuDrawer[]{danmuPaintor, candyPaintor};
    }

    public DanmuRenderer getDanmuPaintor() {
        return danmuPaintor;
    }

    public CandyAnimator getCandyPaintor() {
        return candyPaintor;
    }

    public Thread getCalculattingThread() {
        return calculattingThread;
    }

    /**
     * The payload reaches its renderer only on the next frame of the calculating thread, which
     * calls enqueue on that thread.
     */
    public void addDanmu(TaggedPayload payload) {
        synchronized (pendingPayloads) {
            pendingPayloads.add(payload);
        }
    }

    public void postMessage(PhiveMessage message) {
        synchronized (pendingMessages) {
            pendingMessages.add(message);
        }
    }

    /**
     * Screen location of the phone room's chat list, which the danmu band and the candy sit above.
     * Null while the list is not in the layout.
     */
    public int[] getPhiveMessageScreenLocation() {
        // Looks the list up from the root view, so it may be anywhere in the window.
        View message = getRootView().findViewById(R.id.fl_chat_list);
        if (message == null) {
            return null;
        }
        int[] location = new int[2];
        message.getLocationOnScreen(location);
        return location;
    }

    /**
     * The candy answers a click only while it is shown.
     */
    public boolean canRespondToClick() {
        // Requires both that this view is on screen and that the candy's own state is AE_VISIABLE.
        return isShown() && candyPaintor.getVisibility() == ViewVisibilityState.AE_VISIABLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // startCalculating does nothing if a thread exists; after a detach, release has cleared
        // it, so a reattach starts a fresh thread.
        startCalculating();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that the chat list has its final position when the drawers measure.
        post(new Runnable() {
            @Override
            public void run() {
                // If the chat list is missing, the drawers never learn this size; only the next
                // size change tries again.
                if (getPhiveMessageScreenLocation() == null) {
                    return;
                }
                for (DanmuDrawer drawer : drawers) {
                    drawer.onSizeChanged(w, h);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first drawer that returns true consumes the event, and the later drawer never sees
        // it.
        for (DanmuDrawer drawer : drawers) {
            if (drawer.onTouch(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<DrawBatch> current;
        // Copy and clear under the lock, so drawing happens outside it and the calculating thread
        // is not held up. Each batch is drawn once, and a pass with no new batches draws nothing.
        synchronized (batches) {
            current = new ArrayList<DrawBatch>(batches);
            batches.clear();
        }
        for (DrawBatch batch : current) {
            // One Paint is shared by all targets, so settings one target leaves on it carry over
            // to the next target.
            batch.getTarget().draw(canvas, paint, batch.getData());
        }
    }

    private void startCalculating() {
        if (calculattingThread != null) {
            return;
        }
        calculattingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs until release or a newer thread replaces this one in the field.
                while (calculattingThread == Thread.currentThread()) {
                    calculateFrame();
                    try {
                        Thread.sleep(FRAME_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt that lands during calculateFrame leaves the flag set, so
                        // the next sleep throws at once and the thread still ends here.
                        return;
                    }
                }
            }
        }, "phive-paintor");
        calculattingThread.start();
    }

    private void calculateFrame() {
        List<TaggedPayload> payloads;
        synchronized (pendingPayloads) {
            payloads = new ArrayList<TaggedPayload>(pendingPayloads);
            pendingPayloads.clear();
        }
        // Each payload goes to the renderer it was tagged with, in arrival order, before any
        // message of this frame.
        for (TaggedPayload payload : payloads) {
            payload.getRenderer().enqueue(payload.getPayload());
        }
        List<PhiveMessage> messages;
        synchronized (pendingMessages) {
            messages = new ArrayList<PhiveMessage>(pendingMessages);
            pendingMessages.clear();
        }
        for (PhiveMessage message : messages) {
            message.getTarget().onDataChanged(message.getType(), message.getData());
        }
        boolean drawn = false;
        for (DanmuDrawer drawer : drawers) {
            // null means the drawer has nothing new for this frame.
            DrawBatch batch = drawer.nextBatch();
            if (batch != null) {
                synchronized (batches) {
                    // Walks backwards so removals skip no entry. Only the newest batch per target
                    // survives: if a drawer produces three frames before onDraw runs, only the
                    // third is drawn.
                    for (int i = batches.size() - 1; i >= 0; i--) {
                        if (batches.get(i).getTarget() == batch.getTarget()) {
                            batches.remove(i);
                        }
                    }
                    batches.add(batch);
                }
                drawn = true;
            }
        }
        if (drawn) {
            // postInvalidate because this runs off the UI thread; no redraw is asked for when no
            // drawer produced anything.
            postInvalidate();
        }
    }

    /**
     * Clears what the drawers hold (queued danmu, candy bitmaps).
     */
    public void reset() {
        for (DanmuDrawer drawer : drawers) {
            drawer.reset();
        }
    }

    /**
     * Stops the calculating thread and drops pending work; safe to call more than once.
     */
    public void release() {
        Thread thread = calculattingThread;
        // Cleared before the interrupt, so the loop's identity check fails even if the interrupt
        // arrives outside the sleep.
        calculattingThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        // Anything queued but not yet handed to a drawer is dropped here.
        synchronized (pendingPayloads) {
            pendingPayloads.clear();
        }
        synchronized (pendingMessages) {
            pendingMessages.clear();
        }
        synchronized (batches) {
            batches.clear();
        }
    }
}
