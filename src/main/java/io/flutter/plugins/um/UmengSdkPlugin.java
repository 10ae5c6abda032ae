/*
 * Bridges analytics events from Dart. A handler on a fixed channel name hands each onEvent call to
 * MobclickAgent with the context given at registration. It answers null once the call returns.
 */
package io.flutter.plugins.um;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UmengSdkPlugin {
    final static String channelName = "flutter_UmengSdkPlugin";
    final static String onEvent = "onEvent";

    /**
     * Registers the handler on channel "flutter_UmengSdkPlugin". onEvent {event, properties}
     * records the event with its properties; other methods are not implemented.
     */
    public static void registerWith(Context context, FlutterEngine flutterEngine) {
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);
        channel.setMethodCallHandler((call, result) -> {
            if (call.method.equals(onEvent)) {
                String event = call.argument("event");
                // The map from Dart is passed as it is, and a missing argument gives null.
                Map<String, Object> properties = call.argument("properties");
                MobclickAgent.onEventObject(context, event, properties);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
