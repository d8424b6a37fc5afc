/*
 * Paints a rounded-rectangle shadow into a bitmap and uses it as this layout's background.
 * Attributes are read once at construction, padding reserves room for the blur plus the offset,
 * and the view is put on a software layer. The bitmap is rebuilt at the view's size on each size
 * change and each setEnabled call. Disabling sets the shadow colour to 0, so the redrawn
 * background is empty.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.internal.ViewCompat;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.util.AndroidUtils;

public class ShadowLayout extends FrameLayout {
	private float cornerRadius;
	private float shadowRadius;
	private int shadowColor;
	private float shadowDx;
	private float shadowDy;
	/**
	 * The colour passed to the shadow layer. It equals shadowColor while enabled and 0
	 * (transparent) while disabled.
	 */
	private int drawColor;

	public ShadowLayout(Context context) {
		super(context);
		init(context, null);
	}

	public ShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ShadowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			drawShadowBackground(w, h);
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		if (enable) {
			drawColor = shadowColor;
		} else {
			drawColor = 0;
		}

		// Before the first layout the width and height are 0, so the rebuild is skipped here and
		// onSizeChanged draws the background later.
		drawShadowBackground(getWidth(), getHeight());
		invalidate();
	}

	private void init(Context context, AttributeSet attrs) {
		readAttributes(context, attrs);

		// With shadowRadius 8, dx 2 and dy 4, the padding is 10 on the left and right and 12 on
		// the top and bottom, so children stay inside the shadow margin.
		int sr = (int) (shadowRadius + Math.abs(shadowDx));
		int sw = (int) (shadowRadius + Math.abs(shadowDy));
		setPadding(sr, sw, sr, sw);

		// disable hardware acceleration
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private void drawShadowBackground(int width, int height) {
		if (width > 0 && height > 0) {
			Bitmap bitmap = createShadowBitmap(width, height, cornerRadius, shadowRadius, shadowDx, shadowDy,
					drawColor, Color.TRANSPARENT);
			ViewCompat.setBackground(this, new BitmapDrawable(getResources(), bitmap));
		}
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// The indexes 0 to 4 are positions in R.styleable.ShadowLayout. The code reads 0 as the
		// corner radius, 1 as the shadow radius, 2 as the colour, 3 as dx and 4 as dy, so the
		// declared attribute order must match.
		TypedArray a = obtainAttributes(context, attrs, R.styleable.ShadowLayout);
		if (a != null) {
			try {
				cornerRadius = a.getDimension(0, getResources().getDimension(R.dimen.default_corner_radius));
				shadowRadius = a.getDimension(1, getResources().getDimension(R.dimen.default_shadow_radius));
				shadowDx = a.getDimension(3, 0);
				shadowDy = a.getDimension(4, 0);
				shadowColor = a.getColor(2, getResources().getColor(R.color.default_shadow_color));
			} finally {
				a.recycle();
			}

			// drawColor is taken from shadowColor only after reading. If no array is obtained,
			// both stay 0.
			drawColor = shadowColor;
		}
	}

	private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] styleable) {
		return context.obtainStyledAttributes(attrs, styleable, 0, 0);
	}

	private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
			float dx, float dy, int shadowColor, int fillColor) {
		Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		// The rectangle is inset by shadowRadius on every side, and its top moves down a further 4
		// dp. For 200x100 px, radius 8 and 4 dp = 8 px, this gives left 8, top 16, right 192 and
		// bottom 92.
		RectF shadowRect = new RectF(shadowRadius, AndroidUtils.dpToPx(4.0F) + shadowRadius, shadowWidth - shadowRadius, shadowHeight - shadowRadius);
		// Either sign of the offset shrinks the rectangle by its size on both sides. For example,
		// dy -4 moves the top from 16 to 20 and the bottom from 92 to 88.
		if (dy > 0) {
			shadowRect.top += dy;
			shadowRect.bottom -= dy;
		} else if (dy < 0) {
			shadowRect.top += Math.abs(dy);
			shadowRect.bottom -= Math.abs(dy);
		}
		if (dx > 0) {
			shadowRect.left += dx;
			shadowRect.right -= dx;
		} else if (dx < 0) {
			shadowRect.left += Math.abs(dx);
			shadowRect.right -= Math.abs(dx);
		}
		
		Paint shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		// drawShadowBackground passes Color.TRANSPARENT, so the rectangle adds no fill colour of
		// its own.
		shadowPaint.setColor(fillColor);
		shadowPaint.setStyle(Paint.Style.FILL);
		
		// In the layout editor preview, no shadow layer is set.
		if (!isInEditMode()) {
			shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
		}
		canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

		return output;
	}
}
