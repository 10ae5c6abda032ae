/*
 * Where scan box corner brackets sit against the border: centred, inside or outside.
 */
package io.flutter.plugins.hms_scan.scan_view;

public enum OMHmsScanBoxCornerLocation {
    DEFAULT,
    INSIDE,
    OUTSIDE
}
