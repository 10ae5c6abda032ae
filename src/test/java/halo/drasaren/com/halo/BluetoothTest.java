/*
 * Drives the Bluetooth method channel against Robolectric's shadow adapter. Devices are looked up
 * by address and given a shadowed name and bond state. Broadcasts sent through the activity carry
 * the system's discovery and bonding events, and each answer is checked as the Dart side would
 * receive it. The registrant is a process-wide singleton, so setUp clears its instance before any
 * Dart is created. Tests that depend on events listen on the event channel before they invoke
 * methods.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.drasaren.bluetooth_print.utils.PaoPaoDialog;

import io.flutter.embedding.engine.dart.DartExecutor.Answer;
import io.flutter.plugins.registrant.BluetoothPluginRegistrant;
import io.flutter.plugins.utls.ChanelConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String METHOD = ChanelConstant.BLUETOOTH_METHOD_CHANEL;
    /**
     * The connect tests rely on a bond state set through one lookup of an address being seen by
     * the registrant's own lookup of that address.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    private static final String OTHER = "66:77:88:99:AA:BB";

    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // the registrant is a process-wide singleton; each test starts a new process's worth of it
        ReflectionHelpers.setStaticField(BluetoothPluginRegistrant.class, "instance", null);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Calling this again for the same address overwrites both the name and the bond state.
     */
    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * The registrant takes the device as a JSON string under data, not as map entries; these tests
     * depend only on the address in it.
     */
    private static Map<String, Object> connectArgs(String address) {
        Map<String, Object> args = new HashMap<>();
        args.put("data", "{\"name\":\"P\",\"address\":\"" + address + "\"}");
        return args;
    }

    /**
     * The call starts the enable request for a result and leaves the answer pending until
     * RESULT_OK comes back, which answers 1.
     */
    @Test
    public void startBluetoothAsksTheUserAndAnswersOneWhenAccepted() {
        Dart app = new Dart();
        Answer answer = app.dart.invokeMethod(METHOD, "startBluetooth", null);
        ShadowActivity.IntentForResult request = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertFalse(answer.answered);

        shadowOf(app.activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(1, answer.value);
    }

    @Test
    public void getBodedDevicesAnswersTheBondedDevicesAsJson() {
        Dart app = new Dart();
        // With no bonded devices the answer is the string of an empty JSON array, not null.
        assertEquals("[]", app.dart.invokeMethod(METHOD, "getBodedDevices", null).value);

        shadowOf(adapter).setBondedDevices(Collections.singleton(device(PRINTER, "Printer", BluetoothDevice.BOND_BONDED)));
        assertEquals("[{\"name\":\"Printer\",\"address\":\"" + PRINTER + "\"}]",
                app.dart.invokeMethod(METHOD, "getBodedDevices", null).value);
    }

    @Test
    public void scanSendsTheGrowingListOfNewUnbondedDevicesUntilDiscoveryEnds() {
        Dart app = new Dart();
        List<Answer> events = app.dart.listen(ChanelConstant.BLUETOOTH_EVENT_CHANEL, null);
        app.dart.invokeMethod(METHOD, "scanBluetooth", null);
        assertTrue(adapter.isDiscovering());

        // The printer is found twice and a bonded device once, yet only the first printer event
        // and the Scale grow the list. That gives two list events, and the end of discovery gives
        // a third.
        found(app, device(PRINTER, "Printer", BluetoothDevice.BOND_NONE));
        found(app, device(PRINTER, "Printer", BluetoothDevice.BOND_NONE));
        found(app, device("12:34:56:78:9A:BC", "Bonded", BluetoothDevice.BOND_BONDED));
        found(app, device(OTHER, "Scale", BluetoothDevice.BOND_NONE));
        // The end of discovery closes the stream with an error whose code is the empty string.
        app.activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Dart.await(() -> events.size() == 3);

        assertEquals("[{\"name\":\"Printer\",\"address\":\"" + PRINTER + "\"}]", events.get(0).value);
        assertEquals("[{\"name\":\"Printer\",\"address\":\"" + PRINTER + "\"},{\"name\":\"Scale\",\"address\":\"" + OTHER + "\"}]",
                events.get(1).value);
        assertEquals("", events.get(2).errorCode);

        // stopScanBluetooth cancels discovery, and releaseBluetooth also cancels a discovery that
        // was started outside the plugin.
        app.dart.invokeMethod(METHOD, "stopScanBluetooth", null);
        assertFalse(adapter.isDiscovering());
        adapter.startDiscovery();
        app.dart.invokeMethod(METHOD, "releaseBluetooth", null);
        assertFalse(adapter.isDiscovering());
    }

    private static void found(Dart app, BluetoothDevice device) {
        // Sends ACTION_FOUND with the device in EXTRA_DEVICE, as the system does during discovery.
        app.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Dart.await(() -> true);
    }

    /**
     * A bonded device is answered at once with its address. An unbonded one starts pairing and
     * shows a dialog, and only its change to BOND_BONDED answers the pending call and dismisses
     * the dialog.
     */
    @Test
    public void connectAnswersABondedDeviceAtOnceAndPairsAnUnbondedOne() {
        Dart app = new Dart();
        app.dart.listen(ChanelConstant.BLUETOOTH_EVENT_CHANEL, null);
        device(OTHER, "Scale", BluetoothDevice.BOND_BONDED);
        assertEquals(OTHER, app.dart.invokeMethod(METHOD, "connectBluetooth", connectArgs(OTHER)).value);

        BluetoothDevice printer = device(PRINTER, "Printer", BluetoothDevice.BOND_NONE);
        Answer answer = app.dart.invokeMethod(METHOD, "connectBluetooth", connectArgs(PRINTER));
        Dart.await(() -> dialog(app) != null);
        // The registrant sets the PIN 0000 on the device when it pairs.
        assertEquals("0000", new String(shadowOf(printer).getPin()));
        assertFalse(answer.answered);

        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        app.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Dart.await(() -> dialog(app) == null);
        assertEquals(PRINTER, answer.value);

        // a later bond change answers no call twice
        Answer devices = app.dart.invokeMethod(METHOD, "getBodedDevices", null);
        // The second bond change must not answer any call, so the pending getBodedDevices answer
        // keeps its own empty list instead of receiving the printer's address.
        app.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", devices.value);
    }

    @Test
    public void aFailedPairingDismissesTheDialogAndAnswersTheFailure() {
        Dart app = new Dart();
        app.dart.listen(ChanelConstant.BLUETOOTH_EVENT_CHANEL, null);
        BluetoothDevice printer = device(PRINTER, "Printer", BluetoothDevice.BOND_NONE);
        Answer answer = app.dart.invokeMethod(METHOD, "connectBluetooth", connectArgs(PRINTER));
        Dart.await(() -> dialog(app) != null);

        // The device is still BOND_NONE when this broadcast arrives, which counts as a failed
        // pairing: the dialog goes and the call fails with the method name as its error code.
        app.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Dart.await(() -> dialog(app) == null);
        assertEquals("connectBluetooth", answer.errorCode);
        assertEquals("1", app.dart.invokeMethod(METHOD, "disconnectBluetooth", null).value);
    }

    /**
     * Finds the dialog by its tag, or null while none is shown.
     */
    private static PaoPaoDialog dialog(Dart app) {
        return (PaoPaoDialog) app.activity.getSupportFragmentManager().findFragmentByTag("PaoPaoDialog");
    }
}
