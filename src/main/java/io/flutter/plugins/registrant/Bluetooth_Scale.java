/*
 * Keeps one scale link at a time. The channel handler starts connect and disconnect. connect
 * closes any previous socket, then a new thread opens the RFCOMM socket and reads lines until the
 * link closes or is replaced. That thread and disconnect share the volatile socket field. The
 * reading thread compares it with its own socket to learn whether it is still current, so only the
 * current link reports a loss.
 */
package io.flutter.plugins.registrant;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A Bluetooth scale on a serial (RFCOMM) link. Connection states go to the Handler as what 4
 * (arg1 0 none or lost, 2 connecting, 3 connected), and each line of text the scale sends as what
 * 3 with the line under "weight". MainActivity turns both into messages for Dart.
 */
public class Bluetooth_Scale implements MethodChannel.MethodCallHandler {
    public static final String MESSAGE_CHANNEL = "halo.drasaren.com.halo/bluetooth_scale_message";
    public static final String METHOD_CHANNEL = "halo.drasaren.com.halo/bluetooth_scale";

    public static final int MESSAGE_READ = 3;
    public static final int MESSAGE_STATE_CHANGE = 4;
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** The serial port profile, as the print tasks use it. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The one shared instance, so a new connect can close the socket that an earlier call opened.
     */
    private static Bluetooth_Scale instance;

    private Handler handler;
    /**
     * Written by the channel thread and by reading threads, so it is volatile to let each thread
     * see the other's writes.
     */
    private volatile BluetoothSocket socket;

    /**
     * Swaps in the given handler on every call, so messages go to the handler passed last, and old
     * reading threads send to it as well.
     */
    public static Bluetooth_Scale getInstance(Handler handler) {
        if (instance == null) {
            instance = new Bluetooth_Scale();
        }
        instance.handler = handler;
        return instance;
    }

    public void registerWith(FlutterEngine flutterEngine) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL).setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "connect":
                // Answers at once; the outcome arrives later as state messages.
                connect(call.argument("address"));
                result.success(null);
                break;
            case "disconnect":
                disconnect();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    private void connect(String address) {
        // Clearing the field first makes the old reading thread see that its socket is no longer
        // current, so it stops without sending STATE_NONE.
        closeSocket();
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        new Thread(() -> readScale(device), "Bluetooth_Scale").start();
    }

    /**
     * Closes the link; the reading thread then ends without reporting a loss.
     */
    private void disconnect() {
        closeSocket();
        // Sent here, because the reading thread stays silent once its socket is no longer current.
        sendState(STATE_NONE);
    }

    /**
     * Reads and clears the field before closing, so readers see null at once. A failure to close
     * is ignored.
     */
    private void closeSocket() {
        BluetoothSocket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readScale(BluetoothDevice device) {
        sendState(STATE_CONNECTING);
        BluetoothSocket current;
        try {
            // Stored before connect(), so a disconnect or a new connect that runs while this
            // blocks can close it and end the attempt.
            current = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket = current;
            current.connect();
        } catch (IOException e) {
            socket = null;
            sendState(STATE_NONE);
            return;
        }
        sendState(STATE_CONNECTED);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(current.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // The check runs after each line, so a line read after the link was replaced or closed
            // is dropped. For example, "12.5" from the scale becomes what 3 with weight "12.5".
            while ((line = reader.readLine()) != null && socket == current) {
                Message message = handler.obtainMessage(MESSAGE_READ);
                Bundle data = new Bundle();
                data.putString("weight", line);
                message.setData(data);
                handler.sendMessage(message);
            }
        } catch (IOException ignored) {
        }
        // Only the thread whose socket is still current reports a loss, for example when the scale
        // turns off or the stream ends.
        if (socket == current) {
            socket = null;
            sendState(STATE_NONE);
        }
    }

    private void sendState(int state) {
        // The state goes in arg1, and arg2 is always -1.
        handler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }
}
