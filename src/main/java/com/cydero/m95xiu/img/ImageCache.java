/*
 * Chooses where images and info files go: the external storage root when it is mounted, otherwise
 * the app cache directory, and creates each directory when it is asked for. saveImage writes a
 * bitmap as JPEG under a name with a ".pngx" suffix, and hasCachedImage checks for the same
 * suffixed name in the image cache directory, so the two must keep using one suffix.
 */
package com.cydero.m95xiu.img;

import android.graphics.Bitmap;
import android.os.Environment;

import com.cydero.m95xiu.application.LokApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCache {
    /**
     * Both roots are read once when the class loads. The cache root needs LokApp.getInstance() to
     * return an instance by then, or loading the class fails.
     */
    private static final String externalDir = Environment.getExternalStorageDirectory()
            .getPath();
    private static final String cacheDir = LokApp.getInstance().getCacheDir().getPath();

    /**
     * Mount state is checked on every call, so the chosen root can change between calls. The
     * returned path ends with a slash.
     */
    public static String getXiuInfoDir() {
        boolean isSdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        String mTempDir = isSdcardExist ? externalDir + "/system"
                + "/android/data/xiuInfor/" : cacheDir + "/system"
                + "/android/data/xiuInfor/";

        File file = new File(mTempDir);
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return mTempDir;
    }

    /**
     * Unlike getXiuInfoDir, this path has no trailing slash, so callers join names with
     * File.separator.
     */
    public static String getImgCacheDir() {
        boolean isSdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        // 没有SD卡时放到应用缓存目录下
        String mTempDir = isSdcardExist ? externalDir + "/95xiu/imgCache"
                : cacheDir + "/95xiu/imgCache";

        File file = new File(mTempDir);
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return mTempDir;
    }

    /**
     * 保存图片到本地
     */
    public static void saveImage(String dir, String imgName,
                                 Bitmap bitmap) {
        // A null dir falls back to the image cache directory, and a null bitmap writes nothing.
        if (dir == null) {
            dir = getImgCacheDir();
        }
        if (bitmap != null) {
            File root = new File(dir);
            if (!root.exists()) {
                root.mkdirs();
            }
            File file = null;
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                // The content is JPEG at quality 83 even though the name ends in ".pngx".
                file = new File(dir + File.separator + imgName + ".pngx");

                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 83, bos);
                bos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        // Closing the buffered stream also closes fos beneath it, so the second
                        // close only covers the case where bos was never created.
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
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

    /**
     * Looks only in getImgCacheDir, so images saved by saveImage into another dir are not found. A
     * null name returns false.
     */
    public static boolean hasCachedImage(String fileNmae) {
        boolean hasCached = false;
        if (fileNmae != null) {
            File file = new File(getImgCacheDir() + File.separator + fileNmae + ".pngx");
            if (file != null && file.exists()){
                hasCached = true;
            }
        }
        return hasCached;
    }

}
