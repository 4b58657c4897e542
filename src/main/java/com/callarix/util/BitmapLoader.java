/*
 * Image helpers for decoding, shrinking, rotating and geotagging photos. Decoding from a content
 * Uri takes two passes: getBitmapOptions reads only the dimensions, calculateInSampleSize turns
 * them into a subsample factor, and decodeSampledBitmapFromUri reopens the stream to decode at
 * that factor. createCompressBitmap re-encodes as JPEG to bring the size down toward 200 KB, and
 * rotateBitmap applies the EXIF orientation read by getExifOrientation. loc2Exif and exif2Loc
 * write and read the GPS tags through dec2DMS and dms2Dbl, which convert between decimal degrees
 * and EXIF rational triplets.
 */
package com.callarix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.callarix.config.GPSUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /** 计算图片的采样率 */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        // Stays 1 when the source already fits within both targets.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            int tempSampleSize = heightRatio < widthRatio ? heightRatio
                    : widthRatio;

            // Choosing by ratio can still leave too many pixels for a very wide or tall image, so
            // the factor is raised until the decoded pixel count is at most twice the target area.
            // For example, 4000x1000 into 1000x1000 gives ratios 1 and 4, so the pick is 1. Its
            // 4,000,000 pixels exceed the cap of 2,000,000, and at 2 the count is 1,000,000, so
            // the result is 2.
            float totalPixels = width * height; // 原始图片的实际像素点
            final float totalReqPixelsCap = reqWidth * reqHeight * 2; // 目标的最多像素点
            // A ratio that rounds to 0 makes this a float division by zero, which gives Infinity,
            // so the loop lifts the factor to at least 1. For example, 3000x100 into 300x300 has
            // ratios 10 and 0. Then 300,000 pixels are checked against a 180,000 cap, and the loop
            // stops at 2.
            while (totalPixels / (tempSampleSize * tempSampleSize) > totalReqPixelsCap) {
                tempSampleSize++;
            }
            inSampleSize = tempSampleSize;

        }
        return inSampleSize;
    }

    /** 只读取图片的宽高信息，打开失败时返回null */
    public static BitmapFactory.Options getBitmapOptions(final ContentResolver resolver,
                                                         final Uri imgUri){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 设置成了true,不占用内存，只获取bitmap宽高
        InputStream stream = null;
        try {
            stream = resolver.openInputStream(imgUri); // 此时还没有生成Bitmap对象
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills the size
            // fields of options.
            BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // null tells the caller the Uri could not be opened; a stream that opens but does not
            // decode still returns the options.
            return null;
        }finally{
            if(null != stream){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return options;
    }

    /**
     * 压缩图片
     * @param resolver
     * @param imgUri
     * @param reqWidth
     * @param reqHeight
     * @return 压缩后的图片
     */
    public static Bitmap decodeSampledBitmapFromUri(final ContentResolver resolver,
                                                    final Uri imgUri, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        // The bounds pass used up the first stream, so a second one is opened below for the real
        // decode.
        final BitmapFactory.Options options = getBitmapOptions(resolver, imgUri);
        // If the Uri could not be opened, options stays null and the decode below runs with
        // default settings at full size, or yields null if the open fails again.
        if(null != options){
            // 计算inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // Must be reset, or the second decode would again return only bounds.
            options.inJustDecodeBounds = false;
            options.inInputShareable = true;
            options.inPurgeable = true; // 支持"内容区域"的回收
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        InputStream stream = null;
        try {
            stream = resolver.openInputStream(imgUri);
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }finally{
            if(null != stream){
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * 压缩选择的图片
     * @param src
     * @param isRecycle 是否回收源图片
     * @return 压缩后的图片
     */
    public static Bitmap createCompressBitmap(Bitmap src, boolean isRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos); // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // Here options is the JPEG quality, not a BitmapFactory.Options object.
        int options = 100;

        // The size test uses whole kilobytes, so anything under 201 KB passes. The first pass
        // re-encodes at quality 100, then 90, and so on down to 0. After quality 0 the loop ends
        // whatever the size, leaving the smallest encoding.
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();
            src.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // src is not read after this point, because the decode below works from the encoded bytes;
        // callers that pass true must not touch src again.
        if (isRecycle) {
            src.recycle();
        }

        ByteArrayInputStream ios = new ByteArrayInputStream(baos.toByteArray());
        // The returned bitmap has the same dimensions as the source and carries the JPEG quality
        // loss; only its encoded form was limited in size.
        Bitmap bitmap = BitmapFactory.decodeStream(ios);
        return bitmap;
    }

    /** 定位坐标写入图片Exif中 */
    public static void loc2Exif(Context mContext, String absolutePath) {
        // Builds a Location from the coordinates GPSUtil returns for this context, then passes it
        // to the overload below.
        Location mLocation = new Location("exif");
        mLocation.setLatitude(GPSUtil.getLat(mContext));
        mLocation.setLongitude(GPSUtil.getLng(mContext));
        loc2Exif(mLocation, absolutePath);
    }
    /** 定位坐标写入图片Exif中 */
    public static void loc2Exif(Location mLocation, String absolutePath) {
        if (null == mLocation || TextUtils.isEmpty(absolutePath)) {
            return;
        }
        try {
            // saveAttributes at the end rewrites the file in place, so absolutePath must point to
            // a writable image file.
            ExifInterface exif = new ExifInterface(absolutePath);
            // dec2DMS drops the sign, so the hemisphere goes into the REF tags set next.
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,dec2DMS(mLocation.getLatitude()));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,dec2DMS(mLocation.getLongitude()));

            // Zero is not positive, so a latitude of exactly 0 is tagged S and a longitude of 0 is
            // tagged W. The longitude reference is chosen the same way in both branches.
            if (mLocation.getLatitude() > 0) {
                //北纬
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,"N");
                if (mLocation.getLongitude()>0) {
                    //东经
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,"E");
                }else{
                    //西经
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,"W");
                }
            } else {
                //南纬
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,"S");
                if (mLocation.getLongitude()>0) {
                    //东经
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,"E");
                }else{
                    //西经
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,"W");
                }
            }

            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 十进制坐标转为Exif的"度/1,分/1,秒/1"格式，不带符号，方向由REF标记 */
    private static String dec2DMS(double coord) {
        // Example: 39.9042 gives "39/1,54/1,15/1", and -33.5 gives "33/1,30/1,0/1". Seconds are
        // truncated to whole numbers, and the sign is dropped because the REF tag carries it.
        coord = Math.abs(coord);
        double mod = coord % 1.0;
        int intPart = (int) coord;
        String degrees = String.valueOf(intPart);

        coord = mod * 60.0;
        mod = coord % 1.0;
        intPart = (int) coord;
        if (intPart < 0) {
            intPart *= -1;
        }
        String minutes = String.valueOf(intPart);

        intPart = (int) (mod * 60.0);
        if (intPart < 0) {
            intPart *= -1;
        }
        String seconds = String.valueOf(intPart);

        return degrees + "/1," + minutes + "/1," + seconds + "/1";
    }

    private static double dms2Dbl(String dmsFormat) {
        // Parses an EXIF triplet such as 39/1,54/1,15/1 into 39 + 54/60 + 15/3600 = 39.9041... A
        // failure in the degrees part, including null input, leaves 999.0, which exif2Loc treats
        // as missing because it exceeds 180. A failure in the minutes or seconds keeps the sum
        // built so far.
        double ret = 999.0;
        try {
            String[] ddmmss = dmsFormat.split(",", 3);
            String[] dd = ddmmss[0].split("/", 2);
            ret = new Double(dd[0]) / new Double(dd[1]);
            String[] mm = ddmmss[1].split("/", 2);
            ret += new Double(mm[0]) / new Double(mm[1]) / 60.0;
            String[] ss = ddmmss[2].split("/", 2);
            ret += new Double(ss[0]) / new Double(ss[1]) / (60.0 * 60.0);
        } catch (Exception err) {
            // return default number but do nothing...
        }
        return ret;
    }

    /** 从图片中取出Exif里的地理坐标点 */
    public static Location exif2Loc(Context context, String fileName) {
        // Stays at latitude and longitude 0 when either coordinate fails the check below, since
        // the setters are then skipped.
        Location loc = new Location("exif");
        boolean isLocInfo = true;

        try {
            ExifInterface exif = new ExifInterface(fileName);
            String latitude_str = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude_str = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latitude_ref = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitude_ref = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            double latitude = dms2Dbl(latitude_str);
            // The threshold catches the 999.0 value that dms2Dbl returns when parsing fails.
            if (latitude > 180) {
                isLocInfo = false;
            }
            double longitude = dms2Dbl(longitude_str);
            if (longitude > 180) {
                isLocInfo = false;
            }

            if (isLocInfo) {
                // dms2Dbl returns magnitudes, so the sign comes from the REF tags: S negates the
                // latitude and W negates the longitude.
                if (latitude_ref.contains("S")) {
                    latitude = -latitude;
                }
                if (longitude_ref.contains("W")) {
                    longitude = -longitude;
                }

                loc.setLatitude(latitude);
                loc.setLongitude(longitude);
            }
        } catch (IOException e) {
            // If the file cannot be read, falls back to the coordinates GPSUtil provides.
            loc.setLatitude(GPSUtil.getLat(context));
            loc.setLongitude(GPSUtil.getLng(context));
        }

        return loc;
    }

    /**
     * 获取图片旋转角度
     * @param imgUri
     * @return 旋转角度
     * @throws IOException
     */
    private static int getExifOrientation(Uri imgUri) throws IOException {
        int orientation;
        // uri的格式：
        // content://com.android.providers.media.documents/document/image%3A764
        // imgUri.getPath()为/document/Image:764，其有效部分为764
        ExifInterface exifReader = new ExifInterface(imgUri.getPath());
        // A missing tag reads as 0. Flips, transposes and normal orientation all map to 0 degrees
        // in the switch, so only pure rotations are reported.
        orientation = exifReader.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, 0);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                orientation = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                orientation = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                orientation = 270;
                break;

            default:
                orientation = 0;
                break;
        }

        return orientation;
    }

    /**
     * 根据图片旋转角度旋转图片
     *
     * @param imgUri
     * @param bitmap
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Uri imgUri, Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        Bitmap rotatedBitmap = bitmap;
        try {
            // An IOException while reading the EXIF data is printed, and the input bitmap is
            // returned unrotated.
            int orientation = getExifOrientation(imgUri);
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // Rotating by 90 or 270 swaps width and height in the result, and the filter flag
                // smooths the resampled pixels.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same object, and only a new one frees the input. So
                // after a rotation the caller's original bitmap has been recycled and must not be
                // drawn.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

}
