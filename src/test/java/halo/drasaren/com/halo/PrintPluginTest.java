package halo.drasaren.com.halo;

import static halo.drasaren.com.halo.Dart.count;
import static halo.drasaren.com.halo.Dart.indexOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Base64;

import io.flutter.embedding.engine.dart.DartExecutor.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The print plugin (BluetoothPrintPlugin, added by GeneratedPluginRegistrant) with a bonded printer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintPluginTest.ShadowPrinter.class)
public class PrintPluginTest {
    private static final String CHANNEL = "halo.drasaren.com.halo/print";
    private static final String PRINTER = ReceiptPrintTest.PRINTER;
    private static final byte[] TRAILER = {0x1B, 0x64, 4, 0x1B, 0x69};

    /** As on a phone, each createRfcommSocketToServiceRecord makes a new socket, or fails with refuse. */
    @Implements(BluetoothDevice.class)
    public static class ShadowPrinter extends ShadowBluetoothDevice {
        static final List<BluetoothSocket> sockets = new CopyOnWriteArrayList<>();
        static IOException refuse;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            if (refuse != null) {
                throw refuse;
            }
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            sockets.add(socket);
            return socket;
        }
    }

    private Dart app;

    @Before
    public void setUp() {
        ShadowPrinter.sockets.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)).setBondState(BluetoothDevice.BOND_BONDED);
        app = new Dart();
    }

    private static Map<String, Object> args(String config, String data) {
        Map<String, Object> args = new HashMap<>();
        args.put("config", config);
        args.put("data", data);
        return args;
    }

    /** Prints, then returns what the printer received once it holds the given trailer count times. */
    private byte[] print(String method, String config, String data, byte[] trailer, int times) {
        assertEquals("1", app.dart.invokeMethod(CHANNEL, method, args(config, data)).value);
        // the tasks share the socket made last
        ByteArrayOutputStream received = Dart.received(ShadowPrinter.sockets.get(ShadowPrinter.sockets.size() - 1));
        Dart.await(() -> count(received.toByteArray(), trailer) == times);
        return received.toByteArray();
    }

    @Test
    public void receiptPrintsEachRowAndTheBarcodePrintCountTimes() {
        String data = "[{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"big\",\"isBold\":true,\"align\":\"center\"},"
                + "{\"type\":\"group\",\"fontSize\":\"small\",\"data\":[{\"content\":\"品名\",\"fontSize\":\"small\",\"align\":\"left\"},"
                + "{\"content\":\"数量\",\"fontSize\":\"small\",\"align\":\"right\"}]},"
                + "{\"type\":\"table\",\"columnWidthRatio\":[16,16],\"data\":[{\"data\":[{\"content\":\"苹果\",\"numColumns\":1},{\"content\":\"2\",\"numColumns\":1}]}]},"
                + "{\"type\":\"line\"},{\"type\":\"doubleLine\"},"
                + "{\"type\":\"image\",\"content\":\"" + ReceiptPrintTest.IMAGE + "\"},"
                + "{\"type\":\"barcode1d\",\"content\":\"HALO-123\",\"barcodeType\":\"CODE128\",\"barcodeStringPosition\":\"bottom\",\"align\":\"center\"}]";
        byte[] out = print("print", "{\"address\":\"" + PRINTER + "\",\"pageSize\":\"58mm\",\"type\":0,\"printCount\":2,\"isPagerCut\":true}",
                data, TRAILER, 2);

        assertArrayEquals(new byte[]{0x1B, 0x40, 0x0A}, Arrays.copyOf(out, 3));
        assertEquals(2, count(out, new byte[]{0x1B, 0x40, 0x0A}));
        Charset gbk = Charset.forName("GBK");
        assertTrue(indexOf(out, new byte[]{0x1D, 0x21, 0x33, 0x1B, 0x45, 0x01}, 0) >= 0); // big (four times), bold
        assertTrue(indexOf(out, "Halo".getBytes(gbk), 0) >= 0);
        assertTrue(indexOf(out, "品名".getBytes(gbk), 0) >= 0);
        assertTrue(indexOf(out, "苹果".getBytes(gbk), 0) >= 0);
        byte[] rule = new byte[33];
        Arrays.fill(rule, (byte) '-');
        rule[32] = 0x0A;
        assertTrue(indexOf(out, rule, 0) >= 0); // 32 characters on 58mm paper
        assertEquals(2 * 15, count(out, new byte[]{0x1B, 0x2A, 33, 104, 1}));
        // the barcode: page width 464 dots (GS W 208 1), centred, height 160, width 2, text below, CODE128 set B
        ByteArrayOutputStream barcode = new ByteArrayOutputStream();
        barcode.write(new byte[]{0x1D, 0x57, (byte) 208, 1, 0x1B, 0x61, 1, 0x1D, 0x68, (byte) 160, 0x1D, 0x77, 2, 0x1D, 0x48, 2,
                0x1D, 0x6B, 73, 10}, 0, 20);
        barcode.write("{BHALO-123".getBytes(StandardCharsets.US_ASCII), 0, 10);
        barcode.write(0x0A);
        barcode.write(TRAILER, 0, TRAILER.length);
        assertEquals(2, count(out, barcode.toByteArray()));
        int second = indexOf(out, new byte[]{0x1B, 0x40, 0x0A}, 1);
        assertArrayEquals(Arrays.copyOf(out, second), Arrays.copyOfRange(out, second, out.length)); // the table too
    }

    @Test
    public void aGroupTooWideForThePaperShowsTheToastAndThePrintGoesOn() {
        String data = "[{\"type\":\"group\",\"fontSize\":\"small\",\"data\":[{\"content\":\"品名\",\"width\":20},"
                + "{\"content\":\"数量\",\"width\":20}]},{\"type\":\"group\",\"fontSize\":\"small\"},"
                + "{\"type\":\"table\",\"columnWidthRatio\":[16,16],\"data\":[{\"data\":[{\"content\":\"苹果\"},{\"content\":\"2\"}]},"
                + "{\"data\":[{\"content\":\"梨\"}]}]},"
                + "{\"type\":\"text\",\"content\":\"合计\",\"fontSize\":\"small\",\"align\":\"left\"}]";
        byte[] out = print("print", "{\"address\":\"" + PRINTER + "\",\"pageSize\":\"58mm\",\"type\":0,\"printCount\":1,\"isPagerCut\":true}",
                data, TRAILER, 1);
        Dart.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("数据异常 请检查设置的模板是否与打印机相对应", ShadowToast.getTextOfLatestToast());
        Charset gbk = Charset.forName("GBK");
        assertEquals(-1, indexOf(out, "品名".getBytes(gbk), 0));
        assertEquals(-1, indexOf(out, "┌".getBytes(gbk), 0)); // a row short of the columns refuses the whole table
        assertTrue(indexOf(out, "合计".getBytes(gbk), 0) >= 0);
        assertArrayEquals(TRAILER, Arrays.copyOfRange(out, out.length - TRAILER.length, out.length));
    }

    @Test
    public void textPadsInCellsOfItsSizeAndANarrowColumnTakesOneCharacterALine() {
        String data = "[{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"middle\",\"align\":\"left\"},"
                + "{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"middle\",\"align\":\"right\"},"
                + "{\"type\":\"text\",\"content\":\"中文\",\"fontSize\":\"middle\",\"align\":\"left\",\"width\":3},"
                + "{\"type\":\"table\",\"columnWidthRatio\":[16,16],\"data\":[{\"data\":[{\"content\":\"苹果\"},{\"content\":\"2\"}]}]}]";
        byte[] out = print("print", "{\"address\":\"" + PRINTER + "\",\"pageSize\":\"58mm\",\"type\":0,\"printCount\":1,\"isPagerCut\":true}",
                data, TRAILER, 1);
        Charset gbk = Charset.forName("GBK");
        // at double width, 4 characters and 12 spaces fill the 32 columns of 58mm paper
        String spaces = "            ";
        assertTrue(indexOf(out, ("Halo" + spaces + "\n").getBytes(gbk), 0) >= 0);
        assertTrue(indexOf(out, ("\u0000" + spaces + "Halo\n").getBytes(gbk), 0) >= 0); // after bold off, ESC E NUL
        assertTrue(indexOf(out, "中\n文\n".getBytes(gbk), 0) >= 0);
        assertTrue(indexOf(out, "苹果".getBytes(gbk), 0) >= 0); // each cell spans one column unless told
    }

    @Test
    public void aPrinterWhoseSocketCannotBeMadeShowsTheConnectionFailure() {
        ShadowPrinter.refuse = new IOException("no RFCOMM channel");
        try {
            assertEquals("1", app.dart.invokeMethod(CHANNEL, "print", args("{\"address\":\"" + PRINTER + "\"}", "[]")).value);
            Dart.await(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShadowPrinter.refuse = null;
        }
    }

    @Test
    public void dotMatrixSetsThePageLengthAndEndsWithBeepFormFeed() {
        byte[] end = {0x07, 0x0C, 0x1B, 0x3C};
        byte[] out = print("print", "{\"address\":\"" + PRINTER + "\",\"type\":1,\"paperType\":2}",
                "[{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"big\",\"align\":\"left\"}]", end, 1);
        // page length unit 1/60 inch, then 16800 / (2 * 25.4) = 330 = 74 + 256
        assertTrue(indexOf(out, new byte[]{0x1B, 0x28, 0x55, 1, 0, 60, 0x1B, 0x28, 0x43, 2, 0, 74, 1}, 0) >= 0);
        assertTrue(indexOf(out, new byte[]{0x1C, 0x57, 1}, 0) >= 0); // double-size characters
        assertArrayEquals(end, Arrays.copyOfRange(out, out.length - 4, out.length));
    }

    @Test
    public void labelTypeWritesItsTsplAndCommandSetOnePrintsOnce() {
        byte[] print = "PRINT 1,1\r\n".getBytes(StandardCharsets.US_ASCII);
        byte[] out = print("print", "{\"address\":\"" + PRINTER + "\",\"type\":2}", "[]", print, 1);
        assertTrue(indexOf(out, "SIZE 50 mm, 30 mm\r\n".getBytes(StandardCharsets.US_ASCII), 0) >= 0);
        assertTrue(indexOf(out, "\"\r\nTEXT 120,10,".getBytes(StandardCharsets.US_ASCII), 0) >= 0);
        assertTrue(indexOf(out, "\"\r\nPRINT 1,1\r\n".getBytes(StandardCharsets.US_ASCII), 0) >= 0);

        ShadowPrinter.sockets.clear();
        byte[] feed = {0x1B, 0x64, 4};
        out = print("print", "{\"address\":\"" + PRINTER + "\",\"commandSet\":1,\"printCount\":3}",
                "[{\"type\":\"text\",\"content\":\"Halo\",\"fontSize\":\"small\",\"align\":\"left\"}]", feed, 1);
        assertEquals(1, ShadowPrinter.sockets.size());
        assertEquals(-1, indexOf(out, new byte[]{0x1B, 0x40}, 0)); // no reset on command set 1
    }

    @Test
    public void tsplDataListSendsTheContentsRawAndTheImageHexAsBytes() {
        String text = "TEXT 10,10,\"TSS24.BF2\",0,1,1,\"标签\"\r\n";
        String data = "[{\"type\":\"text\",\"content\":\"" + text.replace("\"", "\\\"").replace("\r\n", "\\r\\n") + "\"},"
                + "{\"type\":\"image\",\"content\":\"BITMAP 10,10,2,16,0,FF 00AA\"}]";
        byte[] image = {'0', ',', (byte) 0xFF, 0x00, (byte) 0xAA};
        byte[] out = print("printWithTSPLDataList", "{\"address\":\"" + PRINTER + "\"}", data, image, 1);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(text.getBytes(Charset.forName("GB18030")), 0, text.getBytes(Charset.forName("GB18030")).length);
        expected.write("BITMAP 10,10,2,16,0,".getBytes(StandardCharsets.US_ASCII), 0, 20);
        expected.write(new byte[]{(byte) 0xFF, 0x00, (byte) 0xAA}, 0, 3);
        assertArrayEquals(expected.toByteArray(), out);
    }

    @Test
    public void emptyAddressEmptyDataAndTheJolimarkResult() throws IOException {
        assertEquals("0", app.dart.invokeMethod(CHANNEL, "print", args("{\"address\":\"\"}", "[]")).value);
        assertEquals("-1", app.dart.invokeMethod(CHANNEL, "jolimarkPrint", args("{\"address\":\"" + PRINTER + "\"}", "")).value);

        File image = File.createTempFile("receipt", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.decode(ReceiptPrintTest.IMAGE, Base64.DEFAULT));
        }
        List<Answer> events = app.dart.listen(CHANNEL + "/event", null);
        app.dart.invokeMethod(CHANNEL, "jolimarkPrint", args("{\"address\":\"" + PRINTER + "\"}", image.getPath()));
        app.dart.invokeMethod(CHANNEL, "jolimarkPrint", args("{\"address\":\"printer\"}", image.getPath()));
        assertEquals(2, events.size());
        assertEquals(0, events.get(0).value);
        assertEquals(1, events.get(1).value); // the stand-in refuses an address that is not Bluetooth's
    }
}
