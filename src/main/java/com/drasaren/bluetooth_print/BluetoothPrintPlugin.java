/*
 * Receives print requests from Flutter over a method channel, decodes their JSON arguments into
 * PrintData lists and PrintOptionDto settings with Gson, and starts PrintTask jobs or a Jolimark
 * image print. A second, event channel carries integer result codes from the Jolimark callback
 * back to Dart, but only while a Dart listener is subscribed. The attached Activity is the Context
 * for all printing work, so print calls made before onAttachedToActivity hand on a null Context.
 * Replies are strings: "1" when tasks were started, "0" for a missing printer address, "-1" for
 * missing Jolimark order data.
 */
package com.drasaren.bluetooth_print;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drasaren.bluetooth_print.dto.PrintData;
import com.drasaren.bluetooth_print.dto.PrintOptionDto;
import com.drasaren.bluetooth_print.dto.PrintTypeEnum;
import com.drasaren.bluetooth_print.jolimark.JolimarkPrintUtil;
import com.drasaren.bluetooth_print.utils.PrintTask;
import com.yingmei.printsdk.bean.PrintCallback;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrintPlugin
        implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler {
    private Context context;
    private MethodChannel channel;
    private EventChannel eventChannel;
    /**
     * Non-null only between onListen and onCancel; codes reported while it is null are not
     * delivered.
     */
    private EventChannel.EventSink eventSink;


    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "halo.drasaren.com.halo/print");
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "halo.drasaren.com.halo/print/event");
        eventChannel.setStreamHandler(this);
        channel.setMethodCallHandler(this);
    }


    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Only jolimarkPrint failures become a Flutter error reply, with code "jolimarkPrint" and
        // the exception text as message; exceptions from the other two branches propagate out of
        // the handler.
        switch (call.method) {
            case "print":
                print(call, result);
                break;
            case "jolimarkPrint":
                try {
                    jolimarkPrint(call, result);
                } catch (Exception e) {
                    Log.e("", "");
                    result.error("jolimarkPrint", e.toString(), null);
                }
                break;
            case "printWithTSPLDataList":
                try {
                    printWithTSPLDataList(call, result);
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Expects 'data' as a JSON array of PrintData and 'config' as a JSON PrintOptionDto; "1" is
     * replied once every task's execute call has returned.
     */
    private void print(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        ArrayList<PrintData> printDatas = new Gson().fromJson(call.argument("data").toString(), new TypeToken<List<PrintData>>() {
        }.getType());
        PrintOptionDto printOptionDto = new Gson().fromJson(call.argument("config").toString(), new TypeToken<PrintOptionDto>() {
        }.getType());
        int number = printOptionDto.getPrintCount();
        String address = printOptionDto.getAddress();
        if (address == null || address.isEmpty()) {
            result.success("0");
            return;
        }
        List<PrintTask> printTasks = new ArrayList<>();
        // One task per copy: printCount 3 with commandSet 0 gives three tasks sharing the same
        // data list and options; a count of 0 or less creates none yet still replies "1".
        for (int i = 0; i < number; i++) {
            PrintTask printTasksTmp = new PrintTask(context, printDatas, printOptionDto);
            printTasks.add(printTasksTmp);
            // label (TSPL) jobs are queued only once
            if (printOptionDto.getCommandSet() == 1) {
                break;
            }
        }
        for (PrintTask task : printTasks) {
            task.execute();
        }
        result.success("1");
    }

    /**
     * 'data' is passed on as a raw order string without decoding; the empty-data check runs before
     * the config is parsed, so missing data answers "-1" even when the address is also missing.
     */
    private void jolimarkPrint(final @NonNull MethodCall call, final @NonNull MethodChannel.Result result) {
        String orderJson = call.argument("data");
        if (orderJson == null || orderJson.isEmpty()) {
            result.success("-1");
            return;
        }

        PrintOptionDto printOptionDto = new Gson().fromJson(call.argument("config").toString(), new TypeToken<PrintOptionDto>() {
        }.getType());
        String address = printOptionDto.getAddress();
        if (address == null || address.isEmpty()) {
            result.success("0");
            return;
        }

        // Each printResult code is forwarded to Dart as an integer event; the detail text only
        // goes to the log.
        JolimarkPrintUtil.printImage(context, orderJson, printOptionDto, new PrintCallback() {
            @Override
            public void printResult(int code, String message, String detail) {
                Log.d("xing", "printResult: "+ code +" =  "+ detail);
                if (eventSink != null) {
                    eventSink.success(code);
                }
            }

            @Override
            public void onReceiveData(int length, byte[] data) {

            }
        });
    }

    /**
     * Forces label mode and command set 1 and ignores printCount, so exactly one task runs; 'data'
     * must hold at least one entry because the group is built from get(0).
     */
    private void printWithTSPLDataList(final @NonNull MethodCall call, final @NonNull MethodChannel.Result result) throws CloneNotSupportedException {
        ArrayList<PrintData> printDatasTmp = new Gson().fromJson(call.argument("data").toString(), new TypeToken<List<PrintData>>() {
        }.getType());
        PrintOptionDto printOptionDto = new Gson().fromJson(call.argument("config").toString(), new TypeToken<PrintOptionDto>() {
        }.getType());
        printOptionDto.setPrintLabel(true);
        printOptionDto.setCommandSet(1);
        // wrap all labels into a single group entry based on the first one
        PrintData printDataTmp = (PrintData) printDatasTmp.get(0).clone();
        printDataTmp.data = printDatasTmp;
        printDataTmp.type = PrintTypeEnum.LABEL_GROUP.getValue();
        ArrayList<PrintData> printDatas = new ArrayList<>();
        printDatas.add(printDataTmp);

        List<PrintTask> printTasks = new ArrayList<>();

        PrintTask printTasksTmp = new PrintTask(context, printDatas, printOptionDto);
        printTasks.add(printTasksTmp);

        for (PrintTask task : printTasks) {
            task.execute();
        }
        result.success("1");
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // The Activity is stored as the Context; the config-change callbacks below leave it
        // unchanged.
        this.context = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }


    @Override
    public void onDetachedFromActivity() {

    }


    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
