/*
 * Decodes image files at reduced size, writes bitmaps into app folders from Constants or into the
 * camera folder, and copies image files. Decoding takes two passes: the first reads only the
 * bounds into BitmapFactory.Options, calculateInSampleSize turns those bounds into an integer
 * divisor, and the second pass decodes with that divisor. The save methods share three helpers:
 * mkTempDir makes sure the target folder exists, mkTempFile pre-creates the file, and closeStream
 * closes the streams. Their file names join a prefix with the current time in milliseconds and
 * carry no extension.
 */
package com.callarix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.callarix.config.Constants;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 照片相关工具类
 * 
 */
public class PhotoUtil {

    /**
     * Log tag used by copyPostFile; the other methods log under a fixed "SaveFile" tag.
     */
    public static final String TAG = PhotoUtil.class.getSimpleName();

    /**
     * Returns the divisor for BitmapFactory.Options.inSampleSize, using the outWidth and outHeight
     * that a bounds-only decode left in options; it stays 1 when the image already fits within
     * reqWidth by reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 缩小到原有大小的一定倍数
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // Starts from the smaller of the two rounded ratios, so the side needing less
            // reduction stays near or above its requested size.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            // 原有总像素
            final float totalPixels = width * height;

            // 以要求像素的两倍作为上限
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Keeps raising the divisor until the sampled pixel count is within twice the
            // requested area. Example: 4000x3000 for 800x800 gives ratios 4 and 5, so 4 is picked;
            // 12,000,000 / 16 = 750,000 is under the cap of 1,280,000, so 4 is returned.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * 根据给定的路径按照一定的比例解析数据
     * 
     * @param imgPath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeFile(String imgPath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // 根据期望大小计算实际的Options
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode Image
        options.inJustDecodeBounds = false;
        // The second pass, with inJustDecodeBounds turned off, returns the downsampled bitmap, or
        // null if the file cannot be decoded.
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * 根据给定的路径按照默认的比例解析数据
     * 
     * @param imgPath
     * @return
     */
    public static Bitmap decodeFile(String imgPath) {
        // Same two passes as the sized overload, with Constants.DefaultCropImageWidth used as both
        // the required width and height, so the bound is square.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        // 根据期望大小计算实际的Options
        options.inSampleSize = calculateInSampleSize(options, Constants.DefaultCropImageWidth,
                Constants.DefaultCropImageWidth);

        // Decode Image
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * 保存Bitmap数据到文件中
     * 
     * @param prefix 前缀名
     * @param bm bitmap对象
     * @param needCompress 是否需要压缩
     * @param maxKb 最大多少kb
     * @return 返回保存的路径
     */
    public static String saveBitmapToPost(String prefix, Bitmap bm, boolean needCompress,
            int maxKb) {
        // Writes bm as JPEG under Constants.POST_IMG_DIR and returns the absolute path, or null if
        // any step throws; with needCompress the encoding is shrunk in memory before a single
        // write to the file.
        File desDir = new File(Constants.POST_IMG_DIR);
        mkTempDir(desDir);
        String fileName = desDir.getAbsolutePath() + File.separator + prefix
                + System.currentTimeMillis();
        // The empty file is created first; the FileOutputStream then overwrites it.
        File bitFile = mkTempFile(fileName);
        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            fos = new FileOutputStream(bitFile);
            baos = new ByteArrayOutputStream();

            // 第一步先保存大图到指定的输出流中
            bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            // Tracks the quality of the encoding currently held in baos, which starts at 90.
            int quality = 90;
            // 第二步测试图片大小开始压缩图片
            if (needCompress) {
                do {
                    // 看数据队列中的大小,重置BAOS,避免过多的创建临时的BAOS对象,
                    if (baos.toByteArray().length / 1024 > maxKb && quality > 0) {
                        baos.reset();
                        bm.compress(Bitmap.CompressFormat.JPEG, quality -= 5, baos);
                    } else {
                        break;
                    }
                } while (true);
            }
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Closes both streams whether the write succeeded or not; closing a
            // ByteArrayOutputStream has no effect.
            closeStream(fos, baos);
        }
        // 返回对象
        return fileName;
    }

    /**
     * Writes temp as PNG, where the quality value 100 is ignored, under POST_IMG_DIR. Exceptions
     * are only printed, and the path of the pre-created file is returned in every case.
     */
    public static String saveBitmapToWater(String prefix, Bitmap temp) {
        File desDir = new File(Constants.POST_IMG_DIR);
        mkTempDir(desDir);
        String fileName = desDir.getAbsolutePath() + File.separator + prefix
                + System.currentTimeMillis();
        File bitFile = mkTempFile(fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(bitFile);
            temp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(out, null);
        }
        return bitFile.getAbsolutePath();
    }

    /**
     * 保存剪切过后的图片
     * 
     * @param prefix 前缀名
     * @param bitmap bitmap
     * @return 存放图片的绝对路径
     */
    public static String saveBitmapToCut(String prefix, Bitmap bitmap) {
        // Uses the same naming scheme as saveBitmapToPost but writes under Constants.CUT_IMG_DIR,
        // at JPEG quality 100, with no size limit; a false result from compress also yields null.
        File desDir = new File(Constants.CUT_IMG_DIR);
        mkTempDir(desDir);
        String fileName = desDir.getAbsolutePath() + File.separator + prefix
                + System.currentTimeMillis();
        File bitFile = mkTempFile(fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bitFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            closeStream(fos, null);
        }
        // Null is returned when opening or writing the file failed.
        return fileName;
    }

    /**
     * Deletes each entry directly inside the folder, creating the folder first if it is missing; a
     * non-empty subfolder fails to delete and is only logged, and nothing below it is removed.
     */
    public static void clearSavedImg(String folderDirPath) {
        File desDir = new File(folderDirPath);
        mkTempDir(desDir);
        File[] img = null;
        if (desDir.isDirectory()) {
            img = desDir.listFiles();
            for (int i = 0; i < img.length; i++) {
                if (false == img[i].delete()) {
                    Log.e("SaveFile", "Fail to delete file " + img[i].getAbsolutePath());
                }
            }
        }
    }

    /**
     * Closes each non-null stream in order, first then second; an IOException is printed, not
     * rethrown.
     */
    private static void closeStream(Closeable oneStream, Closeable anotherStream) {
        try {
            if (oneStream != null)
                oneStream.close();
            if (anotherStream != null)
                anotherStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file if it does not exist; the false result for an existing file is ignored and
     * an IOException is only printed, so the returned File may not exist on disk.
     */
    private static File mkTempFile(String fileName) {
        File tempFile = new File(fileName);
        try {
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempFile;
    }

    /**
     * Makes sure desDir is a directory: a missing path is created along with its parents, and a
     * plain file at that path is deleted and replaced by a directory. The results of mkdirs are
     * not checked.
     */
    private static void mkTempDir(File desDir) {
        if (!desDir.exists()) {
            desDir.mkdirs();
        } else {
            if (!desDir.isDirectory()) {
                if (desDir.delete()) {
                    desDir.mkdirs();
                } else {
                    Log.e("SaveFile", "Fail to delete file " + desDir.getAbsolutePath());
                }
            }
        }
    }

    /**
     * copy发表文件
     * 
     * @param sourceImg 源文件地址
     * @param destImg 拷贝到地址
     * @param isReWrite 目标文件存在时是否先删除
     * @return 是否copy成功。
     */
    public static boolean copyPostFile(String sourceImg, String destImg, boolean isReWrite) {
        // Makes sure Constants.filter_images_dir exists; the destination's own parent folder is
        // not created here.
        mkTempDir(new File(Constants.filter_images_dir));
        File sFile = new File(sourceImg);
        File dFile = new File(destImg);
        // The source must exist, be a regular file and be readable; each failed check logs and
        // returns false.
        if (!sFile.exists()) {
            Log.d(TAG, "copyPostFile, source file not exist.");
            return false;
        }
        if (!sFile.isFile()) {
            Log.d(TAG, "copyPostFile, source file not a file.");
            return false;
        }
        if (!sFile.canRead()) {
            Log.d(TAG, "copyPostFile, source file can't read.");
            return false;
        }
        // Without isReWrite an existing destination is kept, createNewFile below then returns
        // false, and the method returns false without copying.
        if (dFile.exists() && isReWrite) {
            Log.d(TAG, "copyPostFile, before copy File, delete first.");
            dFile.delete();
        }
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            // Copies in 1024-byte chunks and returns true only after the full copy and flush;
            // exceptions fall through to false.
            if (dFile.createNewFile()) {
                is = new FileInputStream(sourceImg);
                fos = new FileOutputStream(destImg);
                byte[] buffer = new byte[1024];
                int byteRead = 0;
                while ((byteRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteRead);
                }
                fos.flush();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(fos, is);
        }
        return false;
    }

    /** 保存方法 */
    public static File saveBitmapToCamera(Bitmap bmp, String fileName) {

        // Writes into the DCIM/Camera folder of external storage under the caller's exact
        // fileName, at JPEG quality 100, overwriting any file of that name. The File is returned
        // even when opening or writing failed, with the exception only printed.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/");

        if (!file.exists()) {
            file.mkdirs();
        }

        File file2 = new File(file, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file2);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(fos, null);
        }

        return file2;
    }

}
