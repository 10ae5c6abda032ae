/*
 * Builds one new instance of each of three plugins and adds it to the engine's plugin registry, in
 * the order listed. This needs a call once per engine.
 */
package io.flutter.plugins;

import com.drasaren.bluetooth_print.BluetoothPrintPlugin;
import com.drasaren.halo.halo_amap_location.HaloAmapLocationPlugin;
import com.zentavik.holophoto.HolophotoPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Adds the Flutter plugins of this tree to the engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new BluetoothPrintPlugin());
        flutterEngine.getPlugins().add(new HaloAmapLocationPlugin());
        flutterEngine.getPlugins().add(new HolophotoPlugin());
    }
}
