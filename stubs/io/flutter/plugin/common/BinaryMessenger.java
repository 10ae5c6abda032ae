// Stand-in for the Flutter embedding's BinaryMessenger (not served by any registry). Messages pass
// as Java objects, with no byte encoding; DartExecutor implements it and plays the Dart side.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** A channel's platform handler (MethodCallHandler, StreamHandler or MessageHandler); null removes it. */
    void setMessageHandler(String channel, Object handler);

    /** The platform sends a message, or a MethodCall, to Dart; result (may be null) gets Dart's answer. */
    void send(String channel, Object message, MethodChannel.Result result);
}
