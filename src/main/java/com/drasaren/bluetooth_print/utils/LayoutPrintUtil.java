package com.drasaren.bluetooth_print.utils;

import android.util.Log;

import com.drasaren.bluetooth_print.cmd.PrintCommandFactory;
import com.drasaren.bluetooth_print.constance.PrintUtilConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LayoutPrintUtil {
    /**
     * Set the page width
     *
     * @param outputStream out put
     * @param pageWidth page width mm
     * @throws IOException error . . .
     */
    static void setPrintPageAreaWidth(OutputStream outputStream, int pageWidth) throws IOException {
        // Width in dots at 8 dots per mm. 58mm gives 464, sent as nL 208 and nH 1. 80mm gives 640,
        // sent as nL 128 and nH 2.
        int areaWidth = pageWidth * 8; //đơn vị là điểm, mỗi mm là 8
        // These are the low and high bytes, with the width equal to nL + 256 * nH.
        int nL, nH; //Les deux octets
        if (areaWidth <= 255) {//Inférieur à un octet
            nL = areaWidth;
            nH = 0;
        } else if (areaWidth > 255 && areaWidth < 512) { // supérieur à un octet mais inférieur à 512
            nL = areaWidth - 256;
            nH = 1;
        } else if (areaWidth >= 512 && areaWidth < 768) { //à partir de 512 mais en dessous de 768
            nL = areaWidth - 512;
            nH = 2;
        } else { //Supérieur à 767 Divisé par 768
            nL = areaWidth - 768;
            nH = 3;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream
                .write(PrintCommandFactory.escCmd.getPrintPageAreaWidthCmd());
        byteArrayOutputStream.write(nL);
        byteArrayOutputStream.write(nH);
        outputStream.write(byteArrayOutputStream.toByteArray());
        Log.d("PageWidth-byte", BarcodePrintUtil.bytesToHexString(byteArrayOutputStream.toByteArray()));
    }


    /**
     * Set left margin
     *
     * @param outputStream outputStream
     * @param left         left
     * @throws IOException an io error occurred
     */

    public static void setPrintPageLeftPadding(OutputStream outputStream, int left) throws IOException {
        outputStream.write(PrintCommandFactory.escCmd.getLeftPaddingCmd());

        // The left margin in mm is converted to dots, 8 per mm, so 3 gives 24. Only the low byte
        // is variable and the high byte is always 0, so values above 31mm wrap.
        int areaWidth = left * 8;
        outputStream.write(areaWidth);
        outputStream.write(new byte[]{0});
    }



    /**
     * Any other value leaves the printer's current alignment unchanged. A null align throws
     * NullPointerException at the switch.
     */
    static void setAlign(OutputStream outputStream, String align) throws IOException {
        switch (align) {
            case "left":
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 0"));
                Log.d("PrintUtil", "设置左对齐");
                break;
            case "center":
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 1"));
                Log.d("PrintUtil", "设置居中对齐");
                break;
            case "right":
                outputStream.write(PrintUtilConstant.getInstance().getCommand("ESC a 2"));
                Log.d("PrintUtil", "设置右对齐");
                break;
        }
    }

    /**
     * int-byte
     * <pre>
     *  Convertit un int en 4 octets, poids fort en premier
     * </pre>
     *
     * @param data int
     * @return byte[]
     */
    public static byte[] intToByteArray(final int data) {
        byte[] result = new byte[4];
        result[0] = (byte) ((data >> 24) & 0xFF);
        result[1] = (byte) ((data >> 16) & 0xFF);
        result[2] = (byte) ((data >> 8) & 0xFF);
        result[3] = (byte) ((data) & 0xFF);
        return result;
    }

}
