/*
 * Circular progress indicator: a filled circle, an arc around it that starts at the top and sweeps
 * clockwise in proportion to progress / maxProgress, and the progress as "N%" text in the middle.
 * Sizes come from XML attributes, or are derived from the view width when drawing if the radius or
 * stroke width is zero. Paints are built once, each setter updates both the field and its paint,
 * and setProgress requests a redraw.
 */
package com.cydero.m95xiu.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 圆形进度视图
 */
@SuppressLint("DrawAllocation")
@SuppressWarnings("unused")
public class TasksCompletedView extends View {
	// 中心点X
	private int centerX;
	// 中心点Y
	private int centerY;
	private float fontHeight;
	// 圆的颜色
	private int circleColor = 0xFF000000;
	// 圆环的颜色
	private int ringColor = 0xFF0000FF;
	/**
	 * 当前进度
	 */
	private int progress;
	// 圆的半径
	private float radius = 0;
	// 圆环的画笔宽度
	private float strokeWidth = 0;
	private Paint circlePaint;
	private Paint ringPaint;
	private Paint textPaint;
	/**
	 * Stroke is centred on the path, so a path at radius + strokeWidth/2 puts the ring's inner
	 * edge on the circle's edge.
	 */
	private float arcRadius;// 圆环外部半径，用来进行画范围
	private int backColor = 0x00000000;// 背景颜色
	private int textColor = 0xFFFFFFFF;// 画文字的颜色
	/**
	 * 总进度
	 */
	private int maxProgress = 100;
	/**
	 * Share of the width used as the diameter when sizing automatically.
	 */
	private float radiusRate = 0.666f;// 圆的大小占控件总大小的比率
	private Rect textBounds = new Rect();

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initPaints();
	}

	// context通过getTheme获得Resources.Theme后，
	// 调用obtainStyledAttributes就可以获得自定义属性集合TypedArray，
	// 然后我们从TypedArray中取出自定义属性。
	private void readAttributes(Context context, AttributeSet attrs) {
		// A missing radius or stroke width reads as 0, which makes onDraw size the view from its
		// width.
		TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);
		radius = attributes.getDimension(
				R.styleable.TasksCompletedView_radius, 0);
		strokeWidth = attributes.getDimension(
				R.styleable.TasksCompletedView_strokeWidth, 0);
		circleColor = attributes.getColor(
				R.styleable.TasksCompletedView_circleColor, circleColor);
		ringColor = attributes.getColor(
				R.styleable.TasksCompletedView_ringColor, ringColor);
		backColor = attributes.getColor(
				R.styleable.TasksCompletedView_backColor, backColor);
		textColor = attributes.getColor(
				R.styleable.TasksCompletedView_textColor, textColor);
		radiusRate = attributes.getFloat(
				R.styleable.TasksCompletedView_radiusRate, 0.666f);
		attributes.recycle();
    }

	/**
	 * No attributes are read here, so radius and stroke width stay 0 and onDraw sizes from the
	 * width.
	 */
	public TasksCompletedView(Context context) {
		super(context);
		initPaints();
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.FILL);
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textColor);
		// Half the radius; while the radius is still 0, onDraw sets the size again.
		textPaint.setTextSize(radius / 2);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
		arcRadius = radius + strokeWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 未设置半径或圆环宽度时按控件宽度计算
		if (radius == 0 || strokeWidth == 0) {
			// Example: width 300 and rate 0.666 give size (int)99.9 = 99, stroke 99/6 = 16
			// (integer division), radius 83, arcRadius 91 and text size 41.5. Both values are then
			// nonzero, so this runs only on the first draw.
			int size = (int) ((getWidth() * radiusRate) / 2);
			strokeWidth = size / 6;
			radius = size - strokeWidth;
			// 设置画笔的宽度
			ringPaint.setStrokeWidth(strokeWidth);
			// 设置字体的大小
			textPaint.setTextSize(radius / 2);
			arcRadius = radius + strokeWidth / 2;
		}
		// The centre is recomputed on each draw, unlike the automatic size.
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// 设置背景颜色
		if (backColor != 0) {
			canvas.drawColor(backColor);
		}
		// 首先绘制一个圆
		canvas.drawCircle(centerX, centerY, radius, circlePaint);
		// 绘制圆环
		RectF oval = new RectF();
		// Square of side 2 * arcRadius centred on the view centre.
		oval.left = (centerX - arcRadius); // 左上角x
		oval.top = (centerY - arcRadius); // 左上角y
		oval.right = arcRadius * 2 + (centerX - arcRadius); // 右下角x
		oval.bottom = arcRadius * 2 + (centerY - arcRadius); // 右下角y
		// -90 degrees is twelve o'clock; progress 25 of 100 sweeps 90 degrees.
		canvas.drawArc(oval,-90, 360* ((float) progress / maxProgress),
				false, ringPaint);
		// Shows progress as given, without scaling by maxProgress, so 50 of 200 reads "50%".
		String percent = progress + "%";
		textPaint.getTextBounds(percent, 0, percent.length(), textBounds);
		// Moves left by half the text width and the baseline down by half its height to centre the
		// text.
		canvas.drawText(percent, centerX - textBounds.width() / 2, centerY
				+ textBounds.height() / 2, textPaint);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate, so it may be called from any thread.
		postInvalidate();
	}

	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * Color setters don't invalidate; the change appears on the next draw.
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		circlePaint.setColor(this.circleColor);
	}

	public int getRingColor() {
		return ringColor;
	}

	public void setRingColor(int ringColor) {
		this.ringColor = ringColor;
		ringPaint.setColor(this.ringColor);
	}

	public float getRadius() {
		return radius;
	}

	/**
	 * A nonzero radius holds only if the stroke width is nonzero too; otherwise the next onDraw
	 * recalculates both from the width.
	 */
	public void setRadius(float radius) {
		this.radius = radius;
		// 重新设置字体的大小
		textPaint.setTextSize(radius / 2);
		arcRadius = radius + strokeWidth / 2;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		ringPaint.setStrokeWidth(this.strokeWidth);
		arcRadius = radius + strokeWidth / 2;
	}

	public int getBackColor() {
		return backColor;
	}

	/**
	 * 0 skips the background fill in onDraw.
	 */
	public void setBackColor(int backColor) {
		this.backColor = backColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(this.textColor);
	}

	public float getRadiusRate() {
		return radiusRate;
	}

	/**
	 * Only affects automatic sizing, which runs only while the radius or stroke width is 0.
	 */
	public void setRadiusRate(float radiusRate) {
		this.radiusRate = radiusRate;
	}

}
