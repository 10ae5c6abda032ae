/*
 * Tests the Bluetooth scale plugin over a shadow RFCOMM socket. A connect call on METHOD_CHANNEL
 * opens the bonded device, and lines the test writes into the socket's input feeder are parsed
 * into kilogram strings. Every status change and weight goes to Dart on MESSAGE_CHANNEL, and sent
 * collects these in arrival order. setUp must bond the device and create the socket before
 * connect, because the test feeds and closes that same socket. Tests wait on sent's size because
 * the messages arrive asynchronously.
 */
package halo.drasaren.com.halo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import io.flutter.plugins.registrant.Bluetooth_Scale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The Bluetooth scale: Bluetooth_Scale reads it, MainActivity's Handler tells Dart. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {
    private static final String SCALE = "66:77:88:99:AA:BB";

    private Dart app;
    private BluetoothSocket socket;
    private List<Object> sent;

    @Before
    public void setUp() throws IOException {
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE);
        shadowOf(scale).setBondState(BluetoothDevice.BOND_BONDED);
        // the shadow device hands Bluetooth_Scale this same socket
        socket = scale.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        app = new Dart();
        // Taken once per test; the list grows as messages arrive.
        sent = app.dart.sent(Bluetooth_Scale.MESSAGE_CHANNEL);
    }

    private void connect() {
        app.dart.invokeMethod(Bluetooth_Scale.METHOD_CHANNEL, "connect", Map.of("address", SCALE));
    }

    private void scaleSends(String text) throws IOException {
        // Each line ends in CR LF and is written as ASCII bytes into the socket's input, as the
        // scale would send it.
        shadowOf(socket).getInputStreamFeeder().write(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void connectedScaleWeightsReachDartInKilograms() throws IOException {
        connect();
        // 1250 g is sent as 1250 / 1000 = "1.25"; a reading already in kg keeps its text, "0.80".
        scaleSends("+1250 g\r\n");
        scaleSends("+0.80 kg\r\n");
        // Four messages: the connecting and connected statuses come before the two weights.
        Dart.await(() -> sent.size() == 4);
        assertEquals(List.of("连接中", "已连接", "1.25", "0.80"), sent);

        app.dart.invokeMethod(Bluetooth_Scale.METHOD_CHANNEL, "disconnect", null);
        // Disconnecting adds a fifth message, the no-connection status.
        Dart.await(() -> sent.size() == 5);
        assertEquals("无连接", sent.get(4));
    }

    @Test
    public void aScaleThatCannotConnectIsReportedAsNoConnection() throws IOException {
        socket.close(); // the shadow socket refuses to connect once closed
        connect();
        // Only two messages arrive: connecting, then no connection, with no connected status.
        Dart.await(() -> sent.size() == 2);
        assertEquals(List.of("连接中", "无连接"), sent);
    }

    @Test
    public void aReadingWithoutUnitKeepsThePreviousUnitAndANonNumericOneSendsNothing() throws IOException {
        connect();
        scaleSends("+1250 g\r\n");
        // "+500" has no unit, so the earlier g applies and it arrives as "0.5"; "+x g" adds
        // nothing, and the padded line arrives trimmed as "3.0".
        scaleSends("+500\r\n");
        scaleSends("+x g\r\n");
        scaleSends("+2.5 kg\r\n");
        scaleSends("+  3.0  kg\r\n"); // padded with spaces
        Dart.await(() -> sent.size() == 6);
        assertEquals(List.of("连接中", "已连接", "1.25", "0.5", "2.5", "3.0"), sent);
    }
}
