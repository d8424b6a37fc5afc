/*
 * Shows a picture fitted to the view and lets the user zoom and pan it. The fit lives in
 * baseMatrix and the user's zoom and pan in userMatrix. Both are combined into drawMatrix after
 * every change. scale tracks the user's zoom alone, so 1 always means "just fitted".
 */
package com.cydero.m95xiu.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 大图查看: an ImageView that fits its picture to the view, zooms it with two fingers (1x to 4x),
 * drags it while zoomed and toggles 1x / 2x on a double tap.
 */
public class ScaleImageView extends ImageView {

	/**
	 * The zoom is clamped to 1..4 times the fitted size.
	 */
	private static final float MAX_SCALE = 4f;

	/**
	 * baseMatrix is rebuilt from the drawable and view size; userMatrix holds gestures and is
	 * reset with it; drawMatrix is reused so no Matrix is allocated per frame.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ScaleImageView(Context context) {
		super(context);
		init(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// ImageView uses setImageMatrix only in MATRIX scale type, so this must be set for any of
		// the matrices to show.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at scale 3.5 a pinch factor of 1.5 would give 5.25, which is clamped to
				// 4, so the applied factor becomes 4 / 3.5 ≈ 1.14.
				float factor = detector.getScaleFactor();
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				scale = target;
				// Scaling about the focus point keeps the spot between the fingers still on
				// screen.
				userMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is ignored at 1x, so the fitted picture cannot be dragged away.
				if (scale > 1f) {
					// The detector reports previous position minus current, so both distances are
					// negated to move the picture with the finger.
					userMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Either way the user's zoom and pan are discarded first, so a double tap never
				// stacks on earlier gestures.
				userMatrix.reset();
				if (scale > 1f) {
					scale = 1f;
				} else {
					scale = 2f;
					// Zooming about the tap point keeps the tapped spot under the finger.
					userMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A new bitmap drops the old zoom; other ways of setting an image do not reach
		// resetMatrix.
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Resizing also refits, because the base fit depends on the view's size.
		resetMatrix();
	}

	private void resetMatrix() {
		scale = 1f;
		userMatrix.reset();
		baseMatrix.reset();
		// With no drawable, or before layout when the size is 0, baseMatrix stays the identity.
		if (getDrawable() != null && getWidth() > 0 && getHeight() > 0) {
			RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			// Example: a 2000 x 1000 picture in a 1000 x 1500 view is scaled by 0.5 to 1000 x 500
			// and moved down 500 px to sit centred.
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the user matrix after the fit, so gesture focus points and scroll
		// distances work in view pixels.
		drawMatrix.postConcat(userMatrix);
		setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the whole gesture coming to
		// this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
