/*
 * Builds styled SpannableString pieces for chat-style text: sized or colored text, clickable runs,
 * and inline images from resource drawables, downloaded images, car image files and a number
 * badge. Every image method uses the five-character placeholder " img " and spans it from index 1
 * to the end. The leading space therefore stays as ordinary text, and the rest is drawn as the
 * image. Each drawable gets its bounds from setBounds before its span is created, because
 * ImageSpan draws the image at those bounds. Image methods return null when the context or
 * resource id is unusable, so callers must null-check the result before appending it.
 */
package com.cydero.m95xiu.live.level;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ColorClickableSpan;
import com.cydero.m95xiu.live.gift2.ResourcePathManager;
import com.cydero.m95xiu.live.message.CenteredImageSpan;
import com.cydero.m95xiu.live.message.NumberImageSpan;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;

import java.io.File;

public class SpanHelper {
    /**
     * Applies an absolute pixel size from the dimension resource across the whole text. With a
     * null context or empty text, the string is returned without any span.
     */
    public static SpannableString sizedText(Context context, String text, int sizeResId) {
        SpannableString spannableString = new SpannableString(text);
        if (null != context && !TextUtils.isEmpty(spannableString)) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(sizeResId));
            spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Works like sizedText and also adds a foreground color from the color resource over the same
     * range. Both spans are skipped together when the context is null or the text is empty.
     */
    public static SpannableString coloredSizedText(Context context, String text, int sizeResId, int colorResId) {
        SpannableString spannableString = new SpannableString(text);
        if (null != context && !TextUtils.isEmpty(spannableString)) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(context.getResources().getDimensionPixelOffset(sizeResId));
            spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorResId));
            spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Colors the whole text with the color resource. Only a null context leaves it uncolored.
     */
    public static SpannableString coloredText(Context context, String text, int colorResId) {
        SpannableString spannableString = new SpannableString(text);
        if (null != context) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorResId));
            spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Mutates the given string in place and returns that same instance, so the result can be
     * chained or ignored. A null context or null string leaves it unchanged.
     */
    public static SpannableString applyColor(Context context, SpannableString spannableString, int colorResId) {
        if (null != context && spannableString != null) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(colorResId));
            spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Makes the whole result a single clickable span colored by colorResId. A click stores tag on
     * the clicked view before calling listener.
     */
    public static SpannableString clickableText(Context context, String text, int colorResId,
            final View.OnClickListener listener, final Object tag, boolean isUnderline) {
        String space = " ";
        // The span also covers the added space; for example, "Tom" becomes "Tom " with the span on
        // indices 0..4.
        text = text + space;
        SpannableString spannableString = new SpannableString(text);
        if (null != context) {
            ColorClickableSpan colorClickableSpan = new ColorClickableSpan(context, colorResId) {
                @Override
                public void onClick(View widget) {
                    // The tag is set before the listener runs so the listener can read it back
                    // with widget.getTag(). This replaces any tag the view already had.
                    widget.setTag(tag);
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }
            };
            colorClickableSpan.setUnderlined(false);
            spannableString.setSpan(colorClickableSpan, 0, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Wraps a resource drawable at its intrinsic size. A non-positive resource id or a null
     * context returns null.
     */
    public static SpannableString imageSpan(Context context, int drawableResId) {
        SpannableString spannableString = null;
        if (drawableResId > 0 && null != context) {
            // " img " has length 5, so the span covers indices 1..5: the four characters "img "
            // are drawn as one image, and index 0 stays a space before it.
            spannableString = new SpannableString(" img ");
            Drawable drawable = context.getResources().getDrawable(drawableResId);
            // Bounds must be set before the span is built, because the span uses them as the image
            // size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(imageSpan, 1, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    
    /**
     * Loads the image at the requested size through loadDrawable and returns null when no drawable
     * comes back. isAlignBottom true picks CenteredImageSpan; false picks a baseline-aligned
     * ImageSpan.
     */
    public static SpannableString urlImageSpan(Context context, String url, int width, int height, boolean isAlignBottom) {
        SpannableString spannableString = null;
        Drawable drawable = loadDrawable(context, url, width, height);
        if (null != drawable) {
            spannableString = new SpannableString(" img ");
            ImageSpan imageSpan = null;
            if (isAlignBottom) {
                imageSpan = new CenteredImageSpan(drawable);
            } else {
                imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            }
            spannableString.setSpan(imageSpan, 1, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    /**
     * Returns null for an empty url or a null context. Otherwise it returns whatever
     * ImageLoader.loadDrawable gives back, with bounds set when that result is non-null.
     */
    public static Drawable loadDrawable(Context context, String imgUrl, int width, int height){
        Drawable resDrawable = null;
        if (!TextUtils.isEmpty(imgUrl) && null != context) {
       		  resDrawable = ImageLoader.loadDrawable(context, imgUrl, width, height);
            if (null != resDrawable) {
                resDrawable.setBounds(0, 0, width, width);
                if(imgUrl.equals("http://image.showlive.example/web/themes/default/images/assets/badge/badge_44.png?v=20160317")){
                	Rect rect = resDrawable.getBounds();
                	width = resDrawable.getIntrinsicWidth();
                	AppLog.info("-----99--imgUrl", imgUrl+"width="+rect.width() +"height="+rect.height());
                }
                Rect rect = resDrawable.getBounds();
                width = resDrawable.getIntrinsicWidth();
            	AppLog.info("-----99--imgUrl", imgUrl+"width="+rect.width() +"height="+rect.height());
            }
        }
        return resDrawable;
  }

    /**
     * Forces the resource drawable to exactly width by height pixels, ignoring its intrinsic
     * aspect ratio. A bad id or a null context returns null.
     */
    public static SpannableString sizedImageSpan(Context context, int drawableResId, int width,
            int height) {
        SpannableString spannableString = null;
        if (drawableResId > 0 && null != context) {
            Drawable drawable = context.getResources().getDrawable(drawableResId);
            drawable.setBounds(0, 0, width, height);
            ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString = new SpannableString(" img ");
            spannableString.setSpan(imageSpan, 1, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Scales intrinsic width and height by separate factors and truncates to int; for example, a
     * 40x20 drawable with scales 1.5 and 0.5 gets bounds 60x10.
     */
    public static SpannableString scaledImageSpan(Context context, int resDrawableId,
            float widthScale, float heightScale) {
        SpannableString spannableString = null;
        if (resDrawableId > 0 && null != context) {
            Drawable drawable = context.getResources().getDrawable(resDrawableId);
            // Negative factors are clamped to 0, which gives an empty-size image instead of
            // negative bounds.
            widthScale = widthScale < 0 ? 0 : widthScale;
            heightScale = heightScale < 0 ? 0 : heightScale;
            int scaledWidth = (int) (drawable.getIntrinsicWidth() * widthScale);
            int scaledHeight = (int) (drawable.getIntrinsicHeight() * heightScale);
            drawable.setBounds(0, 0, scaledWidth, scaledHeight);
            ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
            spannableString = new SpannableString(" img ");
            spannableString.setSpan(imageSpan, 1, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Returns a holder whose drawable is sized for a car image. holder.drawable stays null when
     * resDrawableId is 0 or the context is null, so callers must check it. resDrawableId is used
     * here to look up a file path through ResourcePathManager.
     */
    public static DrawableHolder loadCarDrawable(Context context, int resDrawableId,
                                                 float widthScale, float heightScale) {
        DrawableHolder drawableHolder = new DrawableHolder();
        if (resDrawableId != 0 && null != context) {
            // If the file exists, the image is decoded from that path. Otherwise the bundled
            // default car image is used and fallback is set.
            File carImageFile = new File(ResourcePathManager.getInstance().getCarImagePath(resDrawableId));
            if (carImageFile.exists()) {
                drawableHolder.drawable = new BitmapDrawable(context.getResources(), ResourcePathManager.getInstance().getCarImagePath(resDrawableId));
            } else {
                drawableHolder.fallback = true;
                drawableHolder.drawable = context.getResources().getDrawable(R.drawable.mall_car_item_car_defult_imag);
            }
            widthScale = widthScale < 0 ? 0 : widthScale;
            heightScale = heightScale < 0 ? 0 : heightScale;
            AppLog.info("CarSpan", "++++++" + drawableHolder.drawable.getIntrinsicHeight());
            // Images taller than 40dp are capped; otherwise the target height depends on the screen density
            if (drawableHolder.drawable.getIntrinsicHeight() * heightScale > AndroidUtils.dpToPx(40)) {
                // Rescales so the height is exactly dpToPx(40) and the width keeps the aspect
                // ratio. For example, an intrinsic 200x100 image with heightScale 1, where
                // dpToPx(40) is 80, gets scale 0.8 and bounds 160x80.
                heightScale = AndroidUtils.dpToPx(40) * 1f / drawableHolder.drawable.getIntrinsicHeight();
                int scaledWidth = (int) (drawableHolder.drawable.getIntrinsicWidth() * heightScale);
                int scaledHeight = AndroidUtils.dpToPx(40);
                drawableHolder.drawable.setBounds(0, 0, scaledWidth, scaledHeight);
                AppLog.info("CarSpan", "++++++" + heightScale);
            } else if (context.getResources().getDisplayMetrics().density == 1.5f) {
                heightScale = AndroidUtils.dpToPx(28) * 1f / drawableHolder.drawable.getIntrinsicHeight();
                int scaledWidth = (int) (drawableHolder.drawable.getIntrinsicWidth() * heightScale);
                int scaledHeight = AndroidUtils.dpToPx(25);
                drawableHolder.drawable.setBounds(0, 0, scaledWidth, scaledHeight);
            } else if (context.getResources().getDisplayMetrics().density == 3.0f) {
                heightScale = AndroidUtils.dpToPx(35) * 1f / drawableHolder.drawable.getIntrinsicHeight();
                int scaledWidth = (int) (drawableHolder.drawable.getIntrinsicWidth() * heightScale);
                int scaledHeight = AndroidUtils.dpToPx(35);
                drawableHolder.drawable.setBounds(0, 0, scaledWidth, scaledHeight);
            } else if (context.getResources().getDisplayMetrics().density == 2.0f) {
                // At density 2.0 the target height is 33dp, but if the resulting width would pass
                // 170 px, the image is shrunk to 25dp high instead. For example, an intrinsic
                // 300x60 image with dpToPx(33) at 66 gives scale 1.1 and width 330, so the 25dp
                // height is used.
                heightScale = AndroidUtils.dpToPx(33) * 1f / drawableHolder.drawable.getIntrinsicHeight();
                AppLog.info("CarSpan", (drawableHolder.drawable.getIntrinsicWidth() * heightScale) + "++++++" + resDrawableId);
                if ((int) (drawableHolder.drawable.getIntrinsicWidth() * heightScale) > 170) {
                    heightScale = AndroidUtils.dpToPx(25) * 1f / drawableHolder.drawable.getIntrinsicHeight();
                    int scaledWidth = (int) (drawableHolder.drawable.getIntrinsicWidth() * heightScale);
                    int scaledHeight = AndroidUtils.dpToPx(25);
                    drawableHolder.drawable.setBounds(0, 0, scaledWidth, scaledHeight);
                } else {
                    int scaledWidth = (int) (drawableHolder.drawable.getIntrinsicWidth() * heightScale);
                    int scaledHeight = AndroidUtils.dpToPx(33);
                    drawableHolder.drawable.setBounds(0, 0, scaledWidth, scaledHeight);
                }

            } else {

                // Only this branch uses widthScale. The other branches derive the width from the
                // height scale so the aspect ratio is kept.
                int scaledWidth = (int) (drawableHolder.drawable.getIntrinsicWidth() * widthScale);
                int scaledHeight = (int) (drawableHolder.drawable.getIntrinsicHeight() * heightScale);
                drawableHolder.drawable.setBounds(0, 0, scaledWidth, scaledHeight);
            }
        }
        return drawableHolder;
    }

    /**
     * Result of loadCarDrawable. fallback is true only when the car file was missing and the
     * default image was used instead.
     */
    public static class DrawableHolder {
        public boolean fallback;
        public Drawable drawable;
    }

    /**
     * Draws number over the live_number_bg drawable using NumberImageSpan. number must be
     * non-null, because its length is read to size the background.
     */
    public static SpannableString numberBadge(Context context, String number) {
        SpannableString spannableString = null;
        if (null != context) {
            spannableString = new SpannableString(" img ");
            Drawable drawable = context.getResources().getDrawable(R.drawable.live_number_bg);
            // One- or two-character numbers use the background's intrinsic width, while longer
            // numbers take their width from NumberWidth. The height is always the intrinsic height
            // plus 6 px.
            NumberWidth numberWidth = new NumberWidth(context, number);
            // numbers longer than two digits get a wider background
            drawable.setBounds(
                    0,
                    0,
                    number.length() <= 2 ? drawable.getIntrinsicWidth() : numberWidth.getWidth(),
                    drawable.getIntrinsicHeight()+6);
            NumberImageSpan numberImageSpan = new NumberImageSpan(drawable, context, number,
                    ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(numberImageSpan, 1, spannableString.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}
