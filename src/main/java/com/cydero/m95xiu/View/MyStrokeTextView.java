/*
 * Outlines TextView text by drawing it twice: first with a stroked, fake-bold paint in
 * strokeColor, then filled in fillColor on top. Before each pass the colour is put both into the
 * paint and, by reflection, into TextView's private current text colour, so the parent's drawing
 * uses it.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

import java.lang.reflect.Field;

public class MyStrokeTextView extends TextView{

    TextPaint textPaint;
    int strokeColor;
    int fillColor;
    private Field textColorField;

    private boolean strokeEnabled = true;

    public MyStrokeTextView(Context context,int strokeColor,int fillColor) {
        super(context);
        textPaint = getPaint(); // 调用父类的Paint对象
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    public MyStrokeTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        textPaint = getPaint();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // 0xFFFFFF has a zero alpha byte, so an unset attribute gives a fully transparent white.
        fillColor = a.getColor(1, 0xFFFFFF);
        strokeColor = a.getColor(0, 0xFFFFFF);
        a.recycle();
    }

    public MyStrokeTextView(Context context, AttributeSet attrs, int defStyle,int strokeColor,int fillColor){
        super(context, attrs, defStyle);
        textPaint = getPaint(); // 调用父类的Paint对象
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 重写onDraw() 方法,达到描边效果.
        if(strokeEnabled){
            // 设置描边颜色(其实是设置画笔的paint,其颜色既是字体的颜色)
            setTextColorUseReflection(strokeColor);
            // The stroke width comes from the dp2 dimension resource, and the outline extends half
            // of it beyond each glyph edge.
            textPaint.setStrokeWidth(getResources().getDimension(R.dimen.dp2)); // 设置画笔的宽度
            textPaint.setStyle(Paint.Style.STROKE); // 只描边，不填充
            textPaint.setFakeBoldText(true);
            textPaint.setShadowLayer(0, 0, 0, 0); // 清除之前的设置

            super.onDraw(canvas); // **父类原有的绘制是不能去掉得**

            // 填充字体颜色(要记住加上画笔)
            setTextColorUseReflection(fillColor);
            // These settings restore a plain fill, so the second super.onDraw below paints the
            // glyph body over the inner half of the outline.
            textPaint.setStrokeWidth(0); // 设置画笔为0
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(false);
            textPaint.setShadowLayer(0, 0, 0, 0); // 清除之前的设置
        }
        super.onDraw(canvas);
    }

    /**
     * 使用反射机制将私有mCurTextColor修改
     */
    private void setTextColorUseReflection(int color) {
        try {
            // 使用反射更改画笔颜色
            if (textColorField == null) {
                // The Field is looked up once and cached. If the lookup fails it stays null and is
                // tried again on each call.
                textColorField = TextView.class.getDeclaredField("mCurTextColor");

                textColorField.setAccessible(true);
            }
            textColorField.set(this, color);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The paint colour is set even when reflection fails.
        textPaint.setColor(color);
    }
}
