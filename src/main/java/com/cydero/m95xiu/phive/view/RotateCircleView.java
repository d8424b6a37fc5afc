/*
 * Draws a ring countdown around its own text: a grey track, a gradient arc that grows clockwise
 * from the top, and a light point riding the arc's end. startCountDown runs one ObjectAnimator for
 * 10 seconds that drives the angle and countDown properties by name through setAngle and
 * setCountDown. Each countDown update is shown as text and passed to the listener with finish
 * false. When the animator ends, finish tells the listener once with (0, true), fades the view out
 * and clears the animator so a later start builds a new one. setFinished can end it early with or
 * without that notice.
 */
package com.cydero.m95xiu.phive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;

public class RotateCircleView extends TextView {
    private RectF arcRect;
    private float angle;
    private Bitmap pointBitmap;
    private Paint trackPaint, progressPaint;

    /**
     * Target of the "angle" animator property, so its name and signature must stay; it redraws at
     * once.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    private ObjectAnimator animator;

    /**
     * Target of the "countDown" property; the animator calls it on every frame, so the listener
     * gets the same number many times.
     */
    public void setCountDown(int countDown) {
        String time = String.valueOf(countDown);
        SpannableString spanString = SpannableString.valueOf(time.concat(" s"));
        // For 7 the text is "7 s" and the span covers indexes 1 to 3, drawing " s" at half size.
        spanString.setSpan(new RelativeSizeSpan(.5f), time.length(), spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanString);
        if (listener != null) {
            listener.onCountDown(countDown, false);
        }
    }

    int startColor, endColor;

    public RotateCircleView(Context context) {
        super(context);
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_point);
        // The ring stroke scales with the point image: a 22 px high image gives 22 * 2 / 11 = 4
        // px.
        int stroke = pointBitmap.getHeight() * 2 / 11;
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#7F575149"));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // The view has no size yet in the constructor; onLayout sets the real bounds.
        arcRect = new RectF(0, 0, getWidth(), getHeight());
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setGravity(Gravity.CENTER);
        startColor = Color.parseColor("#fdc97d");
        endColor = Color.parseColor("#ffa827");
    }

    public RotateCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.light_point);
        int stroke = pointBitmap.getHeight() * 2 / 11;
        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#7F575149"));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        arcRect = new RectF(0, 0, getWidth(), getHeight());
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setGravity(Gravity.CENTER);
        startColor = Color.parseColor("#fdc97d");
        endColor = Color.parseColor("#ffa827");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as the height spec too, so the view is measured square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The ring uses 80% of the view; onDraw centres it.
        arcRect.set(0, 0, getWidth() * .8f, getHeight() * .8f);
        // The gradient is rebuilt on each layout because it depends on the ring's centre.
        SweepGradient gradient = new SweepGradient(arcRect.centerX(), arcRect.centerY(), new int[]{startColor, endColor}, null);
        progressPaint.setShader(gradient);
    }

    /**
     * Has no effect while an animator is already running, so the running countdown and its
     * listener stay as they are.
     */
    public void startCountDown(CountDownListener listener) {
        finished = false;
        setVisibility(View.VISIBLE);
        setAlpha(1f);
        // 357 rather than 360, so the 3 degree start offset in onDraw brings the arc's end to 360.
        PropertyValuesHolder angle = PropertyValuesHolder.ofFloat("angle", 0, 357);
        PropertyValuesHolder countDown = PropertyValuesHolder.ofInt("countDown", 9, 0);
        if (animator == null) {
            animator = ObjectAnimator.ofPropertyValuesHolder(this, angle, countDown).setDuration(10000);
            animator.start();
            this.listener = listener;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finish();
                }
            });
        }
    }

    private CountDownListener listener;

    private boolean finished;

    /**
     * Tells the listener, when one was given, that the countdown ended, and fades the view out.
     */
    private void finish() {
        if (!finished) {
            if (listener != null) {
                listener.onCountDown(0, true);
            }
            animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(View.GONE);
                }
            });
            // Clearing the animator lets the next startCountDown build a new one.
            animator = null;
            finished = true;
        }
    }

    /**
     * With false it reopens finished and calls finish, which notifies and fades out; with true,
     * ending the animator jumps it to angle 357 and countDown 0, so the listener gets (0, false),
     * and its end callback then finds finished set and skips the notice and fade.
     */
    public void setFinished(boolean finish) {
        finished = finish;
        if (!finish) {
            finish();
        } else {
            if (animator != null) {
                animator.end();
                animator = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 100 px view the ring is 80 px, so it is shifted by 10 px on each axis to sit in
        // the centre.
        canvas.translate((getWidth() - arcRect.width()) / 2, (getHeight() - arcRect.height()) / 2);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        canvas.save();
        // Rotating by -90 degrees moves the arc's zero, and the gradient's start, from the right
        // to the top.
        canvas.rotate(-90f, arcRect.centerX(), arcRect.centerY());
        canvas.drawArc(arcRect, 3, angle, false, progressPaint);
        canvas.restore();
        canvas.save();
        // Rotates by the same 3 + angle used for the arc's end, so the point, drawn centred on the
        // top edge of the ring, lands on the arc's tip.
        canvas.rotate(3 + angle, arcRect.centerX(), arcRect.centerY());
        canvas.drawBitmap(pointBitmap, arcRect.centerX() - pointBitmap.getWidth() / 2, -pointBitmap.getHeight() / 2, null);
        canvas.restore();
    }

    public interface CountDownListener {
        void onCountDown(int countDown, boolean finish);
    }
}
