/*
 * Base for plugins bound to a FlutterEngine. registerWith stores the engine and context, opens a
 * method channel named by getChannelName, routes its calls to the subclass's onMethodCall, then
 * runs the init hook.
 */
package io.flutter.plugins.registrant;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

abstract class BasePluginRegistrant implements MethodChannel.MethodCallHandler {
    protected FlutterEngine flutterEngine;
    protected MethodChannel channel;
    protected Context context;

    public void registerWith(Context context, FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        this.context = context;
        this.channel = new MethodChannel(flutterEngine.getDartExecutor(), getChannelName());
        setMethodCallHandler();
        init();
    }

    abstract String getChannelName();

    public void setMethodCallHandler() {
        this.channel.setMethodCallHandler(this);
    }

    /**
     * Empty hook that registerWith runs last.
     */
    void init() {}
}
