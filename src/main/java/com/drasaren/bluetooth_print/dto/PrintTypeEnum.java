package com.drasaren.bluetooth_print.dto;

/**
 * The item types of a print job, as Dart names them in PrintData.type.
 */
public enum PrintTypeEnum {
    TEXT("text"),
    GROUP("group"),
    TABLE("table"),
    LINE("line"),
    DOUBLE_LINE("doubleLine"),
    IMAGE("image"),
    BARCODE1D("barcode1d"),
    LABEL_GROUP("labelGroup");

    private final String value;

    PrintTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
