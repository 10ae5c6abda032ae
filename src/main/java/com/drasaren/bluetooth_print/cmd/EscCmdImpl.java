/*
 * Implements IPrintCommand for ESC printers by returning byte arrays looked up by command name in
 * the PrintUtilConstant tables, except the barcode end command, which is built inline.
 */
package com.drasaren.bluetooth_print.cmd;

import com.drasaren.bluetooth_print.constance.PrintUtilConstant;

public class EscCmdImpl implements IPrintCommand {

    EscCommandUtil escCommand = new EscCommandUtil();

    @Override
    public byte[] getBarcodeStrAlignmentCmd() {
        return PrintUtilConstant.getInstance().getCommand("");
    }

    @Override
    public byte[] getPrintPageAreaWidthCmd() {
        // Size 1 reads the POS table; the other lookups use the one-argument overload, which reads
        // the pin table.
        return PrintUtilConstant.getInstance().getCommand("GS W", 1);
    }

    @Override
    public byte[] getBarcodePintDataCmd() {
        return PrintUtilConstant.getInstance().getCommand("");
    }

    @Override
    public byte[] getBarcodePrintWidthCmd() {
        return PrintUtilConstant.getInstance().getCommand("");
    }

    @Override
    public byte[] getBarcodePrintHeightCmd() {
        return PrintUtilConstant.getInstance().getCommand("");
    }

    @Override
    public byte[] getBarcodePrintEndCmd() {
        // A new array is created on each call, unlike the table lookups.
        return new byte[]{0};
    }

    @Override
    public byte[] getLinFeedCmd() {

        return PrintUtilConstant.getInstance().getCommand("");
    }

    @Override
    public byte[] getLeftPaddingCmd() {

        return PrintUtilConstant.getInstance().getCommand("");

    }

}
