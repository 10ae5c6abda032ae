package halo.drasaren.com.halo;

import static halo.drasaren.com.halo.Dart.count;
import static halo.drasaren.com.halo.Dart.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import io.flutter.plugins.utls.ChanelConstant;
import io.flutter.plugins.utls.print.PrintResult;
import io.flutter.plugins.utls.print.PrintTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The older receipt channel (PrintPluginRegistrant) with a bonded printer on a shadow socket. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {
    static final String PRINTER = "00:11:22:33:44:55";
    /** An 8x8 black PNG. */
    static final String IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAADElEQVR42mNgGB4AAADIAAGTvaWOAAAAAElFTkSuQmCC";
    private static final String DATA = "[{\"type\":\"text\",\"content\":\"Halo 小票\",\"align\":\"center\",\"fontSize\":\"middle\",\"bold\":\"1\"},"
            + "{\"type\":\"line\"},{\"type\":\"doubleLine\"},"
            + "{\"type\":\"group\",\"data\":[{\"content\":\"品名\"},{\"content\":\"数量\"}]},"
            + "{\"type\":\"table\",\"columnWidthRatio\":[16,16],\"data\":[{\"data\":[{\"content\":\"苹果\"},{\"content\":\"2\"}]}]},"
            + "{\"type\":\"text\",\"typePrint\":4,\"content\":\"" + IMAGE + "\"}]";
    private static final Charset GBK = Charset.forName("GBK");

    private final AtomicReference<PrintResult> result = new AtomicReference<>();
    private BluetoothSocket socket;

    @Before
    public void setUp() throws IOException {
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // the shadow device hands the print task this same socket
        socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PrintTask.fallbackCallback = printResult -> {
            result.set(printResult);
            return true;
        };
    }

    @After
    public void tearDown() {
        PrintTask.fallbackCallback = null;
    }

    private byte[] print(String pageSize, int pagerCut, String data) {
        Dart app = new Dart();
        ByteArrayOutputStream received = Dart.received(socket);
        Map<String, Object> args = new HashMap<>();
        args.put("address", PRINTER);
        args.put("pageSize", pageSize);
        args.put("pagerCut", pagerCut);
        args.put("encode", "GBK");
        args.put("data", data);
        assertEquals("1", app.dart.invokeMethod(ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL, "print", args).value);
        Dart.await(() -> result.get() != null);
        assertTrue(result.get().error, result.get().result);
        byte[] trailer = {0x1B, 0x64, 4};
        Dart.await(() -> indexOf(received.toByteArray(), trailer, 0) >= 0);
        return received.toByteArray();
    }

    private static byte[] rule(char c, int width) {
        byte[] rule = new byte[width + 2];
        Arrays.fill(rule, (byte) c);
        rule[0] = 0x00; // the small-size command GS ! NUL ends just before the rule
        rule[width + 1] = 0x0A;
        return rule;
    }

    @Test
    public void printWritesTheReceiptThenFeedsAndCuts() {
        byte[] out = print("58mm", 1, DATA);
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1B, 0x3C}, Arrays.copyOf(out, 4));
        // the title: double size (GS ! DC1), bold (ESC E 1), centred, then LF
        int title = indexOf(out, "Halo 小票".getBytes(GBK), 0);
        assertTrue(indexOf(out, new byte[]{0x1D, 0x21, 0x11, 0x1B, 0x45, 0x01}, 0) >= 0);
        int end = title + "Halo 小票".getBytes(GBK).length;
        while (out[end] == ' ') {
            end++;
        }
        assertEquals(0x0A, out[end]);
        assertTrue(indexOf(out, rule('-', 32), 0) >= 0);
        assertTrue(indexOf(out, rule('=', 32), 0) >= 0);
        assertTrue(indexOf(out, "品名".getBytes(GBK), 0) >= 0);
        assertTrue(indexOf(out, "苹果".getBytes(GBK), 0) >= 0);
        // the image, redrawn at 360 dots: 15 bands of ESC * 33 with nL 104, nH 1
        assertEquals(15, count(out, new byte[]{0x1B, 0x2A, 33, 104, 1}));
        assertArrayEquals(new byte[]{0x1B, 0x64, 4, 0x1B, 0x69}, Arrays.copyOfRange(out, out.length - 5, out.length));
    }

    @Test
    public void eightyMillimetrePaperWithoutCut() {
        byte[] out = print("80mm", 0, DATA);
        assertTrue(indexOf(out, rule('-', 48), 0) >= 0);
        assertArrayEquals(new byte[]{0x1B, 0x64, 4}, Arrays.copyOfRange(out, out.length - 3, out.length));
    }

    @Test
    public void aGroupTooWideForThePaperShowsTheToastAndThePrintGoesOn() {
        byte[] out = print("58mm", 1, "[{\"type\":\"group\",\"data\":[{\"content\":\"品名\",\"width\":20},{\"content\":\"数量\",\"width\":20}]},"
                + "{\"type\":\"group\"},{\"type\":\"table\",\"columnWidthRatio\":[16,16],\"data\":[{\"data\":[{\"content\":\"苹果\"},{\"content\":\"2\"}]},"
                + "{\"data\":[{\"content\":\"梨\"}]}]},{\"type\":\"text\",\"content\":\"合计\"}]");
        assertEquals("数据异常 请检查设置的模板是否与打印机相对应", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, indexOf(out, "品名".getBytes(GBK), 0));
        assertEquals(-1, indexOf(out, "┌".getBytes(GBK), 0)); // a row short of the columns refuses the whole table
        assertTrue(indexOf(out, "合计".getBytes(GBK), 0) >= 0);
        assertArrayEquals(new byte[]{0x1B, 0x64, 4, 0x1B, 0x69}, Arrays.copyOfRange(out, out.length - 5, out.length));
    }

    @Test
    public void textPadsInCellsOfItsSizeAndANarrowColumnTakesOneCharacterALine() {
        byte[] out = print("58mm", 1, "[{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"middle\",\"align\":\"left\"},"
                + "{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"middle\",\"align\":\"right\"},"
                + "{\"type\":\"text\",\"content\":\"中文\",\"fontSize\":\"middle\",\"align\":\"left\",\"width\":1},"
                + "{\"type\":\"text\",\"content\":\"Big\",\"fontSize\":\"big\",\"align\":\"center\"}]");
        // at double width, 4 characters and 12 spaces fill the 32 columns of 58mm paper
        String spaces = "            ";
        assertTrue(indexOf(out, ("Halo" + spaces + "\n").getBytes(GBK), 0) >= 0);
        assertTrue(indexOf(out, ("\u0000" + spaces + "Halo\n").getBytes(GBK), 0) >= 0); // after bold off, ESC E NUL
        assertTrue(indexOf(out, "中\n文\n".getBytes(GBK), 0) >= 0);
        assertTrue(indexOf(out, new byte[]{0x1D, 0x21, 0x33}, 0) >= 0); // big is four times, as its width is counted
    }

    @Test
    @Config(shadows = PrintPluginTest.ShadowPrinter.class)
    public void eachTaskKeepsItsOwnConnectionAndOneWithoutSocketFails() {
        List<PrintResult> results = new CopyOnWriteArrayList<>();
        PrintTask.fallbackCallback = results::add;
        Dart app = new Dart();
        Map<String, Object> args = new HashMap<>();
        args.put("address", PRINTER);
        args.put("pagerCut", 1);
        args.put("data", DATA);
        app.dart.invokeMethod(ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL, "print", args);
        app.dart.invokeMethod(ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL, "print", args);
        // the program always hands an option; without one the task prints with the defaults
        new PrintTask(app.activity, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER), new ArrayList<>(), null).execute();
        PrintPluginTest.ShadowPrinter.sockets.forEach(Dart::received);
        Dart.await(() -> results.size() == 3);
        for (PrintResult printed : results) {
            assertTrue(printed.error, printed.result);
        }

        PrintPluginTest.ShadowPrinter.refuse = new IOException("no RFCOMM channel");
        try {
            app.dart.invokeMethod(ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL, "print", args);
            Dart.await(() -> results.size() == 4);
        } finally {
            PrintPluginTest.ShadowPrinter.refuse = null;
        }
        assertTrue(results.get(3).error.startsWith("设备链接失败"));
        assertEquals("链接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAddressAnswersZeroAndAFailedConnectionWritesNothing() throws IOException {
        Dart app = new Dart();
        ByteArrayOutputStream received = Dart.received(socket);
        Map<String, Object> args = new HashMap<>();
        args.put("address", "");
        args.put("pagerCut", 1);
        args.put("data", DATA);
        assertEquals("0", app.dart.invokeMethod(ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL, "print", args).value);

        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close(); // the shadow socket refuses to connect once closed
        args.put("address", PRINTER);
        app.dart.invokeMethod(ChanelConstant.BLUETOOTH_PRINT_METHOD_CHANEL, "print", args);
        Dart.await(() -> result.get() != null);
        assertFalse(result.get().result);
        assertTrue(result.get().error.startsWith("设备链接失败"));
        assertEquals("链接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, received.size());
    }
}
