/*
 * Maps a barcode name to its constant; fromPaperName matches the exact, case-sensitive value and
 * gives null when no constant matches, a null name included.
 */
package com.drasaren.bluetooth_print.constance;

public enum BarcodeType {
    CODE39("CODE39"),
    EAN13("EAN13"),
    CODE128("CODE128"),

    ;
    private final String value;

    BarcodeType(String s) {
        this.value = s;
    }


    public String getValue() {
        return value;
    }

    public static BarcodeType fromPaperName(String type) {
        for (BarcodeType typeTmp : BarcodeType.values()) {
            if (typeTmp.value.equals(type)) {
                return typeTmp;
            }
        }
        return null;
    }
}
