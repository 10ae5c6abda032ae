/*
 * Turns print data into bytes on a printer OutputStream: font, bold and alignment commands chosen
 * by the printer type in printOption, and text laid out in fixed-width lines. Widths are counted
 * in GB2312 bytes against line_byte_size, and the text layout paths pad and wrap through
 * appendShowText, which writes one padded line and returns the text that did not fit. printTable
 * checks every row with checkDataTable, then draws the top border, each row's content, a middle
 * border between rows and the bottom border with box-drawing characters. Layout results such as
 * columnWidth_English, lines and start_lines are written onto the caller's PrintData objects. Most
 * methods print and swallow I/O errors; printTextLabel and printBarcode1d pass them to the caller.
 */
package com.drasaren.bluetooth_print.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.drasaren.bluetooth_print.constance.BarcodeType;
import com.drasaren.bluetooth_print.constance.PrintUtilConstant;
import com.drasaren.bluetooth_print.dto.PrintData;
import com.drasaren.bluetooth_print.dto.PrintOptionDto;
import com.drasaren.bluetooth_print.dto.PrintTypeEnum;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrintUtil {
    public static final int bottom = 3;
    public static final int center_vertical = 2;
    public static final int top = 1;
    private final Context mContext;
    private PrintOptionDto printOption;
    /**
     * Line width budget in GB2312 byte units. Every column width, fill line and alignment margin
     * below is derived from it.
     */
    private int line_byte_size;// 每一行打印的字符个数

    public PrintUtil(Context context, PrintOptionDto printOption ) {
        mContext = context;
        this.printOption = printOption;
        // DensityUtil derives the count from printOption, and nothing recomputes it after
        // construction.
        line_byte_size = DensityUtil.getPrintPageFontACount(this.printOption);
    }

    public void setBold(OutputStream outputStream, boolean is_bold) {
        // The command is chosen and written in one step. An IOException is printed and swallowed,
        // so callers keep writing the rest of the job.
        try {
            // 根据类型获取不同的命令字节数组
            byte[] setBold = is_bold
                    ? PrintUtilConstant.getInstance().getCommand("ESC E 1", 1) // 设置加粗
                    : PrintUtilConstant.getInstance().getCommand("ESC E 0", 1); // 取消加粗
            outputStream.write(setBold);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getTextSize(String fontType) {
        // Returns the width multiplier appendShowText uses for padding and wrapping. An
        // unrecognised name keeps the default of 1.
        int font_size = 1;
        switch (fontType) {
            // 小号字体
            case "small":
                font_size = 1;
                break;

            // 中号字体
            case "middle":
                font_size = 2;
                break;

            // 大号字体
            case "big":
                // With printer type 1, big counts as 2, in line with setZhenShiTextSize, which
                // sends the same double-size command for middle and big. Other types count big as
                // 4.
                font_size = printOption.getType( ) != 1 ? 4 : 2;
                break;

            default:
                break;
        }
        return font_size;
    }

    public void setTextSize(OutputStream outputStream, String fontType) {
        try {
            // Only types 0 and 1 are handled. Any other type writes no size command, while
            // getTextSize still reports a multiplier for layout.
            int type = printOption.getType( );
            if (type == 0) {
                // 热敏打印机指令
                setReMinTextSize(outputStream, fontType);
            } else if (type == 1) {
                // 针式打印机指令
                setZhenShiTextSize(outputStream, fontType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setZhenShiTextSize(OutputStream outputStream, String fontType) throws IOException {
        // Font names other than the three listed write nothing, so the printer stays at its
        // previous size.
        switch (fontType) {
            // 小号字体
            case "small":
                // 设置一倍字体大小
                outputStream.write(PrintUtilConstant.getInstance().getCommand("FS W 0"));
                Log.d("PrintUtil", "设置一倍字体大小");
                break;
            // 中号字体
            // 针式打印机把中号也当作双倍
            case "middle":
            case "big":
                // 设置两倍字体大小
                outputStream.write(PrintUtilConstant.getInstance().getCommand("FS W 1"));
                Log.d("PrintUtil", "设置两倍字体大小");
                break;
            default:
                break;
        }
    }

    /**
     * Unlike small and middle, the big case writes its three command bytes directly instead of
     * looking them up in PrintUtilConstant. Unknown names write nothing.
     */
    private void setReMinTextSize(OutputStream outputStream, String fontType) throws IOException {
        switch (fontType) {
            // 小号字体
            case "small":
                // 设置一倍字体大小
                outputStream.write(PrintUtilConstant.getInstance().getCommand("GS ! NUL", 1));
                Log.d("PrintUtil", "设置一倍字体大小");
                break;

            // 中号字体
            case "middle":
                // 设置两倍字体大小
                outputStream.write(PrintUtilConstant.getInstance().getCommand("GS ! DC1", 1));
                Log.d("PrintUtil", "设置两倍字体大小");
                break;
            // 大号字体
            case "big":
                // 设置四倍字体大小
                outputStream.write(new byte[]{29, 33, 51});
                Log.d("PrintUtil", "设置四倍字体大小");
                break;

            default:
                break;
        }
    }

    /**
     * 获取空行
     *
     * @return
     */
    public static byte[] getCommandEmptyLines(int n) {
        // The count is cast to a byte, so only its low 8 bits reach the printer; 256 sends the
        // same byte as 0.
        return new byte[]{0x1B, 0x64, (byte) n};
    }

    /**
     * 打印分割线;
     *
     * @return
     */
    public boolean printFillLine(OutputStream out, String fillStr) {
        // Returns false without writing when the pattern is null or empty or there is no stream.
        // True means both the line and its line feed were written.
        if (fillStr == null || fillStr.isEmpty()) {
            return false;
        }
        if (out == null) {
            return false;
        }
        // Size is forced to small first, because the padding below is computed with the small
        // multiplier of 1.
        setTextSize(out, "small");
        int strLength = fillStr.length();
        // The repeat count uses the pattern's char count, not its byte count. With a 32-wide line,
        // "-=" repeats 16 times to fill 32 bytes exactly, while a pattern longer than the line
        // repeats 0 times and prints a blank padded line.
        int count = line_byte_size / strLength;
        StringBuilder buffer = new StringBuilder();
        String reallystr = "";
        for (int i = 0; i < count; i++) {
            reallystr += fillStr;
        }
        // The leftover returned by appendShowText is ignored, so any part of the repeated pattern
        // wider than the line is dropped rather than wrapped.
        appendShowText(buffer, reallystr, line_byte_size, "center");
        try {
            // Written in GB2312 regardless of printOption's encoding. A failed write is logged
            // and returns false.
            out.write(buffer.toString().getBytes("GB2312"));
            out.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "print:" + buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 打印一行文本;
     *
     * @param printData
     */
    public void printTextSingleLine(OutputStream out, PrintData printData) {
        // A null entry is skipped with nothing written, not even the size or bold command.
        if (printData == null) {
            return;
        }

        setTextSize(out, printData.fontSize);

        setBold(out, printData.isBold);

        if (printData.width == 0) {
            printData.columnWidth_English = line_byte_size;
        } else if (printData.widths == 0) {
            printData.columnWidth_English = printData.width;
        } else {
            printData.columnWidth_English = line_byte_size * printData.width / printData.widths;
        }
        ArrayList<String> lines = new ArrayList<>();
        // columnWidth_English and lines are written back onto the caller's PrintData, so the
        // object carries the layout of its last print.
        printData.lines = 0;
        String left_content = printData.content;
        // Each pass appends one padded line and returns the text still left, ending on null. Null
        // content yields no lines at all, while empty content yields one line of spaces. Every
        // wrapped line keeps the entry's alignment.
        while (left_content != null) {
            StringBuilder builder = new StringBuilder();
            left_content = appendShowText(builder, left_content, printData.columnWidth_English, printData.align, printData.fontSize);
            lines.add(builder.toString());
            printData.lines++;
        }
        try {
            for (String str :
                    lines) {
                // Widths were measured with GB2312 byte counts, while the bytes sent use
                // printOption's encoding. Lines written before an exception stay sent.
                out.write(str.getBytes(printOption.getEncode( )));
                out.write(PrintUtilConstant.getInstance().getCommand("LF"));
                Log.d("PrintUtil", "printTextSingleLine " + str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 打印标签
     *
     * @throws IOException
     */
    public void printTextLabel(OutputStream out, List<PrintData> printDataList) throws IOException {
        // Command set 1 sends each entry's content as printer commands with no layout and skips
        // null or empty content. It returns before the closing command that the other path writes
        // at the end.
        if(printOption.getCommandSet() == 1) {
            for (PrintData printData :
                    printDataList) {
                if (printData.content != null && !printData.content.isEmpty()) {
                    if (printData.type.equals(PrintTypeEnum.IMAGE.getValue())) {
                        // Image entries hold text commands followed by hex pixel data. Example:
                        // "A,B,C,D,E,0F 1A" splits into the ASCII prefix "A,B,C,D,E," and the
                        // bytes 0x0F 0x1A.
                        String command = printData.content;
                        // 第5个逗号之前为文本指令，之后为十六进制图像数据
                        int index = -1;
                        int count = 0;
                        for (int i = 0; i < command.length(); i++) {
                            if (command.charAt(i) == ',') {
                                count++;
                                if (count == 5) {
                                    index = i;
                                    break;
                                }
                            }
                        }
                        // With fewer than five commas, nothing is written for this entry.
                        if (index != -1) {
                            String firstPart = command.substring(0, index + 1);
                            String secondPart = command.substring(index + 1);
                            secondPart = secondPart.replaceAll("\\s+", ""); // 去除所有空格
                            byte[] secondPartBytes = hexStringToByteArray(secondPart);
                            out.write(firstPart.getBytes("US-ASCII"));
                            out.write(secondPartBytes);
                        }
                    } else {
                        // Non-image entries in this command set go out in GB18030 regardless of
                        // printOption's encoding.
                        out.write(printData.content.getBytes("GB18030"));
                    }
                }
            }
            return;
        }
        for (PrintData printData :
                printDataList) {
            // The constant is on the left, so a null type falls to the text branch. Barcodes with
            // null or empty content are skipped.
            if (PrintTypeEnum.BARCODE1D.getValue( ).equals(printData.type)) {
                if (printData.content != null && !"".equals(printData.content)) {
                    printBarcode1d(out, printData, true);
                }
            } else {
                printTextSingleLine(out, printData);
            }

        }

        // Sent once after all entries, on this path only.
        out.write(PrintUtilConstant.getInstance().getCommand("Gs FF"));

    }

    private byte[] hexStringToByteArray(String s) {
        // Each pair of hex digits becomes one byte, and pairs above 7F wrap to negative byte
        // values with the same bits. An odd length makes the last pair run past the end and throw
        // StringIndexOutOfBoundsException. A non-hex pair throws NumberFormatException.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }
        return data;
    }

    /**
     * 一维条形码打印
     *
     * @param out
     * @param printData
     */
    public void printBarcode1d(OutputStream out, PrintData printData,boolean bImg) throws IOException {
        // When bImg is true, the page area width and the entry's alignment are set before the
        // barcode bytes. With false, the printer's current layout applies.
        if(bImg){
            //设置打印总宽度
            LayoutPrintUtil.setPrintPageAreaWidth(out, printOption.getPageWidth());
            //设置位置
            LayoutPrintUtil.setAlign(out, printData.align);
        }
        BarcodeType barcodeType = BarcodeType.fromPaperName(printData.barcodeType);
        // A barcode type name for which fromPaperName returns null falls back to CODE128 rather
        // than failing.
        if(barcodeType == null)barcodeType = BarcodeType.CODE128;
        Log.d("barcodeType----",barcodeType.getValue());
        // The complete barcode command comes from BarcodePrintUtil and is written as a whole. Its
        // hex form is logged so the bytes sent can be checked.
        byte[] labelByte = BarcodePrintUtil.getLabelPintByte(barcodeType,printData);
        out.write(labelByte);
        Log.d("printUtil:byte----",BarcodePrintUtil.bytesToHexString(labelByte));
        Log.d("PrintUtil", "printBarcode " + printData.content);
    }

    /**
     * @param out       输出流
     * @param printList 列集合
     * @param sum_width 总宽度
     */
    public void printTextGroupLine(OutputStream out, List<PrintData> printList, int sum_width) {

        int remainder = line_byte_size % printList.size();
        // 计算列宽
        for (int i = 0; i < printList.size(); i++) {
            PrintData printData = printList.get(i);
            if (printData.width == 0) {
                printData.columnWidth_English = line_byte_size / printList.size();
                if (i < remainder) {
                    printData.columnWidth_English += 1;
                }
            } else {
                printData.columnWidth_English = line_byte_size * printData.width / sum_width;
            }
        }

        ArrayList<ArrayList<String>> columns = new ArrayList<>();

        // The tallest column sets how many printer lines the whole row takes.
        int maxLineCount = 0;

        // 格式化每列的内容
        for (int i = 0; i < printList.size(); i++) {
            PrintData printData = printList.get(i);
            printData.lines = 0;
            String content = printData.content;
            // Null content becomes one blank line, so every column adds one entry to columns and
            // the indexes stay aligned with printList.
            if (content == null) {
                content = "";
            }
            ArrayList<String> line_text = new ArrayList<>();
            String align = printData.align;
            while (content != null) {
                StringBuilder builder = new StringBuilder();
                content = appendShowText(builder, content, printData.columnWidth_English, align, printData.fontSize);
                line_text.add(builder.toString());
                printData.lines++;
                align = "left";// 换行后的后续行使用左对齐
            }

            columns.add(line_text);

            if (printData.lines > maxLineCount) {
                maxLineCount = printData.lines;
            }
        }

        try {
            // 按行合并多列内容
            ArrayList<ArrayList<PrintData>> lines = new ArrayList<>();
            for (int i = 0; i < maxLineCount; i++) {
                ArrayList<PrintData> line = new ArrayList<>();
                for (int index = 0; index < printList.size(); index++) {
                    PrintData column_data = (PrintData) printList.get(index).clone();
                    // Rows are offset by each column's start_lines as it already stands on the
                    // object; this method does not set it. Rows past a column's text, or before
                    // its offset, print as blank cells.
                    if (i >= column_data.start_lines && (i - column_data.start_lines) < columns.get(index).size()) {
                        column_data.content = columns.get(index).get(i - column_data.start_lines);
                    } else {
                        column_data.content = "";
                    }
                    line.add(column_data);
                }
                lines.add(line);
            }

            // 输出每一行
            for (ArrayList<PrintData> line : lines) {
                String content_log = "";
                for (int i = 0; i < line.size(); i++) {
                    PrintData column_data = line.get(i);
                    // Size and bold are sent per cell, since columns in one row may differ. The
                    // row ends with a single line feed.
                    setTextSize(out, column_data.fontSize);

                    setBold(out, column_data.isBold);
                    StringBuilder builder = new StringBuilder();
                    // Cells were already padded when wrapped. This second pass centres each one
                    // again and mainly fills blank cells. Example: an empty cell 10 wide in small
                    // font gets 5 spaces on each side.
                    appendShowText(builder, column_data.content, column_data.columnWidth_English, "center", column_data.fontSize);
                    out.write(builder.toString().getBytes(printOption.getEncode( )));
                    content_log += builder.toString();
                    Log.d("PrintUtil", "printTextGroupLine column:" + builder.toString());
                }
                Log.d("PrintUtil", "content_log " + content_log);
                out.write(PrintUtilConstant.getInstance().getCommand("LF"));
                // With printer type 1, each row is followed by a 300 ms pause. An interrupt is
                // caught below like any other exception and ends the remaining rows.
                if (printOption.getType( ) == 1) {
                    Thread.sleep(300);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打印格式类型为 "group" 的数据
     *
     * @param printData
     */
    public void printTextGroup(OutputStream out, PrintData printData) {

        if (printData == null) {
            return;
        }

        // 检查数据是否正确
        if (!checkDataGroup(printData)) {
            // A Toast has to be shown on a Looper thread, so it is posted through the main Looper.
            // That lets this method be called from a worker thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "数据异常 请检查设置的模板是否与打印机相对应", Toast.LENGTH_LONG).show());
            Log.e("PrintUtil", "数据异常");
            return;
        }
        // The group's own size and bold are sent first, and each column then sends its own in
        // printTextGroupLine. widths 0 makes the column widths shares of the full line.
        setTextSize(out, printData.fontSize);
        setBold(out, printData.isBold);
        printTextGroupLine(out, printData.data, printData.widths == 0 ? line_byte_size : printData.widths);

    }

    /**
     * 打印格式类型为 "group" 的标签数据
     *
     * @param printData
     */
    public void printLabletGroup(OutputStream out, PrintData printData) {

        // Runs the same checks and the same steps as printTextGroup.
        if (printData == null) {
            return;
        }

        // 检查数据是否正确
        if (!checkDataGroup(printData)) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "数据异常 请检查设置的模板是否与打印机相对应", Toast.LENGTH_LONG).show());
            Log.e("PrintUtil", "数据异常");
            return;
        }
        setTextSize(out, printData.fontSize);
        setBold(out, printData.isBold);
        printTextGroupLine(out, printData.data, printData.widths == 0 ? line_byte_size : printData.widths);

    }

    /**
     * 打印格式类型为 "table" 的数据
     *
     * @param printData
     */
    public PrintData printTable(OutputStream out, PrintData printData) {
        // Returns null for null input or when any row fails checkDataTable. Otherwise it returns
        // the same printData, even if a write failed part way. Input whose type is not "table", or
        // whose data is empty, comes back with nothing written.
        if (printData == null) {
            return null;
        }
        try {
            if ("table".equals(printData.type)) {
                if (printData.data != null && printData.data.size( ) > 0) {

                    // 检查数据是否正确
                    for (int index = 0; index < printData.data.size( ); index++) {
                        // Every row is checked before anything is written, so one bad row leaves
                        // the printer untouched.
                        if (!checkDataTable(printData.columnWidthRatio, printData.data.get(index).data)) {
                            Log.e("PrintUtil", "数据异常");
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "数据异常 请检查设置的模板是否与打印机相对应", Toast.LENGTH_LONG).show());
                            return null;
                        }
                    }
                    // A three-byte command is sent once, before the table.
                    out.write(new byte[]{0x1C, 0x76, 0x01});
                    // Draw order for n rows: the top border from row 0, then row 0's content. Each
                    // later row adds a middle border built from the previous and current rows,
                    // followed by that row's content. The bottom border comes from the last row.
                    // Three rows give begin, content, mid, content, mid, content, end.
                    printTableBegin(out, printData.columnWidthRatio, printData.data.get(0).data);
                    printTableContentLine(out, printData.columnWidthRatio, printData.data.get(0).data, 2);
                    for (int i = 1; i < printData.data.size( ); i++) {
                        printTableMid(out, printData.columnWidthRatio, printData.data.get(i - 1).data, printData.data.get(i).data);
                        printTableContentLine(out, printData.columnWidthRatio, printData.data.get(i).data, 2);
                        // 增加延时
                        if (printOption.getType( ) == 1) {
                            // On printer type 1, each row after the first adds a 600 ms pause.
                            Thread.sleep(600);
                        }
                    }
                    printTableEnd(out, printData.columnWidthRatio, printData.data.get(printData.data.size( ) - 1).data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("PrintUtil", "printTable end");

        return printData;
    }

    /**
     * Each ratio column k draws ratio/2 glyphs: a corner or junction, then dashes, with the
     * closing corner added after the last column. The junction at the left edge of column k is a
     * tee only where a cell ends exactly there; inside a spanning cell it stays a dash. Example:
     * ratios [4,4,4] with cells spanning 2 and 1 give ┌───┬─┐.
     */
    public void printTableBegin(OutputStream outputStream, int[] columnWidthRatio, List<PrintData> data_cur) {
        try {
            int sum_columnWidth = 0;
            int index_columnWidthRatio = -1;
            int index_data_cur = -1;
            int sum_columnWidth_data = 0;
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < columnWidthRatio.length; k++) {
                int between = columnWidthRatio[k] / 2;// 间距
                if (k == 0) {
                    builder.append("┌");
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                } else if (k == columnWidthRatio.length - 1) {
                    // sum_columnWidth is the left edge of column k, and sum_columnWidth_data is
                    // the right edge of the cells consumed so far. Equality means a cell boundary.
                    if (sum_columnWidth_data == sum_columnWidth) {
                        builder.append("┬");
                    } else {
                        builder.append("─");
                    }
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                    builder.append("┐");
                } else {
                    if (sum_columnWidth_data == sum_columnWidth) {
                        builder.append("┬");
                    } else {
                        builder.append("─");
                    }
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                }
                sum_columnWidth += columnWidthRatio[k];
                // 进入下一个数据单元格，累加其跨越的列宽
                if (sum_columnWidth > sum_columnWidth_data) {
                    // Once column k reaches past the consumed cells, the next cell is taken and
                    // the ratios of its span are added. A span running past the last column is
                    // logged and cut short.
                    index_data_cur++;
                    // When there are fewer cells than columns, this is logged and the remaining
                    // columns still draw, with a dash at each later junction.
                    if (index_data_cur >= data_cur.size( )) {
                        Log.e("PrintUtil", "数据异常 index_data_cur>=data_cur.size()");
                        continue;
                    }
                    for (int i = 0; i < data_cur.get(index_data_cur).numColumns; i++) {
                        if (index_columnWidthRatio + 1 < columnWidthRatio.length) {
                            index_columnWidthRatio++;
                            sum_columnWidth_data += columnWidthRatio[index_columnWidthRatio];
                        } else {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }
                    }
                }
            }
            outputStream.write(builder.toString().getBytes(printOption.getEncode( )));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "printTableBegin:" + builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 竖表原理:
     * 两行合并成一行,再分解打印
     *
     * @param outputStream
     * @param columnWidthRatio
     * @param data_before
     * @param data_cur
     */
    public void printTableMid(OutputStream outputStream, int[] columnWidthRatio, List<PrintData> data_before, List<PrintData> data_cur) {
        // Compares the cell boundaries of the row above and the row below at each column edge.
        // Both give ┼, only the upper gives ┴, only the lower gives ┬, and neither gives a dash.
        // Example: ratios [4,4,4], upper spans 2 and 1, lower spans 1 and 2 give ├─┬─┴─┤.
        try {
            int sum_columnWidth = 0;
            int index_data_before = -1;
            int index_columnWidthRatio_before = -1;
            int sum_columnWidth_data_before = 0;
            int index_data_cur = -1;
            int index_columnWidthRatio_cur = -1;
            int sum_columnWidth_data_cur = 0;
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < columnWidthRatio.length; k++) {
                int between = columnWidthRatio[k] / 2;// 间距
                if (k == 0) {
                    builder.append("├");
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                } else if (k == columnWidthRatio.length - 1) {
                    if (sum_columnWidth_data_before == sum_columnWidth && sum_columnWidth_data_cur == sum_columnWidth) {
                        builder.append("┼");
                    } else if (sum_columnWidth_data_before == sum_columnWidth) {
                        builder.append("┴");
                    } else if (sum_columnWidth_data_cur == sum_columnWidth) {
                        builder.append("┬");
                    } else {
                        builder.append("─");
                    }
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                    builder.append("┤");
                } else {

                    if (sum_columnWidth_data_before == sum_columnWidth && sum_columnWidth_data_cur == sum_columnWidth) {
                        builder.append("┼");
                    } else if (sum_columnWidth_data_before == sum_columnWidth) {
                        builder.append("┴");
                    } else if (sum_columnWidth_data_cur == sum_columnWidth) {
                        builder.append("┬");
                    } else {
                        builder.append("─");
                    }
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                }

                sum_columnWidth += columnWidthRatio[k];
                // Unlike printTableBegin, this does not check the data index against the list
                // size. Every row must therefore cover all columns, which checkDataTable enforces.
                if (sum_columnWidth > sum_columnWidth_data_before) {

                    index_data_before++;

                    for (int i = 0; i < data_before.get(index_data_before).numColumns; i++) {
                        if (index_columnWidthRatio_before + 1 < columnWidthRatio.length) {
                            index_columnWidthRatio_before++;
                            sum_columnWidth_data_before += columnWidthRatio[index_columnWidthRatio_before];
                        } else {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }

                    }
                }

                // The lower row is advanced the same way, with its own counters and independently
                // of the upper row.
                if (sum_columnWidth > sum_columnWidth_data_cur) {
                    index_data_cur++;
                    for (int i = 0; i < data_cur.get(index_data_cur).numColumns; i++) {
                        if (index_columnWidthRatio_cur + 1 < columnWidthRatio.length) {
                            index_columnWidthRatio_cur++;
                            sum_columnWidth_data_cur += columnWidthRatio[index_columnWidthRatio_cur];
                        } else {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }
                    }
                }
            }
            outputStream.write(builder.toString().getBytes(printOption.getEncode( )));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "printTableMid " + builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors printTableBegin with └, ┴ and ┘, using only the last row's spans. Ratios [4,4,4]
     * with spans 2 and 1 give └───┴─┘. Like printTableMid, it indexes the row without a size check
     * and relies on checkDataTable.
     */
    public void printTableEnd(OutputStream outputStream, int[] columnWidthRatio, List<PrintData> data_cur) {
        try {
            int sum_columnWidth = 0;
            int index_columnWidthRatio = -1;
            int index_data_cur = -1;
            int sum_columnWidth_data = 0;
            StringBuilder builder = new StringBuilder();
            for (int k = 0; k < columnWidthRatio.length; k++) {
                int between = columnWidthRatio[k] / 2;// 间距
                if (k == 0) {
                    builder.append("└");
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                } else if (k == columnWidthRatio.length - 1) {
                    if (sum_columnWidth_data == sum_columnWidth) {
                        builder.append("┴");
                    } else {
                        builder.append("─");
                    }
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                    builder.append("┘");
                } else {
                    if (sum_columnWidth_data == sum_columnWidth) {
                        builder.append("┴");
                    } else {
                        builder.append("─");
                    }
                    for (int i = 0; i < between - 1; i++) {
                        builder.append("─");
                    }
                }

                sum_columnWidth += columnWidthRatio[k];
                if (sum_columnWidth > sum_columnWidth_data) {
                    index_data_cur++;
                    for (int i = 0; i < data_cur.get(index_data_cur).numColumns; i++) {
                        if (index_columnWidthRatio + 1 < columnWidthRatio.length) {
                            index_columnWidthRatio++;
                            sum_columnWidth_data += columnWidthRatio[index_columnWidthRatio];
                        } else {
                            Log.e("PrintUtil", "数据异常 跨列超过最大列数");
                        }

                    }
                }
            }
            outputStream.write(builder.toString().getBytes(printOption.getEncode( )));
            outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
            Log.d("PrintUtil", "printTableEnd " + builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印表格的一行内容
     *
     * @param outputStream
     * @param columnWidthRatio
     * @param dataArrayList
     */
    public void printTableContentLine(OutputStream outputStream, int[] columnWidthRatio, List<PrintData> dataArrayList, int between) {
        // Lays out one table row as wrapped, centred cells framed by │. It writes one printer line
        // per text line of the tallest cell.
        try {
            int index_columnWidthRatio = -1;
            // 获取格式化中每列所占字节数
            for (int i = 0; i < dataArrayList.size( ); i++) {
                PrintData printData = dataArrayList.get(i);
                printData.columnWidth_English = 0; // each copy's task gets the same PrintData objects
                // 获取到列宽
                for (int j = 0; j < dataArrayList.get(i).numColumns; j++) {
                    // A cell's width is the sum of the ratios it spans, consumed left to right as
                    // in the border methods.
                    if (index_columnWidthRatio + 1 < columnWidthRatio.length) {
                        index_columnWidthRatio++;
                        printData.columnWidth_English += columnWidthRatio[index_columnWidthRatio];
                    } else {
                        Log.e("PrintUtil", "跨列超过最大列数");
                    }
                }
                // Two bytes are taken off for the cell's separator, and odd widths then drop one
                // more. Example: a span of 4+4 gives 6; a single ratio of 5 gives 3, then 2.
                printData.columnWidth_English -= 2;
                if (printData.columnWidth_English % 2 == 1) {
                    printData.columnWidth_English -= 1;// 为了内容栏居中，奇数宽度减一
                }
                // A non-positive width with text returns before anything is written for this row.
                if (printData.columnWidth_English <= 0 && dataArrayList.get(i).content.length() > 0) {
                    Log.e("PrintUtil", "计算异常：columnWidth_English<=0 content:" + printData.content);
                    return;
                }
            }
            ArrayList<ArrayList<String>> columns = new ArrayList<>();
            int maxLineCount = 0;
            // 格式化每列的内容
            for (PrintData printData :
                    dataArrayList) {
                if (printData.content == null) {
                    printData.content = "";
                }
                printData.lines = 0;
                String content = printData.content;
                ArrayList<String> line_text = new ArrayList<>();
                while (content != null) {
                    StringBuilder builder = new StringBuilder();
                    content = appendShowText(builder, content, printData.columnWidth_English, "center");
                    line_text.add(builder.toString());
                    printData.lines++;
                }
                // This is always true, since the wrap loop runs at least once for the non-null
                // content. columns therefore keeps one entry per cell, and columns.get(index)
                // below lines up with dataArrayList.
                if (line_text.size( ) > 0) {
                    columns.add(line_text);
                    if (printData.lines > maxLineCount) {
                        maxLineCount = printData.lines;
                    }
                }
            }
            // 每个内容行居中
            for (PrintData printData :
                    dataArrayList) {
                // Shorter cells are centred vertically. Example: with the tallest cell at 3 lines,
                // a 1-line cell gets start_lines 1 and sits on the middle row, while a 2-line cell
                // gets 0 and a blank third row.
                printData.start_lines = (maxLineCount - printData.lines) / 2; // 居中对齐文本内容
            }
            // 将每一行汇合在一起
            ArrayList<ArrayList<PrintData>> lines = new ArrayList<>();
            for (int i = 0; i < maxLineCount; i++) {
                ArrayList<PrintData> line = new ArrayList<>();
                for (int index = 0; index < dataArrayList.size( ); index++) {
                    PrintData column_data = (PrintData) dataArrayList.get(index).clone();
                    if (i >= column_data.start_lines && i - column_data.start_lines < columns.get(index).size( )) {
                        column_data.content = columns.get(index).get(i - column_data.start_lines);
                    } else {
                        column_data.content = "";
                    }
                    line.add(column_data);
                }
                lines.add(line);
            }

            // 输出每一行
            for (ArrayList<PrintData> line : lines) {
                StringBuilder builder = new StringBuilder();
                for (PrintData column_data : line) {
                    // Each row is written as │, cell, │, cell … │. Blank cells are padded to full
                    // width here, so the separators line up across rows.
                    builder.append("│");
                    String content = column_data.content;
                    appendShowText(builder, content, column_data.columnWidth_English, "center");
                }
                builder.append("│");
                outputStream.write(builder.toString().getBytes(printOption.getEncode( )));
                outputStream.write(PrintUtilConstant.getInstance().getCommand("LF"));
                Log.d("PrintUtil", "printTableContent " + builder.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查表格一行的数据是否与列宽比例匹配
     *
     * @param columnWidthRatio 列宽比例数组
     * @param dataArrayList    数据列表
     * @return 数据是否有效
     */
    public boolean checkDataTable(int[] columnWidthRatio, List<PrintData> dataArrayList) {
        // Null or empty ratios, or an empty row, fail outright.
        if (columnWidthRatio == null || columnWidthRatio.length == 0) {
            Log.d("PrintUtil", "columnWidthRatio==null||columnWidthRatio.length==0");
            return false;
        }
        if (dataArrayList == null || dataArrayList.size( ) == 0) {
            Log.d("PrintUtil", "dataArrayList==null||dataArrayList.size()==0");
            return false;
        }
        int sum_columnWidth = 0;
        for (int i = 0; i < columnWidthRatio.length; i++) {
            sum_columnWidth += columnWidthRatio[i];
        }
        int numColumns = 0;
        int index = -1;
        int sum_columnWidth_data = 0;
        for (int i = 0; i < dataArrayList.size( ); i++) {

            numColumns = 0;
            // Consumes columns in order for each cell's span. A span running past the last column
            // fails, and so does a row covering fewer columns than the ratio array.
            while (numColumns < dataArrayList.get(i).numColumns) {
                numColumns++;
                index++;
                if (index < columnWidthRatio.length) {
                    sum_columnWidth_data += columnWidthRatio[index];
                } else {
                    Log.d("PrintUtil", "数据异常 跨列超过最大列数 dataArrayList 第" + i + "个数据 :" + dataArrayList.get(i).content);
                    return false;
                }
            }
        }

        // A row's spanned widths must add up to the full ratio total. Example: ratios [4,4,4] with
        // spans 2 and 1 give 8+4=12 and pass. Spans 1 and 1 give 8 and fail. Spans 2 and 2 run
        // past the third column and fail. A span of 0 or less consumes no columns.
        if (sum_columnWidth_data != sum_columnWidth) {
            Log.e("PrintUtil", "sum_columnWidth_data!=sum_columnWidth");
            return false;
        }

        return true;
    }

    /**
     * 检查 printData 是否符合规则
     *
     * @param printData 数据
     * @return 数据是否有效
     */
    public boolean checkDataGroup(PrintData printData) {
        if (printData == null) {
            Log.d("PrintUtil", "printData==null");
        } else {
            // Only a "group" with a null or empty list, or widths summing above the limit, fails.
            // Null printData and other types pass. Example: widths 0, line size 32 and column
            // widths 10+10+20=40 fails.
            if ("group".equals(printData.type)) {
                if (printData.data == null || printData.data.size( ) == 0) {
                    Log.d("PrintUtil", "dataArrayList==null||dataArrayList.size()==0");
                    return false;
                }
                // A column with width 0 adds nothing, so columns left to auto width never make
                // this check fail.
                int sum_width = 0;
                for (PrintData data : printData.data) {
                    sum_width += data.width;
                }
                if (printData.widths == 0) {
                    if (sum_width > line_byte_size) {
                        Log.e("PrintUtil", "widths>line_byte_size");
                        return false;
                    }
                } else if (sum_width > printData.widths) {
                    Log.e("PrintUtil", "各列所占比例总和大于总比例 widths>printData.widths");
                    return false;
                }
            } else {
                Log.d("PrintUtil", "!\"group\".equals(printData.type)||printData.data==null");
            }
        }
        return true;
    }

    private String appendShowText(StringBuilder builder, String text, int columnWidth_English, String textAlign_horizontal) {
        // Defaults to the small font, a multiplier of 1, for callers that pad without a size.
        return appendShowText(builder, text, columnWidth_English, textAlign_horizontal, "small");
    }

    /**
     * @param columnWidth_English 列宽字节
     * @return 本行放不下的剩余内容，全部放下时为 null
     */
    private String appendShowText(StringBuilder builder, String text, int columnWidth_English, String textAlign_horizontal, String fontSize) {
        // A null builder gets nothing and the text comes back unconsumed. Every caller in this
        // class passes a builder.
        if (builder == null) {
            return text;
        }
        String new_content = text;
        int sub_End_size = getBytesLength(text);
        int font_size_value = getTextSize(fontSize);
        // space is the column's leftover in byte units, with the text's GB2312 byte count scaled
        // by the font multiplier.
        int space = columnWidth_English - (sub_End_size * font_size_value);// 总空格
        String left_content = null;
        if (space < 0) {
            // 打印部分 取决于一行的大小; a column narrower than the first character still takes it,
            // so every pass consumes text
            int char_size = Math.max(columnWidth_English / font_size_value, text.charAt(0) > 0xFF ? 2 : 1);
            // The cut keeps as many weighted bytes as fit in the width divided by the multiplier.
            // Example: width 10, middle font, "ABCDEFGH" is 16 wide, so 5 bytes fit. "ABCDE" is
            // written, "FGH" is returned and space becomes 0.
            left_content = subStringEndByBytes(text, char_size);
            new_content = subStringByBytes(text, char_size);
            sub_End_size = getBytesLength(new_content);
            space = columnWidth_English - (sub_End_size * font_size_value);// 总空格
        }

        // Padding is counted in cells of the current font size, so at font value 2 each space
        // covers two columns. The leftover from the centre division adds one trailing space only
        // when it is exactly 1.
        int halfSpace = space / (2 * font_size_value);
        // Worked centre cases: in small font, space 5 gives 2 spaces, the text, 2 spaces and one
        // extra. In middle font, space 6 gives one space on each side and no extra, since the
        // remainder is 2.
        int halfSpaceRemainder = space % (2 * font_size_value);
        switch (textAlign_horizontal) {
            case "center":
                for (int i = 0; i < halfSpace; i++) {
                    builder.append(" ");
                }
                builder.append(new_content);
                for (int i = 0; i < halfSpace; i++) {
                    builder.append(" ");
                }
                if (halfSpaceRemainder == 1) {
                    builder.append(" ");
                }
                break;
            // Left and right put all the padding on one side, as space divided by the multiplier
            // spaces.
            case "left":

                builder.append(new_content);
                for (int i = 0; i < space / font_size_value; i++) {
                    builder.append(" ");
                }
                break;

            case "right":

                for (int i = 0; i < space / font_size_value; i++) {
                    builder.append(" ");
                }
                builder.append(new_content);
                break;
            // Any other alignment appends nothing, yet the leftover is still returned, so a
            // wrapping caller keeps producing empty lines until the text is used up.
            default:
                break;
        }

        // Null means the whole text fitted.
        return left_content;
    }

    /**
     * 设置页长
     */
    public void setPageLength(OutputStream outputStream, int pointPaperHeightAmount) {
        // Writes a named command followed by one raw byte, then a second named command followed by
        // the two-byte page length.
        try {
            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC ( U 1 0"));
            outputStream.write(60);
            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC ( C 2 0"));
            // The length is truncated to an int. Example: an argument of 2 gives 16800 / 50.8 =
            // 330.7, so 330, written as low byte 74 and then high byte 1.
            int pageLength = (int) (16800.0 / (pointPaperHeightAmount * 25.4));

            // 页长参数按低字节、高字节写出
            int m = pageLength % 256;
            int n = pageLength / 256;
            // write(int) sends only the low 8 bits, so lengths above 65535 lose their top bits.
            outputStream.write(m);
            outputStream.write(n);
            Log.d("PrintUtil", "设定页长 pageLength:" + pageLength);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算字节长度
     *
     * @param str
     * @return
     */
    private static int getBytesLength(String str) {
        // Null counts as 0. Characters GB2312 cannot encode are replaced during getBytes, so they
        // count as the replacement's length.
        if (str == null) {
            return 0;
        }
        return str.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 按字节截取字符串，中文字符占2个字节，英文字符占1个字节。
     *
     * @param str      要截取的字符串
     * @param maxBytes 允许的最大字节数
     * @return 截取后的字符串
     */
    public static String subStringByBytes(String str, int maxBytes) {
        if (str == null || str.length( ) == 0) {
            return str;
        }

        // Counts chars above 0xFF as 2 and the rest as 1, and returns the longest prefix that
        // fits. Example: "AB中C" with a limit of 3 gives "AB", since 中 would bring the count to 4.
        // A limit of 0 gives an empty string.
        int currentBytes = 0;
        for (int i = 0; i < str.length( ); i++) {
            char c = str.charAt(i);
            currentBytes += (c > 0xFF) ? 2 : 1;

            if (currentBytes > maxBytes) {
                return str.substring(0, i);
            }
        }

        return str;
    }

    /**
     * 按字节截取字符串，中文字符占2个字节，英文字符占1个字节。
     *
     * @param str      要截取的字符串
     * @param maxBytes 允许的最大字节数
     * @return 截取后的字符串
     */
    public static String subStringByBytes(String str, int fromBytes, int maxBytes) {
        if (str == null || str.length( ) == 0) {
            return str;
        }

        int currentBytes = 0;
        for (int i = fromBytes; i < str.length( ); i++) {
            char c = str.charAt(i);
            currentBytes += (c > 0xFF) ? 2 : 1;

            if (currentBytes > maxBytes) {
                return str.substring(0, i);
            }
        }

        return str;
    }

    /**
     * 按字节截取字符串，中文字符占2个字节，英文字符占1个字节。
     *
     * @param str      要截取的字符串
     * @param maxBytes 允许的最大字节数
     * @return 超出最大字节数的剩余部分，全部放得下时为 null
     */
    public static String subStringEndByBytes(String str, int maxBytes) {
        if (str == null || str.length( ) == 0) {
            return str;
        }

        // The counterpart of subStringByBytes: it returns the tail starting at the first char that
        // does not fit, so the two calls with the same limit split the text with no overlap. Null
        // or empty input is returned as is rather than as null.
        int currentBytes = 0;
        for (int i = 0; i < str.length( ); i++) {
            char c = str.charAt(i);
            currentBytes += (c > 0xFF) ? 2 : 1;

            if (currentBytes > maxBytes) {
                return str.substring(i);
            }
        }

        return null;
    }

    /**
     * 获取设置行间距的命令
     *
     * @param linegap 字节
     * @return
     */
    public static byte[] getCommand_setLineGap(int linegap) {
        // The value is cast to a byte, so only its low 8 bits are kept.
        return new byte[]{0x1B, 0x33, (byte) linegap};
    }

    /**
     * 获取设置文字大小的命令
     *
     * @param size 大小
     * @return
     */
    public static byte[] getCommand_setTextSize(int size) {
        // As with the line gap, only the low 8 bits of size are sent.
        return new byte[]{0x1B, 0x21, (byte) size};
    }

    /**
     * 获取设置文字大小的命令
     *
     * @param size 大小
     * @return
     */
    public static byte[] getCommand_setTextSize2(int size) {
        // The same size byte is sent twice, once in each of the two argument positions.
        return new byte[]{0x1B, 0x58, (byte) size, (byte) size};
    }


    public void setAlign(final OutputStream outputStream, String align) {
        try {
            // Only printer type 1 gets an alignment command; for other types this method writes
            // nothing.
            int type = printOption.getType( );
            if (type == 1) {
                // 针式打印机指令
                setZhenShiAlign(outputStream, align);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setZhenShiAlign(OutputStream outputStream, String align) throws IOException {

        // Each case writes the same two setup commands, with 0 and with half of line_byte_size as
        // their one-byte arguments, and differs only in the final alignment command. An
        // unrecognised value writes nothing.
        switch (align) {
            case "left":
                // 设置左对齐
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC I"));
                outputStream.write(0);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC Q"));
                // Half the line width goes out through write(int), so only its low 8 bits are
                // sent.
                outputStream.write(line_byte_size / 2);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 0"));
                Log.d("PrintUtil", "设置左对齐");
                break;

            case "center":
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC I"));
                outputStream.write(0);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC Q"));
                outputStream.write(line_byte_size / 2);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 1"));
                Log.d("PrintUtil", "设置居中对齐");
                break;
            case "right":
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC I"));
                outputStream.write(0);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC Q"));
                outputStream.write(line_byte_size / 2);
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 2"));
                Log.d("PrintUtil", "设置右对齐");
                break;
            default:
                break;
        }

    }
}
