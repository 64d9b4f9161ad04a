/*
 * Measures and clears the app's cache directories on disk. getFormattedCacheSize adds up the
 * internal cache and, when external storage is mounted, the external cache through the recursive
 * getDirSize, then turns the byte total into short text with formatSize. clearCache walks the same
 * two directories with deleteRecursive.
 */
package com.melnotia.maimai.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

// 获取系统缓存目录，如果SD卡存在的话，SD卡和手机的缓存目录都会拿
    public static String getFormattedCacheSize(Context context) throws Exception {
        // Example: 512 KB internal plus 1536 KB external is 2048 KB, which formatSize prints as
        // "2.00M".
        long blockSize = getDirSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 如果SD卡存在，则去获取SD卡缓存耗时操作
            blockSize += getDirSize(context.getExternalCacheDir());
        }
        return formatSize(blockSize);
    }

    public static void clearCache(Context context) {
        // The cache directories themselves are deleted along with their contents, and the boolean
        // result is ignored.
        deleteRecursive(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    /**
     * 递归删除 文件/文件夹
     *
     * @param fileOrDirectory
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null)
            return false;
        // Children are removed depth-first, so a directory is empty when its own delete runs. The
        // first child that fails stops the walk and returns false, which leaves the remaining
        // entries in place.
        if (fileOrDirectory.isDirectory()) {
            for (String child : fileOrDirectory.list()) {
                if (!deleteRecursive(new File(fileOrDirectory, child))) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    // 获取文件夹大小
    public static long getDirSize(File file) throws Exception {
        long size = 0;
        try {
            // Any exception during the walk is printed and the total counted so far is returned
            // instead of thrown. This includes a directory that can't be listed.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirSize(fileList[i]);
                } else {
                    // Only regular file lengths are added; directory entries themselves add
                    // nothing.
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 将字节数格式化为K/M/GB/TB
     *
     * @return 格式化后的大小
     */
    public static String formatSize(double value) {
        // The thresholds step by 1024, and anything below 1024 bytes yields "0K". Example: 1536
        // bytes is 1.5 K, printed "1.50K" after half-up rounding to two decimals.
        double kiloByte = value / 1024;// 小于1KB则转为KB
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;// 小于1MB则转为MB
        if (megaByte < 1) {
            // Going through Double.toString makes the BigDecimal hold the double's short decimal
            // form, so the rounding works on those digits.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;// 小于1GB则转为GB
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;// 小于1TB则转为TB
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        } else {
            BigDecimal result4 = new BigDecimal(teraBytes);
            return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
        }
    }
}
