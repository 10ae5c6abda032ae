/*
 * Converts Android bitmaps to and from Base64 text and frees bitmap memory; PrintTask decodes
 * Base64 image content through base64ToBitmap before rasterising it for the printer.
 */
package io.flutter.plugins.utls.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64Util {


    /**
     * Recycles only a live bitmap, so a null or already recycled one is ignored, then asks the JVM
     * for a garbage collection.
     */
    public static void gcBitmap(Bitmap bmp){
        if (bmp!=null&&!bmp.isRecycled()){
            bmp.recycle();
            System.gc();
        }
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos=new ByteArrayOutputStream();
                // JPEG at quality 30 trades image detail for a short string; a null bitmap skips
                // this block and the method returns null.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (baos!=null){
                try {
                    baos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static Bitmap base64ToBitmap(String base64){
        byte[] decode= Base64.decode(base64,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decode,0,decode.length);
    }

}
