/*
 * Turns an Android Bitmap into printer bit-image bytes. draw2PxPoint stretches the picture onto a
 * 360 by 360 white canvas with compressPic, then thresholds each pixel through px2Byte and
 * RGB2Gray. It packs 24-row bands into ESC * 33 commands, placed between line-spacing and
 * alignment commands. The remaining static helpers pack bit arrays or rescale bitmaps on their
 * own.
 */
package com.drasaren.bluetooth_print.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

public class PicFromPrintUtils {
    /**
     * 图片的大小
     */
    public static final int IMAGE_SIZE = 360;
    /**
     * 一行打印的像素个数
     */
    public static final int WIDTH_PIXEL = 360;

    /**
     * 获取指定Bitmap的像素点位图
     *
     * @param mBitmap
     * @param position 对齐方式：left、center、right
     */
    public static byte[] draw2PxPoint(Bitmap mBitmap, String position) {
        // After resizing every input is 360x360, so the buffer holds 360*360/8+1000 = 17200 bytes.
        // The output needs at most 16298: 6 setup bytes, 15 bands of 5 header + 1080 column + 1
        // newline bytes, and 2 trailing bytes.
        mBitmap = compressPic(mBitmap);
        byte[] mData = new byte[mBitmap.getWidth() * mBitmap.getHeight() / 8 + 1000];
        int k = 0;
        //设置行距为0
        mData[k++] = 0x1B;
        mData[k++] = 0x33;
        mData[k++] = 0x00;
        // Any other position emits no alignment command, and a null position throws
        // NullPointerException from the string switch.
        switch (position) {
            case "left": {
                mData[k++] = 0x1B;
                mData[k++] = 0x61;
                mData[k++] = 0x00;
                break;
            }
            case "center": {
                mData[k++] = 0x1B;
                mData[k++] = 0x61;
                mData[k++] = 0x01;
                break;
            }
            case "right": {
                mData[k++] = 0x1B;
                mData[k++] = 0x61;
                mData[k++] = 0x02;
                break;
            }
        }

        // Comparing with height/24f rounds a partial band up, and px2Byte returns 0 for rows past
        // the bottom, so those rows print blank; 360 rows give exactly 15 bands.
        for (int j = 0; j < mBitmap.getHeight() / 24f; j++) {
            //位图打印指令 ESC * 33
            mData[k++] = 0x1B;
            mData[k++] = 0x2A;
            mData[k++] = 33;
            // For width 360 this sends nL = 104 and nH = 1.
            mData[k++] = (byte) (mBitmap.getWidth() % 256); //nL
            mData[k++] = (byte) (mBitmap.getWidth() / 256); //nH
            //对于每一行，逐列打印
            for (int i = 0; i < mBitmap.getWidth(); i++) {
                //每列3个字节，ESC * 33 模式下，高位在前，低位在后
                for (int m = 0; m < 3; m++) {
                    //每个字节表示8个像素点，0表示不打印，1表示打印
                    for (int n = 0; n < 8; n++) {
                        byte b = px2Byte(i, j * 24 + m * 8 + n, mBitmap);
                        // This equals mData[k] = 2*mData[k] + b on a zero-filled slot, so the
                        // topmost of the 8 pixels ends in the high bit. Bits 1,0,0,0,0,0,0,1 give
                        // 0x81, and wrapping into the sign bit keeps the pattern.
                        mData[k] += mData[k] + b;
                    }
                    k++;
                }
            }
            mData[k++] = 10;//换行
        }
        //恢复默认行距
        mData[k] = 0x1B;
        mData[k + 1] = 0x32;

        //截取数组，mData 表示原数组
        byte[] data = new byte[k + 2];
        System.arraycopy(mData, 0, data, 0, data.length);
        return data;
    }


    /**
     * Returns 1 (print a dot) when luminance is below 128, and 0 otherwise or outside the bitmap;
     * alpha is ignored. Red (255,0,0) gives gray 76 and prints, while yellow (255,255,0) gives 225
     * and stays blank.
     */
    private static byte px2Byte(int x, int y, Bitmap bit) {
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    //根据线性灰度值公式将RGB像素转为灰度像素
    private static int RGB2Gray(int r, int g, int b) {
        return (int) (0.299 * r + 0.587 * g + 0.114 * b);
    }

    /**
     * Stretches the whole source to 360x360 without keeping aspect ratio; the white fill means
     * transparent areas end up white and unprinted.
     */
    public static Bitmap compressPic(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap bm = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Rect src = new Rect(0, 0, w, h);
        Rect dst = new Rect(0, 0, IMAGE_SIZE, IMAGE_SIZE);

        canvas.drawBitmap(bitmap, src, dst, null);

        return bm;
    }

    /**
     * 压缩Bitmap
     *
     * @param bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // A 720x480 source gets scale factors 0.5 and 0.75, with filtering and no white
        // background.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = WIDTH_PIXEL;
        float scaleHeight = IMAGE_SIZE;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / width, scaleHeight / height); // 长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        return resizeBitmap;
    }

    /**
     * Element i sets bit i, so {1,0,1} gives 5; only the value 1 counts, and Java masks shift
     * counts to 0..31.
     */
    public static int changePointPx1(byte[] point) {
        int sum = 0;
        for (int i = 0; i < point.length; i++) {
            if (point[i] == 1) {//1表示黑色，需要打色，
                sum |= (1 << i);//当1的时候从右往左++
            }
        }
        return sum;
    }

    /**
     * The same doubling as draw2PxPoint makes b[0] the high bit: {1,0,0,0,0,0,0,1} gives 0x81, or
     * -127 as a byte. A shorter array than 8 throws ArrayIndexOutOfBoundsException.
     */
    public static byte changePointPx(byte[] b) {
        byte sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += (b[i] + sum);
        }
        return sum;
    }

    /**
     * 输出图片各像素的RGB值
     *
     * @param bitmap
     */
    public byte[] getPicPx(Bitmap bitmap) {
        // Prints each pixel's red, green and blue values row by row, then returns null instead of
        // byte data.
        int[] pix = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pix, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int R, G, B;
        int colorItem;
        for (int i = 0; i < pix.length; i++) {
            colorItem = pix[i];
            R = (colorItem & 0x00FF0000) >> 16;
            G = (colorItem & 0x0000FF00) >> 8;
            B = colorItem & 0x000000FF;
            System.out.println("r=" + R + ",g=" + G + ",b=" + B);
        }
        return null;
    }
}
