/*
 * Runs one Bluetooth print job as an AsyncTask. The socket and output stream are static and shared
 * by every instance, so the constructor first closes whatever an earlier task left open. It then
 * creates an RFCOMM socket to the configured address with the serial port profile UUID.
 * onPreExecute shows a progress dialog, doInBackground connects and writes commands chosen by the
 * option's command set and type, and onPostExecute dismisses the dialog. A failed connection is
 * reported both as a toast, through progress value 99999, and in the returned PrintResult.
 */
package com.drasaren.bluetooth_print.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.drasaren.bluetooth_print.constance.PrintUtilConstant;
import com.drasaren.bluetooth_print.dto.PrintData;
import com.drasaren.bluetooth_print.dto.PrintOptionDto;
import com.drasaren.bluetooth_print.dto.PrintResult;
import com.drasaren.bluetooth_print.dto.PrintTypeEnum;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class PrintTask extends AsyncTask<Integer, Integer, PrintResult> {
    private PaoPaoDialog progressDialog = null;
    private Context mContext;
    private PrintOptionDto printOption;
    private PrintUtil printUtil;

    private BluetoothAdapter mBluetoothAdapter; // 获取蓝牙适配器

    public ArrayList<PrintData> printDataArrayList = null;
    private static OutputStream outputStream;
    private static BluetoothSocket mmSocket;

    public PrintTask(Context context, ArrayList<PrintData> printDataArrayList, PrintOptionDto printOption) {
        this.mContext = context;
        this.printOption = printOption;
        this.printDataArrayList = printDataArrayList;
        this.printUtil = new PrintUtil(mContext, printOption);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // 设置本地的蓝牙适配器
        // 打印前先关闭之前的连接
        closeConnections();
        // Only IOException is caught here; mmSocket then stays null, which connectSocket turns
        // into a failed connection.
        try {
            UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            mmSocket = mBluetoothAdapter.getRemoteDevice(printOption.getAddress()).createRfcommSocketToServiceRecord(SPP_UUID);
        }catch (IOException e){
            Toast.makeText(context, "当前设备连接失败\n\n1、若打印设备被占用，请稍后再试\n2、若打印设备未占用，请重启打印设备", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        // mContext must be a FlutterFragmentActivity, because PaoPaoDialog.show casts it.
        progressDialog = new PaoPaoDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.outCancel(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(PrintResult printResult) {
        if (progressDialog != null)
            progressDialog.dismiss();

        super.onPostExecute(printResult);
    }

    /**
     * Each field is nulled after closing, so the next task creates a fresh socket; exceptions
     * while closing are only printed.
     */
    private void closeConnections() {
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // 99999 is the value connectSocket publishes on failure; publishProgress delivers it here
        // on the UI thread, where the Toast is shown.
        Integer progress = values[0];
        if (progress != null && progress == 99999) {
            Toast.makeText(mContext, "连接失败", Toast.LENGTH_LONG).show();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected PrintResult doInBackground(Integer... integers) {
        PrintResult printResult = new PrintResult();
        // A null list fails before any connection attempt, while an empty list still connects and
        // sends only the setup and trailing commands.
        if (printDataArrayList == null) {
            printResult.result = false;
            printResult.error = "没有数据";
            return printResult;
        }
        boolean isConnectSocket = connectSocket();
        if (!isConnectSocket) {
            printResult.error = "设备连接失败\n\n1、若打印设备被占用，请稍后再试\n2、若打印设备未占用，请重启打印设备";
            printResult.result = false;
            return printResult;
        }
        try {
            // Command set 1 skips the ESC @ reset and line feed and always takes the receipt path.
            // Otherwise type 1 goes to printZhenShi, type 2 to printTSPL, and any other type to
            // printReMin.
            if(printOption.getCommandSet() == 1){
                printReMin();
            }else{
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC @"));
                outputStream.write(new byte[]{0xA});

                if (printOption.getType() == 1) {
                    printZhenShi();
                } else if(printOption.getType() == 2){
                    printTSPL();
                }else {
                    printReMin();
                }

            }
            printResult.result = true;
            Log.d("PrintTask","打印完毕");
        } catch (Exception e) {
            Log.e("test","打印中断");
            printResult.result = false;
            printResult.error = e.toString();
            e.printStackTrace();
        }
        return printResult;
    }

    /**
     * Page length is set before the content, and BEL, FF and ESC < follow it in that order. The
     * 500 ms sleep delays the background thread before doInBackground reports success.
     */
    private void printZhenShi() throws IOException, InterruptedException {
        //设置页长
        printUtil.setPageLength(outputStream, this.printOption.getPaperType());

        print();

        outputStream.write(PrintUtilConstant.getInstance().getCommand("BEL"));
        Log.d("PrintTask","蜂鸣器鸣叫");
        outputStream.write(PrintUtilConstant.getInstance().getCommand("FF"));
        Log.d("PrintTask","换页");
        outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC <"));
        Thread.sleep(500);
    }

    private void printTSPL() throws IOException,InterruptedException{
        // The script is fixed and does not depend on printDataArrayList. getBytes() encodes it,
        // including the non-ASCII text, in the platform default charset.
        String content = "! 0\r\n" +
                "SIZE 50 mm, 30 mm\r\n" +
                "GAP 0 mm, 0 mm\r\n" +
                "DENSITY 5\r\n" +
                "SPEED 5\r\n" +
                "CLS\r\n" +
                "BARCODE 50, 20, 0, 1, 3, 30, 0, \"1234567890\"\r\n" +
                "TEXT 100,10,\"TSS24.BF2\",0,1,1,\"我爱你\"\r\n" +
                "TEXT 120,10,\"TSS24.BF2\",0,2,2,\"我爱你\"\r\n" +
                "PRINT 1,1\r\n";
        outputStream.write(content.getBytes());
        outputStream.flush();
    }

    private void printReMin() throws IOException, InterruptedException {
        // Label mode sends only LABEL_GROUP entries and adds no blank lines and no cut. Receipt
        // mode feeds 4 empty lines after the content and cuts only when isPagerCut is true.
        if(this.printOption.isPrintLabel()){
            printLabel();
        }else{
            print();
        }

        if(!this.printOption.isPrintLabel()){
            //打印完成之后添加空白行，以便纸出来
            outputStream.write(PrintUtil.getCommandEmptyLines(4));


            //打印完成之后切纸
            if (this.printOption.isPagerCut()) {
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC i", 1));
            }
        }

        outputStream.flush();

        Thread.sleep(200);
    }


    /**
     * 循环打印数据
     *
     * @throws IOException
     */
    private void print() throws IOException {

        // Entries are written in list order. A type matching none of the known values, including
        // null, falls through to printTextSingleLine, and a BARCODE1D entry with null or empty
        // content is skipped.
        for (PrintData printData : this.printDataArrayList) {
            if (PrintTypeEnum.GROUP.getValue().equals(printData.type)) {
                printUtil.printTextGroup(outputStream, printData);
            } else if (PrintTypeEnum.TABLE.getValue().equals(printData.type)) {
                printUtil.printTable(outputStream, printData);
            } else if (PrintTypeEnum.LINE.getValue().equals(printData.type)) {
                printUtil.printFillLine(outputStream, "-");
            } else if (PrintTypeEnum.DOUBLE_LINE.getValue().equals(printData.type)) {
                printUtil.printFillLine(outputStream, "=");
            } else if (PrintTypeEnum.IMAGE.getValue().equals(printData.type)) {
                printImage(printData);
            } else if (PrintTypeEnum.BARCODE1D.getValue().equals(printData.type)) {
                if (printData.content != null && !"".equals(printData.content)) {
                    printUtil.printBarcode1d(outputStream, printData, true);
                }
            } else {
                printUtil.printTextSingleLine(outputStream, printData);
            }
        }

    }

    //标签打印模式
    private void printLabel() throws IOException {
        // Entries of any other type are skipped, and only the data field of each LABEL_GROUP entry
        // is passed on.
        for (PrintData printData : this.printDataArrayList) {
            if (PrintTypeEnum.LABEL_GROUP.getValue().equals(printData.type)) {
                printUtil.printTextLabel(outputStream, printData.data);
            }
        }
    }

    private void printImage(PrintData printData) throws IOException {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException, and undecodable image
        // bytes give a null bitmap that fails inside draw2PxPoint. Both cases end in
        // doInBackground's catch.
        Bitmap bitmap = base64ToBitmap(printData.content);
        // A null alignment defaults to center, so draw2PxPoint's string switch never receives null
        // from here.
        String align = printData.align == null ? "center" : printData.align;
        byte[] data = PicFromPrintUtils.draw2PxPoint(bitmap, align);
        outputStream.write(data);
    }

    /**
     * 连接打印机
     *
     * @return 是否连接成功
     */
    private boolean connectSocket() {
        // 连接前停止搜索
        mBluetoothAdapter.cancelDiscovery();
        // This flag becomes false only in the catch below.
        boolean isConnected = true;
        try {
            // An already connected socket is reused. Any IOException, or no socket because the
            // constructor failed to create one, publishes 99999 to onProgressUpdate and returns false.
            if (mmSocket == null) {
                throw new IOException("no socket");
            }
            if (!mmSocket.isConnected()) {
                mmSocket.connect();
            }
            // 获取socket的输出流OutputStream ，通过这个流来传输需要打印的东西。
            outputStream = mmSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("PrintTask", "设备连接失败");
            publishProgress(99999);
            isConnected = false;
        }
        return isConnected;
    }


    public static Bitmap base64ToBitmap(String base64String) {
        // BitmapFactory returns null when the decoded bytes are not an image it can read.
        byte[] imageBytes = Base64.decode(base64String, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

}
