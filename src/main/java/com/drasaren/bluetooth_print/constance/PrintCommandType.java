/*
 * Names the printer command dialects the factory chooses implementations by.
 */
package com.drasaren.bluetooth_print.constance;

public enum PrintCommandType {
    ESC,
    CPCL
}
