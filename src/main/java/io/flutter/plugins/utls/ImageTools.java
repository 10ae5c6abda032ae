/*
 * Scales bitmaps and re-encodes them as JPEG until they fit a target size in kilobytes. miniImage
 * scales first, then targets 50 KB through compressBitmapByQuality. compressBitmapByQualityToSize
 * lowers the JPEG quality step by step and decodes the final bytes back into a Bitmap. getBytes
 * and byteToBitmap are stream and array helpers for that decoding.
 */
package io.flutter.plugins.utls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageTools {

    public static Bitmap miniImage(Bitmap bitmap, int width, int height){
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return compressBitmapByQuality(scaledBitmap);
    }
    public static Bitmap compressBitmapByQuality(Bitmap bitmap){
        return compressBitmapByQualityToSize(bitmap, 50);
    }
    /**
     * toSize is in KB, compared as toSize * 1024 bytes. If the quality-100 JPEG already fits, the
     * same bitmap object is returned; otherwise a newly decoded one is returned.
     */
    public static Bitmap compressBitmapByQualityToSize(Bitmap bitmap, int toSize){
        long startTime = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100;

        if (baos.toByteArray().length <= toSize * 1024) {
            return bitmap;
        }

        // Each pass lowers the quality by 10 (90, 80, …) and re-encodes. The loop stops once the
        // output fits or after the pass at quality 0, so the result can still exceed the target.
        while (baos.toByteArray().length > toSize * 1024 && quality > 0) {
            baos.reset();// 重置baos即清空baos
            if(baos.toByteArray().length > 1024 * 1024 && toSize > 100) {
                quality -= 70;
            }
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap compressedBitmap = null;

        try {
            compressedBitmap =  BitmapFactory.decodeStream(bais, null, options);
        }catch (Exception e){
            byte[] bytes = null;
            try {
                bytes = getBytes(bais);
            } catch (IOException ioException) {
                return null;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        long endTime = System.currentTimeMillis();
        // Integer division by 1000 prints whole seconds, so 1999 ms prints 1.
        System.out.println("压缩照片用时  " + (endTime - startTime) / 1000);
        return compressedBitmap;
    }
    /**
     * Copies the stream in 1 KB chunks until read returns -1; only the internal buffer is closed,
     * not the input stream.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        while ((len = is.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        bos.close();
        buf = bos.toByteArray();

        return buf;
    }
    public static Bitmap byteToBitmap(byte[] imgBytes) {
        // An empty array gives null, and a null array throws on .length.
        return imgBytes.length != 0 ? BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length) : null;
    }
}
