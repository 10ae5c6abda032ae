package io.flutter.plugins.utls;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

public class BluetoothUtil {
    /**
     * Request code of the enable request; MainActivity.onActivityResult answers the pending call
     * when the user accepts.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 2;

    /**
     * Asks the user to turn Bluetooth on. The context must be the activity that receives the
     * result.
     */
    public static void enableBluetooth(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) context).startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
    }
}
