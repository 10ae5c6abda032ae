/*
 * Describes one print item and carries it between Android components as a Parcelable. The type
 * string picks how PrintTask renders the item, typePrint separates text from Base64 images, and
 * data nests child items, which are parceled recursively through CREATOR. Writing to and reading
 * from a Parcel walk the fields in one fixed order, which is not the declaration order.
 */
package io.flutter.plugins.utls.print;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class  PrintData implements  Parcelable, Cloneable {


    /**
     * text:一段文本
     * line：一条分隔线
     * group:打印多个text
     * table:打印表格，需要设置maxChar、columnWidthRatio、numColumns
     * doubleLine:双线
     */
    public String type = "";

    public String content;// 内容

    public String fontSize = "small";

    public String align = "left";

    /**
     * Child items, printed together when type is group; each child is itself a PrintData.
     */
    public ArrayList<PrintData> data;

    public boolean isFillLine;
    /**
     * type=table时，单行最大字符数
     */
    public int maxChar;

    /**
     * type=table时，每一列占的字符宽度比
     */
    public int[] columnWidthRatio;

    /**
     * type=table时，生成的列数
     */
    public int numColumns = 1;


    public String bold = "0";

    public int[] commandIndexs;
    /**
     * typePrint=0,文本<br>typePrint=4,base64图片<br>
     */
    public int typePrint = 0;
    public int width = 0;
    public int widths = 0;
    public int lineGap = -1;
    public int size = -1;
    public int columnWidth_English = 0;
    public int lines = 0;
    public int start_lines = 0;

    public PrintData() {
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares data, columnWidthRatio and
     * commandIndexs with the original; null is returned only if super.clone throws.
     */
    @Override
    public Object clone () throws CloneNotSupportedException {
        PrintData printData = null;
        try {
            printData = (PrintData) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return printData;
    }

    public void prinString(){
        // commandIndexs is concatenated as an array identity rather than its values, and data
        // lists each child by its default toString.
        Log.d("PrintData","type:"+type+
                ",content:"+content+
                ",typePrint:"+typePrint+
                ",prinString align:"+ align+
                ",fontSize:"+ fontSize+
                ",commandIndexs:"+ commandIndexs+
                ",data："+data);
    }

    /**
     * Must read exactly the sequence that writeToParcel writes, with bold last; a new field has to
     * go in at the same position in both methods, or every later field shifts.
     */
    protected PrintData(Parcel parcel) {
        type = parcel.readString();
        content = parcel.readString();
        fontSize = parcel.readString();
        align = parcel.readString();
        // Nested children are rebuilt through the same CREATOR, so a group of groups restores
        // recursively.
        data = parcel.createTypedArrayList(CREATOR);
        maxChar = parcel.readInt();
        columnWidthRatio = parcel.createIntArray();
        numColumns = parcel.readInt();
        commandIndexs = parcel.createIntArray();
        // isFillLine travels as one byte, 1 for true and 0 for false.
        isFillLine = parcel.readByte() != 0;
        typePrint = parcel.readInt();
        width = parcel.readInt();
        widths = parcel.readInt();
        lineGap = parcel.readInt();
        size = parcel.readInt();
        columnWidth_English = parcel.readInt();
        lines = parcel.readInt();
        start_lines = parcel.readInt();
        bold = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(type);
        parcel.writeString(content);
        parcel.writeString(fontSize);
        parcel.writeString(align);
        parcel.writeTypedList(data);
        parcel.writeInt(maxChar);
        parcel.writeIntArray(columnWidthRatio);
        parcel.writeInt(numColumns);
        parcel.writeIntArray(commandIndexs);
        parcel.writeByte((byte) (isFillLine ? 1 : 0));
        parcel.writeInt(typePrint);
        parcel.writeInt(width);
        parcel.writeInt(widths);
        parcel.writeInt(lineGap);
        parcel.writeInt(size);
        parcel.writeInt(columnWidth_English);
        parcel.writeInt(lines);
        parcel.writeInt(start_lines);
        parcel.writeString(bold);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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



}
