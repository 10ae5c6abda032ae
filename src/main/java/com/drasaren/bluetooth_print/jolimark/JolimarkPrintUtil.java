package com.drasaren.bluetooth_print.jolimark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.drasaren.bluetooth_print.dto.PrintOptionDto;
import com.yingmei.printsdk.JolimarkPrint;
import com.yingmei.printsdk.bean.DeviceInfo;
import com.yingmei.printsdk.bean.PrintCallback;
import com.yingmei.printsdk.bean.PrintParameters;
import com.yingmei.printsdk.bean.TransType;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class JolimarkPrintUtil {

    /**
     * The image file at imagePath is printed. Nothing is sent when the file cannot be decoded into
     * a bitmap.
     */
    public static void printImage(Context context, String imagePath, PrintOptionDto options, PrintCallback callback) {

        Bitmap bitmap = null;
        try {
            // A missing or unreadable file is rethrown as an unchecked exception instead of being
            // reported through the callback.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(imagePath));
            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("文件未找到", "");
            throw new RuntimeException(e);
        } catch (IOException e) {
            Log.e("bitmap转换错误", "");
            throw new RuntimeException(e);
        }

        // decodeStream returns null for data that is not an image. The callback then gets -1.
        if (bitmap == null) {
            callback.printResult(-1, "bitmap转换错误", imagePath);
            return;
        }
        try {
            PrintParameters parameters = PrintParameters.createBitmapPrint(bitmap, PrintParameters.PT_THERMAL);
            // Type 1 replaces the thermal setup with 24-pin dot-matrix parameters and a fixed
            // model and paper height.
            if (options.getType()==1){
                parameters.printType = PrintParameters.PT_DOT24;
                parameters.printModel = "CFP-535";
                parameters.paper_height =139.7;
            }
            parameters.version=1;
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setAddress(options.getAddress());
            deviceInfo.setTransType(TransType.TRANS_CLASSIC);
            // Any exception from building or sending is logged and reported to the callback as -1.
            JolimarkPrint.sendToData(context, deviceInfo, parameters,callback);
        } catch (Exception e) {
            Log.e("打印异常", "");
            callback.printResult(-1, "打印异常", e.toString());
        }
    }
}
