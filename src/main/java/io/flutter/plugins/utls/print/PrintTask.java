/*
 * Runs one Bluetooth print job as an AsyncTask. The constructor builds an RFCOMM socket and a
 * PrintUtil from the options. onPreExecute may show a modal dialog. doInBackground connects,
 * streams each PrintData as printer commands and finishes the page. onPostExecute closes the
 * stream and socket, hides the dialog and reports a PrintResult. A failed connection is signalled
 * from the worker thread through publishProgress, so the toast appears on the UI thread. Each task
 * instance owns its socket and stream for a single run.
 */
package io.flutter.plugins.utls.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.drasaren.bluetooth_print.constance.PrintUtilConstant;
import com.drasaren.bluetooth_print.utils.PaoPaoDialog;
import com.drasaren.bluetooth_print.utils.PicFromPrintUtils;

import halo.drasaren.com.halo.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class PrintTask extends AsyncTask<Integer,Integer, PrintResult> {

    private BluetoothSocket mmSocket;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * This task's stream: written in doInBackground and cleared in onPostExecute.
     */
    private OutputStream outputStream;

    Context mContext;

    PaoPaoDialog progressDialog = null;

    private PrintUtil printUtil;

    private PrintOption printOption;

    public ArrayList<PrintData> mprintDataArrayList;

    private Callback callback;

    public boolean showWindos=true;
    /**
     * Static and shared by every task; used only when a task has no callback of its own.
     */
    public static Callback fallbackCallback;

    public PrintTask(Context mContext, BluetoothDevice bluetoothDevice,
                     ArrayList<PrintData> printDataArrayList, PrintOption printOption){
        this.mContext=mContext;
        this.printOption=printOption;
        mprintDataArrayList=printDataArrayList;
        // A null option falls back to defaults (type 0, 32 characters per line, GBK) before
        // PrintUtil is built from it.
        if (printOption==null){
            this.printOption=new PrintOption();
        }
        printUtil=new PrintUtil(mContext,this.printOption);
        // If socket creation throws, mmSocket stays null and doInBackground later reports a
        // connection failure.
        try{
            mmSocket=bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        }catch (IOException e){
            e.printStackTrace();
        }
        mBluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
    }

    public PrintTask setCallback(Callback callback){
        this.callback = callback;
        return this;
    }
    public PrintTask setShowWindos(boolean showWindos){
        this.showWindos = showWindos;
        return this;
    }

    @Override
    protected void onPreExecute() {
        Log.d("PrintTask","onPreExecute begin");

        // The dialog needs mContext to be a MainActivity for its fragment manager; with showWindos
        // false, any Context works.
        if(showWindos) {
            progressDialog = new PaoPaoDialog();

            progressDialog.setCancelable(false);
            progressDialog.outCancel(false);
            progressDialog.show(((MainActivity) mContext).getSupportFragmentManager());
        }

        Log.d("PrintTask","onPreExecute end");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(PrintResult printResult) {
        Log.d("PrintTask","onPostExecute printResult" + printResult);
        // Runs on the UI thread after every outcome, so the stream and socket are released whether
        // printing succeeded, failed, or stopped for lack of data.
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
                Log.d("PrintTask","关闭 outputStream");
            }
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket = null;
                Log.d("PrintTask","关闭 mmSocket");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressDialog!=null) {
            progressDialog.dismiss();
        }
        // The instance callback takes precedence over fallbackCallback. The boolean that result
        // returns is ignored.
        if(callback!=null) {
            callback.result(printResult);
        }else if(fallbackCallback!=null) {
            fallbackCallback.result(printResult);
        }

        super.onPostExecute(printResult);

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.d("PrintTask","onProgressUpdate values[0]" + values[0]);
        // 99999 is the code doInBackground publishes when connecting fails.
        if(values[0] !=null&& values[0] == 99999) {
            Toast.makeText(mContext, "链接失败", Toast.LENGTH_LONG).show();
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected PrintResult doInBackground(Integer... integers) {
        // The integers argument is only logged; the job's input comes from the constructor.
        Log.d("PrintTask","doInBackground integers" + integers);
        PrintResult result = new PrintResult();
        // Discovery is cancelled first because an ongoing scan slows a Bluetooth connection.
        mBluetoothAdapter.cancelDiscovery();
        //链接设备
        try{
            // An already connected socket is reused rather than reconnected. No socket, because the
            // constructor failed to create one, fails like a refused connection.
            if (mmSocket==null){
                throw new IOException("no socket");
            }
            if (!mmSocket.isConnected()){
                mmSocket.connect();
            }

            outputStream=mmSocket.getOutputStream();
        }catch(IOException e){
            e.printStackTrace();
            Log.d("PrintTask","设备链接失败");
            publishProgress(99999);
            result.error = "设备链接失败\n\n1、若打印设备被占用，请稍后再试\n2、若打印设备未占用，请重启打印设备";
            result.result = false;
            return result;
        }
        // This check comes after connecting, so the socket is already open and is closed in
        // onPostExecute.
        if(mprintDataArrayList ==null){
            result.result = false;
            result.error = "没有数据";
            return result;
        }
        try {

            Log.d("PrintTask", "printOption"+printOption);
            // Every job starts with these two commands; when type is 1, a page length derived from
            // paperType follows.
            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC @"));

            outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC <"));

            if(printOption.getType() == 1) {
                printUtil.setPageLength(outputStream, printOption.getPaperType());
            }

            for(PrintData printData : mprintDataArrayList) {

                Log.d("PrintTask", "printData:" + printData);

                // Unknown type strings write nothing but are still logged and paced below; an
                // empty type is treated as text.
                switch (printData.type) {
                    case "text":  //普通文本
                    case "":
                        //文本
                        if (printData.typePrint == 0) {
                            if (printData.content != null)
                                printUtil.printTextSingleLine(outputStream, printData);

                        } else if (printData.typePrint == 4) {//打印logo
                            Bitmap bitmap = Base64Util.base64ToBitmap(printData.content);
                            if(bitmap!=null){
                                Log.d("PrintAdapter","bitmap1:"+bitmap);
                            }
                            // The decoded image is turned into printer raster bytes that follow
                            // align.
                            byte[] logoData = PicFromPrintUtils.draw2PxPoint(bitmap, printData.align);
                            outputStream.write(logoData);
                        }
                        break;
                    case "group":
                        printUtil.printTextGroup(outputStream, printData);
                        break;

                    case "table":
                        printUtil.printTable(outputStream, printData);
                        break;

                    case "line": //一条横线
                        printUtil.printFillLine(outputStream, "-");
                        break;
                    case "doubleLine": //双线
                        printUtil.printFillLine(outputStream, "=");
                        break;
                }

                printData.prinString();

                // Pauses after each item so the printer keeps up: 50 ms for type 0, 400 ms for
                // type 1 and none for other types, so ten items on type 1 add four seconds.
                switch (printOption.getType()) {
                    case 0:
                        Thread.sleep(50);
                        break;
                    case 1:
                        Thread.sleep(400);
                        break;
                }

            }

            // Type 0 feeds four lines, cuts if paperCut is set, flushes and waits 200 ms; type 1
            // beeps, sends a form feed, repeats ESC < and then waits 500 ms.
            switch(printOption.getType()){
                case 0:
                    outputStream.write(PrintUtil.getCommand_newlines(4));
                    if(printOption.getPaperCut()){
                        outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC i",1)); //切纸
                    }
                    outputStream.flush();
                    Thread.sleep(200);
                    break;

                case 1:
                    outputStream.write(PrintUtilConstant.getInstance().getCommand("BEL"));//蜂鸣器鸣叫
                    Log.d("PrintTask", "蜂鸣器鸣叫");
                    outputStream.write(PrintUtilConstant.getInstance().getCommand("FF")); //加入换页符
                    Log.d("PrintTask", "换页");
                    outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC <"));
                    Thread.sleep(500);
                    break;
            }

            result.result = true;
            Log.d("PrintTask", "打印完毕");

        } catch (Exception e) {
            Log.e("test", "打印中断");
            // Any write failure or interrupted sleep ends the job with result false and the
            // exception text as the error.
            result.result = false;
            result.error = e.toString();
            e.printStackTrace();

        }
        return result;
    }

    public interface Callback {
        /**
         * Runs on the UI thread from onPostExecute with the finished result.
         */
        boolean result(PrintResult result);
    }

}
