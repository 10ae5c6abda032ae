/*
 * Answers calls on the channel named in ChanelConstant, using the context held by
 * BasePluginRegistrant. startQQChat passes its qq argument to QQUtils and answers null right away,
 * so Dart doesn't learn whether the chat opened. Other methods are answered as not implemented.
 */
package io.flutter.plugins.registrant;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.utls.ChanelConstant;
import io.flutter.plugins.utls.QQUtils;

/**
 * Online service: "startQQChat" {qq} opens the QQ chat with that number.
 */
public class OnlineServicePluginRegistrant extends BasePluginRegistrant {
    @Override
    String getChannelName() {
        return ChanelConstant.ONLINE_SERVIE_METHOD_CHANEL;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if ("startQQChat".equals(call.method)) {
            QQUtils.startQQChat(context, call.argument("qq"));
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
