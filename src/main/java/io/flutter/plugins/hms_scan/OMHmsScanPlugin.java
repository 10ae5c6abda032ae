/*
 * Registers the scanner view factory with the engine under the view type "plugins/hms_scan", which
 * Dart uses to create views.
 */
package io.flutter.plugins.hms_scan;

import io.flutter.embedding.engine.FlutterEngine;

public class OMHmsScanPlugin {

    /**
     * 通讯注入
     * @param flutterEngine flutterEngine
     */
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("plugins/hms_scan", new OMHmsScanPlatformViewFactory(flutterEngine));
    }

}
