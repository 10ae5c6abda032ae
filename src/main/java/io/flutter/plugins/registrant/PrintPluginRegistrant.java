/*
 * Handles "print" calls on the print channel. It reads the data, printer address, page size, cut
 * flag and encoding, builds a PrintOption, and runs a PrintTask against the remote device. It
 * answers "0" when no address is given and "1" once the task starts. init must run first, because
 * it fetches the default adapter that turns the address into a device.
 */
package io.flutter.plugins.registrant;

import android.bluetooth.BluetoothAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.utls.ChanelConstant;
import io.flutter.plugins.utls.print.PrintData;
import io.flutter.plugins.utls.print.PrintOption;
import io.flutter.plugins.utls.print.PrintTask;

import java.util.List;

public class PrintPluginRegistrant extends BasePluginRegistrant {
    private BluetoothAdapter bluetoothAdapter;

    @Override
    void init() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    String getChannelName() {
        return ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "print":
                String data = call.argument("data");
                String address = call.argument("address");
                String pageSize = call.argument("pageSize");
                // The argument is cast to int, so it must be present; 1 enables the paper cut and
                // any other value disables it.
                boolean paperCut = (int) call.argument("pagerCut") == 1;
                PrintOption option = new PrintOption();

                // "80mm" gives 48 bytes per line; any other page size, including a missing one,
                // gives 32.
                option.setLine_byte_size("80mm".equals(pageSize) ? 48 : 32);
                option.setEncode(call.argument("encode"));
                option.setPaperCut(paperCut);

                // A missing or empty address answers "0" and starts no task.
                if (null == address || address.isEmpty()) {
                    result.success("0");
                    return;
                }

                // data is parsed as a JSON array of PrintData and handed to the task with the
                // remote device for the address. "1" answers that the print has started.
                PrintTask printTask = new PrintTask(context, bluetoothAdapter.getRemoteDevice(address),
                        new Gson().fromJson(data, new TypeToken<List<PrintData>>() {
                        }.getType()), option);
                printTask.execute();
                // "1" is sent right after execute, so it only means the task was started, not that
                // printing finished.
                result.success("1");

        }
    }

}
