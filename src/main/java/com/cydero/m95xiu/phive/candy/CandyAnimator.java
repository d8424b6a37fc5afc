/*
 * Animates the free-gift candy badge in two phases. Each nextBatch call advances the shared
 * CandyState by one frame: first the background turns slowly while a progress arc sweeps clockwise
 * from the top; once the arc completes a full turn, onStart is posted and the background turns
 * faster while fading rings expand from the inner circle. nextBatch wraps the live state plus ring
 * copies in a FrameState that draw renders. onDataChanged with code 1 returns to the first phase
 * and posts onStop, and onSizeChanged must place the center before drawing or hit tests mean
 * anything.
 */
package com.cydero.m95xiu.phive.candy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.live.level.LevelConfig.ViewVisibilityState;
import com.cydero.m95xiu.phive.view.PhivePaintorView;
import com.cydero.m95xiu.util.AndroidUtils;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 糖果的旋转进度与扩散圆环动画
 */

public class CandyAnimator implements DanmuDrawer {

    /**
     * Frame period in ms used in the step math: angleStep, pulseStep and the ring lifetime all
     * scale with it.
     */
    private final int baseInterval = 16;//base 60帧,ms
    private PhivePaintorView paintorView;
    private Rect bounds;
    private final int maxRadius = 200;//dp freegift_width的最远距离
    private final int ringPadding = 17;//dp 圆环的间隔
    private final int sizeThreshold = 50;//dp freegift_with的宽高
    private Context context;
    private CandyState state;
    private float fastStep, slowStep, pulseStep, angleStep;
    private final int refreshInterval = 20;
    private int duration = 20 * 1000;//ms
    private float durationScale;
    private final int tickInterval = baseInterval;//ms 刷新一次
    private final boolean loopEnabled = false;//旋转完后转动加快
    private CandyListener listener;
    private boolean enabled = true;
    private ViewVisibilityState visibility = ViewVisibilityState.AE_VISIABLE;//默认界面可见
    /**
     * Gap in pixels between rings; a new ring starts only once the newest one has grown past
     * halfSize + spacing.
     */
    private int spacing = AndroidUtils.dpToPx(ringPadding);

    /***
     * 锁定时不再允许设置为可见
     */
    private boolean locked = false;

    /**
     * Bitmaps and colors are loaded right away, so the context's resources must be usable at
     * construction.
     */
    public CandyAnimator(PhivePaintorView view, Context context) {
        this.paintorView = view;
        this.context = context;
        initState();
    }

    private void initState() {
        state = new CandyState();
        state.activeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.phive_freegift_center_candy);
        state.inactiveBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.phive_freegift_center_candy_gray);
        state.backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.phive_freegift_center_bg);

        state.activeColor = ContextCompat.getColor(context, R.color.phive_freegift_circle);
        state.inactiveColor = ContextCompat.getColor(context, R.color.phive_freegift_circle_waitting);

        refreshLayout();

    }

    /**
     * Derives sizes and per-frame steps from the background bitmap, the stroke dimension and
     * duration; setDuration calls it again so the sweep speed follows a new duration.
     */
    public void refreshLayout() {
        state.halfSize = state.backgroundBitmap.getWidth() * 1.0f / 2;
        state.strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.phive_freegift_circle_width);
        fastStep = 0.8f;
        slowStep = 0.32000002f;
        // Share of a full turn covered in one 16 ms frame: with the default 20000 ms it is 16 /
        // 20000 * 360 = 0.288 degrees, so the arc closes after 1250 calls to nextBatch.
        angleStep = baseInterval * 1.0f / duration * 360;
        // Growth unit for rings: the pixel size of 16 dp times 0.016, which computeRadius scales
        // by the ring's progress.
        pulseStep = AndroidUtils.dpToPx(baseInterval) * 0.016f;//关联时间的缩放系数;
        // Divisor of the ring lifetime in computeDuration: 255 / 3.2 * 16 = 1275 ms.
        durationScale = 3.2f;//frames;
        // Keeps the divisor in computeDuration positive.
        if (durationScale <= 0)
            durationScale = 1;
    }

    @Override
    public DrawBatch nextBatch() {
        // When disabled nothing advances and no batch is produced, so the animation pauses where
        // it stands.
        if (!enabled) return null;
        // Only the rings are copied into the frame; rotation, sweep angle and the completed flag
        // are read from the live state when draw runs.
        FrameState frame = new FrameState(state, null);
        // Completed phase: faster spin and a stream of expanding rings.
        if (state.completed) {
            state.rotation += fastStep;
            if (state.rotation > 360) {
                state.rotation = 360 - state.rotation;
            }

            //第二阶段完成
            if (!state.particles.isEmpty()) {
                Iterator<Particle> it = state.particles.iterator();
                while (it.hasNext()) {
                    Particle p = it.next();
                    // Alpha is recomputed from the ring's age; a ring whose fade has reached 0 is
                    // dropped instead of drawn.
                    p.updateAlpha(state);
                    if (p.alpha <= 0) {
                        state.particles.remove(p);
                        // Removing through the list rather than the iterator invalidates the
                        // iterator, so a fresh one is taken from the head.
                        it = state.particles.iterator();
                    } else {
                        //半径增幅
                        p.updateRadius(state);
                        // The frame gets a copy holding this frame's radius and alpha, so later
                        // updates to the live ring don't change what is drawn.
                        addParticle(frame, p);
                    }
                }


                if (!state.particles.isEmpty()) {
                    //直到结尾添加小球
                    Particle lp = state.particles.getLast();
                    // Spawning only after the newest ring has moved one spacing out keeps
                    // successive rings about that far apart.
                    if (lp.radius > state.halfSize + spacing) {
                        state.particles.addLast(new Particle(state.halfSize, 255));
                    }
                } else {
                    //小球没跑,则添加一个小球
                    state.particles.addLast(new Particle(state.halfSize, 255));
                }

            } else {
                //无粒子的时
                state.particles.addLast(new Particle(state.halfSize, 255));
            }
        } else {
            //第一阶段
            state.rotation += slowStep;
            if (state.rotation > 360) {
                state.rotation = 360 - state.rotation;
            }
            // The arc grows by angleStep per call regardless of real elapsed time, so its pace
            // depends on how often nextBatch is called.
            state.sweepAngle += angleStep;
            // On a full turn: reset the arc, drop any rings, enter the completed phase and notify
            // through post so onStart runs on the view's UI thread.
            if (state.sweepAngle >= 360) {
                //准备就绪,允许逻辑层操作
                state.sweepAngle = 0;
                state.particles.clear();
                state.completed = true;
                if (listener != null) {
                    paintorView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart();
                        }
                    });
                }
            }
        }
        // While invisible the state still advances; only the batch is withheld.
        return visibility == ViewVisibilityState.AE_IN_VISIABLE ? null : new DrawBatch(this, frame);
    }

    /**
     * Creates the frame's ring list on first use, so frame.particles stays null for frames without
     * rings.
     */
    private void addParticle(FrameState frame, Particle p) {
        if (frame == null || p == null) {
            return;
        }
        if (frame.particles == null) {
            frame.particles = new LinkedList<>();
        }
        frame.particles.addLast(p.copy());
    }


    /**
     * Hit box is the background bitmap's size centered on state.center, truncated to ints.
     */
    private boolean isTouchInside(MotionEvent event) {
        Rect rect = new Rect(Float.valueOf(state.center.x - state.backgroundBitmap.getWidth() / 2f).intValue()
                , Float.valueOf(state.center.y - state.backgroundBitmap.getHeight() / 2f).intValue()
                , Float.valueOf(state.center.x + state.backgroundBitmap.getWidth() / 2f).intValue()
                , Float.valueOf(state.center.y + state.backgroundBitmap.getHeight() / 2f).intValue());
        return rect.contains((int) event.getX(), (int) event.getY());
    }

    public boolean isReady() {
        return state.completed;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, Object data) {
        FrameState frame = (FrameState) data;
        if (canvas == null || paint == null
                || frame == null || frame.state == null) return;
        // Both candy bitmaps are centered using the gray bitmap's half width; the background and
        // circles use the background's half width.
        CandyState m = frame.state;
        float innerSize = m.backgroundBitmap.getWidth() * 1f / 2;
        float toSize = m.inactiveBitmap.getWidth() * 1f / 2;
        // Only the background is rotated; save/restore keeps the candy, circle and arc upright.
        canvas.save();
        canvas.rotate(m.rotation, m.center.x, m.center.y);
        canvas.drawBitmap(m.backgroundBitmap, m.center.x - innerSize, m.center.y - innerSize, paint);
        canvas.restore();

        // Completed: colored candy, full active circle and the ring snapshots, each ring with its
        // own alpha.
        if (m.completed) {
            canvas.drawBitmap(m.activeBitmap, m.center.x - toSize, m.center.y - toSize, paint);
            drawCircle(canvas, paint, m.activeColor, m.strokeWidth, innerSize, m.center.x, m.center.y);
            if (frame.particles != null && !frame.particles.isEmpty()) {
                for (Particle p : frame.particles) {
                    paint.setColor(m.activeColor);
                    paint.setStrokeWidth(m.strokeWidth);
                    paint.setAlpha(p.alpha);
                    canvas.drawCircle(m.center.x, m.center.y, p.radius, paint);
                }
                // Restores opacity so the shared paint doesn't carry the last ring's alpha into
                // later drawing.
                paint.setAlpha(255);
            }
        } else {
            // Collecting: gray candy and a waiting-colored circle with the progress arc over it.
            canvas.drawBitmap(m.inactiveBitmap, m.center.x - toSize, m.center.y - toSize, paint);
            drawCircle(canvas, paint, m.inactiveColor, m.strokeWidth, innerSize, m.center.x - 0, m.center.y);
            RectF oval = new RectF();
            oval.left = m.center.x - innerSize;
            oval.top = m.center.y - innerSize;
            oval.right = m.center.x + innerSize;
            oval.bottom = m.center.y + innerSize;
            paint.setColor(m.activeColor);
            // Starts at -90 degrees, the top, and sweeps clockwise by sweepAngle; useCenter false
            // draws only the arc, reusing the stroke width drawCircle set.
            canvas.drawArc(oval, -90, m.sweepAngle, false, paint);
        }
    }

    /**
     * Sets color and stroke width on the shared paint and draws a circle; whether it is outlined
     * depends on the style of the paint the caller supplies.
     */
    private void drawCircle(Canvas canvas, Paint paint, int activeColor, int strokeWidth, float halfSize, float ox, float oy) {
        paint.setColor(activeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(ox, oy, halfSize, paint);
    }

    @Override
    public void enqueue(Object payload) {

    }

    @Override
    public void onDataChanged(int what, Object what1) {
        // Code 1 is the only one handled: it sends a completed candy back to collecting, clears
        // its rings and posts onStop; the sweep angle, left at 0 on completion, restarts from
        // there.
        if (1 == what) {
            if (state.completed) {
                state.completed = false;
                state.particles.clear();
                if (listener != null) {
                    paintorView.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStop();
                        }
                    });
                }
            }
        }
    }

    /**
     * Recycles the three bitmaps and clears the rings; the state object itself is kept.
     */
    @Override
    public void reset() {
        if (state != null) {
            state.recycleBitmaps();
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        if (bounds == null) bounds = new Rect();
        // Without a message location the bounds and center stay as they were; the w and h
        // arguments are not used.
        int[] loc = paintorView.getPhiveMessageScreenLocation();
        if (loc == null) return;

        int[] pos = new int[2];
        paintorView.getLocationOnScreen(pos);

        // The candy occupies a square of phive_candy_size pixels against the right edge of the
        // screen.
        int footHeight = context.getResources().getDimensionPixelOffset(R.dimen.phive_candy_size);
        int offset = 0;
        //view的边界修正
        if (state != null && state.backgroundBitmap != null) {
            // Shifts the square up by half the difference between that size and the bitmap width:
            // a 120 px square with a 100 px bitmap moves up 10 px.
            offset = (footHeight - state.backgroundBitmap.getWidth()) / 2;
        }
        // loc[1] - pos[1] turns the screen y of the message location into this view's coordinates.
        bounds.set(AndroidUtils.getScreenWidth(context) - footHeight//left
                , loc[1] - pos[1] - offset//top
                , AndroidUtils.getScreenWidth(context)//right
                , loc[1] - pos[1] + footHeight - offset);//bottom;
        // Center is the middle of the square; draw and isTouchInside both measure from it.
        state.center.x = bounds.left + footHeight / 2f;
        state.center.y = bounds.top + footHeight / 2f;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    /**
     * 设置可见性,默认情况是可见的
     *
     * @param visible AE_IN_VISIABLE makes {@link #nextBatch()} return null;
     *                AE_VISIABLE is ignored while locked
     */
    public void setVisibility(ViewVisibilityState visible) {
        if (!locked || visible != ViewVisibilityState.AE_VISIABLE)
            visibility = visible;
    }

    public ViewVisibilityState getVisibility() {
        return visibility;
    }

    public void setListener(CandyListener l) {
        listener = l;
    }

    /**
     * Time in ms for the arc to complete a full turn, assuming one 16 ms step per frame.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        refreshLayout();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        // Only ACTION_DOWN inside the candy is consumed; the listener learns whether the candy is
        // ready, and only when the view currently allows clicks.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (paintorView == null) return consumed;
            if (isTouchInside(event)) {
                consumed = true;
                //当前能否点击
                if (paintorView.canRespondToClick()
                        && listener != null) {
                    //回调监听者我可以做点击响应
                    listener.onClickable(isReady());
                }
            }
        }
        return consumed;
    }

    /**
     * Posts a message carrying this drawer and code 1, the code onDataChanged acts on.
     */
    public void postDrawMessage() {
        if (paintorView != null)
            paintorView.postMessage(new PhiveMessage(this, 1, null));
    }

    /**
     * Sets the lock under which setVisibility ignores requests to become visible.
     */
    public void setTouchLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * onStart and onStop are posted to the view on phase changes; onClickable is called directly
     * from onTouch.
     */
    public interface CandyListener {
        void onClickable(boolean clickable);

        void onStart();

        void onStop();
    }

    /**
     * Live animation state, updated by nextBatch and read by draw through FrameState.
     */
    private class CandyState {
        public boolean completed = false;//是否完成收集
        public float sweepAngle, rotation;//旋转的角度
        public float halfSize;//内圆1/2宽识
        public int strokeWidth;//内圆描边大小
        public Bitmap activeBitmap, inactiveBitmap, backgroundBitmap;//内圆展示,外圆展示
        public int activeColor, inactiveColor;//激活的颜色,未激活的颜色
        public PointF center = new PointF();// 坐标中心

        /**
         * Rings ordered oldest first; new ones are appended, so getLast is the newest and
         * smallest.
         */
        LinkedList<Particle> particles = new LinkedList<>();

        public void recycleBitmaps() {
            if (activeBitmap != null && !activeBitmap.isRecycled()) {
                activeBitmap.recycle();
            }
            if (inactiveBitmap != null && !inactiveBitmap.isRecycled()) {
                inactiveBitmap.recycle();
            }
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
            if (particles != null && !particles.isEmpty()) {
                particles.clear();
            }
        }
    }

    /**
     * One frame's drawing data: the live CandyState and this frame's ring copies, or null when
     * there are none.
     */
    private class FrameState {
        public CandyState state;
        public LinkedList<Particle> particles;

        public FrameState(CandyState state, LinkedList<Particle> particles) {
            this.state = state;
            this.particles = particles;
        }
    }

    /**
     * Expanding ring whose radius and alpha follow its age since construction over a fixed
     * lifetime.
     */
    private class Particle {
        public float radius;
        public int alpha;
        public long startTime;
        public long duration;
        private Interpolator interpolator;

        public Particle(float radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
            // Age counts from creation, so a copy starts with a fresh clock; draw only reads
            // radius and alpha from copies.
            startTime = SystemClock.elapsedRealtime();
            duration = computeDuration();
        }

        public Particle copy() {
            return new Particle(radius, alpha);
        }

        public void updateRadius(CandyState m) {
            // Without a calculating thread the ring stays at the inner radius.
            if (paintorView.getCalculattingThread() == null) {
                radius = m == null ? 0 : m.halfSize;
            } else {
                radius = computeRadius(m);
            }
        }

        private long computeDuration() {
            // Without a calculating thread the lifetime is 0, and updateAlpha zeroes alpha so the
            // ring is removed on its first update.
            return paintorView.getCalculattingThread() == null ? 0L : (long) (255 * 1f / durationScale * baseInterval);
        }

        private float elapsedFraction() {
            // Age as a fraction of the lifetime, clamped to 0..1.
            float time = (float) (SystemClock.elapsedRealtime() - startTime) / duration;
            return time > 1 ? 1 : time < 0 ? 0 : time;
        }

        private Interpolator getInterpolator() {
            if (interpolator == null) {
                interpolator = new DecelerateInterpolator();
            }
            return interpolator;
        }

        private float computeRadius(CandyState m) {
            //根据时间计算
            float fraction = elapsedFraction();

            float p = getInterpolator().getInterpolation(fraction);
            // Decelerating growth: at full age the ring is 1275 / 16 ≈ 79.7 pulseSteps beyond
            // halfSize.
            return m.halfSize + p * duration / baseInterval * pulseStep;
        }

        public void updateAlpha(CandyState m) {
            if (paintorView.getCalculattingThread() == null) {
                alpha = 0;
            } else {
                alpha = computeAlpha(m);
            }
        }

        private int computeAlpha(CandyState m) {
            float fraction = elapsedFraction();
            float p = getInterpolator().getInterpolation(fraction);
            // Fades from 255 to 0 along the same decelerate curve 1 - (1 - t)^2, rounded half up:
            // at half age p = 0.75 and alpha = round(63.75) = 64.
            return new BigDecimal(255 * (1 - p)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
    }
}
