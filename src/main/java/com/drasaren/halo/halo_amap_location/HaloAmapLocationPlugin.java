/*
 * Connects a Flutter method channel and event channel to HaloAMapLocationManager. Dart stages
 * options with setLocationOption and begins updates with startUpdatingLocation, which builds a
 * manager around the current event sink. Because the manager copies the sink when it is built,
 * Dart must listen to the event stream before starting, or fixes are dropped. Options must also be
 * set before start, since they are used once. Stopping, cancelling the stream or detaching from
 * the engine ends the updates.
 */
package com.drasaren.halo.halo_amap_location;

import android.content.Context;
import android.os.Build;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class HaloAmapLocationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private Context context;
    private MethodChannel channel;
    private EventChannel eventChannel;
    private EventChannel.EventSink eventSink;

    /**
     * Held only until the next start, then cleared, so a later start without a new
     * setLocationOption uses the new manager's defaults.
     */
    private AMapLocationClientOption pendingOption;
    private HaloAMapLocationManager locationManager;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Privacy consent is reported before any client is created, since clients fail without it.
        context = flutterPluginBinding.getApplicationContext();
        // The location SDK starts no client until it is told the privacy terms were shown and
        // accepted.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);

        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "halo_amap_location");
        channel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "halo_amap_location_event");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every known method replies at once with success; location results arrive later on the
        // event channel, not in this reply.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("setLocationOption")) {
            setLocationOption(call);
            result.success(null);
        } else if (call.method.equals("startUpdatingLocation")) {
            startUpdatingLocation();
            result.success(null);
        } else if (call.method.equals("stopUpdatingLocation")) {
            stopUpdatingLocation();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        stopUpdatingLocation();
        context = null;
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        // Only stored: a manager that is already running keeps the sink it was built with.
        this.eventSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {
        // Stops the client but keeps the manager and the sink, so a later start builds a new
        // manager with the stored sink.
        if (locationManager != null) {
            locationManager.stopUpdatingLocation();
        }
    }

    private void setLocationOption(MethodCall call) {
        // Arguments must be a map; any key left out keeps the SDK default for that setting.
        Map<String, Object> argMap = (Map<String, Object>) call.arguments;

        AMapLocationClientOption _option = new AMapLocationClientOption();

        if (argMap.containsKey("locationInterval")) {
            Object timeInterval = argMap.get("locationInterval");
            // Casting to Number accepts either Integer or Long from Dart, e.g. 2000 becomes 2000L.
            _option.setInterval(((Number) timeInterval).longValue());
        }

        if (argMap.containsKey("locationMode")) {
            Object locationMode = argMap.get("locationMode");
            // The value must be an integer: 0 maps to battery saving, 1 to device sensors, and any
            // other number, e.g. 2 or 7, to high accuracy.
            switch ((int) locationMode) {
                case 0:
                    _option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                    break;
                case 1:
                    _option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                    break;
                default:
                    _option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    break;
            }
        }

        if (argMap.containsKey("needAddress")) {
            Object needAddress = argMap.get("needAddress");
            _option.setNeedAddress((Boolean) needAddress);
        }

        pendingOption = _option;
    }

    private void startUpdatingLocation() {
        // Running is judged by a non-null client, so a stopped manager is replaced by a new one
        // rather than started twice.
        if (locationManager != null && locationManager.locationClient != null) {
            return;
        }

        locationManager = new HaloAMapLocationManager(context, eventSink);

        if (pendingOption != null) {
            locationManager.setLocationOption(pendingOption);
            pendingOption = null;
        }

        locationManager.startUpdatingLocation();
    }

    private void stopUpdatingLocation() {
        // The manager object survives a stop, so the client field, not the manager, tells whether
        // there is anything to stop.
        if (locationManager != null && locationManager.locationClient != null) {
            locationManager.stopUpdatingLocation();
        }
    }
}
