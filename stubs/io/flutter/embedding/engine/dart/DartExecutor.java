// Stand-in for the Flutter embedding's DartExecutor (not served by any registry). No Dart runs
// here: this messenger keeps each channel's platform handler, records what the platform sends,
// and lets a caller (a test, the example) play the Dart side through the methods below.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> sent = new ConcurrentHashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, MethodChannel.Result result) {
        sent(channel).add(message);
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        if (message instanceof MethodCall && dart != null) {
            dart.onMethodCall((MethodCall) message, result != null ? result : new Answer());
        } else if (result != null) {
            result.notImplemented();
        }
    }

    // ---- the Dart side ----

    /** The platform handler registered on a channel, or null. */
    public Object handler(String channel) {
        return handlers.get(channel);
    }

    /** Dart calls a method; the answer may come later, from any thread. */
    public Answer invokeMethod(String channel, String method, Object arguments) {
        Answer answer = new Answer();
        MethodChannel.MethodCallHandler handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            answer.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), answer);
        }
        return answer;
    }

    /** Dart listens to an event channel; each event lands in the returned list as an Answer. */
    public List<Answer> listen(String channel, Object arguments) {
        List<Answer> events = Collections.synchronizedList(new ArrayList<>());
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                Answer answer = new Answer();
                answer.success(event);
                events.add(answer);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Answer answer = new Answer();
                answer.error(errorCode, errorMessage, errorDetails);
                events.add(answer);
            }
        });
        return events;
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }

    /** Dart sends a message to a BasicMessageChannel's handler. */
    @SuppressWarnings("unchecked")
    public Answer sendMessage(String channel, Object message) {
        Answer answer = new Answer();
        ((BasicMessageChannel.MessageHandler<Object>) handlers.get(channel)).onMessage(message, answer::success);
        return answer;
    }

    /** What the platform sent on a channel: messages, and a MethodCall for each invokeMethod. */
    public List<Object> sent(String channel) {
        return sent.computeIfAbsent(channel, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** Dart's handler for the methods the platform invokes on a channel. */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** One reply (or one event) as Dart receives it. */
    public static class Answer implements MethodChannel.Result {
        public volatile boolean answered;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;

        @Override
        public void success(Object result) {
            value = result;
            answered = true;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
            answered = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answered = true;
        }
    }
}
