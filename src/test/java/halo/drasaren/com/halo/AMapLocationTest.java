/*
 * Drives the plugin only through its channel. It checks the platform version, sets options and
 * starts updates, then feeds a GPS fix until an event arrives and checks that event's fields. It
 * then checks that stopping or cancelling the event stream drops the plugin's location client,
 * read by reflection.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import io.flutter.embedding.engine.dart.DartExecutor.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * HaloAmapLocationPlugin with the real location SDK, a GPS fix given through Robolectric's
 * location shadow. The SDK keeps static state, so this class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapLocationTest {
    private static final String CHANNEL = "halo_amap_location";

    @Test
    public void updatesSendGpsFixesUntilStoppedOrCancelled() {
        Dart app = new Dart();
        assertEquals("Android " + Build.VERSION.RELEASE, app.dart.invokeMethod(CHANNEL, "getPlatformVersion", null).value);
        // Mode 1 with a 1000 ms interval and no address lookup, so the event should hold no
        // address fields.
        Answer option = app.dart.invokeMethod(CHANNEL, "setLocationOption",
                Map.of("locationMode", 1, "locationInterval", 1000, "needAddress", false));
        assertTrue(option.answered);

        // Listens before starting, so the first event is captured.
        List<Answer> events = app.dart.listen(CHANNEL + "_event", null);
        assertTrue(app.dart.invokeMethod(CHANNEL, "startUpdatingLocation", null).answered);
        // The handler object on the channel, used only for the reflective reads in client.
        Object plugin = app.dart.handler(CHANNEL);

        LocationManager locationManager = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908823);
        fix.setLongitude(116.397470);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        // the SDK asks for GPS updates on a thread of its own: repeat the fix until it has asked
        Dart.await(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            return !events.isEmpty();
        });

        @SuppressWarnings("unchecked")
        Map<String, Object> event = (Map<String, Object>) events.get(0).value;
        assertTrue(event.containsKey("locationDateTime"));
        // The 0.01 tolerance allows for the offset of the coordinate conversion.
        assertEquals(39.908823, (double) event.get("latitude"), 0.01);
        assertNotEquals(39.908823, (double) event.get("latitude"), 1e-5); // converted to AMap's coordinates
        assertEquals(116.397470, (double) event.get("longitude"), 0.01);
        // Accuracy is passed through unchanged, so the match must be exact.
        assertEquals(5f, (float) event.get("accuracy"), 0);

        assertTrue(app.dart.invokeMethod(CHANNEL, "stopUpdatingLocation", null).answered);
        // Stopping must free the client as well as ending updates.
        assertNull(client(plugin));

        app.dart.invokeMethod(CHANNEL, "startUpdatingLocation", null);
        // Starting again must create a new client.
        assertFalse(client(plugin) == null);
        // Cancelling the event stream must also free the client, with no stop call.
        app.dart.cancel(CHANNEL + "_event", null);
        assertNull(client(plugin));
    }

    /**
     * Reads the plugin's locationManager field and then that object's locationClient field, so
     * renaming either breaks this test.
     */
    private static Object client(Object plugin) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(plugin, "locationManager"), "locationClient");
    }
}
