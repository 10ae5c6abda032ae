// Stand-in for the Jolimark printer SDK (com.yingmei.printsdk, served by no registry; it drives a
// printer, a device). sendToData prints nothing: it checks its input and reports the outcome
// through PrintCallback.printResult.
package com.yingmei.printsdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.yingmei.printsdk.bean.DeviceInfo;
import com.yingmei.printsdk.bean.PrintCallback;
import com.yingmei.printsdk.bean.PrintParameters;

public class JolimarkPrint {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_INVALID_ADDRESS = 1;
    public static final int RESULT_NO_DATA = 2;

    public static void sendToData(Context context, DeviceInfo deviceInfo, PrintParameters parameters, PrintCallback callback) {
        if (parameters == null || parameters.bitmap == null) {
            callback.printResult(RESULT_NO_DATA, "no data", "nothing to print");
        } else if (!BluetoothAdapter.checkBluetoothAddress(deviceInfo.getAddress())) {
            callback.printResult(RESULT_INVALID_ADDRESS, "invalid address", "not a Bluetooth address: " + deviceInfo.getAddress());
        } else {
            callback.printResult(RESULT_SUCCESS, "success", parameters.bitmap.getWidth() + "x" + parameters.bitmap.getHeight()
                    + " bitmap, type " + parameters.printType + ", to " + deviceInfo.getAddress());
        }
    }
}
