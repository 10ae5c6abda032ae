/*
 * Checks that starting MainActivity leaves a handler on each listed channel of the engine's
 * executor and registers the scan platform view factory.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertNotNull;

import io.flutter.plugins.registrant.AliPushPlugin;
import io.flutter.plugins.registrant.BluetoothPluginRegistrant;
import io.flutter.plugins.registrant.Bluetooth_Scale;
import io.flutter.plugins.utls.ChanelConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryChannelAndViewType() {
        // a fresh process: the Bluetooth registrant is a process-wide singleton
        ReflectionHelpers.setStaticField(BluetoothPluginRegistrant.class, "instance", null);
        Dart app = new Dart();
        // If the activity stops registering a channel in this list, the test fails; a newly added
        // channel is not checked until it is listed here.
        String[] channels = {
                ChanelConstant.BLUETOOTH_METHOD_CHANEL, ChanelConstant.BLUETOOTH_EVENT_CHANEL,
                ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL,
                "halo.drasaren.com.halo/print", "halo.drasaren.com.halo/print/event",
                ChanelConstant.SCAN_SOUND_CHANEL, Bluetooth_Scale.METHOD_CHANNEL,
                ChanelConstant.AMAP_CHANEL, ChanelConstant.AMAP_POI_SEARCH_MESSAGE_CHANEL,
                "halo_amap_location", "halo_amap_location_event", "com.zentavik.holoPhoto",
                AliPushPlugin.CHANNEL, "flutter_BuglyPlugin", "flutter_UmengSdkPlugin",
                ChanelConstant.ONLINE_SERVIE_METHOD_CHANEL};
        for (String channel : channels) {
            // The channel name is the failure message, so a failure names the missing channel.
            assertNotNull(channel, app.dart.handler(channel));
        }
        // Platform view factories live on the engine's views controller rather than the executor,
        // so they are checked separately.
        assertNotNull(app.engine.getPlatformViewsController().getFactory("plugins/hms_scan"));
    }
}
