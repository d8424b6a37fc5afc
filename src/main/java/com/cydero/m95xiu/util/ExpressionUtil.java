/*
 * Maps bracketed emoji codes such as "[em:12]" to drawable resources and turns chat text into
 * SpannableStrings that draw those codes as images. Three code sets are kept as parallel arrays: a
 * main set, a 5x set and a 6x set. When the class loads, each set is turned once into a shared
 * code-to-resource HashMap and a list of ExpressionBean. toSpannable and toSpannableSmall compile
 * the code pattern and pass the text to recursive span appliers. These look up each match in the
 * maps and attach a scaled bitmap as an ImageSpan. Two small helpers count "[em:" occurrences to
 * weight text length.
 */
package com.cydero.m95xiu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.ExpressionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ExpressionUtil {

    /**
     * Parallel to emojiCodes6x: the drawable at index i is the image for the code at index i. Only
     * these codes are scaled to the large square size by applyEmojiSpans.
     */
    public final static int emojiResIds6x[] = {
            R.drawable.xemo_60, R.drawable.xemo_61, R.drawable.xemo_62,
            R.drawable.xemo_63, R.drawable.xemo_64, R.drawable.xemo_65,
            R.drawable.xemo_66, R.drawable.xemo_67, R.drawable.xemo_68,
            R.drawable.xemo_69
    };
    /**
     * Parallel to emojiCodes5x, index for index. Both hold 6 entries, and buildResIdMap5x and
     * buildExpressionBeans5x rely on that because they index both arrays by the same i without a
     * length check.
     */
    public final static int emojiResIds5x[] = {
            R.drawable.xemo_54, R.drawable.xemo_55,
            R.drawable.xemo_56, R.drawable.xemo_57, R.drawable.xemo_58,
            R.drawable.xemo_59
    };
    public final static String emojiCodes6x[] = {"[em:60]", "[em:61]",
            "[em:62]", "[em:63]", "[em:64]", "[em:65]",
            "[em:66]", "[em:67]", "[em:68]", "[em:69]"
    };
    public final static String emojiCodes5x[] = {
            "[em:54]", "[em:55]",
            "[em:56]", "[em:57]",
            "[em:58]", "[em:59]"
    };
    /**
     * Static fields are initialised in textual order, so each builder field must stay below the
     * arrays it reads. Moving one above its arrays would make the builder see null arrays at class
     * load.
     */
    private static ArrayList<ExpressionBean> expressionBeans = buildExpressionBeans();

    /**
     * Builds one bean per 6x drawable. The i < length guard leaves a bean without content if the
     * resource array is ever longer than the code array.
     */
    private static ArrayList<ExpressionBean> buildExpressionBeans() {
        ArrayList<ExpressionBean> expressionBeans = new ArrayList<ExpressionBean>();
        ExpressionBean expressionBean;
        for (int i = 0; i < emojiResIds6x.length; i++) {
            expressionBean = new ExpressionBean();
            expressionBean.setResId(emojiResIds6x[i]);
            if (i < emojiCodes6x.length)
                expressionBean.setContent(emojiCodes6x[i]);
            expressionBeans.add(expressionBean);
        }
        return expressionBeans;
    }

    /**
     * Returns the shared list itself, not a copy, so a caller that edits it changes what every
     * later caller sees.
     */
    public static ArrayList<ExpressionBean> getExpressionBeans() {
        return expressionBeans == null ? new ArrayList<ExpressionBean>()
                : expressionBeans;
    }

    private static final HashMap<String, Integer> resIdByCode6x = buildResIdMap6x();

    /**
     * Keys are exact code strings: "[em:63]" at index 3 maps to xemo_63. Only indices present in
     * both arrays are added.
     */
    private static HashMap<String, Integer> buildResIdMap6x() {
        HashMap<String, Integer> sResIdByCode = new HashMap<String, Integer>();
        for (int i = 0; i < emojiResIds6x.length; i++) {
            if (i < emojiCodes6x.length)
                sResIdByCode.put(emojiCodes6x[i], emojiResIds6x[i]);
        }
        return sResIdByCode;
    }

    /**
     * Like the other getters, this hands out the shared map, so callers should only read from it.
     */
    public static final HashMap<String, Integer> getResIdMap6x() {
        return resIdByCode6x == null ? new HashMap<String, Integer>()
                : resIdByCode6x;
    }

    private static final HashMap<String, Integer> resIdByCode5x = buildResIdMap5x();

    /**
     * Covers "[em:54]" to "[em:59]". "[em:54]" also appears in the main map with the same
     * drawable, and the main map is searched first, so in applyEmojiSpans this map only ever
     * resolves [em:55] to [em:59].
     */
    private static HashMap<String, Integer> buildResIdMap5x() {

        HashMap<String, Integer> sResIdByCode2 = new HashMap<String, Integer>();

        for (int i = 0; i < emojiResIds5x.length; i++) {
            sResIdByCode2.put(emojiCodes5x[i], emojiResIds5x[i]);
        }
        return sResIdByCode2;
    }

    public static final HashMap<String, Integer> getResIdMap5x() {
        return resIdByCode5x == null ? new HashMap<String, Integer>()
                : resIdByCode5x;
    }

    private static final List<ExpressionBean> expressionBeans5x = buildExpressionBeans5x();

    /**
     * Builds beans in the same index order as the arrays, with content and resource taken from the
     * same i.
     */
    private static List<ExpressionBean> buildExpressionBeans5x() {
        List<ExpressionBean> sExpressionBeans = new ArrayList<ExpressionBean>();
        ExpressionBean emoji;

        for (int i = 0; i < emojiResIds5x.length; i++) {
            emoji = new ExpressionBean();
            emoji.setContent(emojiCodes5x[i]);
            emoji.setResId(emojiResIds5x[i]);
            sExpressionBeans.add(emoji);
        }
        return sExpressionBeans;
    }

    /**
     * Linear scan over the 10 6x codes. Only an exact, case-sensitive match makes applyEmojiSpans
     * use the large size.
     */
    private static final boolean isLargeEmoji(String emojiStr) {
        boolean result = false;
        for (String emojiCode : emojiCodes6x) {
            if (emojiCode.equals(emojiStr)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // 每个表情代码计为3
    public static int getEmojiWeight(String text) {
        // Counts by splitting on the literal "[em:" prefix. For example, "hi[em:1][em:2]" splits
        // into "hi", "1]" and "2]", so the length is 3 and the weight is (3 − 1) × 3 = 6. Any
        // "[em:" counts, even if no valid code follows it. A prefix at the very end is not counted
        // because split drops trailing empty strings: "a[em:" splits into just "a", giving 0. The
        // match is case sensitive.
        if (text != null && text.length() > 0) {
            String[] parts = text.split("\\[em:");
            if (parts != null && parts.length > 1) {
                return (parts.length - 1) * 3;
            }
        }
        return 0;
    }

    // 表情代码的个数
    public static int countEmojiTags(String text) {
        // Divides the weight back by 3, so "hi[em:1][em:2]" gives 6 / 3 = 2.
        return getEmojiWeight(text) / 3;
    }

    /**
     * Main set of 55 drawables, parallel to emojiCodes. Index 0 is xemo_54 for "[em:54]", followed
     * in order by xemo_0 to xemo_53.
     */
    public static final int emojiResIds[] = {

            R.drawable.xemo_54, R.drawable.xemo_0, R.drawable.xemo_1,
            R.drawable.xemo_2, R.drawable.xemo_3, R.drawable.xemo_4,
            R.drawable.xemo_5, R.drawable.xemo_6, R.drawable.xemo_7,
            R.drawable.xemo_8, R.drawable.xemo_9, R.drawable.xemo_10,
            R.drawable.xemo_11, R.drawable.xemo_12, R.drawable.xemo_13,
            R.drawable.xemo_14, R.drawable.xemo_15, R.drawable.xemo_16,
            R.drawable.xemo_17, R.drawable.xemo_18, R.drawable.xemo_19,
            R.drawable.xemo_20, R.drawable.xemo_21, R.drawable.xemo_22,
            R.drawable.xemo_23, R.drawable.xemo_24, R.drawable.xemo_25,
            R.drawable.xemo_26, R.drawable.xemo_27, R.drawable.xemo_28,
            R.drawable.xemo_29, R.drawable.xemo_30, R.drawable.xemo_31,
            R.drawable.xemo_32, R.drawable.xemo_33, R.drawable.xemo_34,
            R.drawable.xemo_35, R.drawable.xemo_36, R.drawable.xemo_37,
            R.drawable.xemo_38, R.drawable.xemo_39, R.drawable.xemo_40,
            R.drawable.xemo_41, R.drawable.xemo_42, R.drawable.xemo_43,
            R.drawable.xemo_44, R.drawable.xemo_45, R.drawable.xemo_46,
            R.drawable.xemo_47, R.drawable.xemo_48, R.drawable.xemo_49,
            R.drawable.xemo_50, R.drawable.xemo_51, R.drawable.xemo_52,
            R.drawable.xemo_53};

    public final static String emojiCodes[] = {"[em:54]", "[em:0]",
            "[em:1]", "[em:2]", "[em:3]", "[em:4]", "[em:5]", "[em:6]",
            "[em:7]", "[em:8]", "[em:9]", "[em:10]", "[em:11]", "[em:12]",
            "[em:13]", "[em:14]", "[em:15]", "[em:16]", "[em:17]", "[em:18]",
            "[em:19]", "[em:20]", "[em:21]", "[em:22]", "[em:23]", "[em:24]",
            "[em:25]", "[em:26]", "[em:27]", "[em:28]", "[em:29]", "[em:30]",
            "[em:31]", "[em:32]", "[em:33]", "[em:34]", "[em:35]", "[em:36]",
            "[em:37]", "[em:38]", "[em:39]", "[em:40]", "[em:41]", "[em:42]",
            "[em:43]", "[em:44]", "[em:45]", "[em:46]", "[em:47]", "[em:48]",
            "[em:49]", "[em:50]", "[em:51]", "[em:52]", "[em:53]"};

    /**
     * Built in array order, so the bean for "[em:54]" comes first.
     */
    private final static List<ExpressionBean> expressionBeanList = buildExpressionBeanList();

    private static List<ExpressionBean> buildExpressionBeanList() {
        List<ExpressionBean> sExpressionBeanList = new ArrayList<ExpressionBean>();
        ExpressionBean expressionBean;
        for (int i = 0; i < emojiResIds.length; i++) {
            expressionBean = new ExpressionBean();
            expressionBean.setContent(emojiCodes[i]);
            expressionBean.setResId(emojiResIds[i]);
            sExpressionBeanList.add(expressionBean);
        }
        return sExpressionBeanList;
    }

    /**
     * Main lookup table, consulted first by both span appliers.
     */
    private static final HashMap<String, Integer> resIdByCode = buildResIdMapAll();

    private static HashMap<String, Integer> buildResIdMapAll() {

        HashMap<String, Integer> sResIdByCode = new HashMap<String, Integer>();

        for (int i = 0; i < emojiResIds.length; i++) {
            sResIdByCode.put(emojiCodes[i], emojiResIds[i]);
        }
        return sResIdByCode;
    }

    public static final List<ExpressionBean> getExpressionBeanList() {
        return expressionBeanList == null ? new ArrayList<ExpressionBean>()
                : expressionBeanList;
    }

    public static final HashMap<String, Integer> getResIdMapAll() {
        return resIdByCode == null ? new HashMap<String, Integer>()
                : resIdByCode;
    }

    /**
     * Null or empty input returns an empty SpannableString without compiling the pattern. The
     * pattern is case-insensitive, so "[EM:3]" matches, but it then fails the exact-key map lookup
     * and stays as plain text.
     */
    public static SpannableString toSpannable(Context context, View v, String inputStr) {
        if (null == inputStr || inputStr.equals(""))
            return new SpannableString("");
        SpannableString value = new SpannableString(inputStr);
        Pattern emojiPattern = Pattern.compile("\\[em:(\\d+)\\]",
                Pattern.CASE_INSENSITIVE);
        // Any exception while decoding or scaling is logged, and the whole result is replaced by
        // an empty SpannableString. Callers therefore get either fully processed text or nothing.
        try {
            applyEmojiSpans(context, v, value, emojiPattern, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
            value = new SpannableString("");
            return value;
        }
        return value;
    }

    /**
     * Same flow as toSpannable, except that every image, 6x codes included, is scaled to the
     * smallEmojiSize square.
     */
    public static SpannableString toSpannableSmall(Context context, View v,
                                                   String inputStr) {
        if (null == inputStr || inputStr.equals(""))
            return new SpannableString("");
        SpannableString value = new SpannableString(inputStr);
        Pattern emojiPattern = Pattern.compile("\\[em:(\\d+)\\]",
                Pattern.CASE_INSENSITIVE);
        try {
            applySmallEmojiSpans(context, v, value, emojiPattern, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
            value = new SpannableString("");
            return value;
        }
        return value;
    }

    /**
     * 解析 [em]代码 得到spannablestring
     */
    public static void applyEmojiSpans(Context context, View v,
                                       SpannableString spannableString, Pattern emojiPattern,
                                       int startIndex) {
        // Each call spans only the first resolvable code at or after startIndex, then recurses
        // from that code's end and leaves its own loop. Every call builds a fresh matcher from
        // position 0 and skips earlier matches. Example with "a[em:1]b[em:2]": the first call
        // spans 1..7 and recurses with 7; that call skips the first match and spans [em:2]. A
        // resId of 0 means "not found".
        int resId = 0;
        java.util.regex.Matcher m = emojiPattern.matcher(spannableString);
        while (m.find()) {
            String emojiStr = m.group();
            if (m.start() < startIndex) {
                continue;
            }
            // Lookup order is main map, then 5x, then 6x. A code found in an earlier map never
            // reaches the later ones.
            if (getResIdMapAll().get(emojiStr) == null)
                resId = 0;
            else
                resId = getResIdMapAll().get(emojiStr);

            if (resId == 0) {
                if (getResIdMap5x().get(emojiStr) == null)
                    resId = 0;
                else
                    resId = getResIdMap5x().get(emojiStr);
            }
            if (resId == 0) {
                if (getResIdMap6x().get(emojiStr) == null)
                    resId = 0;
                else
                    resId = getResIdMap6x().get(emojiStr);
            }
            // A code that matches the pattern but is in no map, such as "[em:99]", stays as plain
            // text, and the loop moves on to the next match.
            if (resId == 0)
                continue;
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), resId);
            // 6x codes get the large square size; every other code is scaled to emojiWidth ×
            // emojiHeight.
            if (isLargeEmoji(emojiStr)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, UiConstants.largeEmojiSize,
                        UiConstants.largeEmojiSize, true);
            } else
                bitmap = Bitmap.createScaledBitmap(bitmap, UiConstants.emojiWidth,
                        UiConstants.emojiHeight, true);
            ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
            // end is exclusive, so the span covers the whole code. For example, start 1 plus
            // "[em:1]" of length 6 gives 1..7.
            int end = m.start() + emojiStr.length();
            spannableString.setSpan(imageSpan, m.start(), end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // No recursion when the code ends the string, since no further code can follow it.
            if (end < spannableString.length()) {
                applyEmojiSpans(context, v, spannableString, emojiPattern, end);
            }
            // Later matches are handled by the recursive call, so stopping here keeps each code
            // from being handled twice.
            break;
        }
    }

    /**
     * 解析[em]代码 得到 spannableString
     */
    private static void applySmallEmojiSpans(Context context, View v,
                                             SpannableString spannableString, Pattern emojiPattern,
                                             int startIndex) {
        // Same one-code-per-call recursion as applyEmojiSpans, but it consults only the main and
        // 6x maps, so [em:55] to [em:59] are left as text here.
        int resId = 0;
        java.util.regex.Matcher m = emojiPattern.matcher(spannableString);
        while (m.find()) {
            String emojiStr = m.group();
            if (m.start() < startIndex) {
                continue;
            }

            if (getResIdMapAll().get(emojiStr) == null)
                resId = 0;
            else
                resId = getResIdMapAll().get(emojiStr);

            if (resId == 0) {
                if (getResIdMap6x().get(emojiStr) == null)
                    resId = 0;
                else
                    resId = getResIdMap6x().get(emojiStr);
            }
            if (resId == 0)
                continue;

            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), resId);
            // Every resolved code is scaled to the same square size, with no large case.
            bitmap = Bitmap.createScaledBitmap(bitmap, UiConstants.smallEmojiSize,
                    UiConstants.smallEmojiSize, true);
            ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);
            int end = m.start() + emojiStr.length();
            spannableString.setSpan(imageSpan, m.start(), end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            if (end < spannableString.length()) {
                applySmallEmojiSpans(context, v, spannableString, emojiPattern, end);
            }
            break;
        }
    }

}
