/*
 * Builds fixed on-device paths for downloaded car and gift resources under the app's files
 * directory, plus a gift thumbnail folder. The directory getters create their folder on demand.
 * Tag files inside each extraction folder mark a finished extraction: callers unzip, then call
 * createCarTag or createGiftTag, and later check isCarTagExists or isGiftTagExists to decide
 * whether to extract again. The three base paths are read once when the synchronized singleton is
 * first built, so the application object must be available by then.
 */
package com.cydero.m95xiu.live.gift2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.util.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * 资源管理器，管理所有通过网络下载到本地的静态资源和动画
 */

public class ResourcePathManager {

    private static ResourcePathManager instance = null;

    private String externalPath = "";
    private String cachePath = "";
    private String filesPath = "";

    private ResourcePathManager() {
        // External storage, cache and files roots are fixed here; later path getters only join
        // names onto these strings.
        externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        cachePath = LokApp.getInstance().getCacheDir().getAbsolutePath();
        filesPath = LokApp.getInstance().getFilesDir().getAbsolutePath();
    }

    public synchronized static ResourcePathManager getInstance() {
        if (instance == null) {
            instance = new ResourcePathManager();
        }
        return instance;
    }


    //----------------------------------车道动画相关------------------------------------------
    /**
     * 根据id获取座驾图片
     */
    public String getCarImagePath(int carId) {
        // 座驾解压文件夹下找到图片“car_id.png”
        String imageName = "car_" + carId + ".png";
        // For example carId 12 gives <files>/carUnzip/car_12.png, at the root of the extraction
        // folder rather than in the cars subfolder that holds the tag.
        return getCarUnzipDir() + File.separator + imageName;
    }

    /**
     * 车道zip下载到本地保存的文件夹
     */
    private String getCarZipDir() {
        // data/data/包名/files/carZip
        String path = filesPath + "/carZip";
        File dir = new File(path);
        // This and the other directory getters create the folder and its parents when missing, and
        // return the path whether or not creation succeeded.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 车道文件保存
     *
     */
    public String getCarZipPath() {
        // data/data/包名/files/carZip/car.zip
        String zip = "car.zip";
        // Calling getCarZipDir here makes sure the carZip folder exists before the file path is
        // handed out.
        return getCarZipDir() + File.separator + zip;
    }

    /**
     * 车道zip解压后文件夹
     *
     */
    public String getCarUnzipDir() {
        //   data/data/包名/files/carUnzip
        String path = filesPath + "/carUnzip";
        File dir = new File(path);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * 检查车道tag
     *
     */
    public boolean isCarTagExists() {
        //检查车道压缩包解压
        // data/data/包名/files/carUnzip/cars/mmCarTag.aa
        String path = getCarUnzipDir() + "/cars/mmCarTag.aa";
        // The car tag sits at carUnzip/cars/mmCarTag.aa; only a regular file there counts.
        boolean result = isFileExist(path);
        AppLog.info("car_test","座驾解压tag"+result);
        return result;
    }

    /**
     * 创建车道tag
     */
    public boolean createCarTag() {
        boolean result = false;
        String dir = getCarUnzipDir() + "/cars";
        File folder = new File(dir);
        if (folder != null) {
            // The cars subfolder is created if extraction did not produce it.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String path = dir + "/mmCarTag.aa";
            File file = new File(path);
            // Returns true only when the tag is newly created; if it already exists the method
            // logs the failure text and returns false.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    AppLog.info("car_test", "座驾创建解压tag成功");
                    return true;
                } catch (IOException e) {
                    AppLog.info("car_test", "座驾创建解压tag失败io");
                    e.printStackTrace();
                    return result;
                }
            }
        }
        AppLog.info("car_test","座驾创建解压tag失败");
        return result;
    }
    //----------------------------------------------------------------------------------------

    //----------------------------------礼物动画相关------------------------------------------
    /**
     * 礼物zip下载到本地保存的文件夹
     */
    public String getGiftZipDir() {
        //  data/data/包名/files/giftZip
        String giftZipDirName = filesPath + "/giftZip";
        File dir = new File(giftZipDirName);
        if (dir != null && !dir.exists()) {
            dir.mkdirs(); // 创建文件路径
        }
        return giftZipDirName;
    }

    /**
     * 礼物zip解压后文件夹
     */
    public String getGiftUnzipDir() {
        // data/data/包名/files/giftUnzip
        String giftUnzipDirName = filesPath + "/giftUnzip";
        File dir = new File(giftUnzipDirName);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return giftUnzipDirName;
    }

    /**
     * 礼物动画下载文件存放路径
     */
    public String getGiftZipPath() {
        // data/data/包名/files/giftZip/gifts.zip
        String giftZipName = "gifts.zip";
        return getGiftZipDir() + File.separator + giftZipName;
    }

    /**
     * 检查礼物的tag，判断zip包解压是否ok
     */
    public boolean isGiftTagExists() {
        // data/data/包名/files/giftUnzip/gifts/mmTag.aa
        String tag = getGiftUnzipDir() + "/gifts/mmTag.aa";
        boolean r = isFileExist(tag);
        AppLog.info("xxxx", "gift >>> 解压成功礼物Zip的标记文件   是否存在：" + r);
        return r;
    }

    /**
     * 创建礼物tag文件
     *
     */
    public boolean createGiftTag() {
        boolean result = false;
        String dir = getGiftUnzipDir() + "/gifts";
        File folder = new File(dir);
        // Unlike createCarTag, the gifts folder must already exist as a directory from extraction;
        // it is not created here, and false is returned when it is missing or the tag already
        // exists.
        if (folder != null && folder.exists() && folder.isDirectory()) {
            String path = dir + "/mmTag.aa";
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    AppLog.info("xxxx", "gift >>> 创建解压成功礼物Zip的标记文件  <<<");
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    //--------------------------------------图片礼物动画资源相关--------------------------------

    /**
     * 根据图片礼物ID和数量，生成对应的png图片名称
     */
    public String[] buildGiftIds(int giftId, int count) {
        // Names are numbered from 1, e.g. giftId 3 and count 2 give live_gift_id_3_1 and
        // live_gift_id_3_2; count 0 gives an empty array and a negative count throws
        // NegativeArraySizeException.
        String[] result = new String[count];
        for (int i = 1; i <= count; ++i) {
            //  live_gift_id_1_1
            String id = "" + giftId + "_" + i;
            result[i - 1] = "live_gift_id_" + id;
        }
        return result;
    }

    /**
     * 根据文件名和礼物id获取礼物动画图片
     */
    public Bitmap getGiftBitmap(int giftId, String fileName) {
        // data/data/包名/files/giftUnzip/gifts/3/live_gift_id_3_1.png
        String file =
                getGiftUnzipDir() + File.separator + "gifts" + File.separator + giftId + File.separator + fileName + ".png";
        // Reads <files>/giftUnzip/gifts/<giftId>/<fileName>.png, e.g.
        // gifts/3/live_gift_id_3_1.png; BitmapFactory.decodeFile returns null when the file is
        // missing or cannot be decoded.
        Bitmap b = BitmapFactory.decodeFile(file);
        return b;
    }

    //----------------------------------礼物缩略图相关------------------------------------------
    public String getGiftThumbDir() {
        String giftThumbDirName;
        // Uses external storage when it is mounted, otherwise the app cache directory; both end in
        // 95xiu/giftThumb.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // sdcard/95xiu/giftThumb
            giftThumbDirName = externalPath + "/95xiu/giftThumb";
        } else {
            // data/data/包名/cache/95xiu/giftThumb
            giftThumbDirName = cachePath + "/95xiu/giftThumb";
        }
        File dir = new File(giftThumbDirName);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return giftThumbDirName;
    }


    /**
     * 检查文件是否存在
     */
    public boolean isFileExist(String filePath) {
        // Null or empty paths give false, and so does a directory, since only a regular file
        // counts.
        if (filePath == null || filePath.equals("")) {
            return false;
        }
        File file = new File(filePath);
        return (file != null && file.exists() && file.isFile());
    }

    public boolean deleteRecursively(File file) {
        boolean success = false;

        // A missing or null file gives false. Directories are emptied child by child before being
        // removed, and the result reflects only the final delete of the item passed in, not
        // whether each child was removed.
        if (file != null && file.exists()) {
            if (file.isFile()) {
                success = file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                }
                for (File f : files) {
                    if (f != null)
                        deleteRecursively(f);
                }
                success = file.delete();
            }
        }
        return success;
    }

}
