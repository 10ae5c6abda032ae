/*
 * Bridges a Flutter method channel to the Android Bluetooth adapter. Dart calls can enable
 * Bluetooth, list bonded devices, start or stop discovery, and pair with a device given as JSON.
 * An event channel streams the discovered devices and the end of each discovery. One shared
 * instance handles the calls, and the single pending Result field links each call to its answer,
 * which may come back later from a bond-state broadcast or from activeBluetoothCallback. The
 * broadcast receiver exists only between onListen and onCancel.
 */
package io.flutter.plugins.registrant;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.drasaren.bluetooth_print.utils.PaoPaoDialog;
import com.google.gson.Gson;

import halo.drasaren.com.halo.MainActivity;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.model.BluetoothPrintModel;
import io.flutter.plugins.utls.BluetoothUtil;
import io.flutter.plugins.utls.ChanelConstant;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothPluginRegistrant extends BasePluginRegistrant {
    private static BluetoothPluginRegistrant instance;

    /**
     * Creates the shared instance on first use; every later call returns that same object.
     */
    public static BluetoothPluginRegistrant getInstance() {
        if (instance == null) {
            instance = new BluetoothPluginRegistrant();
        }
        return instance;
    }

    private BluetoothAdapter mBtAdapter;

    /**
     * Only ACTION_FOUND adds to this list and nothing here clears it, so each event carries every
     * unbonded device found since creation, not just those from the current scan.
     */
    private ArrayList<BluetoothPrintModel> mDiscoveredDevicesList = new ArrayList<>();

    private EventChannel eventChannel;

    /**
     * Shown while a new bond is being made, and dismissed when the bond reaches BONDED or NONE.
     */
    private PaoPaoDialog pDialog;

    /**
     * Result of the most recent method call. Every call overwrites it, and later callbacks answer
     * whichever call came last; once answered it is cleared, so nothing answers it twice.
     */
    private MethodChannel.Result result;

    @Override
    void init() {
        // Each field is created only when null, so calling init again keeps the existing adapter,
        // event channel and dialog, and does not set the stream handler twice.
        if (mBtAdapter == null) {
            mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        //Sets up the event channel for notifications fired during device discovery and pairing
        if (eventChannel == null) {
            eventChannel =
                    new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), ChanelConstant.BLUETOOTH_EVENT_CHANEL);
            eventChannel.setStreamHandler(streamHandler);
        }
        if (pDialog == null) {
            pDialog = new PaoPaoDialog();
        }

    }

    @Override
    String getChannelName() {
        return ChanelConstant.BLUETOOTH_METHOD_CHANEL;
    }


    @Override
    public void setMethodCallHandler() {
        // Registers the shared instance rather than this object, so calls and the pending Result
        // land on the object that getInstance hands out.
        channel.setMethodCallHandler(getInstance());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Branches that answer at once clear the field afterwards. startBluetooth, getBodedDevices
        // when the JSON fails, and an unbonded connectBluetooth leave it pending. A method name
        // not listed here gets no answer.
        this.result = result;
        switch (call.method) {
            case "startBluetooth":
                // No answer is sent here; the Result waits for activeBluetoothCallback, which
                // replies with 1.
                BluetoothUtil.enableBluetooth(context);
                break;
            case "getBodedDevices":
                // On API 23 and above, this asks for coarse location with request code 1 but does
                // not wait for the grant before reading the bonded set below.
                if (Build.VERSION.SDK_INT >= 23) {
                    Activity activity = (Activity) context;
                    String[] perms = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
                    activity.requestPermissions(perms, 1);
                }
                if (mBtAdapter == null) {
                    mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
                // Answers the pending Result with a JSON array of bonded devices.
                handleBoundedDevice(pairedDevices);
                break;
            case "scanBluetooth":
                // A running discovery is cancelled first, so startDiscovery always begins a fresh
                // scan.
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                mBtAdapter.startDiscovery();
                result.success(null);
                this.result = null;
                break;
            case "stopScanBluetooth":
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                result.success(null);
                this.result = null;
                break;
            case "connectBluetooth":
                Gson gson = new Gson();
                BluetoothPrintModel printModel =
                        gson.fromJson(call.argument("data").toString(), BluetoothPrintModel.class);
                BluetoothDevice device = mBtAdapter.getRemoteDevice(printModel.getAddress());
                // An already bonded device is answered at once with its address; otherwise the
                // Result stays pending until ACTION_BOND_STATE_CHANGED reports BONDED or NONE.
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    result.success(printModel.getAddress());
                    this.result = null;
                    Toast.makeText(context, "已配对", Toast.LENGTH_LONG).show();
                } else {
                    pDialog.show(((MainActivity) context).getSupportFragmentManager());
                    if (mBtAdapter.isDiscovering()) {
                        mBtAdapter.cancelDiscovery();
                    }
                    // Discovery is stopped before bonding, and the PIN is set before createBond
                    // starts pairing.
                    device.setPin("0000".getBytes());
                    device.createBond();

                }
                break;
            case "disconnectBluetooth":
                // Answers "1" without touching any device or connection.
                result.success("1");
                this.result = null;
                break;
            case "releaseBluetooth":
                if (mBtAdapter != null) {
                    mBtAdapter.cancelDiscovery();
                }
                result.success(null);
                this.result = null;
                break;
        }
    }


    /**
     * Answers the pending Result with 1 and clears it; when nothing is pending, nothing happens.
     */
    public void activeBluetoothCallback() {
        if (result != null) {
            result.success(1);
            result = null;
        }
    }

    /**
     * 判断此设备是否已经存在
     */
    private boolean isAdded(ArrayList<BluetoothPrintModel> models, String deviceAddress) {
        // Scans the list in order. It returns true on the first equal address, and false at the
        // first null or address-less entry, or when deviceAddress is empty. For example, [A, B]
        // with B gives true at i = 1, while [A, null, B] with B gives false.
        boolean added = false;
        BluetoothPrintModel model = null;
        for (int i = 0; i < models.size(); i++) {
            model = models.get(i);
            if (model == null || TextUtils.isEmpty(model.getAddress())) {
                break;
            }
            //判断此Item是否已经存在
            if (TextUtils.isEmpty(deviceAddress)) {
                break;
            }
            if (model.getAddress().equals(deviceAddress)) {
                added = true;
                break;
            }
        }
        return added;
    }

    private void handleBoundedDevice(Set<BluetoothDevice> bondedDevices) {
        try {
            // Each bonded device becomes {"name", "address"}; an empty set gives "[]". If a
            // JSONException is thrown, the Result is left unanswered.
            JSONArray printList = new JSONArray();
            for (BluetoothDevice pairedDevice : bondedDevices) {
                JSONObject printObject = new JSONObject();
                printObject.put("name", pairedDevice.getName());
                printObject.put("address", pairedDevice.getAddress());
                printList.put(printObject);
            }
            if (result != null) {
                result.success(printList.toString());
                result = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listen registers a new receiver with the context for the four actions below, and cancel
     * unregisters it, so broadcasts reach Dart only while a stream is active.
     */
    private EventChannel.StreamHandler streamHandler = new EventChannel.StreamHandler() {
        private BroadcastReceiver receiver;

        @Override
        public void onListen(Object arguments, EventChannel.EventSink events) {
            receiver = createReceiver(events);
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            context.registerReceiver(receiver, filter);
        }

        @Override
        public void onCancel(Object arguments) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    };

    /**
     * Reports discovery and connection state via the given EventSink based on broadcasted
     * notifications from the bluetooth stack.
     */
    private BroadcastReceiver createReceiver(final EventChannel.EventSink events) {
        // Each receiver captures its own EventSink, so a later listen sends its events to the new
        // sink.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only devices that are not bonded and have an unseen address are added. Each
                    // addition sends the whole list as Gson JSON.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        if (!isAdded(mDiscoveredDevicesList, device.getAddress())) {
                            BluetoothPrintModel model = new BluetoothPrintModel(device.getName(), device.getAddress());
                            mDiscoveredDevicesList.add(model);
                            events.success(new Gson().toJson(mDiscoveredDevicesList));
                        }
                    }

                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // The end of discovery is reported as an error event with an empty code and
                    // message, which is how the stream marks a finished scan.
                    events.error("", "", null);
                } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    switch (device.getBondState()) {
                        // The intermediate bonding state causes no answer, and the dialog stays
                        // up.
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        // Answers the pending connect call with the device address, or with an
                        // error when pairing failed. The dialog is dismissed in both final bond
                        // states.
                        case BluetoothDevice.BOND_BONDED:
                            pDialog.dismiss();
                            if (result != null) {
                                result.success(device.getAddress());
                                result = null;
                            }
                            Toast.makeText(context, "配对成功", Toast.LENGTH_LONG).show();
                            break;
                        case BluetoothDevice.BOND_NONE:
                            pDialog.dismiss();
                            if (result != null) {
                                result.error("connectBluetooth", "配对失败", device.getAddress());
                                result = null;
                            }
                            Toast.makeText(context, "配对失败", Toast.LENGTH_LONG).show();
                    }
                } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                }
            }
        };
    }
}
