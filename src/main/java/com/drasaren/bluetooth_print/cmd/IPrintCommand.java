/*
 * Declares, one method per printer operation, the raw command bytes a printer dialect must supply.
 */
package com.drasaren.bluetooth_print.cmd;

public interface IPrintCommand {

    byte[] getBarcodeStrAlignmentCmd();

    byte[] getPrintPageAreaWidthCmd();

    byte[] getBarcodePintDataCmd();

    byte[] getBarcodePrintWidthCmd();

    byte[] getBarcodePrintHeightCmd();

    byte[] getBarcodePrintEndCmd();

    byte[] getLinFeedCmd();

    byte[] getLeftPaddingCmd();

}
