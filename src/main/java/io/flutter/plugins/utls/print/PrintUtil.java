/*
 * Turns PrintData items into text lines and control bytes written to a printer OutputStream,
 * measuring every width in single-byte columns against line_byte_size from PrintOption. The
 * private appendShowText pads one line of text to a column width and hands back the text that did
 * not fit, so the single-line, group and table-row printers loop on it until it returns null to
 * wrap text. printOption.getType() picks between two command sets for size and alignment, and for
 * type 1 the group and table printers pause between rows. Tables go through printTable, which
 * checks every row with testDataTable before drawing a top border, each content row with a middle
 * border between rows, and a bottom border. The text and table printers write computed widths,
 * line counts and offsets back into the PrintData objects they receive.
 */
package io.flutter.plugins.utls.print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.drasaren.bluetooth_print.constance.PrintUtilConstant;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class PrintUtil {


    public static final int top=1;
    public static final int center_vertical=2;
    public static final int bottom=3;



    /**
     * Full printable line width in single-byte columns; the constructor replaces this default with
     * printOption's value, and every column width below is derived from it.
     */
    private int line_byte_size = 32;
    private final Context mContext;
    /**
     * getType() chooses the command set (0 or 1; other values send no size or alignment commands)
     * and getEncode() names the charset for text bytes in every printer except printFillLine.
     */
    private PrintOption printOption;
    /**
     * line_byte_size is read once here, while printOption itself is kept and asked for type and
     * encoding on each call.
     */
    public PrintUtil(Context context, PrintOption printOption){
        mContext=context;
        this.printOption=printOption;
        line_byte_size=printOption.getLine_byte_size();
    }

    /**
     * Bold is on only for the exact string "1"; anything else, null included, sends the off
     * command. A failed write is printed and ignored.
     */
    public void setBold(OutputStream outputStream,String bold){
        try {
            if("1".equals(bold)) {
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC E 1",1));
            }else{
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC E 0",1));
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Gives the width multiplier that appendShowText measures text with, mirroring setTextSize:
     * type 0 maps big, middle, small to 4, 2, 1, and type 1 maps big and middle to 2. Unknown
     * sizes or printer types fall back to 1. With type 0 or 1, a null fontSize throws
     * NullPointerException from the string switch.
     */
    public int getTextSize(String fontSize){
        switch (printOption.getType()){
            case 0:
                switch (fontSize){
                    case "big":
                        return 4;
                    case "middle":
                        return 2;
                    case "small":
                        return 1;
                }
                break;
            case 1:
                switch (fontSize){
                    case "big":
                    case "middle":
                        return 2;
                    case "small":
                        return 1;
                }
                break;
        }
        return 1;
    }


    /**
     * Sends the size command matching getTextSize for the same type and name, so printed width
     * agrees with measured width. A name not listed sends nothing and the previous size stays in
     * effect; write failures are printed and swallowed.
     */
    public void setTextSize(OutputStream outputStream,String fontSize){
        try {
            switch (printOption.getType()){
                 case 0:
                     switch (fontSize){
                         case "big":
                             outputStream.write(new byte[]{0x1d,0x21,0x33});
                             Log.d("PrintUtil", "设置四倍字体大小");
                             break;
                         case "middle":
                             outputStream.write(PrintUtilConstant.getInstance().getCommand("GS ! DC1",1));
                             Log.d("PrintUtil", "设置两倍字体大小");
                             break;
                         case "small":
                             outputStream.write(PrintUtilConstant.getInstance().getCommand("GS ! NUL",1));
                             Log.d("PrintUtil", "设置一倍字体大小");
                             break;
                     }
                     break;
                 case 1:
                     switch (fontSize){
                         case "big":
                         case "middle":
                             outputStream.write(PrintUtilConstant.getInstance().getCommand("FS W 1"));
                             Log.d("PrintUtil", "设置两倍字体大小");
                             break;
                         case "small":
                             outputStream.write(PrintUtilConstant.getInstance().getCommand("FS W 0"));
                             Log.d("PrintUtil", "设置一倍字体大小");
                             break;
                     }
                     break;

            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setAlign(OutputStream outputStream,String align){
        try {
            switch (printOption.getType()){
                case 0:
                    switch (align){
                        case "left":
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 0"));
                            Log.d("PrintUtil", "设置左对齐");
                            break;
                        case "center":
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 1"));
                            Log.d("PrintUtil", "设置居中对齐");
                            break;
                        case "right":
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 2"));
                            Log.d("PrintUtil", "设置右对齐");
                            break;
                    }
                    break;
                // For type 1 each alignment is preceded by "ESC I" with a 0 byte and "ESC Q" with
                // line_byte_size/2, e.g. 16 for a 32-column line; write(int) sends only the low 8
                // bits of that value. Unknown align names send nothing for either type.
                case 1:
                    switch (align){
                        case "left":
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC I"));
                            outputStream.write(0);
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC Q"));
                            outputStream.write(line_byte_size/2);
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 0"));
                            Log.d("PrintUtil", "设置左对齐");
                            break;
                        case "center":
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC I"));
                            outputStream.write(0);
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC Q"));
                            outputStream.write(line_byte_size/2);
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 1"));
                            Log.d("PrintUtil", "设置居中对齐");
                            break;
                        case "right":
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC I"));
                            outputStream.write(0);
                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC Q"));
                            outputStream.write(line_byte_size/2);

                            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 2"));
                            Log.d("PrintUtil", "设置右对齐");
                            break;
                    }
                    break;

            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Prints one row made of the pattern repeated as many whole times as its character count fits
     * into line_byte_size, centered in small size: "-=" on 32 columns repeats 16 times. A pattern
     * longer than the line repeats 0 times and gives a row of spaces.
     */
    public boolean printFillLine(OutputStream outputStream,String line){
       if(line==null||line.length()<=0||outputStream==null){
            return false;
        }
       setTextSize(outputStream,"small");

       int line_length=line.length();

       // The count uses characters, not bytes: a one-character double-byte pattern on 32 columns
       // repeats 32 times, 64 bytes, and appendShowText keeps only 16 of them, the rest being
       // dropped because its return value is ignored here.
       int all=line_byte_size/line_length;

       StringBuilder builder=new StringBuilder();

       String content="";
       for(int i=0;i<all;i++){
           content=content+line;
       }
       appendShowText(builder,content,line_byte_size,"center");
        try {
            // Encoded as GB2312 directly, the same charset getBytesLength measures with, rather
            // than printOption's encoding.
            outputStream.write(builder.toString().getBytes("GB2312"));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "print:" + builder.toString());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // False comes back for null or empty input and for a failed write.
        return true;
    }

    /**
     * Prints one PrintData as wrapped lines in a single column, each followed by LF. Size and bold
     * go out first so the printer state matches the multiplier appendShowText measures with.
     */
    public void printTextSingleLine(OutputStream outputStream,PrintData printData){

        if(printData==null){
            return;
        }

        setTextSize(outputStream,printData.fontSize);
        setBold(outputStream,printData.bold);

       // Width 0 takes the whole line; otherwise the column is width/widths of the line, e.g. 32
       // columns with width 1 of widths 2 gives 16. widths 0 divides by line_byte_size, so width
       // is then read as a column count: 32*10/32 = 10.
       if(printData.width==0){
           printData.columnWidth_English=line_byte_size;
       }else{
           printData.columnWidth_English=line_byte_size*printData.width/(printData.widths==0?line_byte_size:printData.widths);
       }


        ArrayList<String> result=new ArrayList<>();
        printData.lines=0;
        String content=printData.content;
        // appendShowText returns the unplaced remainder or null, so each pass yields one printed
        // line and lines ends as the line count; the alignment applies to every wrapped line here.
        // Null content gives no lines at all.
        while(content!=null){
            StringBuilder builder=new StringBuilder();
            content=appendShowText(builder,content,printData.columnWidth_English,printData.align,printData.fontSize);
            result.add(builder.toString());
            printData.lines++;
        }

        try {
            for(String line:result){
                outputStream.write(line.getBytes(printOption.getEncode()));
                outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
                Log.d("PrintUtil", "printTextSingleLine "+line);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints several PrintData items side by side as columns, wrapping each column separately and
     * then writing row by row. widths is the total the items' width values are shares of;
     * printTextGroup passes printData.widths or line_byte_size.
     */
    public void printTextGroupLine(OutputStream outputStream, ArrayList<PrintData> printDataArrayList,int widths){

        // Items with width 0 share the line equally and those at an index below remain take one
        // extra column, e.g. 32 over 3 items gives 11, 11, 10. An empty list throws
        // ArithmeticException here, outside the try.
        int remain=line_byte_size%printDataArrayList.size();//每列的前remain列加 1 个英文字节

        for(int i=0;i<printDataArrayList.size();i++){
            PrintData printData=printDataArrayList.get(i);
            if(printData.width==0){
                printData.columnWidth_English=line_byte_size/printDataArrayList.size();
                if(i<remain){
                    printData.columnWidth_English=printData.columnWidth_English+1;
                }
            }else{
                // Sized items get width/widths of the line, e.g. 32*2/4 = 16.
                printData.columnWidth_English=line_byte_size*printData.width/(widths);
            }
        }

        //由于可能出现文字换行 故垂直方向 同一行的列可能出现总行数不一致。
        ArrayList<ArrayList<String>> reCollection=new ArrayList<>();
        int max_lines=0;
        for(int i=0;i<printDataArrayList.size();i++){
            PrintData printData=printDataArrayList.get(i);
            printData.lines=0;
            String content=printData.content==null?"":printData.content;
            ArrayList<String> arrayList=new ArrayList<>();//存放一列的多行数据
            String align=printData.align;//不换行时才可使用align 当前行无法换行不可使用居中或者右对其
            while(content!=null){
                StringBuilder builder=new StringBuilder();
                content=appendShowText(builder,content,printData.columnWidth_English,align,printData.fontSize);
                arrayList.add(builder.toString());
                printData.lines++;
                align="left";
            }
            reCollection.add(arrayList);
            // The tallest column sets how many printed rows the group takes.
            if(printData.lines>max_lines){
                max_lines=printData.lines;
            }
        }

        try {
            //按行输出
            ArrayList<ArrayList<PrintData>> toDatasPrint=new ArrayList<>();
            // Builds one list per printed row holding a clone of each item, whose content is set
            // to that column's line for the row. start_lines is read from each item and not set
            // here: a column shows blank before its start_lines and after its own lines run out.
            for(int i=0;i<max_lines;i++){
                ArrayList<PrintData> datas=new ArrayList<>();
                for(int j=0;j<printDataArrayList.size();j++){
                    PrintData line_data=(PrintData)printDataArrayList.get(j).clone();
                    if(i<line_data.start_lines||i-line_data.start_lines>=reCollection.get(j).size()){
                        line_data.content="";
                    }else{
                        line_data.content=reCollection.get(j).get(i-line_data.start_lines);
                    }
                    datas.add(line_data);
                }
                toDatasPrint.add(datas);
            }

            for(ArrayList<PrintData> arrayList:toDatasPrint){

                String content_log="";
                for(PrintData column_data:arrayList){
                    // Size and bold are sent per column, since columns can differ, and each stored
                    // line passes through appendShowText again with center, which pads the blank
                    // cells with spaces toward the column width so the following columns keep
                    // their place.
                    setTextSize(outputStream,column_data.fontSize);
                    setBold(outputStream,column_data.bold);
                    StringBuilder builder=new StringBuilder();
                    appendShowText(builder,column_data.content,column_data.columnWidth_English,"center",column_data.fontSize);
                    outputStream.write(builder.toString().getBytes(printOption.getEncode()));
                    Log.d("PrintUtil", "printTextGroupLine column:"+builder.toString());
                    content_log=content_log+builder.toString();
                }
                Log.d("PrintUtil", "content_log "+content_log);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
                // The sleep sits inside the try, so an interrupt or a failed write lands in the
                // catch below and the remaining rows are not printed.
                if(printOption.getType()==1){
                    //类型1的打印机每行之间暂停
                    Thread.sleep(300);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a "group" PrintData whose data list holds the columns, but only after testDataGroup
     * accepts it.
     */
    public void printTextGroup(OutputStream outputStream, PrintData printData){

        if(printData==null){
            return;
        }

        // The toast is posted to the main looper so it can be shown whichever thread runs the
        // print.
        if(!testDataGroup(printData)){
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "数据异常 请检查设置的模板是否与打印机相对应", Toast.LENGTH_LONG).show());
            Log.e("PrintUtil", "数据异常");
            return;
        }


        // These group-level commands are followed by printTextGroupLine's per-column size and bold
        // commands, which take over before any text goes out.
        setTextSize(outputStream,printData.fontSize);
        setBold(outputStream,printData.bold);
        printTextGroupLine(outputStream,printData.data,printData.widths==0?line_byte_size:printData.widths);
    }

    /**
     * Prints a "table" PrintData: each entry of data is one table row whose own data list holds
     * its cells. Every row is checked before anything is written, so one bad row prints nothing
     * and returns null; otherwise printData is returned, also when the type is not "table", there
     * are no rows or a write fails.
     */
    public PrintData printTable(OutputStream outputStream, PrintData printData){

        if(printData==null){
            return null;
        }
        try {
            if("table".equals(printData.type)){
                if(printData.data!=null&&printData.data.size()>0){
                    for(int i=0;i<printData.data.size();i++){
                        boolean result= testDataTable(printData.columnWidthRatio,printData.data.get(i).data);
                        if(!result){
                            Log.e("PrintUtil", "数据异常");
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "数据异常 请检查设置的模板是否与打印机相对应", Toast.LENGTH_LONG).show());
                            return null;
                        }
                    }

                    outputStream.write(new byte[]{0x1c, 0x76, 1});
                    // Order matters: top border and first row, then for each later row a middle
                    // border built from the row above and the row below, then the bottom border
                    // from the last row, so every junction matches the cell edges on both sides.
                    printTableBegin(outputStream,printData.columnWidthRatio,printData.data.get(0).data);
                    printTableContentLine(outputStream,printData.columnWidthRatio,printData.data.get(0).data,2);
                    for(int i=1;i<printData.data.size();i++){//按多行数据需求
                        //打印上边界线
                        printTableMid(outputStream,printData.columnWidthRatio,printData.data.get(i-1).data,printData.data.get(i).data);
                        printTableContentLine(outputStream,printData.columnWidthRatio,printData.data.get(i).data,2);
                        // Type 1 pauses 600 ms after each row from the second on; an interrupt or
                        // write failure ends the table in the catch, without the bottom border.
                        if(printOption.getType()==1){
                            //类型1的打印机每行之间暂停
                            Thread.sleep(600);
                        }
                    }

                    printTableEnd(outputStream,printData.columnWidthRatio,printData.data.get(printData.data.size()-1).data);


                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        Log.d("PrintUtil", "printTable end");
        return printData;

    }

    /**
     * Draws the top border. Column i is drawn as columnWidthRatio[i]/2 characters, a corner or
     * junction followed by dashes (odd ratios round down, so 7 gives 3), and the last column adds
     * the closing corner. A junction appears only where a cell edge meets the column edge, so a
     * cell spanning several columns shows an unbroken line.
     */
    public void printTableBegin(OutputStream outputStream,int[] columnWidthRatio,ArrayList<PrintData> dataArrayList){
        try {
            StringBuilder builder=new StringBuilder();
            int index_data_cur=-1;
            int index_cur=-1;
            int sum_columnWidth_data=0;
            int sum_columnWidth=0;
            for(int i=0;i<columnWidthRatio.length;i++) {
                int column_width_english=columnWidthRatio[i]/2;
                if(i==0) {
                    builder.append("┌");
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                }else if(i==columnWidthRatio.length-1) {
                    // sum_columnWidth is the right edge of the columns drawn so far and
                    // sum_columnWidth_data the right edge of the current cell; equal values mean a
                    // cell ends here. Example ratio {8,8,16} with cells spanning 2 and 1: "┌───",
                    // then "────" because the first cell reaches 16, not 8, then "┬", seven dashes
                    // and "┐".
                    if(sum_columnWidth_data==sum_columnWidth) {
                        builder.append("┬");
                    }else {
                        builder.append("─");
                    }
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                    builder.append("┐");
                }else {
                    if(sum_columnWidth_data==sum_columnWidth) {
                        builder.append("┬");
                    }else {
                        builder.append("─");
                    }
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                }
                // Once the column edge passes the current cell's edge, the next cell is taken and
                // the ratios of its numColumns columns are added to find where it ends. Running
                // out of cells or columns is logged and drawing carries on.
                sum_columnWidth=sum_columnWidth+columnWidthRatio[i];
                if(sum_columnWidth_data<sum_columnWidth) {
                    //该列是下一个数据的起始列
                    index_data_cur++;
                    if(index_data_cur>=dataArrayList.size()) {
                        Log.e("PrintUtil", "数据异常 index_data_cur>=data_cur.size()");
                    }else {
                        for(int j=0;j<dataArrayList.get(index_data_cur).numColumns;j++) {
                            if(index_cur+1>=columnWidthRatio.length) {
                                Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                            }else {
                                index_cur++;
                                sum_columnWidth_data=sum_columnWidth_data+columnWidthRatio[index_cur];
                            }
                        }
                    }

                }
            }

            outputStream.write(builder.toString().getBytes(printOption.getEncode()));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "printTableBegin:"+builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the border between two rows, choosing each inner junction from whether the row above
     * (before) and the row below (after) have a cell edge there: both gives ┼, only above ┴, only
     * below ┬, neither ─.
     */
    public void printTableMid(OutputStream outputStream,int[] columnWidthRatio,ArrayList<PrintData> before,ArrayList<PrintData> after){

        try {
            int index_data_before=-1;
            int index_data_after=-1;

            int index_cur_before=-1;
            int index_cur_after=-1;

            int sum_columnWidth_before=0;
            int sum_columnWidth_after=0;
            int sum_columnWidth=0;

            StringBuilder builder=new StringBuilder();
            for(int i=0;i<columnWidthRatio.length;i++) {
                int column_width_english=columnWidthRatio[i]/2;
                if(i==0) {
                    builder.append("├");
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                }else if(i==columnWidthRatio.length-1) {
                    // Example ratio {8,8,16}, above spanning {2,1}, below spanning {1,2}: the edge
                    // at 8 ends only the lower cell and gets ┬, the edge at 16 ends only the upper
                    // cell and gets ┴.
                    if(sum_columnWidth_before==sum_columnWidth&&sum_columnWidth_after==sum_columnWidth) {
                        builder.append("┼");
                    }else if(sum_columnWidth_before==sum_columnWidth) {
                        builder.append("┴");
                    }else if(sum_columnWidth_after==sum_columnWidth) {
                        builder.append("┬");
                    }else {
                        builder.append("─");
                    }
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                    builder.append("┤");
                }else {
                    if(sum_columnWidth_before==sum_columnWidth&&sum_columnWidth_after==sum_columnWidth) {
                        builder.append("┼");
                    }else if(sum_columnWidth_before==sum_columnWidth) {
                        builder.append("┴");
                    }else if(sum_columnWidth_after==sum_columnWidth) {
                        builder.append("┬");
                    }else {
                        builder.append("─");
                    }
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                }
                sum_columnWidth=sum_columnWidth+columnWidthRatio[i];
                // Each side keeps its own cell index and edge, advanced the same way as in
                // printTableBegin.
                if(sum_columnWidth_before<sum_columnWidth) {
                    //该列是非初始上边数据的起始列
                    index_data_before++;
                    // Each row's numColumns must add up to columnWidthRatio.length, as
                    // testDataTable checks; a row covering fewer columns would run past its list
                    // here.
                    for(int j=0;j<before.get(index_data_before).numColumns;j++) {
                        if(index_cur_before+1>=columnWidthRatio.length) {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }else {
                            index_cur_before++;
                            sum_columnWidth_before=sum_columnWidth_before+columnWidthRatio[index_cur_before];
                        }
                    }
                }
                if(sum_columnWidth_after<sum_columnWidth) {
                    //该列是非初始下边数据的起始列
                    index_data_after++;
                    for(int j=0;j<after.get(index_data_after).numColumns;j++) {
                        if(index_cur_after+1>=columnWidthRatio.length) {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }else {
                            index_cur_after++;
                            sum_columnWidth_after=sum_columnWidth_after+columnWidthRatio[index_cur_after];
                        }
                    }
                }

            }
            outputStream.write(builder.toString().getBytes(printOption.getEncode()));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "printTableMid "+builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Draws the bottom border with the same edge walk as printTableBegin, using the last row's
     * cells and └, ┴ and ┘.
     */
    public void printTableEnd(OutputStream outputStream,int[] columnWidthRatio,ArrayList<PrintData> dataArrayList){
        try {
            StringBuilder builder=new StringBuilder();
            int index_data_cur=-1;
            int index_cur=-1;
            int sum_columnWidth_data=0;
            int sum_columnWidth=0;
            for(int i=0;i<columnWidthRatio.length;i++) {
                int column_width_english=columnWidthRatio[i]/2;
                if(i==0) {
                    builder.append("└");
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                }else if(i==columnWidthRatio.length-1) {
                    if(sum_columnWidth_data==sum_columnWidth) {
                        builder.append("┴");
                    }else {
                        builder.append("─");
                    }
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }
                    builder.append("┘");
                }else {
                    if(sum_columnWidth_data==sum_columnWidth) {
                        builder.append("┴");
                    }else {
                        builder.append("─");
                    }
                    for(int j=0;j<column_width_english-1;j++) {
                        builder.append("─");
                    }

                }
                sum_columnWidth=sum_columnWidth+columnWidthRatio[i];
                if(sum_columnWidth_data<sum_columnWidth) {
                    //该列是下一个数据的起始列
                    index_data_cur++;
                    for(int j=0;j<dataArrayList.get(index_data_cur).numColumns;j++) {
                        if(index_cur+1>=columnWidthRatio.length) {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }else {
                            index_cur++;
                            sum_columnWidth_data=sum_columnWidth_data+columnWidthRatio[index_cur];
                        }
                    }
                }
            }

            outputStream.write(builder.toString().getBytes(printOption.getEncode()));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "printTableEnd "+builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one table row, wrapping each cell inside its span, centering cells vertically and
     * framing them with "│".
     */
    public void printTableContentLine(OutputStream outputStream,int[] columnWidthRatio,ArrayList<PrintData> dataArrayList, int edgeWidth){
        try {
            int index_cur=-1;
            //先计算出每格的英文字节数
            for(int i=0;i<dataArrayList.size();i++) {
                PrintData data=dataArrayList.get(i);
                for(int j=0;j<dataArrayList.get(i).numColumns;j++) {
                    if(index_cur+1>=columnWidthRatio.length) {
                        Log.e("PrintUtil", "跨列超过最大列数");
                    }else {
                        index_cur++;
                        data.columnWidth_English=data.columnWidth_English+columnWidthRatio[index_cur];
                    }
                }
                data.columnWidth_English=data.columnWidth_English-2;//减边界

                if(data.columnWidth_English%2==1) {
                    data.columnWidth_English--;
                }
                // A cell too narrow for any text ends the method before anything of this row is
                // printed when it has content; an empty cell of that width is let through.
                if(data.columnWidth_English<=0) {
                    if(dataArrayList.get(i).content.length()>0) {
                        Log.e("PrintUtil", "计算异常：columnWidth_English<=0 content:"+data.content);
                        return;
                    }
                }
            }

            //找出最大行数
            ArrayList<ArrayList<String>> reCollection=new ArrayList<>();
            int max_lines=0;
            for(PrintData data:dataArrayList) {
                // Null content becomes "", so the loop below runs at least once per cell and every
                // cell adds a list, keeping reCollection indexes in step with dataArrayList.
                if(data.content==null) {
                    data.content="";
                }
                data.lines=0;
                String content=data.content;
                //由于可能出现文字换行 故垂直方向 同一行的列可能出现总行数不一致。
                ArrayList<String> arrayList=new ArrayList<>();//存放一列的多行数据
                while(content!=null){
                    StringBuilder builder=new StringBuilder();
                    content=appendShowText(builder,content,data.columnWidth_English,"center");
                    arrayList.add(builder.toString());
                    data.lines++;
                }
                if(arrayList.size()>0) {
                    reCollection.add(arrayList);
                    if(data.lines>max_lines) {
                        max_lines=data.lines;
                    }
                }


            }


            //单元格垂直居中处理 (max_lines-line)/2
            for(PrintData data:dataArrayList) {
                // Each cell starts (max_lines - lines)/2 rows down, e.g. a one-line cell beside a
                // three-line cell prints on the middle row, and beside a four-line cell on the
                // second row.
                data.start_lines=(max_lines-data.lines)/2;
            }


            //按行输出
            ArrayList<ArrayList<PrintData>> toDatasPrint=new ArrayList<>();
            // Same row assembly as printTextGroupLine: a cell is blank above its start_lines and
            // below its own lines.
            for(int i=0;i<max_lines;i++){
                ArrayList<PrintData> datas=new ArrayList<>();
                for(int j=0;j<dataArrayList.size();j++){
                    PrintData line_data=(PrintData)dataArrayList.get(j).clone();
                    if(i<line_data.start_lines||i-line_data.start_lines>=reCollection.get(j).size()){
                        line_data.content="";
                    }else{
                        line_data.content=reCollection.get(j).get(i-line_data.start_lines);
                    }
                    datas.add(line_data);
                }
                toDatasPrint.add(datas);
            }

            for(ArrayList<PrintData> arrayList:toDatasPrint) {
                StringBuilder builder=new StringBuilder();
                for(PrintData printData :arrayList) {
                    // Each cell is preceded by "│" and the row closes with one more, so n cells
                    // give n+1 bars; each cell's width already had 2 taken off for its leading
                    // bar.
                    builder.append("│");  appendShowText(builder,printData.content,printData.columnWidth_English,"center");
                }
                builder.append("│");
                outputStream.write(builder.toString().getBytes(printOption.getEncode()));
                outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
                Log.d("PrintUtil", "printTableContent "+builder.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A row passes when its cells' numColumns cover the ratio columns exactly. numColumns 0 takes
     * no column.
     */
    public boolean testDataTable(int[] columnWidthRatio,ArrayList<PrintData> dataArrayList)
    {
        if(columnWidthRatio==null||columnWidthRatio.length==0) {
            Log.d("PrintUtil", "columnWidthRatio==null||columnWidthRatio.length==0");
            return false;
        }
        if(dataArrayList==null||dataArrayList.size()==0) {
            Log.d("PrintUtil", "dataArrayList==null||dataArrayList.size()==0");
            return false;
        }
        int sum_columnWidth=0;
        for(int i=0;i<columnWidthRatio.length;i++) {
            sum_columnWidth=sum_columnWidth+columnWidthRatio[i];
        }
        // Example with ratio {8,8,16}: cells spanning 2 and 1 reach index 2 and sum 32, which
        // passes; 1 and 1 sum only 16 and fail; 2 and 2 step to index 3 and fail at once.
        int index_cur=-1;
        int sum_columnWidth_data=0;
        for(int i=0;i<dataArrayList.size();i++) {
            for(int j=0;j<dataArrayList.get(i).numColumns;j++) {

                index_cur++;
                if(index_cur>=columnWidthRatio.length) {
                    Log.d("PrintUtil", "数据异常 跨列超过最大列数 dataArrayList 第"+i+"个数据 :"+dataArrayList.get(i).content);
                    return false;
                }
                sum_columnWidth_data=sum_columnWidth_data+columnWidthRatio[index_cur];
            }
        }
        if(sum_columnWidth_data!=sum_columnWidth) {
            //数据与列宽不符 无法打印
            Log.e("PrintUtil", "sum_columnWidth_data!=sum_columnWidth");
            return false;
        }

        return true;
    }


    /**
     * A "group" PrintData needs at least one column, and the columns' width values must not add up
     * past printData.widths, or past line_byte_size when widths is 0: on 32 columns, 10, 10 and 12
     * pass while 10, 10 and 13 fail. Columns with width 0 add nothing here though they get an
     * equal share when printed.
     */
    public boolean testDataGroup(PrintData printData){


        if(printData==null){
            Log.d("PrintUtil", "printData==null");
        }else {
            // Only "group" data is checked; null input or another type returns true.
            if(!"group".equals(printData.type)) {
                Log.d("PrintUtil", "!\"group\".equals(printData.type)||printData.data==null");
            }else {
                if(printData.data==null||printData.data.size()==0) {
                    Log.d("PrintUtil", "dataArrayList==null||dataArrayList.size()==0");
                    return false;
                }


                int widths=0;
                for(PrintData data:printData.data) {
                    widths=widths+data.width;
                }

                if(printData.widths==0){
                    if(widths>line_byte_size) {
                        //数据太长 无法打印
                        Log.e("PrintUtil", "widths>line_byte_size");
                        return false;
                    }
                }else{
                    if(widths>printData.widths) {
                        //数据太长 无法打印
                        Log.e("PrintUtil", "各列所占比例总和大于总比例 widths>printData.widths");
                        return false;
                    }
                }



            }
        }
        return true;
    }


    /**
     * 获取打印行 可显示的文本
     */
    private String appendShowText(StringBuilder builder, String content, int columnWidth_English, String align){
        return appendShowText( builder,  content,  columnWidth_English,  align,"small");
    }

    /**
     * Appends one line of content to builder, padded toward columnWidth_English columns, and
     * returns the text left for the next line, or null once everything fits. A null builder
     * returns content unchanged and appends nothing.
     */
    private String appendShowText(StringBuilder builder, String content, int columnWidth_English, String align,String fontSize){
        if(builder==null) {
            return content;
        }

        int content_length=getBytesLength(content);
        int textSize=getTextSize(fontSize);
        // content_length is in GB2312 bytes and textSize is the width multiplier from getTextSize,
        // so manySpace is the number of free columns, and each space printed at this size covers
        // textSize of them. Example: width 10, "abc", small size gives 7 free columns; for center
        // that is left 3 and right 1.
        int manySpace=columnWidth_English-(content_length*textSize);
        String nextContent=null;
        int left;
        int right;
        if(manySpace<0){
            //需要截断 存在文本无法完全显示的情况
            // A column narrower than the first character still takes it, so every pass consumes text.
            int bytelength=Math.max(columnWidth_English/textSize,content.charAt(0)>255?2:1);
            // Example: width 10, small size, "abcdefghijkl" keeps "abcdefghij" and returns "kl". A
            // double-byte character is never split: width 5 with "中文字" keeps "中文" (4 bytes) and
            // returns "字", and the one free column becomes a trailing space.
            nextContent=subStringEndByBytes(content, bytelength);
            content=subStringByBytes(content, bytelength);
            content_length=getBytesLength(content);
            manySpace=columnWidth_English-(content_length*textSize);
            left=manySpace/(2*textSize);
            right=manySpace%(2*textSize);

        }else{
            left=manySpace/(2*textSize);
            right=manySpace%(2*textSize);
        }

        // right and left pad with manySpace/textSize spaces on one side, since each space at that
        // size spans textSize columns. Any other align value appends nothing, not even the text,
        // though the remainder is still returned; a null align throws NullPointerException.
        switch (align) {
            case "right"://右对齐
                for (int i = 0; i < manySpace/textSize; i++) {
                    builder.append(" ");
                }

                builder.append(content);
                break;
            case "left":
                builder.append(content);
                for (int i = 0; i < manySpace/textSize; i++) {
                    builder.append(" ");
                }

                break;

            // With size 1 this puts left spaces on both sides plus one more when manySpace is odd,
            // e.g. 7 gives 3 spaces, the text, then 4 spaces.
            case "center"://居中
                for(int i=0;i<left;i++){
                    builder.append(" ");
                }
                builder.append(content);
                for(int i=0;i<left;i++){
                    builder.append(" ");
                }
                if(right==1) {
                    builder.append(" ");
                }
                break;
        }


         // Returning null is what ends the wrapping loops in the callers.
         if(nextContent!=null) {
             return nextContent;
         }
         return null;
    }


    /**
     * Sends the page length as two bytes, low then high, after two fixed commands. Example:
     * itemWidth 30 gives (int)(16800.0 / 762) = 22, sent as 22 and then 0.
     */
    public void setPageLength(OutputStream outputStream, int itemWidth) {
        try {
            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC ( U 1 0"));
            outputStream.write(0x3c);
            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC ( C 2 0"));

            int pageLength = (int) (16800.0 / (itemWidth * 25.4));
            int pageLength_L = pageLength % 256;
            int pageLength_H = pageLength / 256;
            outputStream.write(pageLength_L);
            outputStream.write(pageLength_H);
            Log.d("PrintUtil", "设定页长 pageLength:" + pageLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Widths across this class are measured in GB2312 bytes, whatever charset printOption names;
     * null counts as 0.
     */
    private static int getBytesLength(String content) {
        if(content==null) {
            return 0;
        }
        return content.getBytes(Charset.forName("GB2312")).length;

    }

    /**
     * Returns the longest prefix whose estimated byte count fits in bytes, counting chars above
     * 255 as 2 and others as 1, or the whole text if it all fits. Example: "a中b" with 2 bytes
     * gives "a".
     */
    public static String subStringByBytes(String text,int bytes){
        if(text==null||text.length()==0) {
            return text;
        }
        int length=0;
        String result=text;
        for(int i=0;i<text.length();i++){
            if(text.charAt(i)>255){
                length=length+2;
            }else{
                length=length+1;
            }
            if(length>bytes){
                result=text.substring(0, i);
                break;
            }
        }

        return result;
    }

    public static String subStringByBytes(String text,int start_index,int bytes){
        if(text==null||text.length()==0) {
            return text;
        }
        int length=0;
        String result=text;
        for(int i=start_index;i<text.length();i++){
            if(text.charAt(i)>255){
                length=length+2;
            }else{
                length=length+1;
            }
            if(length>bytes){
                result=text.substring(0, i);
                break;
            }
        }

        return result;
    }

    /**
     * Returns what subStringByBytes leaves out for the same arguments, the suffix from the first
     * character that no longer fits: "a中b" with 2 gives "中b". It returns null when the whole text
     * fits.
     */
    public static String subStringEndByBytes(String text,int bytes){
        if(text==null||text.length()==0) {
            return text;
        }
        int length=0;
        String result="";
        for(int i=0;i<text.length();i++){
            if(text.charAt(i)>255){
                length=length+2;
            }else{
                length=length+1;
            }
            if(length>bytes){
                result=text.substring(i);
                return result;
            }
        }
        return null;
    }


    /**
     * Builds a three-byte command whose last byte is the argument; the cast keeps only its low 8
     * bits, so 300 becomes 44.
     */
    public static byte[] getCommand_newlines(int newlines) {
        return new byte[]{0x1b,0x64,(byte)newlines};
    }

    /**
     * Same three-byte form, with the gap count cast to a byte as the last byte.
     */
    public static byte[] getCommand_setLineGap(int gaps) {
        return new byte[]{0x1b,0x33,(byte)gaps};
    }

    /**
     * Same three-byte form, with the size cast to a byte as the last byte.
     */
    public static byte[] getCommand_setTextSize(int size) {
        return new byte[]{0x1b,0x21,(byte)size};
    }

    /**
     * Four bytes, with the size cast to a byte and repeated in both last positions.
     */
    public static byte[] getCommand_setTextSize2(int size) {
        return new byte[]{0x1b,0x58,(byte)size,(byte)size};
    }


}
