/*
 * Draws a circular picture: a bitmap, or a solid fill colour when no bitmap is given, clipped to a
 * circle, with an optional ring and centred text on top. Every setting is read from styled
 * attributes in the constructor. onMeasure reports the fixed attribute size, and onDraw builds a
 * new off-screen bitmap through createRoundBitmap on each draw. setText swaps the text and asks
 * for a redraw.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 自定义圆形图像显示控件
 */
public class MyRoundImage extends View {
	private Bitmap image;
	private int fillColor;
	private int strokeColor;
	private int strokeWidth;
	private int viewWidth;
	private int viewHeight;
	private String text;
	private float textSize;
	private int textColor;

	public MyRoundImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyRoundImage(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		TypedArray localTypedArray = context.obtainStyledAttributes(attrs, R.styleable.StockManage);
		// A missing image attribute gives -1. When no bitmap results, image is null and the fill
		// colour below is read; otherwise fillColor stays 0.
		int imageResourceId = localTypedArray.getResourceId(8, -1);
		image = BitmapFactory.decodeResource(getResources(), imageResourceId);
		if (image == null) {
			fillColor = localTypedArray.getColor(2, Color.WHITE);
		}
		textColor = localTypedArray.getColor(4, Color.BLACK);
		strokeColor = localTypedArray.getColor(3, Color.WHITE);

		strokeWidth = localTypedArray.getDimensionPixelSize(5, 0);
		viewWidth = localTypedArray.getDimensionPixelSize(0, 0);
		viewHeight = localTypedArray.getDimensionPixelSize(1, 0);
		text = localTypedArray.getString(7);
		textSize = localTypedArray.getDimension(6, 10.0f);

		localTypedArray.recycle();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's constraints are ignored and the size comes only from the attributes, so it
		// is 0 when they are unset.
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle's diameter is the shorter side, drawn from the top-left; for example, a 120
		// by 90 view gets a 90-pixel circle at its left edge.
		int mMinSize = Math.min(viewWidth, viewHeight);
		if (image != null) {
            // image is replaced by its square scaled copy, so later draws scale from that copy.
            image = Bitmap.createScaledBitmap(image, mMinSize, mMinSize, false);
            canvas.drawBitmap(createRoundBitmap(image, mMinSize), 0, 0, null);
        } else canvas.drawBitmap(createRoundBitmap(null, mMinSize), 0, 0, null);
	}

	private Bitmap createRoundBitmap(Bitmap image, int size) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// 将背景图片剪切成圆形
		Bitmap backgroundBp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBp);
		// 画一个背景是透明的圆形
		canvas.drawCircle(size / 2, size / 2, size / 2, paint);
		// 设置交叉模式为SRC_IN，这样后面的图形就只会覆盖交叉部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 在这个基础上画上图像，就是中间为图形形状的图像背景了
		if (image != null) {
			canvas.drawBitmap(image, 0, 0, paint);
		} else {
			paint.setColor(fillColor);
			canvas.drawCircle(size / 2, size / 2, size / 2, paint);
		}
		// 在画上一个圆形的边的图像
		if (strokeColor != 0) {
			// A strokeColor of 0 skips the ring. The paint still carries SRC_IN, so the ring and
			// the text show only over pixels already inside the circle, and the outer half of the
			// stroke width falls outside it.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(strokeColor);
			canvas.drawCircle(size / 2, size / 2, size / 2, paint);
		}
		// 添加文字
		if (text != null) {
			paint.setStyle(Paint.Style.FILL);// 设置填满
			paint.setStrokeWidth(1f);// 设置画笔宽度
			if (textColor != 0)
				paint.setColor(textColor);
			if (textSize != 0)
				paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
			// The baseline sits a quarter of the font height below the centre; a 20-pixel font
			// puts it 5 pixels lower, so the glyphs sit roughly centred.
			canvas.drawText(text, viewWidth / 2, viewHeight / 2 + fontHeight / 4, paint);
		}
		return backgroundBp;
	}

	public void setText(String newText) {
		this.text = newText;
		invalidate();
		requestLayout();
	}
}
