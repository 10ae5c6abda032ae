package com.drasaren.bluetooth_print.cmd;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects the ESC/POS bytes of one barcode: its height, module width, where its text goes, the
 * GS k data, and the line feed that prints it.
 */
public class EscCommandUtil {

    /**
     * Where the human-readable text of a barcode is printed (the n of GS H n).
     */
    public enum HRI_POSITION {
        NO_PRINT(0), ABOVE(1), BELOW(2);

        private final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }
    }

    private final ByteArrayOutputStream command = new ByteArrayOutputStream();

    /** GS h n: barcode height in dots. */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /** GS w n: barcode module width. */
    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width);
    }

    /** GS H n: position of the human-readable text. */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.value);
    }

    public void addCODE39(String content) {
        addBarcode(69, content);
    }

    public void addEAN13(String content) {
        addBarcode(67, content);
    }

    /** CODE128 data starts with its code set; "{B" selects code set B (printable ASCII). */
    public void addCODE128(String content) {
        addBarcode(73, "{B" + content);
    }

    /** LF: prints the buffer and feeds one line. */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    public byte[] getCommandByByteArray() {
        return command.toByteArray();
    }

    /** GS k m n d1...dn: the barcode of symbology m with n data bytes. */
    private void addBarcode(int symbology, String content) {
        byte[] data = content.getBytes(StandardCharsets.US_ASCII);
        add(0x1D, 0x6B, symbology, data.length);
        command.write(data, 0, data.length);
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.write(b);
        }
    }
}
