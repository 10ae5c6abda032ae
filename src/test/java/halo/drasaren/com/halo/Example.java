/*
 * Starts MainActivity and prints the answer to one call on each of several channels, asserting
 * nothing. Each printed line shows what a Dart caller would get: a value, an error code, or not
 * implemented. Among the calls are the refusals for an empty print address and for a POI search
 * without lng.
 */
package halo.drasaren.com.halo;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.Answer;
import io.flutter.plugins.utls.ChanelConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The start: MainActivity under Robolectric, with a few calls from the Dart side and what came
 * back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        Dart app = new Dart();
        System.out.println("MainActivity started: " + app.activity.getLocalClassName());
        DartExecutor dart = app.dart;
        show("photo getPlatformVersion", dart.invokeMethod("com.zentavik.holoPhoto", "getPlatformVersion", null));
        show("bluetooth getBodedDevices", dart.invokeMethod(ChanelConstant.BLUETOOTH_METHOD_CHANEL, "getBodedDevices", null));
        show("amap gps2AMap", dart.invokeMethod(ChanelConstant.AMAP_CHANEL, "gps2AMap", Map.of("lat", 39.908823, "lng", 116.397470)));
        show("print with no address", dart.invokeMethod("halo.drasaren.com.halo/print", "print",
                Map.of("config", "{\"address\":\"\"}", "data", "[]")));
        show("amap poiSearch without lng", dart.invokeMethod(ChanelConstant.AMAP_CHANEL, "poiSearch", Map.of("lat", "39.9")));
        show("bugly unknownMethod", dart.invokeMethod("flutter_BuglyPlugin", "unknownMethod", null));
    }

    private static void show(String what, Answer answer) {
        // A not-implemented answer is reported first, then an error code, and only a null
        // errorCode lets the value be printed.
        Object reply = answer.notImplemented ? "not implemented"
                : answer.errorCode != null ? "error " + answer.errorCode : answer.value;
        System.out.println(what + " -> " + reply);
    }
}
