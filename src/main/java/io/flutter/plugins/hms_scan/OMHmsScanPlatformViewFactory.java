/*
 * Builds one OMHmsScanPlatformView per Flutter request, passing the shared engine so each view can
 * open its own id-named channels.
 */
package io.flutter.plugins.hms_scan;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

public class OMHmsScanPlatformViewFactory extends PlatformViewFactory {

    /**
     * Flutter引擎
     */
    private final FlutterEngine flutterEngine;

    /**
     * 初始化视图工厂
     */
    public OMHmsScanPlatformViewFactory(FlutterEngine flutterEngine) {
        // Creation args from Dart are decoded with the standard codec, so the view receives them
        // as a Map.
        super(StandardMessageCodec.INSTANCE);
        this.flutterEngine = flutterEngine;
    }

    /**
     * 初始化视图
     * @param context 上下文
     * @param id 视图ID
     * @param args 视图参数
     */
    @Override
    public PlatformView create(Context context, int id, Object args) {
        return new OMHmsScanPlatformView(context , flutterEngine, id, args);
    }

}
