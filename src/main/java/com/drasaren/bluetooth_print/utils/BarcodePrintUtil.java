package com.drasaren.bluetooth_print.utils;

import android.util.Log;

import com.drasaren.bluetooth_print.cmd.EscCommandUtil;
import com.drasaren.bluetooth_print.cmd.PrintCommandFactory;
import com.drasaren.bluetooth_print.constance.Alignment;
import com.drasaren.bluetooth_print.constance.BarcodeType;
import com.drasaren.bluetooth_print.constance.BarcodeWidthType;
import com.drasaren.bluetooth_print.dto.PrintData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class BarcodePrintUtil {

    /**
     * Builds ESC/POS bytes for one barcode. A width of 0 becomes TYPE_TWO. A height of 0 becomes
     * 160 dots; any other height is multiplied by 8, so 20 gives 160.
     */
    public static byte[] getLabelPintByte(BarcodeType barcodeType, PrintData barcode) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int barCodeWidth = 0;
        int barCodeHeight = 0;
        if (barcode.barcodeWidth == 0) {
            barCodeWidth = BarcodeWidthType.TYPE_TWO.getValue();
        } else {
            barCodeWidth = barcode.barcodeWidth;
        }
        if (barcode.barcodeHeight == 0) {
            barCodeHeight = 160;
        } else {
            barCodeHeight = barcode.barcodeHeight * 8;
        }
        Log.d("条码宽高：", barCodeWidth + "-" + barCodeHeight);
        EscCommandUtil escCmd = new EscCommandUtil();
        // The height is one byte, so anything above 255 dots (a height of 32 or more) is sent as
        // 255. Height, width and text position must come before the barcode data, because they
        // apply to the barcode that follows.
        escCmd.addSetBarcodeHeight((byte) Math.min(barCodeHeight, 255));
        escCmd.addSetBarcodeWidth((byte) barCodeWidth);
        setBarcodeStrAlignment(escCmd, barcode.barcodeStringPosition);
        setBarcodeData(escCmd, barcodeType, barcode.content);
        escCmd.addPrintAndLineFeed();
        outputStream.write(escCmd.getCommandByByteArray());
        return outputStream.toByteArray();
    }


    /**
     * Set the barcode parameters
     *
     * @param outputStream out put
     * @throws IOException error
     */
    public static void setBarcodeWidthAndHeight(ByteArrayOutputStream outputStream, int height, int width) throws IOException {
        outputStream
                .write(PrintCommandFactory.escCmd.getBarcodePrintHeightCmd());
        outputStream.write(height);
        outputStream
                .write(PrintCommandFactory.escCmd.getBarcodePrintWidthCmd());
        outputStream.write(width);
    }

    /**
     * <pre>
     *     Select where the human readable barcode text is printed
     * </pre>
     *
     * @param escCmd to esc cmd
     * @param str    txt pos
     * @throws IOException with IOException
     */
    public static void setBarcodeStrAlignment(EscCommandUtil escCmd, String str) throws IOException {
        Alignment align = Alignment.fromPaperName(str);
        // A null or unrecognised position prints no human-readable text.
        if (align == null) {
            escCmd.addSelectPrintingPositionForHRICharacters(EscCommandUtil.HRI_POSITION.NO_PRINT);
            return;
        }
        switch (align) {
            case BOTTOM:
                escCmd.addSelectPrintingPositionForHRICharacters(EscCommandUtil.HRI_POSITION.BELOW);
                break;
            case TOP:
                escCmd.addSelectPrintingPositionForHRICharacters(EscCommandUtil.HRI_POSITION.ABOVE);
                break;
            default:
                escCmd.addSelectPrintingPositionForHRICharacters(EscCommandUtil.HRI_POSITION.NO_PRINT);
        }
    }

    /**
     * <pre>
     *      Add the barcode data in the given symbology
     * </pre>
     *
     * @param escCmd        esc cmd
     * @param barcodeType   code
     * @param barcodeString data
     * @throws IOException i/o error
     */
    public static void setBarcodeData(EscCommandUtil escCmd, BarcodeType barcodeType, String barcodeString) throws IOException {
        // Any type other than CODE39 or EAN13 is printed as CODE128. A null barcodeType throws
        // NullPointerException at the switch.
        switch (barcodeType) {
            case CODE39:
                escCmd.addCODE39(barcodeString);
                break;
            case EAN13:
                escCmd.addEAN13(barcodeString);
                break;
            default:
                escCmd.addCODE128(barcodeString);
        }
    }


    //字符串转16进制
    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return sb.toString();
    }

    //字节转换为16进制字符串
    public static final String bytesToHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * There is no padding. The unsigned shift treats n as unsigned, so 255 gives "FF", 0 gives "0"
     * and -1 gives "FFFFFFFF".
     */
    public static String decimalToHex(int n) {
        StringBuilder s = new StringBuilder();
        do {
            int t = n & 0x0f;
            if (t > 9) {
                t = t - 10 + 'A';
                s.append((char) t);

            } else
                s.append(t);
            n >>>= 4;
        } while (n != 0);
        return s.reverse().toString();
    }
}
