// Stand-in for the Jolimark printer SDK's PrintParameters (see JolimarkPrint).
package com.yingmei.printsdk.bean;

import android.graphics.Bitmap;

public class PrintParameters {
    public static final int PT_THERMAL = 1;
    public static final int PT_DOT24 = 2;

    public Bitmap bitmap;
    public int printType;
    public String printModel;
    public double paper_height;
    public int version;

    public static PrintParameters createBitmapPrint(Bitmap bitmap, int printType) {
        PrintParameters parameters = new PrintParameters();
        parameters.bitmap = bitmap;
        parameters.printType = printType;
        return parameters;
    }
}
