/*
 * Exposes a Flutter method channel that turns Dart-side error reports into crash reports posted
 * through the CrashReport library. registerUM creates the channel on the given messenger and
 * installs one handler that dispatches on the method name to three paths: a plain error string, a
 * structured crash with type, message, detail and extra data, and a custom log entry. Each known
 * path answers the Dart caller with a null success after posting, and any other name gets
 * notImplemented. The captured context is used only for the user id on the first path.
 */
package io.flutter.plugins.um;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class BuglyPlugin {
    /**
     * These names must match the strings used on the Dart side exactly, or calls never reach this
     * handler.
     */
    final static  String  channelName = "flutter_BuglyPlugin";
    final  static String errorCapture = "errorCapture";
    final static String  errorStackCapture = "errorStackCapture";
    final static String reportCustomLog = "reportCustomLog";
    /**
     * Calling this again with the same messenger replaces the earlier handler, since a channel
     * name holds only one handler.
     */
    public static void registerUM(BinaryMessenger messenger, Context context){
        MethodChannel channel = new MethodChannel(messenger,channelName);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if(call.method.equals(errorCapture)){
                    // The arguments must be a bare string; a map or other type throws
                    // ClassCastException here, before anything is reported.
                    String error = (String) call.arguments;
                    //用户的唯一标识符
                    CrashReport.setUserId(DeviceIdUtil.getDeviceId(context));
                    CrashReport.postCatchedException(new Throwable(error));
                    result.success(null);
                }else if(call.method.equals(errorStackCapture)){
                    String crash_type = null;
                    String crash_message = "";
                    String crash_detail = null;
                    Map<String, String> crash_data = null;
                    // Each value is read only when the Dart map has the key, so missing keys keep
                    // the defaults above: null type, empty message, null detail and no extra data.
                    if (call.hasArgument("crash_type")) {
                        crash_type = call.argument("crash_type");
                    }
                    if (call.hasArgument("crash_message")) {
                        crash_message = call.argument("crash_message");
                    }
                    if (call.hasArgument("crash_detail")) {
                        crash_detail = call.argument("crash_detail");
                    }
                    if (call.hasArgument("crash_data")) {
                        crash_data = call.argument("crash_data");
                    }
                    // Without crash_detail the call is answered and nothing is reported.
                    if (TextUtils.isEmpty(crash_detail)) {
                        result.success(null);
                        return;
                    }
                    // An empty type falls back to the message, e.g. type "" and message "boom"
                    // posts with type "boom".
                    if (TextUtils.isEmpty(crash_type)) {
                        crash_type = crash_message;
                    }
                    CrashReport.postException(8, crash_type, crash_message, crash_detail, crash_data);
                    result.success(null);
                }else if(call.method.equals(reportCustomLog)){
                    String title = "";
                    String message = "";
                    if(call.hasArgument("title")){
                        title = call.argument("title");
                        if(title==null){
                            title = "";
                        }
                    }
                    if(call.hasArgument("message")){
                        message = call.argument("message");
                        if(message==null){
                            message = "";
                        }
                    }
                    // The stack trace comes from a Throwable made here, so it shows this handler's
                    // native frames, not Dart frames.
                    CrashReport.postException(8, title, message, Log.getStackTraceString(new Throwable(message)), null);
                    result.success(null);
                }else {
                    result.notImplemented();
                }
            }
        });
    }
}
