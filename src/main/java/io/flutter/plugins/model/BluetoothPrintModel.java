package io.flutter.plugins.model;

/**
 * A Bluetooth device as Dart sees it: Gson reads and writes it as {name, address}.
 */
public class BluetoothPrintModel {
    private String name;
    private String address;

    public BluetoothPrintModel(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
