/*
 * Holds one print element's settings and carries it across Android Parcels, including a nested
 * list of child elements that is written and rebuilt recursively through the same CREATOR. The
 * parcel constructor and writeToParcel must read and write the fields in exactly the same sequence
 * and encoding (isFillLine as a byte, isBold as an int), so a new field has to be added to both in
 * step. The barcode fields feed the barcode builder, which multiplies barcodeHeight by 8 and uses
 * a default width when barcodeWidth is 0.
 */
package com.drasaren.bluetooth_print.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PrintData implements Parcelable, Cloneable {

    public String type = PrintTypeEnum.TEXT.getValue();
    public String content;
    public String fontSize;
    public String align;
    public List<PrintData> data;
    public int maxChar;
    public int[] columnWidthRatio;
    public int numColumns = 1;
    public int[] commandIndexs;
    public boolean isFillLine;
    public boolean isBold = false;
    public int width = 0;
    public int widths = 0;
    public int lineGap = -1;
    public int size = -1;
    public int columnWidth_English = 0;
    public int lines = 0;
    public int start_lines = 0;
//barcode:
    public int barcodeWidth = 2;
    public String barcodeType;
    public String barcodeStringPosition;
    public int barcodeHeight = 20;

    public PrintData() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        PrintData printData = null;
        try {
            printData = (PrintData) super.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return printData;
    }

    /**
     * Each read must match the position of the same field in writeToParcel, or every later field
     * is shifted. createTypedArrayList gives null back when a null list was written.
     */
    protected PrintData(Parcel in) {
        type = in.readString();
        content = in.readString();
        fontSize = in.readString();
        align = in.readString();
        data = in.createTypedArrayList(PrintData.CREATOR);
        maxChar = in.readInt();
        columnWidthRatio = in.createIntArray();
        numColumns = in.readInt();
        commandIndexs = in.createIntArray();
        isFillLine = in.readByte() != 0;
        width = in.readInt();
        widths = in.readInt();
        lineGap = in.readInt();
        size = in.readInt();
        columnWidth_English = in.readInt();
        lines = in.readInt();
        start_lines = in.readInt();
        isBold = in.readInt() == 1;
        barcodeType = in.readString();
        barcodeStringPosition = in.readString();
        barcodeHeight = in.readInt();
        barcodeWidth = in.readInt();
    }

    /**
     * Lets Parcel rebuild instances, including every element of the nested data list.
     */
    public static final Creator<PrintData> CREATOR = new Creator<PrintData>() {
        @Override
        public PrintData createFromParcel(Parcel in) {
            return new PrintData(in);
        }

        @Override
        public PrintData[] newArray(int size) {
            return new PrintData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(content);
        dest.writeString(fontSize);
        dest.writeString(align);
        dest.writeTypedList(data);
        dest.writeInt(maxChar);
        dest.writeIntArray(columnWidthRatio);
        dest.writeInt(numColumns);
        dest.writeIntArray(commandIndexs);
        dest.writeByte((byte) (isFillLine ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(widths);
        dest.writeInt(lineGap);
        dest.writeInt(size);
        dest.writeInt(columnWidth_English);
        dest.writeInt(lines);
        dest.writeInt(start_lines);
        dest.writeInt(isBold ? 1 : 0);
        dest.writeString(barcodeType);
        dest.writeString(barcodeStringPosition);
        dest.writeInt(barcodeHeight);
        dest.writeInt(barcodeWidth);
    }

}
