/*
 * Displays the combo count for a gift in a combo channel and styles it by one of five grades. A
 * low-grade combo shows the hit number with a quick scale pop; higher grades count the number up
 * from zero. setupCombo must run first for a channel: it picks the grade from the gift, and on the
 * channel's first use it applies text styling, the grade background and the remove delay and
 * stores the channel's view holder. showCombo then cancels any running animation, plays the
 * animation for that grade and picks spark frames, which a self-reposting FrameTicker cycles into
 * the holder's spark image every 333 ms. When an animation ends the OnCountUpListener is told, and
 * reset clears the gift, holder, grade and listener between uses.
 */
package com.cydero.m95xiu.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.phive.ComboGiftManager;
import com.cydero.m95xiu.phive.view.PhiveComboTextView;
import com.cydero.m95xiu.util.AppLog;

import java.lang.ref.WeakReference;

/**
 * 赠礼动画控件，可以分5级
 */
public class CountUpView extends PhiveComboTextView {

    private static final String TAG = CountUpView.class.getSimpleName();
    private static final float dp1;
    private static final float dp1_5;
    private static final float dp2;
    private static final float dp3;
    private static final float dp22;
    private static final float dp23;
    private static final float dp20;

    static {
        // Resolved once from application resources when the class loads, because the ComboGrade
        // constants are built from these sizes; the application instance must already exist by
        // then.
        Resources res = LokApp.getInstance().getResources();
        dp1 = res.getDimension(R.dimen.dp1);
        dp1_5 = res.getDimension(R.dimen.dp1_5);
        dp2 = res.getDimension(R.dimen.dp2);
        dp3 = res.getDimension(R.dimen.dp3);
        dp22 = res.getDimension(R.dimen.dp22);
        dp23 = res.getDimension(R.dimen.dp23);
        dp20 = res.getDimension(R.dimen.dp20);
    }

    /**
     * Reposts itself every 333 ms and advances the spark frame each time, for as long as the view
     * is still reachable. The weak reference lets the view be collected, after which the ticker
     * stops reposting.
     */
    private static class FrameTicker implements Runnable {
        final WeakReference<CountUpView> viewRef;

        private FrameTicker(CountUpView v) {
            viewRef = new WeakReference<>(v);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                viewRef.get().nextFrame();
                viewRef.get().postDelayed(this, 333);
            }
        }
    }

    /**
     * setupCombo chooses a grade from the gift's compose grade. Each grade sets the text size,
     * stroke width, text and stroke colours, and shadow.
     */
    public enum ComboGrade {
        LEVEL1(dp23, dp1_5, 0xff3ec0f0, 0xffffffff),
        LEVEL2(dp22, dp2, 0xfffa9c44, 0xffffffff),
        LEVEL3(dp22, dp2, 0xffffffff, 0xff9866ff, dp1, dp1, 0x5a2c004b),
        LEVEL4(dp22, dp2, 0xffffffff, 0xff66ff74, dp1_5, dp1, 0xbf018601),
        LEVEL5(dp20, dp3, 0xfffcff00, 0xfffe891c, dp1_5, dp1, 0xff4b2500);

        private final float textSize;
        private final float strokeSize;
        private int textColor;
        private int strokeColor;
        private float shadowDx;
        private float shadowDy;
        private int shadowColor;

        ComboGrade(float textSize, float strokeSize, int textColor, int strokeColor, float shadowDx, float shadowDy, int shadowColor) {
            this.textSize = textSize;
            this.strokeSize = strokeSize;
            this.textColor = textColor;
            this.strokeColor = strokeColor;
            this.shadowDx = shadowDx;
            this.shadowDy = shadowDy;
            this.shadowColor = shadowColor;

        }

        /**
         * Grades built without shadow arguments get a dp1 offset and colour 0, which is fully
         * transparent, so no shadow shows.
         */
        ComboGrade(float textSize, float strokeSize, int textColor, int strokeColor) {
            this.textSize = textSize;
            this.strokeSize = strokeSize;
            this.textColor = textColor;
            this.strokeColor = strokeColor;
            shadowDx = shadowDy = dp1;
            shadowColor = 0;
        }
    }

    private GiftMessage giftInfo;
    private ComboGiftManager.ComboViewHolder comboTag;
    private ComboGrade comboGrade;
    private int[] frameIds;
    /**
     * Index into frameIds of the next spark frame. It is not reset when frameIds changes;
     * nextFrame wraps it instead.
     */
    private int frameIndex;
    private int[] frames3 = new int[]{
            R.drawable.icon_mix_up_anim_3_bg_1,
            R.drawable.icon_mix_up_anim_3_bg_2
    };
    private int[] frames4 = new int[]{
            R.drawable.icon_mix_up_anim_4_bg_1,
            R.drawable.icon_mix_up_anim_4_bg_2,
            R.drawable.icon_mix_up_anim_4_bg_3,
            R.drawable.icon_mix_up_anim_4_bg_4,
    };
    private OnCountUpListener listener;
    private Drawable placeholderDrawable;
    private Animator currentAnimator;

    public CountUpView(Context c, AttributeSet attrs) {
        super(c, attrs);
        try {
            Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial rounded mt bold.ttf");
            setTypeface(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A transparent drawable one dp wide and one pixel high, used as an image span in
        // setCount.
        placeholderDrawable = new ColorDrawable(0);
        placeholderDrawable.setBounds(0, 0, (int) dp1, 1);
        post(new FrameTicker(this));
    }

    public CountUpView(Context c) {
        super(c);
        try {
            Typeface t = Typeface.createFromAsset(getContext().getAssets(), "fonts/arial rounded mt bold.ttf");
            setTypeface(t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        placeholderDrawable = new ColorDrawable(0);
        placeholderDrawable.setBounds(0, 0, (int) dp1, 1);
        post(new FrameTicker(this));
    }

    /**
     * Does nothing until setupCombo has stored a view holder. Frames cycle by index, e.g. with the
     * four LEVEL5 frames the indices go 0, 1, 2, 3, 0. Switching to the two-frame set while the
     * index is 3 wraps it to 0 on the next tick, and a null frame set clears the spark image.
     */
    public void nextFrame() {
        ImageView iv = comboTag != null ? comboTag.sparkView : null;
        if (iv != null) {
            if (frameIds == null) {
                iv.setImageDrawable(null);
            } else {
                if (frameIndex >= frameIds.length) {
                    frameIndex = 0;
                }
                iv.setImageResource(frameIds[frameIndex++]);
            }
        }
    }

    /**
     * Builds "x " + count + " ", e.g. 12 gives "x 12 ". The whole text is italic, the "x " prefix
     * is shown at 80% size, and the placeholder span sits at offset 1. This is also the setter
     * that the "count" property animator in startCountAnimation calls.
     */
    public void setCount(int currentCount) {
        String prefix = "x ";
        String str = String.valueOf(currentCount).concat(" ");
        SpannableString text = new SpannableString(prefix.concat(str));
        text.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.8f), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ImageSpan(placeholderDrawable), 1, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }

    public void setupCombo(ComboGiftManager.ComboChannel channel, GiftMessage giftInfo) {
        if (giftInfo == null) return;
        this.giftInfo = giftInfo;
        comboGrade = ComboGrade.LEVEL1;
        // Compose grades 1 to 4 map to LEVEL2 to LEVEL5; any other value, 0 included, keeps
        // LEVEL1.
        switch (giftInfo.getComposegrade()) {
            case 1:
                comboGrade = ComboGrade.LEVEL2;
                break;
            case 2:
                comboGrade = ComboGrade.LEVEL3;
                break;
            case 3:
                comboGrade = ComboGrade.LEVEL4;
                break;
            case 4:
                comboGrade = ComboGrade.LEVEL5;
                break;
        }

        // The styling runs only while the channel is not enabled, and enabled is set at the end.
        // While it stays true, later gifts on the same channel change comboGrade but keep the
        // colours, background and delay set here.
        if (!channel.enabled) {
            // start皮肤美化
            setStrokeColor(comboGrade.strokeColor);
            setTextColor(comboGrade.textColor);
            setStrokeSize(comboGrade.strokeSize);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, comboGrade.textSize);
            setShadowLayer(dp2, comboGrade.shadowDx, comboGrade.shadowDy, comboGrade.shadowColor);

            comboTag = (ComboGiftManager.ComboViewHolder) channel.view.getTag();
            comboTag.gradeBg.setImageResource(comboGrade == ComboGrade.LEVEL1 ? R.drawable.level_phive_combo_gift_bg : R.drawable.phive_combo_group_bg);
            comboTag.sparkView.setImageDrawable(null);
            // LEVEL1 pops are removed after 1250 ms, and higher grades after 3000 ms.
            channel.removeDelayMs = comboGrade == ComboGrade.LEVEL1 ? 1250 : 3000;
            channel.enabled = true;
        }

    }

    public void showCombo(ComboGiftManager.ComboChannel c, GiftMessage g, OnCountUpListener l) {
        if (g == null) return;
        listener = l;
        int currCount = g.getGiftCount();
        // Cancelling first removes the previous animation's listeners, so its end callback does
        // not fire for the count shown now.
        cancelAnimations();
        // If setupCombo has not set a grade, comboGrade is null and the count animation runs;
        // selectFrames then leaves the frame set as it was.
        if (comboGrade == ComboGrade.LEVEL1) {
            playComboAnimation(c, g);
        } else {
            startCountAnimation(currCount);
        }
        selectFrames(comboGrade);
    }

    private void startCountAnimation(int count) {
        ObjectAnimator numAnimator = ObjectAnimator.ofInt(this, "count", 0, count);
        // Counts under 520 take 3000 ms, and larger counts take 10 ms each, e.g. 800 takes 8000
        // ms. The decelerating interpolator makes the number slow down near the end.
        numAnimator.setDuration(count < 520 ? 3000 : count * 10);
        numAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        numAnimator.start();
        currentAnimator = numAnimator;
        // The end callback reports the gift stored by setupCombo, not the one passed to showCombo.
        numAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (listener != null) {
                    listener.onCountUpEnd(CountUpView.this, giftInfo);
                }
            }
        });
    }

    public void reset() {
        frameIds = null;
        giftInfo = null;
        // Passing null removes nothing, so the FrameTicker keeps running after a reset; with
        // frameIds and comboTag cleared, its frames no longer change any image.
        removeCallbacks(null);
        cancelAnimations();
        comboTag = null;
        comboGrade = null;
        listener = null;
    }

    private void playComboAnimation(final ComboGiftManager.ComboChannel c, final GiftMessage g) {

        final ComboGiftManager.ComboViewHolder h = (ComboGiftManager.ComboViewHolder) c.view.getTag();
        // c.grade caches the level the background shows, so the image level is set only when the
        // gift's combo level differs from it.
        if (g.getComboGradeLv() != c.grade) {
            h.gradeBg.setImageLevel(g.getComboGradeLv());
            c.grade = g.getComboGradeLv();
        }

        // Scales up to 2.6 times in 20 ms, then o2 settles back to normal size over 300 ms;
        // set.play(o2).after(o1) puts them in that order.
        ObjectAnimator o1 = ObjectAnimator.ofPropertyValuesHolder(CountUpView.this,
                PropertyValuesHolder.ofFloat("scaleX", 2.6f),
                PropertyValuesHolder.ofFloat("scaleY", 2.6f));
        o1.setDuration(20);
        o1.setInterpolator(new OvershootInterpolator());

        ObjectAnimator o2 = ObjectAnimator.ofPropertyValuesHolder(CountUpView.this,
                PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f));
        o2.setDuration(300);
        o2.setInterpolator(new OvershootInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppLog.info(TAG, "----> " + this + " num animator end " + c.getOid());
                if (listener != null) {
                    // The end listener runs 80 ms after the scale animation finishes; listener is
                    // read again then and may have been cleared by reset().
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCountUpEnd(CountUpView.this, g);
                            }
                        }
                    }, 80);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                AppLog.info(TAG, "----> " + this + " num animator start " + c.getOid());
                // The hit count is set when the pop starts, so the new number is visible while it
                // scales.
                setCount(g.getHits());
            }
        });
        set.play(o2).after(o1);
        set.start();
        currentAnimator = set;
    }

    /**
     * Only LEVEL4 and LEVEL5 have spark frames, with two and four images. Other grades clear
     * frameIds, so nextFrame blanks the spark view.
     */
    private void selectFrames(ComboGrade comboGrade) {
        if (comboGrade == null) return;
        switch (comboGrade) {
            case LEVEL4:
                frameIds = frames3;
                break;
            case LEVEL5:
                frameIds = frames4;
                break;
            default:
                frameIds = null;
        }
    }

    /**
     * Listeners are removed before cancel because cancelling an animator also calls
     * onAnimationEnd, which would otherwise report the combo as finished. The view's tag is
     * cleared as well.
     */
    public void cancelAnimations() {
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
            currentAnimator = null;
        }
        clearAnimation();
        setTag(null);
    }

    public static interface OnCountUpListener {
        void onCountUpEnd(CountUpView v, GiftMessage g);
    }
}
