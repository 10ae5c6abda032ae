/*
 * Lists the permitted barcode width settings, each carrying its integer value from 2 to 4.
 */
package com.drasaren.bluetooth_print.constance;

public enum BarcodeWidthType {
    TYPE_TWO(2), TYPE_THREE(3), TYPE_FOUR(4);

    private final int value;

    BarcodeWidthType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
