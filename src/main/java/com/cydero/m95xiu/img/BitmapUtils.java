/*
 * Shrinks images for upload and storage. compressFromPath first reads only the image bounds. It
 * passes them to calculateInSampleSize to pick a decode factor for a 480x800 target, decodes at
 * that factor, and hands the bitmap to compressToSizeLimit. That method re-encodes it as JPEG at
 * falling quality until it is about 40 KB. resize scales a bitmap so its longer side matches a
 * given size, and saveBitmapToFile writes a bitmap as a JPEG file.
 */
package com.cydero.m95xiu.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cydero.m95xiu.util.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 一些工具方法
 */
public class BitmapUtils {

    /**
     * 从SD卡中获取文件进行压缩并返回输出流
     */
    public static ByteArrayOutputStream compressFromPath(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // With only bounds requested, decodeFile fills outWidth and outHeight without allocating
        // pixels and returns null, so the bitmap from this first call is not used.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        // 解码自己设置请求大小
        newOpts.inSampleSize = calculateInSampleSize(newOpts, 480, 800);
        Log.i("MainActivity", "inSampleSize:" + newOpts.inSampleSize);
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        // Must be cleared before the second decode, or decodeFile would again return only bounds
        // and the method would always return null.
        newOpts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap != null) {
            return compressToSizeLimit(bitmap);
        } else {
            // A null result means the path could not be decoded, for example a missing or
            // non-image file.
            return null;
        }
    }

    /**
     * 从给定的参数options 的宽和高解析出最佳的inSampleSize 采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Without reduction the factor stays 1. Each ratio is rounded, so a small excess gives no
        // reduction: height 1000 against 800 is 1.25, which rounds to 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽度和目标宽度的比率
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // Takes the larger ratio so both sides shrink by the same factor. For example,
            // 1080x1920 against 480x800 gives width 2.25 and height 2.4, both rounding to 2, so
            // the factor is 2.
            inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * 逐步降低图片质量，直到不超过40KB左右
     */
    private static ByteArrayOutputStream compressToSizeLimit(Bitmap image) {
        // 质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        AppLog.info("aaaa", "src baos.length:" + baos.toByteArray().length);
        // Quality starts at 100 and falls each round. The size tests use integer KB, so the loop
        // stops only once the output is below 41 KB (41984 bytes).
        int options = 100;
        while (true) {
            // 图片越大，每次降低的质量越多
            if ((baos.toByteArray().length / 1024) > 300) {
                // Bigger outputs take bigger quality steps. A 250 KB first encode falls in the
                // over-200 band and drops quality to 78.
                options -= 32;
            } else if ((baos.toByteArray().length / 1024) > 200) {
                options -= 22;
            } else if ((baos.toByteArray().length / 1024) > 100) {
                options -= 17;
            } else if ((baos.toByteArray().length / 1024) > 65) {
                options -= 6;
            } else if ((baos.toByteArray().length / 1024) > 47) {
                options -= 3;
            } else if ((baos.toByteArray().length / 1024) > 40) {
                options -= 2;
            } else {
                break;
            }
            // Stops before encoding with a negative quality, so baos keeps the last encode even if
            // that is still above the limit.
            if (options < 0) {
                break;
            }
            // Must be cleared first, because compress appends to the stream and would otherwise
            // stack several JPEGs in one buffer.
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            AppLog.info("aaaa", "options: " + options + "; size: " + baos.toByteArray().length);
        }
        AppLog.info("aaaa", "des b.length:" + baos.toByteArray().length);
        return baos;
    }

    /**
     * 等比缩放图片，使较长的一边为 size 像素; filter 同 Bitmap.createScaledBitmap
     */
    public static Bitmap resize(Bitmap bitmap, int size, boolean filter) {
        // Scale comes from the longer side. For 1000x500 and size 200 the scale is 0.2, giving
        // 200x100.
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The floor of 1 keeps a thin side from rounding to zero, which createScaledBitmap
        // rejects. For 1000x2 scaled to 100, the height 0.2 would otherwise round to 0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Writes JPEG at quality 83 whatever the extension of path. Open, flush and close failures are
     * only printed, so the caller cannot tell whether the file was written.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(path));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 83, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
