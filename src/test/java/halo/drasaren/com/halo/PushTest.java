/*
 * Tests the push plugin's method channel from the Dart side. initPushConfig must answer with null
 * and log a register success. A notification tap raised through onOfflineNotificationClick is
 * forwarded at once as onNotificationOpened only when Dart answers isAppInitialized with true;
 * otherwise the tap is held and handed out by getOfflineNotificationCache. Each test gets a fresh
 * Dart in setUp, and dartInitialized must install the Dart answer before the tap is raised.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.dart.DartExecutor.Answer;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.registrant.AliPushPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** AliPushPlugin, added to the engine by MainActivity, over the push SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The tap payload, compared by equality with both the forwarded arguments and the cached
     * value.
     */
    private static final Map<String, Object> TAP = Map.of("title", "订单", "orderId", "42");

    private Dart app;

    @Before
    public void setUp() {
        app = new Dart();
    }

    private Object cache() {
        // Returns only the answer's value, so an empty cache reads as null.
        return app.dart.invokeMethod(AliPushPlugin.CHANNEL, "getOfflineNotificationCache", null).value;
    }

    /** Dart answers isAppInitialized with the given answer; null makes it err. */
    private void dartInitialized(Boolean initialized) {
        app.dart.setDartMethodCallHandler(AliPushPlugin.CHANNEL, (call, result) -> {
            if (initialized == null) {
                // An error answer must leave the tap cached, as the last test checks.
                result.error("boom", null, null);
            } else {
                result.success(initialized);
            }
        });
    }

    @Test
    public void initPushConfigInitialisesAndRegistersThisInstall() {
        Answer answer = app.dart.invokeMethod(AliPushPlugin.CHANNEL, "initPushConfig", null);
        assertTrue(answer.answered);
        assertNull(answer.value);
        // The first log line under the register tag must report success.
        assertTrue(ShadowLog.getLogsForTag("register push").get(0).msg.startsWith("onSuccess: "));
    }

    @Test
    public void aTapIsSentAtOnceWhenDartIsReady() {
        dartInitialized(true);
        AliPushPlugin.onOfflineNotificationClick(TAP);
        // Index 1 because the first call sent on the channel is the readiness query that the
        // handler answers.
        MethodCall opened = (MethodCall) app.dart.sent(AliPushPlugin.CHANNEL).get(1);
        assertEquals("onNotificationOpened", opened.method);
        assertEquals(TAP, opened.arguments);
        assertNull(cache());
    }

    @Test
    public void aTapWaitsInTheCacheWhenDartIsNotReadyOrErrs() {
        dartInitialized(false);
        AliPushPlugin.onOfflineNotificationClick(TAP);
        assertEquals(TAP, cache());
        // A second read is null, so reading the cache also empties it.
        assertNull(cache());

        dartInitialized(null);
        AliPushPlugin.onOfflineNotificationClick(TAP);
        // With an error answer, no onNotificationOpened call may be sent at all.
        assertTrue(app.dart.sent(AliPushPlugin.CHANNEL).stream()
                .noneMatch(call -> ((MethodCall) call).method.equals("onNotificationOpened")));
        assertEquals(TAP, cache());
    }
}
