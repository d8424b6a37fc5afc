/*
 * Builds point sets in unit coordinates from parametric hearts, straight lines and 3 x 5 digit
 * glyphs, then maps them to screen pixels with layout. The results are kept in static fields
 * shared by all callers. Each get*EndXs recomputes its shape for the given activity and refills
 * the matching start arrays. The paired get*EndYs computes only when nothing is stored yet, so
 * call Xs first to get both arrays from the same screen.
 */
package com.cydero.m95xiu.live.level;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Point sets of the flying-image gift effects (一箭穿心, 爱情心, 爱你, 520, 999). The get*End
 * methods lay the shape out around the centre of the activity's screen; the matching *Start
 * arrays, filled by the same call, put every image at the bottom centre, so the images fly up and
 * form the shape. Start and end arrays of one effect always have the same length.
 */
public class LiveStateHolder {

    /**
     * Loops of the frame animation that is playing (set by GiftFrameAnimator).
     */
    public static int animLoops;

    /**
     * Empty until the matching get*EndXs runs, so reading one early gives zero points rather than
     * null.
     */
    public static int[] pierceStartXs = new int[0];
    public static int[] pierceStartYs = new int[0];
    public static int[] heartStartXs = new int[0];
    public static int[] heartStartYs = new int[0];
    public static int[] loveStartXs = new int[0];
    public static int[] loveStartYs = new int[0];
    public static int[] start520Xs = new int[0];
    public static int[] start520Ys = new int[0];
    public static int[] start999Xs = new int[0];
    public static int[] start999Ys = new int[0];

    /**
     * Each holds {xs, ys} as made by layout and stays null until first computed.
     */
    private static int[][] pierceEnd;
    private static int[][] heartEnd;
    private static int[][] loveEnd;
    private static int[][] end520;
    private static int[][] end999;

    // Digit glyphs on a 3 x 5 grid: {column, row} pairs.
    private static final int[][] DIGIT_5 = {{2, 0}, {1, 0}, {0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2},
            {2, 3}, {2, 4}, {1, 4}, {0, 4}};
    /**
     * Row 0 is the top, since screen y grows downwards. The 2 uses 11 cells and the 0 and 9 use 12
     * each, so 520 has 34 points and 999 has 36.
     */
    private static final int[][] DIGIT_2 = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2},
            {0, 3}, {0, 4}, {1, 4}, {2, 4}};
    private static final int[][] DIGIT_0 = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4},
            {1, 4}, {0, 4}, {0, 3}, {0, 2}, {0, 1}};
    private static final int[][] DIGIT_9 = {{0, 0}, {1, 0}, {2, 0}, {0, 1}, {2, 1}, {0, 2}, {1, 2},
            {2, 2}, {2, 3}, {2, 4}, {1, 4}, {0, 4}};

    public static int[] getPierceEndXs(Activity activity) {
        // 12 heart points at 0.8 size plus 6 arrow points from lower left (-1.1, 0.55) to upper
        // right (1.1, -0.55), 18 points in all.
        float[][] points = concat(heart(12, 0, 0, 0.8f), line(6, -1.1f, 0.55f, 1.1f, -0.55f));
        pierceEnd = layout(activity, points);
        pierceStartXs = startXs(activity, points.length);
        pierceStartYs = startYs(activity, points.length);
        return pierceEnd[0];
    }

    public static int[] getPierceEndYs(Activity activity) {
        // When the shape already exists the stored Ys are returned as they are, even if the
        // activity or screen has changed since.
        if (pierceEnd == null) {
            getPierceEndXs(activity);
        }
        return pierceEnd[1];
    }

    public static int[] getHeartEndXs(Activity activity) {
        // A single full-size heart of 16 points.
        float[][] points = heart(16, 0, 0, 1f);
        heartEnd = layout(activity, points);
        heartStartXs = startXs(activity, points.length);
        heartStartYs = startYs(activity, points.length);
        return heartEnd[0];
    }

    public static int[] getHeartEndYs(Activity activity) {
        if (heartEnd == null) {
            getHeartEndXs(activity);
        }
        return heartEnd[1];
    }

    public static int[] getLoveEndXs(Activity activity) {
        // Two half-size hearts centred at x = -0.5 and 0.5, 24 points in all.
        float[][] points = concat(heart(12, -0.5f, 0, 0.5f), heart(12, 0.5f, 0, 0.5f));
        loveEnd = layout(activity, points);
        loveStartXs = startXs(activity, points.length);
        loveStartYs = startYs(activity, points.length);
        return loveEnd[0];
    }

    public static int[] getLoveEndYs(Activity activity) {
        if (loveEnd == null) {
            getLoveEndXs(activity);
        }
        return loveEnd[1];
    }

    public static int[] get520EndXs(Activity activity) {
        float[][] points = digits(DIGIT_5, DIGIT_2, DIGIT_0);
        end520 = layout(activity, points);
        start520Xs = startXs(activity, points.length);
        start520Ys = startYs(activity, points.length);
        return end520[0];
    }

    public static int[] get520EndYs(Activity activity) {
        if (end520 == null) {
            get520EndXs(activity);
        }
        return end520[1];
    }

    public static int[] get999EndXs(Activity activity) {
        // The same glyph three times, at digit positions 0, 1 and 2.
        float[][] points = digits(DIGIT_9, DIGIT_9, DIGIT_9);
        end999 = layout(activity, points);
        start999Xs = startXs(activity, points.length);
        start999Ys = startYs(activity, points.length);
        return end999[0];
    }

    public static int[] get999EndYs(Activity activity) {
        if (end999 == null) {
            get999EndXs(activity);
        }
        return end999[1];
    }

    /**
     * Heart outline (x = 16 sin³t, y = 13 cos t - 5 cos 2t - 2 cos 3t - cos 4t) scaled to about
     * -1..1 and moved by (cx, cy).
     */
    private static float[][] heart(int count, float cx, float cy, float scale) {
        float[][] points = new float[count][2];
        for (int i = 0; i < count; i++) {
            // Points are spaced evenly around the curve; with count 16 each step is π/8.
            double t = 2 * Math.PI * i / count;
            double x = 16 * Math.pow(Math.sin(t), 3);
            // At t = 0, y = 13 - 5 - 2 - 1 = 5, which gives -0.29 after the division and flip,
            // just above centre. At t = π, y = -17, which gives +1, the bottom tip. Dividing by 17
            // keeps x (at most 16) and y inside -1..1.
            double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
            points[i][0] = cx + (float) (x / 17) * scale;
            // y is subtracted because screen y grows downwards, which keeps the tip at the bottom.
            points[i][1] = cy - (float) (y / 17) * scale;
        }
        return points;
    }

    private static float[][] line(int count, float x0, float y0, float x1, float y1) {
        float[][] points = new float[count][2];
        for (int i = 0; i < count; i++) {
            // A single point sits at the start, which avoids dividing by zero; 6 points fall at f
            // = 0, 0.2, …, 1.
            float f = count == 1 ? 0 : (float) i / (count - 1);
            points[i][0] = x0 + (x1 - x0) * f;
            points[i][1] = y0 + (y1 - y0) * f;
        }
        return points;
    }

    /**
     * Three digits side by side, each 3 columns wide with one empty column between them.
     */
    private static float[][] digits(int[][]... glyphs) {
        int total = 0;
        for (int[][] glyph : glyphs) {
            total += glyph.length;
        }
        float[][] points = new float[total][2];
        int n = 0;
        for (int d = 0; d < glyphs.length; d++) {
            for (int[] cell : glyphs[d]) {
                // Each digit takes 4 columns (3 plus a gap), so three digits span columns 0 to 10.
                // Subtracting 5 and dividing by 5.5 gives x in ±0.909, and rows 0 to 4 give y in
                // ±0.364. Example: digit 2, cell {2, 4} is column 10, so the point is (0.909,
                // 0.364).
                int column = d * 4 + cell[0];
                points[n][0] = (column - 5f) / 5.5f;
                points[n][1] = (cell[1] - 2f) / 5.5f;
                n++;
            }
        }
        return points;
    }

    private static float[][] concat(float[][] a, float[][] b) {
        // arraycopy copies references, so the rows are shared with a and b.
        float[][] points = new float[a.length + b.length][];
        System.arraycopy(a, 0, points, 0, a.length);
        System.arraycopy(b, 0, points, a.length, b.length);
        return points;
    }

    /**
     * Maps the -1..1 points to pixels around the screen centre; one unit is 40% of the screen
     * width.
     */
    private static int[][] layout(Activity activity, float[][] points) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // One unit is used for both axes so shapes are not stretched. Example: width 1080 gives a
        // unit of 432 px, so a point at x = 0.94 lands at 540 + 406 = 946.
        float unit = dm.widthPixels * 0.4f;
        int[][] result = new int[2][points.length];
        for (int i = 0; i < points.length; i++) {
            result[0][i] = (int) (dm.widthPixels / 2f + points[i][0] * unit);
            result[1][i] = (int) (dm.heightPixels / 2f + points[i][1] * unit);
        }
        return result;
    }

    private static int[] startXs(Activity activity, int count) {
        int[] xs = new int[count];
        // Every image starts at the horizontal centre, and startYs puts it on the bottom edge, so
        // they all rise from one spot.
        int x = activity.getResources().getDisplayMetrics().widthPixels / 2;
        for (int i = 0; i < count; i++) {
            xs[i] = x;
        }
        return xs;
    }

    private static int[] startYs(Activity activity, int count) {
        int[] ys = new int[count];
        int y = activity.getResources().getDisplayMetrics().heightPixels;
        for (int i = 0; i < count; i++) {
            ys[i] = y;
        }
        return ys;
    }
}
