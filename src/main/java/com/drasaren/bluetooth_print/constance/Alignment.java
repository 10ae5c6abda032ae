/*
 * Lists alignment choices, each tied to a lowercase string, and maps such a string back to its
 * constant.
 */
package com.drasaren.bluetooth_print.constance;

public enum Alignment {
    LEFT("left"),
    RIGHT("right"),
    CENTER("center"),
    TOP("top"),
    BOTTOM("bottom"),

    ;
    private final String value;

    Alignment(String s) {
        this.value = s;
    }


    public String getValue() {
        return value;
    }

    /**
     * Exact, case-sensitive match; an unknown or null string returns null.
     */
    public static  Alignment fromPaperName(String type) {
        for (Alignment typeTmp : Alignment.values()) {
            if (typeTmp.value.equals(type)) {
                return typeTmp;
            }
        }
        return null;
    }
}
