/*
 * Animates heart bitmaps that rise along random quadratic curves on a transparent TextureView,
 * using two HandlerThreads. The calculation thread ticks every 16 ms and advances each
 * BubbleAnimation: it finds the position with PathMeasure, fades alpha, and scales with an
 * overshoot. It hands each non-empty frame of Bubbles to the draw thread, which clears the surface
 * and draws them. addBubble queues a new animation as message 2 once the calculation thread is
 * ready. While no draw thread is running, frames are kept in the shared bubbles field under the
 * view's monitor. A new draw thread renders that field as soon as it is built.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhiveBubbleEffectView extends TextureView implements TextureView.SurfaceTextureListener,
		View.OnTouchListener {

	private Context context;

	private boolean enabled = false;
	private boolean visible = true;
	/**
	 * Set true by the draw thread once its handler exists and false when the surface is destroyed
	 * or the view is released. The calculation thread reads it to decide whether to send frames or
	 * store them.
	 */
	private AtomicBoolean running;
	private Random random = new Random();

	/**
	 * Only read and changed on the calculation thread, by messages 1 and 2, so it needs no lock.
	 */
	private LinkedList<BubbleAnimation> animations = new LinkedList<BubbleAnimation>();
	private List<BubbleAnimation> finishedAnimations = new ArrayList<BubbleAnimation>();
	/**
	 * Last computed frame, kept while no draw thread can take it; guarded by the view's monitor.
	 */
	private LinkedList<Bubble> bubbles = new LinkedList<Bubble>();

	private DrawThread drawThread;
	private CalcThread calcThread;

	private BubblePathGenerator pathGenerator;

	/**
	 * Nine variants decoded up front; randomBitmap picks one uniformly for each animation.
	 */
	private Bitmap[] heartBitmaps = { BitmapFactory.decodeResource(getContext().getResources(),
			R.drawable.phive_heart0),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart1),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart2),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart3),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart4),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart5),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart6),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart7),
			BitmapFactory.decodeResource(getContext().getResources(), R.drawable.phive_heart8), };
	private Bitmap defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(),
			R.drawable.phive_heart3);

	private TextureView unusedTextureView = null;

	public PhiveBubbleEffectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhiveBubbleEffectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		context = getContext();
		setSurfaceTextureListener(this);
		setOpaque(false);
		setOnTouchListener(this);

		running = new AtomicBoolean(false);

		post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Each new surface gets its own draw thread, while the calculation thread is created only
		// once and outlives surface loss.
		drawThread = new DrawThread(new Surface(surface));
		drawThread.start();

		if (calcThread == null) {
			calcThread = new CalcThread();
			calcThread.setBounds(width, height);
			calcThread.start();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// Zero sizes are skipped so the edge outline never collapses to a point.
		if (pathGenerator != null && width > 0 && height > 0) {
			pathGenerator.setSize(width, height);
			calcThread.setBounds(width, height);
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		running.set(false);

		if (drawThread != null) {
			drawThread.quit();
			drawThread.release();
			drawThread = null;
		}
		// Returning true lets the view release the SurfaceTexture; the next one gets a new Surface.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public void addBubble() {
		if (enabled && pathGenerator != null) {
			if (calcThread != null && calcThread.isReady()) {
				// The animation is built here on the caller's thread, so its start time is taken
				// now. Message 2 then appends it to the list on the calculation thread.
				calcThread.getHandler().obtainMessage(2, new BubbleAnimation()).sendToTarget();
			}
		}
	}

	private int randomInt(int minInt, int maxInt) {
		// A value in [minInt, maxInt], both ends included.
		return random.nextInt(maxInt - minInt + 1) + minInt;
	}

	private float randomSignedFloat(float range) {
		float value = random.nextFloat() * range;
		// randomInt(0, 1) yields 0 or 1, so the sign is negative half the time and the result lies
		// in (-range, range).
		return randomInt(0, 1) <= 0 ? -value : value;
	}

	private Bitmap randomBitmap() {
		// Index is drawn from [0, length - 1], so every bitmap can be picked.
		return heartBitmaps[randomInt(0, heartBitmaps.length - 1)];
	}

	public void release() {
		running.set(false);

		if (drawThread != null) {
			drawThread.quit();
			drawThread.release();
			drawThread = null;
		}

		if (calcThread != null) {
			calcThread.quit();
			calcThread = null;
		}

		if (heartBitmaps.length > 0) {
			for (int i = 0; i < heartBitmaps.length; i++) {
				if (heartBitmaps[i] != null && !heartBitmaps[i].isRecycled()) {
					heartBitmaps[i].recycle();
				}
			}
		}

		// Recycled separately because it is decoded as its own Bitmap, not taken from the array.
		defaultBitmap.recycle();
	}

	private class Bubble {
		private RectF rect;

		public Bitmap bitmap;
		public PointF position;
		public int alpha;
		public float scale;
		public float width;
		public float height;

		public Bubble(Bitmap bitmap, PointF position, int alpha, float scale) {
			this.bitmap = bitmap;
			this.position = position;
			this.alpha = alpha;
			this.scale = scale;
			// Stored as the scaled size so getRect can center the image on position.
			this.width = bitmap.getWidth() * scale;
			this.height = bitmap.getHeight() * scale;
		}

		public void update(Bitmap bitmap, PointF position, int alpha, float scale) {
			this.bitmap = bitmap;
			this.position.set(position);
			this.alpha = alpha;
			this.scale = scale;
			this.width = bitmap.getWidth() * scale;
			this.height = bitmap.getHeight() * scale;
		}

		/**
		 * Reuses one RectF centered on position; position (100, 200) with size 40 x 30 gives (80,
		 * 185, 120, 215).
		 */
		public RectF getRect() {
			if (rect == null) {
				rect = new RectF(position.x - width / 2, position.y - height / 2, position.x
						+ width / 2, position.y + height / 2);
			} else {
				rect.set(position.x - width / 2, position.y - height / 2, position.x + width / 2,
						position.y + height / 2);
			}
			return rect;
		}
	}

	private class BubbleAnimation {
		private int maxAlpha = 255;
		private Bitmap bitmap = randomBitmap();
		private Bubble bubble;

		private PathMeasure pathMeasure;
		private float speed;
		private float minScale;
		private float scaleStep;
		private float fadeAlpha;
		private float fadeOutStep;
		private long startTime = SystemClock.elapsedRealtime();
		private int duration;
		private int fadeInDuration;
		private long fadeOutStart;
		private Interpolator interpolator;
		private Path path;

		public BubbleAnimation() {
			this.path = pathGenerator.createCurve();

			pathMeasure = new PathMeasure();
			pathMeasure.setPath(path, false);

			// Travel distance stops half a bitmap height short of the path's end.
			float distance = pathMeasure.getLength() - bitmap.getHeight() / 2.0f;

			minScale = 0.2f;
			fadeAlpha = maxAlpha * 0.8f;

			// speed in pixels per second; steps below assume ~16 ms frames
			float baseSpeed = AndroidUtils.dpToPx(90.0f);
			float randomSpeed = AndroidUtils.dpToPx(randomSignedFloat(45.0f));
			// Converts pixels per second into pixels per 16 ms tick. For example, 180 px/s with a
			// zero random part gives 2.88 px per tick.
			speed = (baseSpeed + randomSpeed) * 0.016f;

			// Milliseconds to cover the distance: 900 px at 0.18 px/ms gives 5000 ms, so
			// fadeInDuration is 1000, fadeOutStart is 1666 and scaleStep is 0.8 / 1000 * 16 =
			// 0.0128.
			duration = Float.valueOf(distance / ((baseSpeed + randomSpeed) / 1000)).intValue();
			fadeInDuration = Float.valueOf(duration * 0.2f).intValue();
			scaleStep = (1 - minScale) / fadeInDuration * 16;

			fadeOutStart = Float.valueOf(duration * 0.3333f).intValue();
			// Alpha lost per 16 ms so fadeAlpha reaches zero at duration: 204 / (5000 - 1666) * 16
			// ≈ 0.98.
			fadeOutStep = fadeAlpha / (duration - fadeOutStart) * 16;
		}

		private Interpolator getInterpolator() {
			if (interpolator == null) {
				interpolator = new OvershootInterpolator();
			}
			return interpolator;
		}

		public Bubble update() {
			long timePassed = SystemClock.elapsedRealtime() - startTime;
			// Distance comes from elapsed time, not tick count, so late ticks do not slow the
			// bubble.
			float distance = timePassed / 16f * speed;
			// Null tells the calculation thread the animation is finished and should be removed.
			if (distance > pathMeasure.getLength()) { return null; }
			float[] pos = new float[2];
			pathMeasure.getPosTan(distance, pos, null);
			PointF position = new PointF(pos[0], pos[1]);

			float scale = 1.0f;
			float alpha = fadeAlpha;

			if (timePassed >= fadeOutStart) {
				long fadeOutTimePassed = timePassed - fadeOutStart;
				// Alpha falls linearly from fadeAlpha at fadeOutStart; once it would go negative
				// the animation ends.
				alpha = fadeAlpha - (fadeOutTimePassed / 16f) * fadeOutStep;
				if (alpha < 0) { return null; }
			}
			float fraction = (float) timePassed / fadeInDuration;
			if (fraction <= 1f) {
				float interpolation = getInterpolator().getInterpolation(fraction);
				// fadeInDuration / 16 * scaleStep equals 1 - minScale, so scale runs from 0.2 to
				// 1, briefly overshooting past 1. After the fade-in it stays at 1.
				scale = (minScale) + (interpolation * fadeInDuration / 16f * scaleStep);
			}

			if (bubble == null) {
				// One Bubble per animation is created once and then updated in place on later
				// ticks.
				bubble = new Bubble(bitmap, position, Float.valueOf(alpha).intValue(), scale);
			} else {
				bubble.update(bitmap, position, Float.valueOf(alpha).intValue(), scale);
			}
			return bubble;
		}
	}

	private class DrawThread extends HandlerThread implements Handler.Callback {
		private Surface surface;
		private Paint paint;
		private Handler handler;

		public DrawThread(Surface surface) {
			super("DrawingThread");
			this.surface = surface;
			this.paint = new Paint();
			paint.setColor(0xff0000ff);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(3.0f);
			paint.setAntiAlias(true);

			// Runs on the thread creating the draw thread and paints the stored frame at once,
			// under the same lock the calculation thread uses to write it.
			synchronized (PhiveBubbleEffectView.this) {
				drawBubbles(bubbles);
			}
		}

		@Override
		protected void onLooperPrepared() {
			handler = new Handler(getLooper(), this);
			// Set only after the handler exists, so the calculation thread never sends to a null
			// handler.
			running.set(true);
		}

		@Override
		public boolean quit() {
			// Drops pending frames before the looper stops.
			handler.removeCallbacksAndMessages(null);
			return super.quit();
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				drawBubbles((LinkedList<Bubble>) msg.obj);
				break;
			}
			return true;
		}

		private void drawBubbles(LinkedList<Bubble> bubbles) {
			Canvas canvas = null;
			try {
				canvas = surface.lockCanvas(null);
				// The view is not opaque, so the surface is cleared to transparent; without this,
				// earlier frames would smear.
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);

				for (int i = 0; i < bubbles.size(); i++) {
					Bubble bubble = bubbles.get(i);
					if (bubble != null) {
						paint.setAlpha(bubble.alpha);
						// A null source rect draws the whole bitmap scaled into the bubble's
						// centered rect.
						canvas.drawBitmap(bubble.bitmap, null, bubble.getRect(), paint);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					try {
						// Done in finally so a drawing exception still unlocks and posts the
						// canvas.
						surface.unlockCanvasAndPost(canvas);
					} catch (Exception E) {
						E.printStackTrace();
					}
				}
			}
		}

		public void release() {
			surface.release();
		}

		public Handler getHandler() {
			return handler;
		}
	}

	private class CalcThread extends HandlerThread implements Handler.Callback {
		private Handler handler;
		private Rect bounds;
		private volatile boolean ready;

		public CalcThread() {
			super("CalculattingThread");
			// Starts from the view's current size; setBounds updates it later.
			bounds = new Rect(0, 0, getWidth(), getHeight());
		}

		@Override
		protected void onLooperPrepared() {
			// Set after the handler is assigned, so addBubble never sees ready while getHandler()
			// still returns null.
			handler = new Handler(getLooper(), this);
			ready = true;
			// Starts the self-rescheduling 16 ms tick.
			handler.sendEmptyMessage(1);
		}

		@Override
		public boolean quit() {
			handler.removeCallbacksAndMessages(null);
			return super.quit();
		}

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reused each tick to collect animations that returned null, which are removed
				// after the loop.
				finishedAnimations.clear();
				LinkedList<Bubble> newBubbles = null;
				for (int i = 0; i < animations.size(); i++) {
					BubbleAnimation anim = animations.get(i);
					if (anim != null) {
						Bubble bubble = anim.update();
						if (bubble == null) {
							if (!finishedAnimations.contains(anim)) {
								finishedAnimations.add(anim);
							}
						} else {
							if (newBubbles == null) {
								newBubbles = new LinkedList<Bubble>();
							}
							newBubbles.addLast(bubble);
						}
					}
				}
				animations.removeAll(finishedAnimations);
				// Keeps the frame for the next draw thread instead of sending it.
				if (!running.get() || drawThread == null) {
					// keep the frame so a new draw thread can render it right away
					synchronized (PhiveBubbleEffectView.this) {
						bubbles = newBubbles;
					}
				} else {
					try {
						// Only non-empty frames are sent, and only to a live draw thread; any
						// exception is printed and the tick continues.
						if (drawThread.isAlive() && newBubbles != null && !newBubbles.isEmpty()) {
							drawThread.getHandler().obtainMessage(0, newBubbles).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reschedules itself; the loop ends when quit removes pending messages.
				handler.sendEmptyMessageDelayed(1, 16);
				break;
			case 2:
				animations.add((BubbleAnimation) msg.obj);
				break;
			}
			return true;
		}

		public void setBounds(int width, int height) {
			// Updates the rect in place, keeping the same object.
			bounds.set(0, 0, width, height);
		}

		public Handler getHandler() {
			return handler;
		}

		public boolean isReady() {
			return ready;
		}
	}

	private class BubblePathGenerator {
		private int width;
		private int height;
		private Path path;
		private float startX;
		private float startY;
		private PathMeasure pathMeasure = new PathMeasure();

		PhiveBubbleEffectView view = PhiveBubbleEffectView.this;

		public void setSize(int width, int height) {
			this.width = width;
			this.height = height;

			updatePath();
		}

		// outline along the left, top and right edges on which bubbles end
		private void updatePath() {
			if (path == null) {
				path = new Path();
			} else {
				path.reset();
			}

			// Outline runs up the left edge from one third of the height, across the top, and down
			// the right edge. Its length is 2h/3 + w.
			path.moveTo(0, height / 3.0f);
			path.lineTo(0, 0);
			path.lineTo(width, 0);
			path.lineTo(width, height / 3.0f);
		}

		public Path createCurve() {
			Path path = new Path();
			path.moveTo(startX, startY);

			// Control point x is taken from the middle third of the width.
			int minX = width / 3;
			int maxX = width - width / 3;

			// Control y lies between h/5 and h/5 + w/3 above startY. For w = 900, h = 1500, startY
			// = 1500 that is [900, 1200].
			int minY = Float.valueOf(startY).intValue() - height / 5;
			int maxY = minY - width / 3;

			int data1X = view.randomInt(minX, maxX);
			int data1Y = view.randomInt(maxY, minY);

			pathMeasure.setPath(this.path, false);
			// True for 1 or 2 out of 1..3, giving a two-in-three chance.
			boolean left = view.randomInt(1, 3) <= 2;
			float[] pos = new float[2];
			// When left is true, the end point is taken from distances [h/3, h/3 + w] along the
			// outline, which is the top edge only. Otherwise it can fall anywhere, including the
			// side segments.
			int offset = Float.valueOf(left ? height / 3f : 0).intValue();
			pathMeasure.getPosTan(view.randomInt(0 + offset,
					Float.valueOf(pathMeasure.getLength() - offset).intValue()), pos, null);

			// Quadratic curve from the start point, bent by the control point, ending on the
			// outline.
			path.quadTo(data1X, data1Y, pos[0], pos[1]);

			return path;
		}
	}

}
