/*
 * Maps each supported paper width label to a fixed integer. fromPaperName looks a label up by
 * exact, case-sensitive match and returns null for an unknown or null name, so "58MM" or "58"
 * gives null.
 */
package com.drasaren.bluetooth_print.dto;

public enum PrintPaperPaddingEnum {
    FORTY("40mm", 0),
    FIFTY_EIGHT("58mm", 5),
    EIGHTY("80mm", 4),
    ONE_HUNDRED_TEN("110mm", 3);
    private final String pageSize;
    private final int value;

    private PrintPaperPaddingEnum(String pageSize, int value) {
        this.pageSize = pageSize;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getPageSize() {
        return pageSize;
    }

    public static PrintPaperPaddingEnum fromPaperName(String name) {
        for (PrintPaperPaddingEnum type : PrintPaperPaddingEnum.values()) {
            if (type.getPageSize().equals(name))
                return type;
        }
        return null;
    }
}
