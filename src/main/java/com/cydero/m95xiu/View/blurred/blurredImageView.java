/*
 * A view that draws, at its top-left corner, a bitmap made with Bitmap.createBitmap from the image
 * given to setoriginalImage; until that call onDraw paints nothing.
 */
package com.cydero.m95xiu.View.blurred;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class blurredImageView extends View {
	
	private Paint paint = new Paint();
	
	private Bitmap blurredBitmap;
	private Bitmap originalBitmap;
	private int screenWidth;
	private int offset = 0;
	
	public blurredImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public blurredImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (blurredBitmap!=null) {
			canvas.drawBitmap(blurredBitmap, 0, 0, paint);
		}
	}
	
	/**
	 * bm must be non-null, since Bitmap.createBitmap reads its size. invalidate shows the new
	 * bitmap on the next draw.
	 */
	public void setoriginalImage(Bitmap bm){
		originalBitmap=bm;
		blurredBitmap = Bitmap.createBitmap(bm);
		invalidate();
	}
	
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		
	}
}
